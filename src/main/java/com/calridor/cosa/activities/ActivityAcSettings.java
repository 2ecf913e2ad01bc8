/*
 * Shows and edits the air-conditioner settings of the endpoint stored on the device. The static
 * temp fields are a working copy of that endpoint's AC settings: setupTempValues refills them on
 * resume and whenever a stored endpoint preference changes, and setupListView then builds the list
 * rows from them, so it must run after the refill. setAcSettingsAction is public and static and
 * can be called with any Activity; it compares the cached modelEndpoint against the temps and
 * sends a request only when a field differs. Tapping list position 2 opens brand selection, or
 * shows a warning for one hardware type.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelAcSettings;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetAcSettings;
import com.calridor.cosa.utilities.UtilsDevice;

import java.math.BigInteger;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityAcSettings extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,SharedPreferences.OnSharedPreferenceChangeListener{

    private static String TAG = "ActivityAcSettings";
    /**
     * Static cache of the stored endpoint, shared by every instance and by the static methods.
     * setupTempValues, setupListView and onItemClick each overwrite it. setAcSettingsAction
     * compares it against the temps, so it must hold the stored state from before the temps were
     * edited.
     */
    private static ModelEndpoint modelEndpoint;

    // Tags for row change listeners
    public static final int TAG_AC_HEATING = 89;
    public static final int TAG_AC_INVERTER = 12;
    public static final int TAG_AC_SPEED = 546;
    public static final int TAG_AC_PID_LOW = 645;
    public static final int TAG_AC_PID_HIGH = 8765;

    // Temps
    public static String tempAcRemote = "";
    public static String tempAcRemoteBrand = "";
    /**
     * Null means the stored settings gave no value. setupTempValues resets it to null before
     * loading, and the heating switch receives it unchanged.
     */
    public static Boolean tempAcHeating;
    public static String tempAcFanSpeed = "";
    public static String tempAcHome = "";
    public static String tempAcAway = "";
    public static String tempAcSleep = "";
    public static String tempAcCustom = "";
    /**
     * Both PID window values default to 0f. The list passes them to bar rows that are given the
     * bounds 1 and 5.
     */
    public static Float tempAcPidWindowLow = 0f;
    public static Float tempAcPidWindowHigh = 0f;
    /**
     * Shown inverted in the inverter switch. Null stays null there instead of being flipped.
     */
    public static Boolean tempAcUseMinMaxTemperatures;

    private ImageView ivBack;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_settings);
        setupComponents();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getSharedPreferences
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
        // The temps are filled before the list is built because setupListView reads
        // tempAcRemoteBrand, tempAcHeating, the PID windows and tempAcUseMinMaxTemperatures.
        setupTempValues(this);
        setupListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getSharedPreferences
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    private void setupComponents() {
        ivBack = (ImageView) findViewById(R.id.activity_ac_settings_image_view_back);
        listView = (ListView) findViewById(R.id.activity_ac_settings_list_view);

        // OnClickListener
        ivBack.setOnClickListener(this);

        // OnItemClickListener
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        if(key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if(modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        if(key.equals("PushToken")) {

            // Check FCM token
            BasePushNotification basePushNotification = new BasePushNotification();
            basePushNotification.renewTokenOnService(this);
        }

        // Both the single-endpoint key and the endpoint-list key trigger a reload. A null or empty
        // endpoint list sends the user back to the intro screen. Execution then continues, so the
        // temps and list are still refreshed afterwards.
        if(key.equals("ModelEndpoint") | key.equals("ModelEndpoints")) {

            // Get modelEndpoints
            ArrayList<ModelEndpoints> modelEndpoints = DataManager.getEndpointsFromLocal(this);
            if(modelEndpoints == null | (modelEndpoints != null && modelEndpoints.size() < 1)) {

                // Call Cosa Intro activity
                finishAffinity();
                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }

            // Setup Temp Values
            setupTempValues(this);

            // Setup listView
            setupListView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here rebuilds the whole activity, so layout and
        // localized strings are loaded again.
        recreate();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.activity_ac_settings_image_view_back:

                // Get extras
                Bundle extras = getIntent().getExtras();
                // When the launching intent carries an "isAC" extra, back goes to the main screen
                // and closes every activity of this task affinity. Without that extra, back only
                // closes this screen.
                if(extras != null && extras.containsKey("isAC")) {

                    // Call Cosa activity
                    Intent intent = new Intent(this, ActivityMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    new ModelLifeCycle().startActivity(this, intent);

                    // Close parent activity
                    finishAffinity();

                } else {
                    // Close this activity
                    finish();
                }

                break;
        }
    }

    /**
     * A new adapter is built on each call, so rows never accumulate across refreshes. The first
     * three entries are always a space at position 0, the brand section at position 1 and a brand
     * row at position 2. onItemClick relies on that order.
     */
    private void setupListView() {
        // Set Adapter
        AdapterList adapterList = new AdapterList(this, null);
        adapterList.addSpace();
        adapterList.addSection(getString(R.string.ac_settings_brand));

        // get modelEndpoint
        modelEndpoint = DataManager.getEndpointFromLocal(this);

        // The full settings layout appears only when the stored endpoint has a non-empty remote
        // and the temp brand is neither empty nor the literal text "null". Any other case shows a
        // single "add brand" row at the same position 2.
        if(modelEndpoint != null && modelEndpoint.getModelAcSettings() != null && modelEndpoint.getModelAcSettings().getRemote() != null && modelEndpoint.getModelAcSettings().getRemote().length() > 0 && tempAcRemoteBrand != null && !tempAcRemoteBrand.equals("null") && !tempAcRemoteBrand.equals("")) {
            // Setup row remote brand
            adapterList.addRow(tempAcRemoteBrand.toUpperCase(), "", true);
            adapterList.addRowDetail(getString(R.string.remote_setup_brands));
            adapterList.addSpace();
            adapterList.addSection(getString(R.string.operation_mode));

            // AC > Operation mode > Heating
            adapterList.addRowSwitch(false, null, getString(R.string.operation_modes_heating), tempAcHeating, true, TAG_AC_HEATING, false);
            adapterList.addRowDetail(getString(R.string.ac_settings_operation_mode_tip));
            adapterList.addSpace();

            // Setup section with row pid
            adapterList.addSectionRowBar(getString(R.string.pid_window_low), tempAcPidWindowLow, 1, 5, TAG_AC_PID_LOW);
            adapterList.addSectionRowBar(getString(R.string.pid_window_high), tempAcPidWindowHigh, 1, 5, TAG_AC_PID_HIGH);
            adapterList.addRowDetail(getString(R.string.ac_settings_fan_speed_tip));
            adapterList.addSpace();

            // Setup section with row bar
            adapterList.addSectionRowBar(getString(R.string.ac_settings_fan_speed_title), 1f, 0, 3, TAG_AC_SPEED);
            adapterList.addSpace();

            // Setup section with row switch
            adapterList.addSection(getString(R.string.ac_settings_inverter_title));
            // The switch shows the opposite of tempAcUseMinMaxTemperatures. For example, a stored
            // true appears as an unchecked switch.
            adapterList.addRowSwitch(false, null, getString(R.string.ac_settings_inverter_text), tempAcUseMinMaxTemperatures == null ? null : !tempAcUseMinMaxTemperatures, true, TAG_AC_INVERTER, false);
            adapterList.addRowDetail(getString(R.string.ac_settings_inverter_tip));
        } else {
            // Setup row add brand
            adapterList.addRow(getString(R.string.remote_setup_title), "", true);
            adapterList.addRowDetail(getString(R.string.ac_settings_add_brand_tip));
        }

        // Set space
        adapterList.addSpace();
        adapterList.addSpace();

        // Set to list view
        listView.setAdapter(adapterList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 2 is handled. That is the brand row in both layouts built by
        // setupListView, because a space and a section come first.
        switch(position) {

            case 2:
                // get modelEndpoint
                modelEndpoint = DataManager.getEndpointFromLocal(this);
                if(modelEndpoint != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getSerialNo() != null && modelEndpoint.getModelDevice().getSerialNo().length() > 0) {
                    // Hardware type is encoded as hex in the serial number
                    String sub = modelEndpoint.getModelDevice().getSerialNo().substring(2,4);
                    BigInteger bi = new BigInteger(sub, 16);
                    int type = bi.intValue();
                    if(type == Constants.getHardware(Constants.Hardware.JUJUBE)) {
                        DialogManager.getInstance().showAlert(this, getString(R.string.setup_old_device_warning_title),
                                getString(R.string.popups_remote_no_durian),
                                getString(R.string.buttons_ok),
                                getString(R.string.setup_wizard_define_ac_or_combi_url_text), new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog dialog, int response) {
                                // A response of 1 opens the FAQ page in a browser. The dialog is
                                // dismissed for every response.
                                if (response == 1) {
                                    // Call FAQ
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setData(Uri.parse("http://thermostat-vendor.example/tr/faq"));
                                    startActivity(intent);
                                }
                                DialogManager.getInstance().dismissAlert(ActivityAcSettings.this, dialog);
                            }
                        });
                    } else {
                        new ModelLifeCycle().startActivity(this, new Intent(this, ActivityBrands.class));
                    }
                } else {
                    new ModelLifeCycle().startActivity(this, new Intent(this, ActivityBrands.class));
                }
                break;
        }
    }

    /**
     * Every temp is reset to its default before copying, so values from a previous endpoint never
     * remain when the new one lacks a field. Each field is then copied only when the stored value
     * is non-null, and otherwise keeps its default.
     */
    public static void setupTempValues(Activity activity) {
        // get modelEndpoint
        modelEndpoint = DataManager.getEndpointFromLocal(activity);
        tempAcRemote = ""; tempAcRemoteBrand = ""; tempAcHeating = null; tempAcFanSpeed = "";
        tempAcHome = ""; tempAcAway = ""; tempAcSleep = ""; tempAcCustom = "";
        tempAcPidWindowLow = 0f; tempAcPidWindowHigh = 0f; tempAcUseMinMaxTemperatures = null;
        if(modelEndpoint != null && modelEndpoint.getModelAcSettings() != null) {
            // setup temp values
            if(modelEndpoint.getModelAcSettings().getRemote() != null) {tempAcRemote = modelEndpoint.getModelAcSettings().getRemote();}
            if(modelEndpoint.getModelAcSettings().getRemoteBrand() != null) {tempAcRemoteBrand = modelEndpoint.getModelAcSettings().getRemoteBrand();}
            if(modelEndpoint.getModelAcSettings().getHeating() != null) {tempAcHeating = modelEndpoint.getModelAcSettings().getHeating();}
            if(modelEndpoint.getModelAcSettings().getFanSpeed() != null) {tempAcFanSpeed = modelEndpoint.getModelAcSettings().getFanSpeed();}
            if(modelEndpoint.getModelAcSettings().getHome() != null) {tempAcHome = modelEndpoint.getModelAcSettings().getHome();}
            if(modelEndpoint.getModelAcSettings().getAway() != null) {tempAcAway = modelEndpoint.getModelAcSettings().getAway();}
            if(modelEndpoint.getModelAcSettings().getSleep() != null) {tempAcSleep = modelEndpoint.getModelAcSettings().getSleep();}
            if(modelEndpoint.getModelAcSettings().getCustom() != null) {tempAcCustom = modelEndpoint.getModelAcSettings().getCustom();}
            if(modelEndpoint.getModelAcSettings().getPidWindowLow() != null) {tempAcPidWindowLow = modelEndpoint.getModelAcSettings().getPidWindowLow();}
            if(modelEndpoint.getModelAcSettings().getPidWindowHigh() != null) {tempAcPidWindowHigh = modelEndpoint.getModelAcSettings().getPidWindowHigh();}
            if(modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures() != null) {tempAcUseMinMaxTemperatures = modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures();}
        }
    }

    /**
     * A request is sent only when the cached endpoint has a non-null remote and brand, and at
     * least one stored field is non-null and not equal to its temp. A stored null field never
     * counts as a change. For example, stored heating true with tempAcHeating false sends the
     * request. Success is ignored and errors are shown as a long toast.
     */
    public static void setAcSettingsAction(final Activity activity) {
        // If there is a change
        if(modelEndpoint != null && modelEndpoint.getModelAcSettings() != null && modelEndpoint.getModelAcSettings().getRemote() != null && modelEndpoint.getModelAcSettings().getRemoteBrand() != null && (modelEndpoint.getModelAcSettings().getRemote() != null && !modelEndpoint.getModelAcSettings().getRemote().equals(tempAcRemote)
                || modelEndpoint.getModelAcSettings().getRemoteBrand() != null && !modelEndpoint.getModelAcSettings().getRemoteBrand().equals(tempAcRemoteBrand)
                || modelEndpoint.getModelAcSettings().getHeating() != null && !modelEndpoint.getModelAcSettings().getHeating().equals(tempAcHeating)
                || modelEndpoint.getModelAcSettings().getFanSpeed() != null && !modelEndpoint.getModelAcSettings().getFanSpeed().equals(tempAcFanSpeed)
                || modelEndpoint.getModelAcSettings().getHome() != null && !modelEndpoint.getModelAcSettings().getHome().equals(tempAcHome)
                || modelEndpoint.getModelAcSettings().getAway() != null && !modelEndpoint.getModelAcSettings().getAway().equals(tempAcAway)
                || modelEndpoint.getModelAcSettings().getSleep() != null && !modelEndpoint.getModelAcSettings().getSleep().equals(tempAcSleep)
                || modelEndpoint.getModelAcSettings().getCustom() != null && !modelEndpoint.getModelAcSettings().getCustom().equals(tempAcCustom)
                || modelEndpoint.getModelAcSettings().getPidWindowLow() != null && !modelEndpoint.getModelAcSettings().getPidWindowLow().equals(tempAcPidWindowLow)
                || modelEndpoint.getModelAcSettings().getPidWindowHigh() != null && !modelEndpoint.getModelAcSettings().getPidWindowHigh().equals(tempAcPidWindowHigh)
                || modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures() != null && !modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures().equals(tempAcUseMinMaxTemperatures))) {

            // Create acSettings
            ModelAcSettings modelAcSettings = new ModelAcSettings(tempAcRemote, tempAcRemoteBrand, tempAcHeating, true, tempAcFanSpeed, tempAcHome, tempAcSleep, tempAcAway, tempAcCustom, tempAcPidWindowLow, tempAcPidWindowHigh, tempAcUseMinMaxTemperatures);

            // setChangesAction
            RequestGenerator.setAcSettings(activity, new ForSetAcSettings(modelEndpoint.getId(), modelAcSettings), new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                }
                @Override
                public void onError(String error) {
                    Toast.makeText(activity.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
