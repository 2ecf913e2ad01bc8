/*
 * Shows and edits the target temperature of one preset mode (home, sleep, away or custom, passed
 * in as the "SelectedOption" extra) for the locally stored endpoint. On each resume the activity
 * reloads the endpoint from DataManager and recomputes the freshness flags. It then redraws the
 * weather, heater and air conditioner icons, the current temperature, the humidity and the mode's
 * colours. Finally it copies the four stored preset temperatures into working fields and places
 * the circular seek bar to match. Dragging the bar rewrites only the selected mode's working
 * field, and Save sends all four working values in one request; the screen closes when the server
 * answers ok. A shared-preferences listener, registered in onResume and removed in onPause,
 * redraws the same views when stored endpoint data changes and restarts at the intro screen when
 * no endpoints remain.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetTargetTemperatures;
import com.calridor.cosa.models.requestModels.TargetTemperatures;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsEndpoint;
import com.calridor.cosa.utilities.UtilsText;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.ArrayList;
import java.util.Calendar;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTargetTemperatureSettings extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, CircularSeekBar.OnCircularSeekBarChangeListener {

    private static String TAG = "ActivityTargetTemperatureSettings";

    /**
     * Mode key from the launching intent. It stays empty when the extra is missing, and then no
     * mode-specific branch below matches, so the mode views keep their layout defaults.
     */
    private String selectedOption = "";
    private ModelEndpoint modelEndpoint;
    /**
     * Freshness flags written by setupFlags. They start true, so the views show data until an
     * endpoint says otherwise.
     */
    private Boolean showTemperature = true;
    private Boolean showHumidity = true;
    /**
     * Working copies of the four preset temperatures in degrees. They stay null until
     * setTempTargetTemperatures finds a stored value, are overwritten while the seek bar is
     * dragged, and are compared against the stored values on save.
     */
    private Float tempHomeDegree;
    private Float tempSleepDegree;
    private Float tempAwayDegree;
    private Float tempCustomDegree;
    /**
     * Gate for onProgressChanged: seek bar moves change the working temperatures only while this
     * is true. Outside a drag it is false, so the setProgress call made when loading values does
     * not write back into them.
     */
    private Boolean isScrolling = false;

    private TextView tvText;
    private Button btnClose;
    private TextView tvWeather;
    private TextView tvHumidity;
    private CircularSeekBar circularSeekBar;
    private ImageView ivCombi;
    private ImageView ivAirConditioner;
    private TextView tvTemperature;
    private View vHumidity;
    private View vWeather;
    private TextView tvTargetTemperature;
    private View vCombiAndAC;
    private View vOption;
    private ImageView ivOption;
    private TextView tvOption;
    private Button btnSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks the tablet layout from a boolean resource. Both layouts must contain every view id
        // looked up in setupComponents.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            setContentView(R.layout.activity_target_temperature_settings_tablet);
        } else {
            setContentView(R.layout.activity_target_temperature_settings);
        }

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("SelectedOption")) {
                selectedOption = extras.getString("SelectedOption");
            }
        }

        // Views are bound before setupTopBar writes the title into tvText; all data-driven setup
        // waits for onResume.
        setupComponents();
        setupTopBar();
    }

    private void setupTopBar() {
        // Chooses the title by mode; an unrecognised or empty mode leaves the title as laid out.
        if (selectedOption.equals("home")) {
            tvText.setText(getString(R.string.ac_behaviour_settings_mode_home));
        }
        if (selectedOption.equals("sleep")) {
            tvText.setText(getString(R.string.ac_behaviour_settings_mode_sleep));
        }
        if (selectedOption.equals("away")) {
            tvText.setText(getString(R.string.ac_behaviour_settings_mode_away));
        }
        if (selectedOption.equals("custom")) {
            tvText.setText(getString(R.string.ac_behaviour_settings_mode_custom));
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, so seek bar changes that were not saved are dropped with the
        // activity.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The endpoint is reloaded from local storage on each resume so changes made elsewhere are
        // picked up. setupFlags must run before setupTemperature and setupDegrees because they
        // read the flags it sets.
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        setupFlags();

        // The listener registered here is removed in onPause on the same ModelLifeCycle
        // preferences, so the two calls must stay paired.
        new ModelLifeCycle().getSharedPreferences(ActivityTargetTemperatureSettings.this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(ActivityTargetTemperatureSettings.this);
        setupWeather();
        setupCombiAndAc();
        setupTemperature();
        setupDegrees();
        setupOption();
        // Runs last and reloads the working temperatures from storage, so any drag not saved
        // before the activity was paused is reset to the stored value.
        setupTargetTemperature();
    }

    /**
     * Sets showTemperature and showHumidity from modelEndpoint. Without an endpoint they keep
     * their values.
     */
    private void setupFlags() {
        // Ten-minute cutoff: for a disconnected device, a reading older than this counts as
        // expired.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -10);

        if (modelEndpoint != null) {
            Boolean isEndpointDataMissing = false;
            isEndpointDataMissing |= modelEndpoint.getModelTemperature() == null;
            isEndpointDataMissing |= modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getTemperature() == null;
            isEndpointDataMissing |= modelEndpoint.getModelDevice() == null;
            Boolean isDeviceDataCorrupt = false;
            if (modelEndpoint.getModelDevice() != null) {
                isDeviceDataCorrupt |= modelEndpoint.getModelDevice().getIsConnected() == null;
                Boolean isDeviceOffline = false;
                // A device counts as offline only when isConnected is explicitly false and the
                // last temperature update is missing or older than the cutoff. Example: a
                // disconnected device with a reading 4 minutes old keeps the flags on, while one
                // 15 minutes old clears them. A connected device is never treated as offline here.
                if (modelEndpoint.getModelDevice().getIsConnected() != null && !modelEndpoint.getModelDevice().getIsConnected()) {
                    Boolean isExpired = false;
                    isExpired |= modelEndpoint.getModelTemperature() == null || modelEndpoint.getModelTemperature().getLastTemperatureUpdate() == null;
                    // The null checks on the left keep UtilsDate.formatStringToDate from running
                    // on a missing timestamp.
                    isExpired |= modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getLastTemperatureUpdate() != null && UtilsDate.formatStringToDate(modelEndpoint.getModelTemperature().getLastTemperatureUpdate()).before(calendar.getTime());
                    isDeviceOffline |= isExpired;
                }
                isDeviceDataCorrupt |= isDeviceOffline;
            }

            // These flags are recomputed on each resume and each change of the stored endpoint.
            // While cleared, temperature shows a placeholder and humidity is not refreshed.
            if (isEndpointDataMissing | isDeviceDataCorrupt) {
                showTemperature = false;
                showHumidity = false;
            } else {
                showTemperature = true;
                showHumidity = true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the listener added in onResume, so stored-data changes no longer redraw
        // these views while the activity is paused.
        new ModelLifeCycle().getSharedPreferences(ActivityTargetTemperatureSettings.this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(ActivityTargetTemperatureSettings.this);
    }

    private void setupComponents() {
        tvText = findViewById(R.id.activity_target_temperature_settings_text_view_text);
        btnClose = findViewById(R.id.activity_target_temperature_settings_button_close);
        vWeather = findViewById(R.id.activity_target_temperature_settings_constraint_layout_weather);
        tvWeather = findViewById(R.id.activity_target_temperature_settings_text_view_weather);
        vHumidity = findViewById(R.id.activity_target_temperature_settings_constraint_layout_humidity);
        tvHumidity = findViewById(R.id.activity_target_temperature_settings_text_view_humidity);
        circularSeekBar = findViewById(R.id.activity_target_temperature_settings_circular_seek_bar);
        vCombiAndAC = findViewById(R.id.activity_target_temperature_settings_constraint_layout_top);
        ivCombi = findViewById(R.id.activity_target_temperature_settings_image_view_top_combi);
        ivAirConditioner = findViewById(R.id.activity_target_temperature_settings_image_view_top_air_conditioner);
        tvTemperature = findViewById(R.id.activity_target_temperature_settings_text_view_temperature);
        tvTargetTemperature = findViewById(R.id.activity_target_temperature_settings_text_view_target_temperature);
        vOption = findViewById(R.id.activity_target_temperature_settings_constraint_layout_option);
        ivOption = findViewById(R.id.activity_target_temperature_settings_image_view_option);
        tvOption = findViewById(R.id.activity_target_temperature_settings_text_view_option);
        btnSave = findViewById(R.id.activity_target_temperature_settings_button_save);
        // Only close, the weather panel, save and the seek bar get listeners; the other views are
        // display only.
        btnClose.setOnClickListener(this);
        vWeather.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        circularSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // A changed user record reapplies the user's language through UtilsDevice.setLocale, but
        // only when every level of the chain is present.
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null) {
                if (modelUserClient.getModelUser() != null) {
                    if (modelUserClient.getModelUser().getLanguage() != null) {
                        UtilsDevice.setLocale(ActivityTargetTemperatureSettings.this, modelUserClient.getModelUser().getLanguage());
                    }
                }
            }
        }

        // A new push token is handed to BasePushNotification to renew it on the service.
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(ActivityTargetTemperatureSettings.this);
        }

        if (key.equals("ModelEndpoints") || key.equals("ModelEndpoint")) {
            // Without stored endpoints, restart from the intro screen
            ArrayList<ModelEndpoints> modelEndpoints = DataManager.getEndpointsFromLocal(this);
            Boolean update = false;
            // Both a null list and an empty list trigger the restart.
            Boolean isEndpointListEmpty = modelEndpoints == null;
            update |= isEndpointListEmpty;
            Boolean isResultCorrupt = modelEndpoints != null && modelEndpoints.size() < 1;
            update |= isResultCorrupt;
            if (update) {
                // finishAffinity closes this task's activities before the intro screen starts.
                // Execution then continues below, so the views are still redrawn from whatever
                // endpoint is stored.
                finishAffinity();
                Intent i = new Intent(this, ActivityCosaIntro.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, i);
            }
            // Unlike onResume, this path does not call setupOption or setupTargetTemperature. The
            // colours, the working temperatures and the seek bar position are left as they are,
            // even while the user may be dragging.
            modelEndpoint = DataManager.getEndpointFromLocal(this);
            setupFlags();
            setupWeather();
            setupCombiAndAc();
            setupTemperature();
            setupDegrees();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating reruns onCreate with the same intent, so the mode survives; the onResume that
        // follows reloads the working temperatures from storage.
        recreate();
    }

    private void setupOption() {
        // Each case applies the mode's colour and drawables to the seek bar progress, the heater
        // and air conditioner icons, the mode badge and the target label. A mode outside the four
        // keeps the layout defaults.
        switch (selectedOption) {
            case "home":
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(this, R.color.option_home));
                ivCombi.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_combi_option_home));
                ivAirConditioner.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_air_conditioner_option_home));
                ivOption.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_option_home));
                tvOption.setTextColor(ContextCompat.getColor(this, R.color.option_home));
                tvOption.setText(getString(R.string.options_home));
                tvTargetTemperature.setTextColor(ContextCompat.getColor(this, R.color.option_home));
                tvTargetTemperature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_target_temperature_option_home, 0, 0, 0);
                break;
            case "sleep":
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(this, R.color.option_sleep));
                ivCombi.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_combi_option_sleep));
                ivAirConditioner.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_air_conditioner_option_sleep));
                ivOption.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_option_sleep));
                tvOption.setTextColor(ContextCompat.getColor(this, R.color.option_sleep));
                tvOption.setText(getString(R.string.options_sleep));
                tvTargetTemperature.setTextColor(ContextCompat.getColor(this, R.color.option_sleep));
                tvTargetTemperature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_target_temperature_option_sleep, 0, 0, 0);
                break;
            case "away":
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(this, R.color.option_away));
                ivCombi.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_combi_option_away));
                ivAirConditioner.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_air_conditioner_option_away));
                ivOption.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_option_away));
                tvOption.setTextColor(ContextCompat.getColor(this, R.color.option_away));
                tvOption.setText(getString(R.string.options_away));
                tvTargetTemperature.setTextColor(ContextCompat.getColor(this, R.color.option_away));
                tvTargetTemperature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_target_temperature_option_away, 0, 0, 0);
                break;
            case "custom":
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(this, R.color.option_custom));
                ivCombi.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_combi_option_custom));
                ivAirConditioner.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_air_conditioner_option_custom));
                ivOption.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_option_custom));
                tvOption.setTextColor(ContextCompat.getColor(this, R.color.option_custom));
                tvOption.setText(getString(R.string.options_custom));
                tvTargetTemperature.setTextColor(ContextCompat.getColor(this, R.color.option_custom));
                tvTargetTemperature.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_target_temperature_option_custom, 0, 0, 0);
                break;
        }
    }

    private void setupWeather() {
        // Hidden first, so a panel shown for an earlier endpoint disappears when its data goes
        // away. Place data is only examined when the endpoint also has a temperature model.
        vWeather.setVisibility(View.GONE);
        // Also refreshes the shared modelEndpoint field, which the later setup methods read.
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null) {
            Integer count = 0;
            // Available
            if (modelEndpoint.getModelPlace() != null && modelEndpoint.getModelPlace().getModelCurrently() != null && modelEndpoint.getModelPlace().getModelCurrently().getTemperature() != null) {
                tvWeather.setText(UtilsText.floatToTemperatureText(modelEndpoint.getModelPlace().getModelCurrently().getTemperature()));
                count++;
            }
            // Available
            if (modelEndpoint.getModelPlace() != null && modelEndpoint.getModelPlace().getModelCurrently() != null && modelEndpoint.getModelPlace().getModelCurrently().getIcon() != null) {
                tvWeather.setCompoundDrawablesWithIntrinsicBounds(UtilsEndpoint.getWeatherIconGray(modelEndpoint.getModelPlace().getModelCurrently().getIcon()), 0, 0, 0);
                count++;
            }
            // Needs both branches above, so count must reach 2. With only the outside temperature
            // or only the icon, that text or icon is set but the panel stays hidden.
            if (count > 1) {
                vWeather.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the weather target is the constraint layout itself, not its text
        // view.
        switch (v.getId()) {
            case R.id.activity_target_temperature_settings_button_close:
                finish();
                break;
            case R.id.activity_target_temperature_settings_constraint_layout_weather:
                startActivity(new Intent(this, ActivityWeather.class));
                UtilsTouch.blockTouchEvents(this, true);
                break;
            case R.id.activity_target_temperature_settings_button_save:
                // Save does not finish directly; the screen closes in onResponse once the server
                // reports ok.
                setTargetTemperature();
                break;
        }
    }

    private void setupTemperature() {
        // Hidden unless a device model exists. With a device but no reading while showTemperature
        // is still true, neither branch runs and the view stays hidden.
        tvTemperature.setVisibility(View.GONE);
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {
            // Available: Show temperature
            if (modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getTemperature() != null && showTemperature) {
                tvTemperature.setVisibility(View.VISIBLE);
                String temperature = UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getTemperature());
                // Enlarges everything before the first dot and the final character 1.7 times,
                // leaving the decimal part at normal size. For the placeholder "--.-" plus the
                // degree sign, characters 0 to 1 and the last one are enlarged.
                String integerPart = temperature.split("\\.")[0];
                Spannable wordtoSpantwo = new SpannableString(temperature);
                wordtoSpantwo.setSpan(new RelativeSizeSpan(1.7f), 0, integerPart.length(), 0);
                wordtoSpantwo.setSpan(new RelativeSizeSpan(1.7f), temperature.length() - 1, temperature.length(), 0);
                tvTemperature.setText(wordtoSpantwo);
            }
            // Data incomplete or expired
            if (!showTemperature) {
                tvTemperature.setVisibility(View.VISIBLE);
                tvTemperature.setTextSize(44f);
                String temperature = "--.-\u00b0";
                String integerPart = temperature.split("\\.")[0];
                Spannable wordtoSpantwo = new SpannableString(temperature);
                wordtoSpantwo.setSpan(new RelativeSizeSpan(1.7f), 0, integerPart.length(), 0);
                wordtoSpantwo.setSpan(new RelativeSizeSpan(1.7f), temperature.length() - 1, temperature.length(), 0);
                tvTemperature.setText(wordtoSpantwo);
            }
        }
    }

    private void setupCombiAndAc() {
        // Hide all
        vCombiAndAC.setVisibility(View.GONE);
        ivCombi.setVisibility(View.GONE);
        ivAirConditioner.setVisibility(View.GONE);

        // Available and active
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {
            // A null connection state counts as disconnected, which keeps both icons hidden.
            boolean isDeviceConnected = modelEndpoint.getModelDevice().getIsConnected() != null && modelEndpoint.getModelDevice().getIsConnected();
            if (isDeviceConnected) {
                Boolean show = false;
                // The heater icon needs combi state "on" or mode "nodeOn", and also operation mode
                // "heating". The air conditioner icon needs any non-null AC state other than
                // "off". The container shows if either icon does.
                show |= modelEndpoint.getCombiState() != null && modelEndpoint.getCombiState().equals("on");
                show |= modelEndpoint.getMode() != null && modelEndpoint.getMode().equals("nodeOn");
                if (show && modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("heating")) {
                    vCombiAndAC.setVisibility(View.VISIBLE);
                    ivCombi.setVisibility(View.VISIBLE);
                }
                if (modelEndpoint.getAcState() != null && !modelEndpoint.getAcState().equals("off")) {
                    vCombiAndAC.setVisibility(View.VISIBLE);
                    ivAirConditioner.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setupDegrees() {
        // Reads its own copy of the endpoint into a local that shadows the field, so this method
        // leaves modelEndpoint unchanged.
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(this);
        // Set current target temperature
        tvTargetTemperature.setVisibility(View.GONE);
        // The label appears only when the general target temperature exists, yet it displays the
        // selected mode's stored preset, not that general value.
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getTargetTemperature() != null) {
            // Defaults used when the mode matches no case: a white icon and colour with empty
            // text.
            int img = R.drawable.ic_target_temperature_white;
            int color = R.color.white;
            String value = "";
            // Check active option and set value and image
            switch (selectedOption) {
                case "home":
                    img = R.drawable.ic_target_temperature_option_home;
                    color = R.color.option_home;
                    value = UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getHomeTemperature());
                    break;
                case "sleep":
                    img = R.drawable.ic_target_temperature_option_sleep;
                    color = R.color.option_sleep;
                    value = UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getSleepTemperature());
                    break;
                case "away":
                    img = R.drawable.ic_target_temperature_option_away;
                    color = R.color.option_away;
                    value = UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getAwayTemperature());
                    break;
                case "custom":
                    img = R.drawable.ic_target_temperature_option_custom;
                    color = R.color.option_custom;
                    value = UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getCustomTemperature());
                    break;
            }
            // Data available
            tvTargetTemperature.setVisibility(View.VISIBLE);
            tvTargetTemperature.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
            tvTargetTemperature.setTextColor(ContextCompat.getColor(this, color));
            tvTargetTemperature.setText(value);
        }
        // Show humidity
        if (modelEndpoint != null && modelEndpoint.getHumidity() != null && showHumidity) {
            tvHumidity.setText(UtilsText.floatToIntegerPercentText(modelEndpoint.getHumidity()));
        }
    }

    private void setTargetTemperature() {
        Boolean update = false;
        // Sends only when all four stored presets exist and at least one working value differs by
        // Float.compare. An unchanged save sends nothing and the screen stays open.
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getHomeTemperature() != null && modelEndpoint.getModelTemperature().getSleepTemperature() != null && modelEndpoint.getModelTemperature().getAwayTemperature() != null && modelEndpoint.getModelTemperature().getCustomTemperature() != null) {
            if (Float.compare(modelEndpoint.getModelTemperature().getHomeTemperature(), tempHomeDegree) != 0) {
                update = true;
            }
            if (Float.compare(modelEndpoint.getModelTemperature().getSleepTemperature(), tempSleepDegree) != 0) {
                update = true;
            }
            if (Float.compare(modelEndpoint.getModelTemperature().getAwayTemperature(), tempAwayDegree) != 0) {
                update = true;
            }
            if (Float.compare(modelEndpoint.getModelTemperature().getCustomTemperature(), tempCustomDegree) != 0) {
                update = true;
            }
            if (update) {
                // Constructor order is home, away, sleep, custom, which differs from the field
                // order. All four presets go in every request along with the endpoint id.
                TargetTemperatures targetTemperatures = new TargetTemperatures(tempHomeDegree, tempAwayDegree, tempSleepDegree, tempCustomDegree);
                ForSetTargetTemperatures forSetTargetTemperatures = new ForSetTargetTemperatures(modelEndpoint.getId(), targetTemperatures);
                RequestGenerator.setTargetTemperatures(this, forSetTargetTemperatures, new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        // Success responses are routed to onResponse, which decides whether to
                        // close.
                        ActivityTargetTemperatureSettings.this.onResponse(response);
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        }
    }

    private void setupTargetTemperature() {
        // Loads the working values first so the progress below reflects the stored preset.
        setTempTargetTemperatures();
        // Stays 0 when the mode or its value is missing, which puts the bar at its start, the 5
        // degree position.
        float progress = 0;

        // Calculate progress
        if (selectedOption.equals("home") && tempHomeDegree != null) {
            // Maps degrees onto progress: 20 degrees gives (15 * 360) / 27 = 200, 5 gives 0 and 32
            // gives 360.
            progress = ((tempHomeDegree - 5) * 360) / 27;
        }
        if (selectedOption.equals("sleep") && tempSleepDegree != null) {
            progress = ((tempSleepDegree - 5) * 360) / 27;
        }
        if (selectedOption.equals("away") && tempAwayDegree != null) {
            progress = ((tempAwayDegree - 5) * 360) / 27;
        }
        if (selectedOption.equals("custom") && tempCustomDegree != null) {
            progress = ((tempCustomDegree - 5) * 360) / 27;
        }
        circularSeekBar.setProgress(progress);
    }

    private void setTempTargetTemperatures() {
        // Only fields with a stored value are overwritten; a missing preset keeps its previous
        // working value, which may still be null.
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getHomeTemperature() != null) {
            tempHomeDegree = modelEndpoint.getModelTemperature().getHomeTemperature();
        }
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getSleepTemperature() != null) {
            tempSleepDegree = modelEndpoint.getModelTemperature().getSleepTemperature();
        }
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getAwayTemperature() != null) {
            tempAwayDegree = modelEndpoint.getModelTemperature().getAwayTemperature();
        }
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getCustomTemperature() != null) {
            tempCustomDegree = modelEndpoint.getModelTemperature().getCustomTemperature();
        }
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
        if (isScrolling) {
            // Convert to temperature value (5-32 degrees)
            float result = ((progress / 360) * 27) + 5f;

            // The label is forced visible during a drag, even if setupDegrees had hidden it.
            tvTargetTemperature.setVisibility(View.VISIBLE);
            tvTargetTemperature.setText(UtilsText.floatToTemperatureText(result));

            // Only the selected mode's working value changes; the other three keep their loaded
            // values and are resent unchanged on save.
            if (selectedOption.equals("home")) {
                tempHomeDegree = result;
            }
            if (selectedOption.equals("sleep")) {
                tempSleepDegree = result;
            }
            if (selectedOption.equals("away")) {
                tempAwayDegree = result;
            }
            if (selectedOption.equals("custom")) {
                tempCustomDegree = result;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
        // Clears the drag gate at the end of a touch unless the stored endpoint's option is
        // "frozen".
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (!modelEndpoint.getOption().equals("frozen")) {
            isScrolling = false;
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        // With option "frozen", a drag that starts while isScrolling is false never sets it, so
        // moving the bar edits no temperature.
        if (!modelEndpoint.getOption().equals("frozen")) {
            isScrolling = true;
        }
    }

    private void onResponse(JSONObject response) {
        JSONObject responseBody;
        try {
            // Expects a wrapper holding "responseType" and a "responseBody" with "url" and "data".
            // A missing key throws JSONException and lands in the catch below.
            responseBody = response.getJSONObject("responseBody");
            JSONObject data;
            // Data delivered as a JSON string
            if (response.getString("responseType").equals("string")) {
                String result = responseBody.getString("data");
                data = new JSONObject(result);
            }
            else {
                data = responseBody.getJSONObject("data");
            }
            // Only the setTargetTemperatures reply is handled, matched by the full URL built from
            // Constants.getBaseRequest(). Replies for other URLs leave the loading dialog as it
            // is.
            if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/setTargetTemperatures")) {
                DialogManager.getInstance().dismissLoading();
                // An "ok" of 1 closes the screen. Any other value logs the whole body to
                // Crashlytics as a warning, and the screen stays open.
                if (data.getInt("ok") == 1) {
                    finish();
                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
                }
            }
        } catch (JSONException e) {
            // On a JSON error the loading dialog is dismissed, but the screen stays open.
            e.printStackTrace();
            DialogManager.getInstance().dismissLoading();
        }
    }
}
