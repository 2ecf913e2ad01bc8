/*
 * Shows the air conditioner variant of the service centre menu, with three rows that open the
 * thermostat guide, ActivitySCCosa3First and ActivityAcSettings. onCreate writes INSTALLATION_AC
 * into the shared BaseSC singleton, which makes ActivitySCCosa4Thermostat build its short
 * plug-connection guide; ActivitySCCosa4Steps resets that value when its thermostat row is used.
 * onItemClick maps each row tag to a target screen. The settings row first loads the stored
 * endpoint and opens settings only when the endpoint carries a device id; otherwise it shows an
 * info alert. Preference listening, locale refresh and recreation on configuration change work as
 * in the Cosa 4 steps menu.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.HashMap;

/**
 * This activity shows first step of the service centre for the Air Conditioner product.
 */
public class ActivitySCCosa4StepsAC extends AppCompatActivity implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Same key and network value as ActivitySCCosa4Steps, so ActivitySCCosa3First gets an
     * identical extra from either menu.
     */
    public static final String KEY_TAG = "Tag";
    public static final int TAG_NETWORK = 89;
    private final int TAG_THERMOSTAT = 88;
    /**
     * onItemClick compares tags only, so this value must stay distinct from 88 and 89.
     */
    private final int TAG_AC = 90;
    private final String TAG = ActivitySCCosa4StepsAC.class.getSimpleName();

    private ImageView ivBack; // ImageView instance for back button

    private ListView listView; // ListView instance for list
    private AdapterList adapter; // AdapterList instance for adapter

    /**
     * Reloaded from local storage on every tap of the settings row; a value from an earlier tap is
     * never reused.
     */
    private ModelEndpoint modelEndpoint; // ModelEndpoint instance for model endpoint

    // LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_cosa_4_steps_ac);

        setupComponents();
        setupListView();

        // Runs on every creation, including a recreate after a configuration change, and after the
        // rows are built; a thermostat guide opened from here therefore has three pages instead of
        // eight.
        BaseSC.getInstance().installation = BaseSC.INSTALLATION_AC;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so a menu in the background does not react
        // to preference changes.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * This method setup and initialize components.
     */
    private void setupComponents() {
        ivBack = (ImageView) findViewById(R.id.activity_sc_cosa_4_steps_ac_image_view_back);
        listView = (ListView) findViewById(R.id.activity_sc_cosa_4_steps_ac_list_view);

        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * This method setup and initialize ListView.
     */
    private void setupListView() {
        adapter = new AdapterList(this, null);

        // Rows appear in call order, so positions 0, 1 and 2 carry tags 88, 89 and 90.
        adapter.addRowSCProducts(false, R.mipmap.im_cosa_4,
                getString(R.string.sc_products_cosa), getString(R.string.setup_cosa_thermostat_installation_title),
                "", true, TAG_THERMOSTAT);
        adapter.addRowSCProducts(false, R.mipmap.im_sc_cosa_4_steps_ac_second,
                getString(R.string.sc_products_cosa), getString(R.string.setup_cosa_connection_and_control_title),
                "", true, TAG_NETWORK);
        adapter.addRowSCProducts(false, R.mipmap.im_sc_cosa_4_steps_ac_third,
                getString(R.string.sc_products_cosa), getString(R.string.remote_setup_title),
                "", true, TAG_AC);

        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_sc_cosa_4_steps_ac_image_view_back:
                finish();
                break;

            default:
                break;
        }
    }

    // MARK: SharedPreferences Interface

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // New data accessed
        Log.i(this.TAG, "SharedPreferences: Data has changed: " + s);

        // Only the user client key and the push token key act; every other key is only logged.
        if (s.equals("ModelUserClient")) {
            ModelUserClient userClient = DataManager.getUserClientFromLocal(this);

            if (userClient != null &&
                    userClient.getModelUser() != null &&
                    userClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(ActivitySCCosa4StepsAC.this, userClient.getModelUser().getLanguage());
            }
        }

        if (s.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    // MARK: Configuration Change Interface

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating reruns onCreate, which also writes INSTALLATION_AC again and reloads all
        // texts under the new configuration.
        this.recreate();
    }

    // ListView Item Click Implementation

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i follows the row order of setupListView; a row map without "Tag", or a tag
        // matching no case, leaves the screen unchanged.
        HashMap<String, Object> item = adapter.getList().get(i);

        if (item.containsKey(ActivitySCCosa4StepsAC.KEY_TAG)) {
            switch ((int) item.get(ActivitySCCosa4StepsAC.KEY_TAG)) {
                // The installation value is left as onCreate set it, so the guide opens in its AC
                // form unless another screen has changed the singleton since then.
                case TAG_THERMOSTAT:
                    Intent thermostat_intent = new Intent(ActivitySCCosa4StepsAC.this, ActivitySCCosa4Thermostat.class);
                    startActivity(thermostat_intent);
                    UtilsTouch.blockTouchEvents(ActivitySCCosa4StepsAC.this, true);
                    break;

                case TAG_NETWORK:
                    Intent network_intent = new Intent(ActivitySCCosa4StepsAC.this, ActivitySCCosa3First.class);
                    network_intent.putExtra(KEY_TAG, TAG_NETWORK);
                    startActivity(network_intent);
                    UtilsTouch.blockTouchEvents(ActivitySCCosa4StepsAC.this, true);
                    break;

                case TAG_AC:
                    // The device counts as found only when the endpoint, its device and the device
                    // id are all non-null and the id has at least one character; an id of length
                    // zero also leads to the alert.
                    modelEndpoint = DataManager.getEndpointFromLocal(ActivitySCCosa4StepsAC.this);

                    if (modelEndpoint != null &&
                            modelEndpoint.getModelDevice() != null &&
                            modelEndpoint.getModelDevice().getId() != null &&
                            modelEndpoint.getModelDevice().getId().length() > 0) {
                        Intent intent = new Intent(ActivitySCCosa4StepsAC.this, ActivityAcSettings.class);
                        startActivity(intent);
                        UtilsTouch.blockTouchEvents(ActivitySCCosa4StepsAC.this, true);
                    } else {
                        // The alert has a single OK button, and its callback only dismisses the
                        // dialog, so the user stays on this menu.
                        DialogManager.getInstance().showAlert(ActivitySCCosa4StepsAC.this,
                                getString(R.string.popups_info), getString(R.string.setup_cosa_device_not_found),
                                "", getString(R.string.buttons_ok), new CallbackAlert() {
                                    @Override
                                    public void onSuccessResponse(AlertDialog alertDialog, int index) {
                                        DialogManager.getInstance().dismissAlert(ActivitySCCosa4StepsAC.this, alertDialog);
                                    }
                                });
                    }
                    break;
            }
        }
    }
}
