/*
 * Shows the thermostat screen for the single endpoint kept in local storage: outdoor weather, room
 * temperature, humidity, heating and cooling icons, the active option and a circular seek bar for
 * that option's target temperature. Each refresh reads the endpoint through DataManager and pushes
 * it into the views; onResume and changes to the "ModelEndpoints" or "ModelEndpoint" preference
 * keys run the same six setup calls in the same order. Dragging the seek bar maps progress to a
 * degree value, keeps it in the field for the active option, and on release sends all four option
 * temperatures through RequestGenerator if any differs from the stored one. The modelEndpoint
 * field is overwritten by most methods, so code that reads it relies on an earlier call having
 * reloaded it.
 */
package com.calridor.cosa.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.activities.ActivityWeather;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.requestModels.ForSetTargetTemperatures;
import com.calridor.cosa.models.requestModels.TargetTemperatures;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsEndpoint;
import com.calridor.cosa.utilities.UtilsText;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.Calendar;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Acts as its own click, preference-change and seek-bar listener, so each callback below shares
 * the fields declared here.
 */
public class FragmentSchedule extends Fragment
        implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
        CircularSeekBar.OnCircularSeekBarChangeListener {
    private static String TAG = "FragmentSchedule";

    // Models
    private ModelEndpoint modelEndpoint;

    // Managers
    private SharedPreferences sharedPreferences;

    // Booleans
    private Boolean showTemperature = true;
    /**
     * Set together with showTemperature from the connection check in onResume; when no endpoint is
     * stored there, both keep their previous values, starting from true.
     */
    private Boolean showHumidity = true;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch for a non-frozen option, so
     * progress set by setupTargetTemperature while the user is not dragging never overwrites the
     * degree fields.
     */
    private Boolean isScrolling = false;

    // Floats
    private Float tempHomeDegree;
    /**
     * These four and tempHomeDegree are working copies of the option target temperatures; they are
     * null until first loaded, keep their old value when the stored one is null, are changed by
     * dragging and are compared with the stored values before sending.
     */
    private Float tempSleepDegree;
    private Float tempAwayDegree;
    private Float tempCustomDegree;

    // Views
    private View vRoot;
    private View vWeather;
    private View vOption;
    private View vCombiAndAC;
    private View vHumidity;

    // Image Views
    private ImageView ivCombi;
    private ImageView ivAirConditioner;
    private ImageView ivOption;

    // Text Views
    private TextView tvWeather;
    private TextView tvTemperature;
    private TextView tvTargetTemperature;
    private TextView tvOption;
    private TextView tvHumidity;

    // Circular Seek Bar
    private CircularSeekBar circularSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both layouts must contain every id looked up in setupComponents, because those lookups
        // assume each view exists.
        if (getResources().getBoolean(R.bool.is_tablet)){
            return inflater.inflate(R.layout.fragment_schedule2_tablet, container, false);
        }else{
            return inflater.inflate(R.layout.fragment_schedule2, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // getView() is non-null only after onCreateView has returned, which is why the lookups
        // happen here rather than in onCreate.
        setupComponents();

        // Mode 0 is Context.MODE_PRIVATE; this must be assigned here because onResume, which runs
        // after onViewCreated, registers the listener on it.
        sharedPreferences = getActivity().getSharedPreferences("NativeStorage", 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Get endpoint
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // Endpoint cannot be connected (device is unknown or not connected)
        Calendar calendar = Calendar.getInstance();
        // Cutoff for how old the last temperature update of a disconnected device may be before
        // the reading is hidden.
        calendar.add(Calendar.MINUTE, -10); // Search value from ten minutes ago
        // With no stored endpoint the flags are left unchanged rather than reset.
        if(modelEndpoint != null)
        {
            // True when there is no temperature model or reading, no device, no connection flag,
            // or the device is flagged disconnected and its last update is missing or older than
            // the cutoff. Example: disconnected with an update 15 minutes ago gives true and
            // placeholders; 5 minutes ago gives false and the reading stays. The non-short-circuit
            // terms only run after the first test has shown the temperature model is present,
            // which the last term's calls need.
            Boolean cantBeConnected =
                    modelEndpoint.getModelTemperature() == null ||
                            (modelEndpoint.getModelTemperature() != null &&
                                    modelEndpoint.getModelTemperature().getTemperature() == null) |
                            modelEndpoint.getModelDevice() == null |
                            (modelEndpoint.getModelDevice() != null &&
                                    modelEndpoint.getModelDevice().getIsConnected() == null) |
                            (modelEndpoint.getModelDevice() != null &&
                                    modelEndpoint.getModelDevice().getIsConnected() != null &&
                                    modelEndpoint.getModelDevice().getIsConnected() == false &&
                                    (modelEndpoint.getModelTemperature().getLastTemperatureUpdate() == null |
                                            (modelEndpoint.getModelTemperature().getLastTemperatureUpdate() != null &&
                                                    UtilsDate.formatStringToDate(modelEndpoint.getModelTemperature().getLastTemperatureUpdate()).before(calendar.getTime()))));
            // Both flags come from the same check, so temperature and humidity are always shown or
            // hidden together.
            showTemperature = !cantBeConnected;
            showHumidity = !cantBeConnected;
        }

        // Register on shared preference change
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        if(getView() != null)
        {
            // Order matters: setupWeather reloads the modelEndpoint field, and setupCombiAndAc and
            // setupTemperature read that field without reloading it.
            setupWeather();
            setupCombiAndAc();
            setupTemperature();
            setupOption();
            setupTargetTemperature();
            setupDegrees();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Open weather location activity
        if(v.getId() == R.id.fragment_schedule_constraint_layout_weather)
        {
            // A tap on the weather panel opens ActivityWeather; clicks from other views reaching
            // this listener do nothing.
            Intent intent = new Intent(this.getActivity(), ActivityWeather.class);
            startActivity(intent);
            UtilsTouch.blockTouchEvents(getActivity(), true);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Repeats the onResume refresh but does not recompute showTemperature and showHumidity, so
        // those keep the values from the last resume.
        if((key.equals("ModelEndpoints") || key.equals("ModelEndpoint")) && getView() != null && this.isVisible())
        {
            setupWeather();
            setupCombiAndAc();
            setupTemperature();
            setupOption();
            setupTargetTemperature();
            setupDegrees();
        }
    }

    private void setupComponents()
    {
        // Views
        vRoot = getView().findViewById(R.id.root_view);
        vWeather = getView().findViewById(R.id.fragment_schedule_constraint_layout_weather);
        tvWeather = getView().findViewById(R.id.fragment_schedule_text_view_weather);
        vWeather = getView().findViewById(R.id.fragment_schedule_constraint_layout_weather);
        tvWeather = getView().findViewById(R.id.fragment_schedule_text_view_weather);
        vHumidity = getView().findViewById(R.id.fragment_schedule_constraint_layout_humidity);
        tvHumidity = getView().findViewById(R.id.fragment_schedule_text_view_humidity);
        circularSeekBar = getView().findViewById(R.id.fragment_schedule_circular_seek_bar);
        vCombiAndAC = getView().findViewById(R.id.fragment_schedule_constraint_layout_top);
        ivCombi = getView().findViewById(R.id.fragment_schedule_image_view_top_combi);
        ivAirConditioner = getView().findViewById(R.id.fragment_schedule_image_view_top_air_conditioner);
        tvTemperature = getView().findViewById(R.id.fragment_schedule_text_view_temperature);
        tvTargetTemperature = getView().findViewById(R.id.fragment_schedule_text_view_target_temperature);
        vOption = getView().findViewById(R.id.fragment_schedule_constraint_layout_option);
        ivOption = getView().findViewById(R.id.fragment_schedule_image_view_option);
        tvOption = getView().findViewById(R.id.fragment_schedule_text_view_option);

        // Listeners
        vWeather.setOnClickListener(this);
        // The option panel is routed to the same onClick, which only acts on the weather id.
        vOption.setOnClickListener(this);
        // Drag start, progress and drag end arrive in onStartTrackingTouch, onProgressChanged and
        // onStopTrackingTouch.
        circularSeekBar.setOnSeekBarChangeListener(this);
        // Returning true consumes the touch before the seek bar sees it, so the "frozen" option
        // cannot be dragged; any other option, or no endpoint, lets the event through.
        circularSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reloads the endpoint on every touch event, which also replaces the shared field.
                modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
                boolean blockEvent = modelEndpoint != null &&
                        modelEndpoint.getOption() != null &&
                        modelEndpoint.getOption().equals("frozen");
                return  blockEvent;
            }
        });
    }

    private void setupWeather()
    {
        // Hidden first so a refresh without complete weather data removes a panel shown earlier.
        vWeather.setVisibility(View.GONE);

        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        // The panel also requires a temperature model even though the weather values come from the
        // place model.
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null)
        {
            // Counts the two weather values set; the panel is shown only when both are present.
            // Example: temperature present but icon null gives 1, so the text is set but the panel
            // stays hidden.
            Integer dataCheck = 0; // Data is displayed if dataCheck is > 1;

            if(modelEndpoint.getModelPlace() != null &&
                    modelEndpoint.getModelPlace().getModelCurrently() != null &&
                    modelEndpoint.getModelPlace().getModelCurrently().getTemperature() != null)
            {
                tvWeather.setText(UtilsText.floatToTemperatureText(modelEndpoint.getModelPlace().getModelCurrently().getTemperature()));
                dataCheck++;

            }

            if(modelEndpoint.getModelPlace() != null &&
                    modelEndpoint.getModelPlace().getModelCurrently() != null &&
                    modelEndpoint.getModelPlace().getModelCurrently().getIcon() != null)
            {
                // UtilsEndpoint maps the icon value to a drawable resource drawn at the left of
                // the text.
                tvWeather.setCompoundDrawablesWithIntrinsicBounds(UtilsEndpoint.getWeatherIcon(modelEndpoint.getModelPlace().getModelCurrently().getIcon()), 0,0,0);
                dataCheck++;
            }

            if(dataCheck > 1){
                vWeather.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupTemperature()
    {
        // Hidden first; it stays hidden when no device model is present.
        tvTemperature.setVisibility(View.GONE);

        // Reads the field as last reloaded by setupWeather in the refresh sequence.
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null)
        {
            if(modelEndpoint.getModelTemperature() != null &&
                    modelEndpoint.getModelTemperature().getTemperature() != null &&
                    showTemperature)
            {
                tvTemperature.setVisibility(View.VISIBLE);
                String temperature = UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getTemperature());
                // split on a literal dot; without a dot the whole text counts as the integer part
                // and is enlarged.
                String integerPart = temperature.split("\\.")[0];
                Spannable spannable = new SpannableString(temperature);
                // Enlarges the integer part and the last character by 1.7 times, leaving the
                // decimal part at normal size.
                spannable.setSpan(new RelativeSizeSpan(1.7f), 0, integerPart.length(), 0);
                spannable.setSpan(new RelativeSizeSpan(1.7f), temperature.length()-1, temperature.length(),0);
                tvTemperature.setText(spannable);
            }

            // Runs only when the first branch cannot, since that one needs showTemperature true.
            if(showTemperature == false)
            {
                tvTemperature.setVisibility(View.VISIBLE);
                // One-argument setTextSize uses sp units; the branch above never sets a size, so
                // this value stays on later refreshes.
                tvTemperature.setTextSize(44);
                String temperatureText = "--.-°";
                String integerPart = temperatureText.split("\\.")[0];
                Spannable spannable = new SpannableString(temperatureText);
                spannable.setSpan(new RelativeSizeSpan(1.7f), 0, integerPart.length(), 0);
                // For "--.-°" the integer part is "--" (first two characters) and the last
                // character is "°"; ".-" stays normal size.
                spannable.setSpan(new RelativeSizeSpan(1.7f), temperatureText.length()-1, temperatureText.length(),0);
                tvTemperature.setText(spannable);
            }
        }
    }

    private void setupCombiAndAc()
    {
        // All hidden first; the shared container is shown whenever either icon is.
        vCombiAndAC.setVisibility(View.GONE);
        ivCombi.setVisibility(View.GONE);
        ivAirConditioner.setVisibility(View.GONE);

        // A null connection flag counts as not connected, so no icon appears.
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null &&
                modelEndpoint.getModelDevice().getIsConnected() != null &&
                modelEndpoint.getModelDevice().getIsConnected())
        {
            // The combi counts as on when its state is "on" or the mode is "nodeOn"; each side
            // checks its own value for null.
            Boolean combiFound = (modelEndpoint.getCombiState() != null && modelEndpoint.getCombiState().equals("on")) |
                    (modelEndpoint.getMode() != null && modelEndpoint.getMode().equals("nodeOn"));

            // The combi icon additionally needs the "heating" operation mode.
            if(combiFound &&
                    modelEndpoint.getOperationMode() != null &&
                    modelEndpoint.getOperationMode().equals("heating"))
            {
                vCombiAndAC.setVisibility(View.VISIBLE);
                ivCombi.setVisibility(View.VISIBLE);
            }

            // Any non-null state other than "off" shows the air conditioner icon.
            if(modelEndpoint.getAcState() != null &&
                    !modelEndpoint.getAcState().equals("off"))
            {
                vCombiAndAC.setVisibility(View.VISIBLE);
                ivAirConditioner.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupDegrees()
    {
        // A local variable shadowing the field, so this method does not change the shared
        // modelEndpoint.
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // In the refresh sequence this runs after setupTargetTemperature, so the label ends up
        // showing the stored target rather than a dragged value.
        tvTargetTemperature.setVisibility(View.GONE);
        if (modelEndpoint != null &&
                modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getTargetTemperature() != null)
        {
            tvTargetTemperature.setVisibility(View.VISIBLE);
            tvTargetTemperature.setText(UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getTargetTemperature()));
        }

        if(modelEndpoint != null &&
                modelEndpoint.getHumidity() != null &&
                showHumidity)
        {
            // Humidity text is only replaced here; when it is missing or hidden by the flag, the
            // previous text remains.
            tvHumidity.setText(UtilsText.floatToIntegerPercentText(modelEndpoint.getHumidity()));
        }
    }

    private void setupOption()
    {
        // Reloads the shared field that setupTargetTemperature reads next.
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // INVISIBLE keeps the space in the layout, unlike GONE.
        ivOption.setVisibility(View.INVISIBLE);
        tvOption.setVisibility(View.INVISIBLE);
        if(modelEndpoint != null && modelEndpoint.getOption() != null)
        {
            ivOption.setVisibility(View.VISIBLE);
            tvOption.setVisibility(View.VISIBLE);

            // A switch on String compares with equals; any value other than the four listed,
            // including "frozen", gets the frozen icon, text and background.
            switch (modelEndpoint.getOption())
            {
                case "home":
                    ivOption.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_home_selected));
                    tvOption.setText(getActivity().getString(R.string.options_home));
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_home));
                    break;
                case "sleep":
                    ivOption.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_sleep_selected));
                    tvOption.setText(getActivity().getString(R.string.options_sleep));
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_sleep));
                    break;
                case "away":
                    ivOption.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_away_selected));
                    tvOption.setText(getActivity().getString(R.string.options_away));
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_away));
                    break;
                case "custom":
                    ivOption.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_custom_selected));
                    tvOption.setText(getActivity().getString(R.string.options_custom));
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_custom));
                    break;
                default:
                    ivOption.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_frozen_selected));
                    tvOption.setText(getActivity().getString(R.string.options_frozen));
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_frozen));
                    break;
            }
        }
    }

    private void setupTargetTemperature()
    {
        // Set temp target temperatures
        setTempTargetTemperatures();

        // Stays 0 when there is no endpoint or option, or the active option's degree is still
        // null.
        Float progress = 0f;
        if(modelEndpoint != null && modelEndpoint.getOption() != null){
            // Home
            if(modelEndpoint.getOption().equals("home") && tempHomeDegree != null){
                // Maps 5 to 32 degrees onto 0 to 360 progress, the inverse of onProgressChanged.
                // Example: 21.5 gives (16.5 × 360) / 27 = 220.
                progress = ((tempHomeDegree - 5f) * 360f)/27f;
            }
            // Sleep
            if(modelEndpoint.getOption().equals("sleep") && tempSleepDegree != null){
                progress = ((tempSleepDegree - 5f) * 360f)/27f;
            }
            // Away
            if(modelEndpoint.getOption().equals("away") && tempAwayDegree != null){
                progress = ((tempAwayDegree - 5f) * 360f)/27f;
            }
            // Custom
            if(modelEndpoint.getOption().equals("custom") && tempCustomDegree != null){
                progress = ((tempCustomDegree - 5f) * 360f)/27f;
            }
            // Frozen
            if(modelEndpoint.getOption().equals("frozen")){
                progress = 0f;

                circularSeekBar.setPointerColor(ContextCompat.getColor(getActivity(), R.color.seek_bar_frozen));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getActivity(), R.color.seek_bar_frozen));
            }else{
                circularSeekBar.setPointerColor(ContextCompat.getColor(getActivity(), R.color.white));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        }
        // Called even with no endpoint, resetting the bar to 0.
        circularSeekBar.setProgress(progress);
    }

    private void setTempTargetTemperatures()
    {
        // Each stored value is copied only when non-null, so a missing one leaves the working
        // value from an earlier load or drag.
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        if(modelEndpoint != null &&
                modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getHomeTemperature() != null)
        {
            tempHomeDegree = modelEndpoint.getModelTemperature().getHomeTemperature();
        }

        if(modelEndpoint != null &&
                modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getSleepTemperature() != null)
        {
            tempSleepDegree = modelEndpoint.getModelTemperature().getSleepTemperature();
        }

        if(modelEndpoint != null &&
                modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getAwayTemperature() != null)
        {
            tempAwayDegree = modelEndpoint.getModelTemperature().getAwayTemperature();
        }

        if(modelEndpoint != null &&
                modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getCustomTemperature() != null)
        {
            tempCustomDegree = modelEndpoint.getModelTemperature().getCustomTemperature();
        }
    }

    private void setTargetTemperature()
    {
        // Stays false, and nothing is sent, if any stored temperature is null.
        Boolean done = false; // True if any of the 4 target temperatures has changed

        if(modelEndpoint != null &&
                modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getHomeTemperature() != null &&
                modelEndpoint.getModelTemperature().getSleepTemperature() != null &&
                modelEndpoint.getModelTemperature().getAwayTemperature() != null &&
                modelEndpoint.getModelTemperature().getCustomTemperature() != null)
        {
            // Float.compare returns 0 only for equal values. Example: stored home 21.0 and dragged
            // home 22.5 give a non-zero result, so done is true.
            done = Float.compare(modelEndpoint.getModelTemperature().getHomeTemperature(), tempHomeDegree) != 0 |
                    Float.compare(modelEndpoint.getModelTemperature().getSleepTemperature(), tempSleepDegree) != 0 |
                    Float.compare(modelEndpoint.getModelTemperature().getAwayTemperature(), tempAwayDegree) != 0 |
                    Float.compare(modelEndpoint.getModelTemperature().getCustomTemperature(), tempCustomDegree) != 0;
        }

        if(done)
        {
            // The constructor takes the values in home, away, sleep, custom order, which differs
            // from the order of the fields.
            TargetTemperatures targetTemperatures = new TargetTemperatures(tempHomeDegree, tempAwayDegree, tempSleepDegree, tempCustomDegree);
            ForSetTargetTemperatures forSetTargetTemperatures = new ForSetTargetTemperatures(modelEndpoint.getId(), targetTemperatures);
            // Sends all four values, the unchanged ones included, for this endpoint's id.
            RequestGenerator.setTargetTemperatures(getActivity(), forSetTargetTemperatures);
        }
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser)
    {
        // Reloads so the frozen check uses the current stored option.
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // Only in case is not frozen
        if(modelEndpoint != null && modelEndpoint.getOption() != null && !modelEndpoint.getOption().equals("frozen") && isScrolling)
        {
            // Inverse of the mapping in setupTargetTemperature. Example: progress 220 gives 220 /
            // 360 × 27 + 5 = 21.5 degrees.
            float degree = (progress/360f)*27f + 5f;
            // Shows the dragged value live, replacing the stored target set by setupDegrees.
            tvTargetTemperature.setVisibility(View.VISIBLE);
            tvTargetTemperature.setText(UtilsText.floatToTemperatureText(degree));

            if(modelEndpoint != null && modelEndpoint.getOption() != null)
            {
                // Only the active option's working value changes; it is compared and sent in
                // onStopTrackingTouch.
                if(modelEndpoint.getOption().equals("home")){
                    tempHomeDegree = degree;
                }

                if(modelEndpoint.getOption().equals("sleep")){
                    tempSleepDegree = degree;
                }

                if(modelEndpoint.getOption().equals("away")){
                    tempAwayDegree = degree;
                }

                if(modelEndpoint.getOption().equals("custom")){
                    tempCustomDegree = degree;
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        // Only in case is not frozen
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        // isScrolling is reset only when the option is not frozen.
        if(modelEndpoint != null && modelEndpoint.getOption() != null && !modelEndpoint.getOption().equals("frozen"))
        {
            isScrolling = false;
            // Compares the working values with the endpoint just reloaded, so an unchanged drag
            // sends nothing.
            setTargetTemperature();
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
        // Only in case is not frozen
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        if(modelEndpoint != null && modelEndpoint.getOption() != null && !modelEndpoint.getOption().equals("frozen"))
        {
            // Enables onProgressChanged to write the dragged degree into the active option's
            // field.
            isScrolling = true;
        }
    }
}
