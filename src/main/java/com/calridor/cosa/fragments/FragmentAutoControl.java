/*
 * Shows a thermostat screen for the locally stored endpoint: outdoor weather, indoor temperature
 * and humidity, heating and air-conditioning icons, and the active preset with its target on a
 * circular slider. A refresh runs in onResume, or when an endpoint preference changes while the
 * fragment is visible. Each refresh calls six setup methods in a fixed order, and they share the
 * modelEndpoint field. onResume also judges whether indoor readings are stale and keeps the result
 * in showTemperature and showHumidity. Dragging the slider edits the active preset's working
 * temperature, and releasing it sends the presets through RequestGenerator if any changed.
 */
package com.calridor.cosa.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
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
 * Acts as its own click, preference and slider listener, so every listener set in setupComponents
 * and onResume routes back into this instance.
 */
public class FragmentAutoControl extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, CircularSeekBar.OnCircularSeekBarChangeListener {

    private static String TAG = "FragmentAutoControl";

    //Models
    private ModelEndpoint modelEndpoint;

    //Views
    private TextView tvWeather, tvHumidity;
    /**
     * vWeather is shown or hidden as a whole by setupWeather, while for humidity only the text in
     * tvHumidity is ever updated.
     */
    private View vWeather, vHumidity;
    private TextView tvTargetTemperature, tvTemperature, tvOption;
    private CircularSeekBar circularSeekBar;
    private ImageView ivCombi, ivAirConditioner;
    private View vCombiAndAC;
    private View vOption;
    private ImageView ivOption;
    /**
     * Its background is swapped per preset in setupOption.
     */
    private View vRoot;

    /**
     * Assigned in onViewCreated, so it is set by the time onResume registers this fragment on it
     * and onPause removes it.
     */
    private SharedPreferences sharedPreferences;


    //temperatures
    private Float tempHomeDegree, tempAwayDegree, tempSleepDegree, tempCustomDegree;

    /**
     * Cleared by onResume when indoor data is missing or stale. setupTemperature then shows a
     * dashed placeholder, and setupDegrees leaves the humidity text untouched; preference-driven
     * refreshes reuse the last value.
     */
    private Boolean showTemperature = Boolean.TRUE;
    private Boolean showHumidity = Boolean.TRUE;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so onProgressChanged ignores
     * the setProgress calls made in setupTargetTemperature.
     */
    private Boolean isScrolling = Boolean.FALSE;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must provide every id that setupComponents looks up, since those results
        // are cast and used without null checks.
        if (this.getResources().getBoolean(R.bool.is_tablet)){
            return inflater.inflate(R.layout.fragment_auto_control2_tablet, container, false);
        }else {
            return inflater.inflate(R.layout.fragment_auto_control2, container, false);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupComponents reads through getView(), which returns the inflated view only once
        // onCreateView has returned, so the lookups happen here and not in onCreate.
        setupComponents();
        sharedPreferences = getActivity().getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // con esto aseguramos todos los cosachos del menu no se encuentren disabled
        UtilsTouch.blockTouchEvents(getActivity(), false);

        //obtenemos los datos de userdata
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // Cutoff ten minutes before now. At 12:30 a last update at 12:15 falls before 12:20 and
        // counts as stale.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -10);

        if (modelEndpoint != null) {
            // validaciones

            /*Si el modelTemperature es null  quiere decir que no tenemos
             objetos de temperaturas asociados al endpoint entonces podemos
             asumir que los datos son inválidos*/
            Boolean isMissingDataOne = modelEndpoint.getModelTemperature() == null;

            // si el objeto de ModelTemperature no es null pero no trae temperaturasm quiere decir que
            // no tenemos los datos de mostrar.
            Boolean isMissingDataTwo = modelEndpoint.getModelTemperature() != null &&
                    modelEndpoint.getModelTemperature().getTemperature() == null;

            //Verificamos el ModelDevice, si es null quiere decir que no se ha obtenido ningun dispositivo
            // de del servidor y por lo tanto los demas datos no podrian obtenerse
            Boolean isMissingDataThree = modelEndpoint.getModelDevice() == null;

            //Flag para ocultar la temperatura segun el estado de conexion y la fecha de actualizacion
            Boolean verify = Boolean.FALSE;
            // Staleness is judged only when a device is present. A null connection state hides the
            // readings, a connected device shows them whatever their age, and a disconnected one
            // needs a last update newer than the cutoff.
            if (modelEndpoint.getModelDevice() != null) {
                //Si IsConnected es nulo no tenemos estado de conexion
                Boolean nullValidation = modelEndpoint.getModelDevice().getIsConnected() == null;
                Boolean differenceValidation = Boolean.FALSE;

                /*Si el dispositivo no esta conectado, comprobamos que tengamos LastTemperatureUpdate
                * y que no tenga mas de 10 minutos*/
                if (modelEndpoint.getModelDevice().getIsConnected() != null &&
                        !modelEndpoint.getModelDevice().getIsConnected()) {
                    // The short-circuit order keeps formatStringToDate from being called when the
                    // temperature object or its timestamp is missing.
                    differenceValidation = modelEndpoint.getModelTemperature() == null ||
                            modelEndpoint.getModelTemperature().getLastTemperatureUpdate() == null ||
                            UtilsDate.formatStringToDate(modelEndpoint.getModelTemperature().getLastTemperatureUpdate()).before(cal.getTime());
                }
                verify = nullValidation || differenceValidation;
            }

            // Any one of the four conditions hides both temperature and humidity. When
            // modelEndpoint is null, the flags keep whatever the previous resume left.
            if (isMissingDataOne || isMissingDataTwo || isMissingDataThree || verify) {
                // The flags are cleared here and set back to true once the data is valid again.
                showTemperature = false;
                showHumidity = false;
            } else {
                showTemperature = true;
                showHumidity = true;
            }
        }
        // Registered here and removed in onPause, so preference-driven refreshes run only while
        // the fragment is resumed.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Order matters: setupWeather reloads modelEndpoint, and setupCombiAndAc and
        // setupTemperature then read that field without reloading it.
        if (this != null && getView() != null) {
            //Configuramos a la temperatura de exterior
            setupWeather();
            //Configuramos los iconos de combi y aire acondicionado
            setupCombiAndAc();
            //Configuramos a la temperatura de interior
            setupTemperature();
            //Aqui seleccionamos que botón es el activo
            setupOption();
            //Aqui configuramos la temperatura objetivo
            setupTargetTemperature();
            //Aqui configuramos la temperatura objetivo y la humedad de interior.
            setupDegrees();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void setupComponents() {
        // Every lookup runs on getView(), so this must be called after the view exists.
        vRoot = getView().findViewById(R.id.root_view);
        //weather
        vWeather = getView().findViewById(R.id.fragment_auto_control_constraint_layout_weather);
        tvWeather = (TextView) getView().findViewById(R.id.fragment_auto_control_text_view_weather);
        //Humidity
        vHumidity = getView().findViewById(R.id.fragment_auto_control_constraint_layout_humidity);
        tvHumidity = (TextView) getView().findViewById(R.id.fragment_auto_control_text_view_humidity);
        //Circular SeekBar
        circularSeekBar = (CircularSeekBar) getView().findViewById(R.id.fragment_auto_control_circular_seek_bar);
        //CombiAndAc
        vCombiAndAC = getView().findViewById(R.id.fragment_auto_control_constraint_layout_top);
        ivCombi = (ImageView) getView().findViewById(R.id.fragment_auto_control_image_view_top_combi);
        ivAirConditioner = (ImageView) getView().findViewById(R.id.fragment_auto_control_image_view_top_air_conditioner);
        //Interior Temp
        tvTemperature = (TextView) getView().findViewById(R.id.fragment_auto_control_text_view_temperature);
        tvTargetTemperature = (TextView) getView().findViewById(R.id.fragment_auto_control_text_view_target_temperature);
        //option
        vOption = getView().findViewById(R.id.fragment_auto_control_constraint_layout_option);
        ivOption = (ImageView) getView().findViewById(R.id.fragment_auto_control_image_view_option);
        tvOption = (TextView) getView().findViewById(R.id.fragment_auto_control_text_view_option);

        //onlisteners
        vWeather.setOnClickListener(this);
        vOption.setOnClickListener(this);
        // Slider events feed onStartTrackingTouch, onProgressChanged and onStopTrackingTouch,
        // which together edit and send target temperatures.
        circularSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the keys that hold endpoint data trigger a refresh. The stale flags are not
        // recomputed here, so they stay as onResume last set them.
        if (key.equals("ModelEndpoints")
                || key.equals("ModelEndpoint")) {
            // isVisible keeps the views from being updated while the fragment is not shown.
            if (this != null && isVisible()) {
                //Configuramos a la temperatura de exterior
                setupWeather();
                //Configuramos los iconos de combi y aire acondicionado
                setupCombiAndAc();
                //Configuramos a la temperatura de interior
                setupTemperature();
                //Aqui seleccionamos que botón es el activo
                setupOption();
                //Aqui configuramos la temperatura objetivo
                setupTargetTemperature();
                //Aqui configuramos la temperatura objetivo y la humedad de interior.
                setupDegrees();
            }
        }
    }

    private void setupOption() {
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        // Both views start invisible, so a missing endpoint or option leaves no earlier preset on
        // screen.
        ivOption.setVisibility(View.INVISIBLE);
        tvOption.setVisibility(View.INVISIBLE);
        if (modelEndpoint != null && modelEndpoint.getOption() != null) {
            ivOption.setVisibility(View.VISIBLE);
            tvOption.setVisibility(View.VISIBLE);

            // Besides the icon and label, the whole screen background follows the preset. Any
            // string other than the four listed, "frozen" included, gets the frozen look.
            switch (modelEndpoint.getOption()) {
                case "home":
                    ivOption.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_home_selected));
                    tvOption.setText(getActivity().getString(R.string.options_home));
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_home));
                    break;
                case "away":
                    ivOption.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_away_selected));
                    tvOption.setText(getActivity().getString(R.string.options_away));
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_away));
                    break;
                case "sleep":
                    ivOption.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_sleep_selected));
                    tvOption.setText(getActivity().getString(R.string.options_sleep));
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_sleep));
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

    private void setupWeather() {
        vWeather.setVisibility(View.GONE);
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        // Counts the two weather pieces found. The panel is shown only when both the outdoor
        // temperature and the icon exist, giving a count of 2.
        Integer validationCounter = 0;
        // The panel also requires the indoor temperature object, although the values it shows come
        // from the place's current conditions.
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null) {
            if (modelEndpoint.getModelPlace() != null &&
                    modelEndpoint.getModelPlace().getModelCurrently() != null &&
                    modelEndpoint.getModelPlace().getModelCurrently().getTemperature() != null) {
                tvWeather.setText(UtilsText.floatToTemperatureText(modelEndpoint.getModelPlace().getModelCurrently().getTemperature()));
                validationCounter++;
            }
            if (modelEndpoint.getModelPlace() != null &&
                    modelEndpoint.getModelPlace().getModelCurrently() != null &&
                    modelEndpoint.getModelPlace().getModelCurrently().getIcon() != null) {
                tvWeather.setCompoundDrawablesWithIntrinsicBounds(UtilsEndpoint.getWeatherIcon(modelEndpoint.getModelPlace().getModelCurrently().getIcon()), 0, 0, 0);
                validationCounter++;
            }
            if (validationCounter > 1) {
                vWeather.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the weather panel starts an action; any other id falls to the default branch.
        switch (view.getId()) {
            case R.id.fragment_auto_control_constraint_layout_weather:
                Intent weatherIntent = new Intent(getActivity(), ActivityWeather.class);
                startActivity(weatherIntent);
                // Touch on the menu is blocked while the weather screen opens, and onResume
                // unblocks it when this fragment comes back.
                UtilsTouch.blockTouchEvents(getActivity(), true);
                break;
            default:
                break;
        }
    }

    private void setupTemperature() {
        // Stays hidden when there is no device, or when readings count as valid but the
        // temperature value is null.
        tvTemperature.setVisibility(View.GONE);
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {
            if (modelEndpoint.getModelTemperature() != null &&
                    modelEndpoint.getModelTemperature().getTemperature() != null && showTemperature) {
                tvTemperature.setVisibility(View.VISIBLE);
                String text = UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getTemperature());
                // Enlarges the part before the first dot and the final character by 1.7 times, so
                // the decimals stay smaller. If the text has no dot, split returns it whole and
                // all of it is enlarged.
                String textSuperScript = text.split("\\.")[0];
                Spannable spannabletext = new SpannableString(text); // Note that span offsets are 0 based.
                spannabletext.setSpan(new RelativeSizeSpan(1.7f), 0, textSuperScript.length(), 0);
                spannabletext.setSpan(new RelativeSizeSpan(1.7f), text.length() - 1, text.length(), 0);
                tvTemperature.setText(spannabletext);
            }
            if (!showTemperature) {
                tvTemperature.setVisibility(View.VISIBLE);
                // setTextSize with a plain number uses scaled pixels.
                tvTemperature.setTextSize(44); // pasar a dp
                // Placeholder for data that onResume judged invalid. Its spans enlarge "--" and
                // "°" and leave ".-" at normal size.
                String text = "--.-°";
                String textSuperScript = text.split("\\.")[0];
                Spannable spannabletext = new SpannableString(text); // Note that span offsets are 0 based.
                spannabletext.setSpan(new RelativeSizeSpan(1.7f), 0, textSuperScript.length(), 0);
                spannabletext.setSpan(new RelativeSizeSpan(1.7f), text.length() - 1, text.length(), 0);
                tvTemperature.setText(spannabletext);
            }
        }
    }

    private void setupCombiAndAc() {
        // Everything starts hidden, and icons appear only when the device reports itself
        // connected.
        vCombiAndAC.setVisibility(View.GONE);
        ivCombi.setVisibility(View.GONE);
        ivAirConditioner.setVisibility(View.GONE);
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null
                && modelEndpoint.getModelDevice().getIsConnected() != null
                && modelEndpoint.getModelDevice().getIsConnected()) {
            Boolean isCombiOn = Boolean.FALSE;
            // Heating counts as on if the combi state is "on" or the mode is "nodeOn", but the
            // combi icon also needs the operation mode "heating".
            isCombiOn = (modelEndpoint.getCombiState() != null && modelEndpoint.getCombiState().equals("on")) ||
                    (modelEndpoint.getMode() != null && modelEndpoint.getMode().equals("nodeOn"));
            if (isCombiOn && modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("heating")) {
                vCombiAndAC.setVisibility(View.VISIBLE);
                ivCombi.setVisibility(View.VISIBLE);
            }
            // The air-conditioner icon shows for any non-null state other than "off". The shared
            // container becomes visible if either icon does.
            if (modelEndpoint.getAcState() != null && !modelEndpoint.getAcState().equals("off")) {
                vCombiAndAC.setVisibility(View.VISIBLE);
                ivAirConditioner.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupDegrees() {
        // Uses a local copy, so unlike the other setup methods it leaves the modelEndpoint field
        // as it was.
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        tvTargetTemperature.setVisibility(View.GONE);

        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getTargetTemperature() != null) {

            tvTargetTemperature.setVisibility(View.VISIBLE);
            tvTargetTemperature.setText(UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getTargetTemperature()));
        }

        // Humidity text is only written, never cleared. When showHumidity is false or no value
        // exists, the previous text stays.
        if (modelEndpoint != null && modelEndpoint.getHumidity() != null && showHumidity) {
            tvHumidity.setText(UtilsText.floatToIntegerPercentText(modelEndpoint.getHumidity()));
        }
    }

    /**
     * Runs when the slider is released. Float.compare gives 0 only for equal values, so a nonzero
     * result marks an edited preset: with a stored home value of 21.0 and tempHomeDegree at 22.5
     * the result is -1 and a request goes out. Nothing is sent unless all four stored presets
     * exist.
     */
    private void setTargetTemperature() {
        Integer homeTargetDegree = null;
        Integer awayTargetDegree = null;
        Integer sleepTargetDegree = null;
        Integer customTargetDegree = null;

        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getHomeTemperature() != null && modelEndpoint.getModelTemperature().getSleepTemperature() != null &&
                modelEndpoint.getModelTemperature().getAwayTemperature() != null && modelEndpoint.getModelTemperature().getCustomTemperature() != null) {
            if (tempHomeDegree != null) {
                homeTargetDegree = Float.compare(modelEndpoint.getModelTemperature().getHomeTemperature(), tempHomeDegree);
            }
            if (tempSleepDegree != null) {
                sleepTargetDegree = Float.compare(modelEndpoint.getModelTemperature().getSleepTemperature(), tempSleepDegree);
            }
            if (tempAwayDegree != null) {
                awayTargetDegree = Float.compare(modelEndpoint.getModelTemperature().getAwayTemperature(), tempAwayDegree);
            }
            if (tempCustomDegree != null) {
                customTargetDegree = Float.compare(modelEndpoint.getModelTemperature().getCustomTemperature(), tempCustomDegree);
            }
            Boolean isValid = (homeTargetDegree != null && homeTargetDegree != 0) ||
                    (sleepTargetDegree != null && sleepTargetDegree != 0) ||
                    (awayTargetDegree != null && awayTargetDegree != 0) ||
                    (customTargetDegree != null && customTargetDegree != 0);

            if (isValid) {
                // The request carries all four working values, not only the edited one, paired
                // with the endpoint id.
                TargetTemperatures targetTemperatures = new TargetTemperatures(tempHomeDegree, tempAwayDegree, tempSleepDegree, tempCustomDegree);
                ForSetTargetTemperatures forSetTargetTemperatures = new ForSetTargetTemperatures(modelEndpoint.getId(), targetTemperatures);
                RequestGenerator.setTargetTemperatures(getActivity(), forSetTargetTemperatures);
            }
        }
    }

    /**
     * Maps the active preset's temperature onto the slider with 360 × (t − 5) / 27, so 5 to 32
     * degrees cover 0 to 360. For 21.0 that is 360 × 16 / 27 = 213.33, which the int cast turns
     * into 213.
     */
    private void setupTargetTemperature() {
        setTempTargetTemperatures();
        float degree = 0f;
        if (modelEndpoint != null && modelEndpoint.getOption() != null) {
            // Each line keeps the previous result unless its own option matches, so at most one
            // preset sets degree. With no match, or a null working value, it ends at 0.
            degree = modelEndpoint.getOption().equals("home") && tempHomeDegree != null ? 360 * (tempHomeDegree - 5) / 27 : 0;
            degree = modelEndpoint.getOption().equals("sleep") && tempSleepDegree != null ? 360 * (tempSleepDegree - 5) / 27 : degree;
            degree = modelEndpoint.getOption().equals("away") && tempAwayDegree != null ? 360 * (tempAwayDegree - 5) / 27 : degree;
            degree = modelEndpoint.getOption().equals("custom") && tempCustomDegree != null ? 360 * (tempCustomDegree - 5) / 27 : degree;
            // Frozen paints the pointer and progress in the frozen color and forces position 0;
            // every other option uses white.
            if (modelEndpoint.getOption().equals("frozen")) {
                circularSeekBar.setPointerColor(ContextCompat.getColor(getActivity(), R.color.seek_bar_frozen));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getActivity(), R.color.seek_bar_frozen));
                degree = 0f;
            } else {
                circularSeekBar.setPointerColor(ContextCompat.getColor(getActivity(), R.color.white));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        }
        // Runs while isScrolling is false, so onProgressChanged does not copy this position back
        // into the working temperatures. With no endpoint or option, progress goes to 0.
        circularSeekBar.setProgress((int) degree);
    }

    /**
     * Reloads modelEndpoint and copies each stored preset into its working field. A preset missing
     * from storage leaves its field at the prior value, which may be null or an earlier slider
     * edit.
     */
    private void setTempTargetTemperatures() {
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getHomeTemperature() != null) { //cambiar a string
            tempHomeDegree = modelEndpoint.getModelTemperature().getHomeTemperature();
        }
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getSleepTemperature() != null) { //cambiar a string
            tempSleepDegree = modelEndpoint.getModelTemperature().getSleepTemperature();
        }
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getAwayTemperature() != null) {//cambiar a string
            tempAwayDegree = modelEndpoint.getModelTemperature().getAwayTemperature();
        }
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null &&
                modelEndpoint.getModelTemperature().getCustomTemperature() != null) {//cambiar a string
            tempCustomDegree = modelEndpoint.getModelTemperature().getCustomTemperature();
        }
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
        if (isScrolling) {
            // Inverse of the mapping in setupTargetTemperature. Progress 213 gives 5 + 213 / 360 ×
            // 27 = 20.975, so a round trip can land slightly below the original value.
            float temperature = 5f + progress / 360f * 27f;
            tvTargetTemperature.setVisibility(View.VISIBLE);
            tvTargetTemperature.setText(UtilsText.floatToTemperatureText(temperature));
            if (modelEndpoint != null && modelEndpoint.getOption() != null) {
                // Only the working field of the active option takes the new value. The others keep
                // theirs, so the request sent on release still carries all four.
                tempHomeDegree = modelEndpoint.getOption().equals("home") ? temperature : tempHomeDegree;
                tempSleepDegree = modelEndpoint.getOption().equals("sleep") ? temperature : tempSleepDegree;
                tempAwayDegree = modelEndpoint.getOption().equals("away") ? temperature : tempAwayDegree;
                tempCustomDegree = modelEndpoint.getOption().equals("custom") ? temperature : tempCustomDegree;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        // Cleared before sending, so later programmatic progress changes are ignored again.
        isScrolling = Boolean.FALSE;
        setTargetTemperature();
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
        // From here on, onProgressChanged turns every slider position into a target temperature.
        isScrolling = Boolean.TRUE;
    }
}
