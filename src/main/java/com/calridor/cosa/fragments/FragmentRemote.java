/*
 * Drives an air-conditioner remote screen for the endpoint kept in local storage: room
 * temperature, humidity, outside weather, a target temperature on a circular seek bar, and mode
 * buttons for off, heating, cooling, dry, ventilation and fan level. Each redraw reloads the
 * endpoint through DataManager.getEndpointFromLocal and resets the views from it. The redraw runs
 * in onResume, and again whenever the "ModelEndpoint" or "ModelEndpoints" preference changes while
 * the fragment is visible. Button taps and seek bar releases build a state string with
 * Constants.AC_STATE, send it through sendIRCommand, and route the reply to onResponse, which
 * shows an error alert unless the reply's ok flag is 1.
 */
package com.calridor.cosa.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.activities.ActivityWeather;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.requestModels.ForSendIRCommand;
import com.calridor.cosa.models.requestModels.ForSetOperationMode;
import com.calridor.cosa.models.requestModels.ForSetOption;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsEndpoint;
import com.calridor.cosa.utilities.UtilsText;

import java.util.Calendar;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to three sources at once: preference changes that trigger redraws, clicks on the weather
 * panel and mode buttons, and seek bar drags. setupComponents, run from onViewCreated, must fill
 * the view fields before any setup or handle method touches them.
 */
public class FragmentRemote extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, CircularSeekBar.OnCircularSeekBarChangeListener {

    //<editor-fold desc="Description">
    private static String TAG = "FragmentRemote";
    /**
     * Shared copy of the stored endpoint, reassigned by onResume, setupWeather, the seek bar touch
     * listener and onResponse. setupTemperature, setupCombiAndAc and onStopTrackingTouch read it
     * without reloading, so they depend on an earlier reload. onClick, setupDegrees, sendIRCommand
     * and handleRemoteButtons use their own local copy instead.
     */
    private ModelEndpoint modelEndpoint;

    private View vWeather;
    private TextView tvWeather;
    private View vHumidity;
    private TextView tvHumidity;
    private CircularSeekBar circularSeekBar;

    private View vCombiAndAC;
    private ImageView ivCombi;
    private ImageView ivAirConditioner;

    private TextView tvTemperature;
    private TextView tvTargetTemperature;
    /**
     * Set again in every onResume: false when readings are missing, or the device is offline with
     * a stale reading.
     */
    private Boolean showTemperature = true;
    /**
     * Always set together with showTemperature in onResume; setupDegrees writes the humidity text
     * only while it is true.
     */
    private Boolean showHumidity = true;

    private ImageView ivOff;
    private ImageView ivHeating;
    private ImageView ivCooling;
    private ImageView ivDry;
    private ImageView ivHeatingLevel;
    private ImageView ivVentilation;
    //</editor-fold>

    //<editor-fold desc="Constructor and Fragment Logic">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must contain every id that setupComponents looks up; otherwise a field
        // stays null and the later setOnClickListener calls throw.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            return inflater.inflate(R.layout.fragment_remote_tablet, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_remote, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() only returns the inflated view after onCreateView, so the lookups cannot move
        // into onCreate.
        setupComponents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts endpoint-change redraws; onPause removes the listener again.
        new ModelLifeCycle().getSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(getActivity());

        // Runs before the setup methods, so setupDegrees can still hide the target temperature
        // text that this call makes visible.
        handleRemoteButtons();

        // The cutoff is ten minutes before now; an offline device whose last temperature update is
        // earlier than the cutoff counts as stale.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -10);
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        if (modelEndpoint != null) {
            // Hide readings when data is missing, or the device is offline and the last update is older than 10 minutes.
            boolean hideTemperatureOrHumidity = false
                    | (modelEndpoint.getModelTemperature() == null)
                    | (modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getTemperature() == null)
                    | (modelEndpoint.getModelDevice() == null)
                    | (modelEndpoint.getModelDevice() != null && (modelEndpoint.getModelDevice().getIsConnected() == null || (modelEndpoint.getModelDevice().getIsConnected() != null && !modelEndpoint.getModelDevice().getIsConnected() && (modelEndpoint.getModelTemperature() == null || modelEndpoint.getModelTemperature().getLastTemperatureUpdate() == null | (modelEndpoint.getModelTemperature().getLastTemperatureUpdate() != null && UtilsDate.formatStringToDate(modelEndpoint.getModelTemperature().getLastTemperatureUpdate()).before(calendar.getTime()))))))
                    ;
            // Readings are hidden when the temperature model or value is missing, when the device
            // model or its connected flag is missing, or when the device is offline with no update
            // time or an update older than the cutoff. Example: offline, last update 15 minutes
            // ago, so the update is before the cutoff and both readings are hidden. A connected
            // device shows its readings however old they are. With no stored endpoint, both flags
            // keep their previous values.
            if (hideTemperatureOrHumidity) {
                showTemperature = false;
                showHumidity = false;
            } else {
                showTemperature = true;
                showHumidity = true;
            }
        }

        new ModelLifeCycle().getSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);

        // setupWeather reloads the modelEndpoint field first; setupCombiAndAc and setupTemperature
        // then read that fresh copy.
        setupWeather();
        setupCombiAndAc();
        setupTemperature();
        setupDegrees();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops preference callbacks while the fragment is paused, so no redraw runs in that
        // state.
        new ModelLifeCycle().getSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    private void setupComponents() {
        // Every lookup goes through getView(), so this method is only valid after the view exists.
        vWeather = getView().findViewById(R.id.fragment_remote_constraint_layout_weather);
        tvWeather = getView().findViewById(R.id.fragment_remote_text_view_weather);
        vHumidity = getView().findViewById(R.id.fragment_remote_constraint_layout_humidity);
        tvHumidity = getView().findViewById(R.id.fragment_remote_text_view_humidity);
        circularSeekBar = getView().findViewById(R.id.fragment_remote_circular_seek_bar);

        vCombiAndAC = getView().findViewById(R.id.fragment_remote_constraint_layout_top);
        ivCombi = getView().findViewById(R.id.fragment_remote_image_view_top_combi);
        ivAirConditioner = getView().findViewById(R.id.fragment_remote_image_view_top_air_conditioner);

        tvTemperature = getView().findViewById(R.id.fragment_remote_text_view_temperature);
        tvTargetTemperature = getView().findViewById(R.id.fragment_remote_text_view_target_temperature);

        ivOff = getView().findViewById(R.id.fragment_remote_image_view_off);
        ivHeating = getView().findViewById(R.id.fragment_remote_image_view_heating);
        ivCooling = getView().findViewById(R.id.fragment_remote_image_view_cooling);
        ivDry = getView().findViewById(R.id.fragment_remote_image_view_dry);
        ivHeatingLevel = getView().findViewById(R.id.fragment_remote_image_view_heating_level);
        ivVentilation = getView().findViewById(R.id.fragment_remote_image_view_ventilation);

        // Only the weather panel and the six mode buttons react to clicks; the temperature,
        // humidity and combi/AC views only display data.
        vWeather.setOnClickListener(this);
        circularSeekBar.setOnSeekBarChangeListener(this);

        ivOff.setOnClickListener(this);
        ivHeating.setOnClickListener(this);
        ivCooling.setOnClickListener(this);
        ivDry.setOnClickListener(this);
        ivHeatingLevel.setOnClickListener(this);
        ivVentilation.setOnClickListener(this);

        // Block seek bar touches while the air conditioner is off.
        circularSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reloads the endpoint on every touch event so the off check uses the latest
                // stored state; this also refreshes the shared field that onStopTrackingTouch
                // reads.
                modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
                // Returning true consumes the event, so the seek bar never moves while the stored
                // state is exactly "off"; returning false lets the seek bar handle the touch.
                if (modelEndpoint != null && "off".equals(modelEndpoint.getAcState())) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="Handle/send information">
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        // Other preference keys are ignored; only the two endpoint keys affect this screen.
        if (key.equals("ModelEndpoints") || key.equals("ModelEndpoint")) {
            // isVisible() is false while the fragment is hidden or detached, so no redraw runs
            // then; the next onResume redraws instead.
            if (this != null && this.isVisible()) {
                setupWeather();
                setupCombiAndAc();
                setupTemperature();
                setupDegrees();
                // Unlike onResume, the buttons are handled after setupDegrees here, so the target
                // text handleRemoteButtons shows stays visible even when setupDegrees hid it.
                handleRemoteButtons();
                Base.getInstance(getActivity());
                // The static refreshRemote flag on Base is cleared once this redraw has run.
                Base.refreshRemote = false;
            }
        }
    }

    /**
     * Unwraps a reply envelope: "responseType" tells whether responseBody.data is a JSON string
     * that must be parsed again or is already an object. Example: responseType "string" with data
     * "{\"ok\":1}" is parsed into a JSONObject holding ok = 1. Any reply that is missing a key or
     * is malformed lands in the outer catch, which only dismisses the loading dialog.
     */
    private void onResponse(JSONObject response) {
        try {
            final JSONObject responseBody = response.getJSONObject("responseBody");

            final JSONObject joData;
            if (response.getString("responseType").equals("string")) {
                String stringData = responseBody.getString("data");
                joData = new JSONObject(stringData);
            } else {
                joData = responseBody.getJSONObject("data");
            }
            // A successful setOperationMode reply reloads the shared endpoint copy from local
            // storage.
            if (responseBody.getString(RequestManager.KEY_URL).equals(Constants.getBaseRequest() + "/api/endpoints/setOperationMode")) {
                if (joData.getInt(RequestManager.KEY_OK) == 1) {
                    modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
                }
            }
            // Any ok value other than 1 counts as failure: the body is logged to Crashlytics,
            // loading is dismissed, and an alert is posted to the main looper so the dialog is
            // built on the UI thread whatever thread ran the callback.
            if (joData.getInt(RequestManager.KEY_OK) != 1) {
                Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
                DialogManager.getInstance().dismissLoading();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The message comes from Constants.getApiError for the reply's "code";
                            // if "code" is absent, the inner catch only dismisses loading and no
                            // alert appears.
                            DialogManager.getInstance().showAlert(getActivity(), getActivity().getResources().getString(R.string.popups_error), Constants.getApiError(getActivity().getBaseContext(), joData.getInt("code")), "",
                                    getActivity().getResources().getString(R.string.buttons_ok), new CallbackAlert() {
                                        @Override
                                        public void onSuccessResponse(AlertDialog alertDialog, int which) {
                                            DialogManager.getInstance().dismissAlert(getActivity(), alertDialog);
                                        }
                                    });
                        } catch (JSONException exception2) {
                            //Fail silently.
                            DialogManager.getInstance().dismissLoading();
                        }
                    }
                });
            }
        } catch (JSONException exception) {
            //Fail silently.
            DialogManager.getInstance().dismissLoading();
        }
    }

    /**
     * Hides the weather panel first and shows it only when both the temperature text and the icon
     * were set, counted in isComplete. Example: a temperature with a null icon leaves isComplete
     * at 1, so the panel stays hidden. The endpoint's temperature model must also be present,
     * although the weather values come from its place data.
     */
    private void setupWeather() {
        vWeather.setVisibility(View.GONE);
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null) {
            int isComplete = 0;
            if (modelEndpoint.getModelPlace() != null && modelEndpoint.getModelPlace().getModelCurrently() != null && modelEndpoint.getModelPlace().getModelCurrently().getTemperature() != null) {
                tvWeather.setText(UtilsText.floatToTemperatureText(modelEndpoint.getModelPlace().getModelCurrently().getTemperature()));
                isComplete = isComplete + 1;
            }
            if (modelEndpoint.getModelPlace() != null && modelEndpoint.getModelPlace().getModelCurrently() != null && modelEndpoint.getModelPlace().getModelCurrently().getIcon() != null) {
                tvWeather.setCompoundDrawablesWithIntrinsicBounds(UtilsEndpoint.getWeatherIcon(modelEndpoint.getModelPlace().getModelCurrently().getIcon()), 0, 0, 0);
                isComplete = isComplete + 1;
            }
            if (isComplete > 1) {
                vWeather.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every button starts from the number currently shown as the target temperature, so that text
     * must hold a number. The regex keeps digits and dots, so "24.5°" becomes 24.5 and Math.round
     * gives 25. The text is made visible first, whatever the tapped button.
     */
    @Override
    public void onClick(View v) {
        String requestState = "";
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        tvTargetTemperature.setVisibility(View.VISIBLE);
        int targetTemperature = Math.round(Float.parseFloat(tvTargetTemperature.getText().toString().replaceAll("[^\\d.]", "")));
        switch (v.getId()) {
            // The pointer alpha of 0 also makes onProgressChanged and onStopTrackingTouch ignore
            // the seek bar. Dimming the level button to 0.2 makes its click case skip, because
            // that case needs alpha exactly 1.
            case R.id.fragment_remote_image_view_off:
                resetRemoteButtons();
                ivOff.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_off_selected));
                circularSeekBar.setPointerAlpha(0);
                circularSeekBar.setPointerColor(ContextCompat.getColor(getContext(), R.color.transparent));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getContext(), R.color.transparent));
                ivHeatingLevel.setAlpha(0.2f);
                requestState = "off";
                sendIRCommand(requestState);
                break;
            // resetRemoteButtons has restored the pointer alpha to 1, so dragging works again; the
            // level starts at AUTO with the current target.
            case R.id.fragment_remote_image_view_heating:
                resetRemoteButtons();
                ivHeating.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_selected));
                requestState = Constants.AC_STATE(Constants.AcState.HEATING, Constants.AcStateLevel.AUTO, targetTemperature);

                sendIRCommand(requestState);
                break;
            case R.id.fragment_remote_image_view_cooling:
                resetRemoteButtons();
                ivCooling.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_cooling_selected));
                requestState = Constants.AC_STATE(Constants.AcState.COOLING, Constants.AcStateLevel.AUTO, targetTemperature);
                sendIRCommand(requestState);
                break;
            // Dry mode has no target temperature or level, so the seek bar and level button are
            // disabled the same way as for off.
            case R.id.fragment_remote_image_view_dry:
                resetRemoteButtons();
                ivDry.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_dry_selected));
                circularSeekBar.setPointerAlpha(0);
                circularSeekBar.setPointerColor(ContextCompat.getColor(getContext(), R.color.transparent));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getContext(), R.color.transparent));
                ivHeatingLevel.setAlpha(0.2f);
                requestState = "dry";
                sendIRCommand(requestState);
                break;
            // Ventilation reuses the auto-level drawable as its selected icon and disables the
            // seek bar and level button like dry.
            case R.id.fragment_remote_image_view_ventilation:
                resetRemoteButtons();
                ivVentilation.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_auto_selected));
                circularSeekBar.setPointerAlpha(0);
                circularSeekBar.setPointerColor(ContextCompat.getColor(getContext(), R.color.transparent));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getContext(), R.color.transparent));
                ivHeatingLevel.setAlpha(0.2f);
                requestState = "ventilation";
                sendIRCommand(requestState);
                break;
            // Cycles the fan level AUTO → LOW → MEDIUM → HIGH → AUTO, keeping cooling when the
            // stored state contains "cooling" and heating otherwise. The checks are separate ifs,
            // so when several level words appear, the last matching check wins. Example: a state
            // containing "medium" sends HIGH. A state with no level word leaves requestState
            // empty, and sendIRCommand then sends nothing.
            case R.id.fragment_remote_image_view_heating_level:
                if (ivHeatingLevel.getAlpha() == 1f && modelEndpoint != null && modelEndpoint.getAcState() != null) {
                    Constants.AcState acState = Constants.AcState.HEATING;
                    if (modelEndpoint.getAcState().contains("cooling"))
                        acState = Constants.AcState.COOLING;
                    if (modelEndpoint.getAcState().contains("auto")) {
                        requestState = Constants.AC_STATE(acState, Constants.AcStateLevel.LOW, targetTemperature);
                        ivHeatingLevel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_low_selected));
                    }
                    if (modelEndpoint.getAcState().contains("low")) {
                        requestState = Constants.AC_STATE(acState, Constants.AcStateLevel.MEDIUM, targetTemperature);
                        ivHeatingLevel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_medium_selected));
                    }
                    if (modelEndpoint.getAcState().contains("medium")) {
                        requestState = Constants.AC_STATE(acState, Constants.AcStateLevel.HIGH, targetTemperature);
                        ivHeatingLevel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_high_selected));
                    }
                    if (modelEndpoint.getAcState().contains("high")) {
                        requestState = Constants.AC_STATE(acState, Constants.AcStateLevel.AUTO, targetTemperature);
                        ivHeatingLevel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_auto_selected));
                    }
                    sendIRCommand(requestState);
                }
                break;
            case R.id.fragment_remote_constraint_layout_weather:
                // Opens the weather details screen through ModelLifeCycle rather than calling
                // startActivity on the activity directly.
                new ModelLifeCycle().startActivity(getActivity(), new Intent(getActivity(), ActivityWeather.class));
                break;
        }
    }

    /**
     * Needs a stored endpoint with an id; otherwise nothing is sent. Successful replies go to
     * onResponse, and transport errors are dropped without feedback.
     */
    private void setOperationMode(String mode) {
        final ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        if (modelEndpoint != null && modelEndpoint.getId() != null) {
            ForSetOperationMode forSetOperationMode = new ForSetOperationMode(modelEndpoint.getId(), mode);

            RequestGenerator.setOperationMode(getActivity(), forSetOperationMode, new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(response);
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * Reads the shared modelEndpoint field without reloading it; nothing shows unless the device
     * model is present. With a reading allowed, the part before the first dot and the last
     * character are enlarged 1.7 times. For a text like "23.5°", "23" and "°" grow while ".5"
     * keeps the base size.
     */
    private void setupTemperature() {
        tvTemperature.setVisibility(View.GONE);
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {
            if (modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getTemperature() != null && showTemperature) {
                tvTemperature.setVisibility(View.VISIBLE);
                String temperature = UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getTemperature());
                String one = temperature.split("\\.")[0]; // 0X.
                Spannable spannable = new SpannableString(temperature);
                spannable.setSpan(new RelativeSizeSpan(1.7f), 0, one.length(), 0);
                spannable.setSpan(new RelativeSizeSpan(1.7f), temperature.length() - 1, temperature.length(), 0);
                tvTemperature.setText(spannable);
            }
            // When readings are hidden, the placeholder "--.-°" replaces any value at a fixed 44
            // sp base size, with the same span pattern applied to "--" and "°".
            if (!showTemperature) {
                tvTemperature.setVisibility(View.VISIBLE);
                tvTemperature.setTextSize(44f);
                String temperature = "--.-\u00B0";
                String one = temperature.split("\\.")[0]; // 0X.
                Spannable spannable = new SpannableString(temperature);
                spannable.setSpan(new RelativeSizeSpan(1.7f), 0, one.length(), 0);
                spannable.setSpan(new RelativeSizeSpan(1.7f), temperature.length() - 1, temperature.length(), 0);
                tvTemperature.setText(spannable);
            }
        }
    }

    /**
     * Everything is hidden first and shown only when the device reports connected as exactly true.
     * The combi icon needs the combi state "on" or the mode "nodeOn", together with the operation
     * mode "heating". The AC icon needs any state other than "off". The container appears if
     * either icon does.
     */
    private void setupCombiAndAc() {
        vCombiAndAC.setVisibility(View.GONE);
        ivCombi.setVisibility(View.GONE);
        ivAirConditioner.setVisibility(View.GONE);
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getIsConnected() != null && modelEndpoint.getModelDevice().getIsConnected() == true) {
            boolean isConnected = false
                    | (modelEndpoint.getCombiState() != null && modelEndpoint.getCombiState().equals("on"))
                    | (modelEndpoint.getMode() != null && modelEndpoint.getMode().equals("nodeOn"));
            if (isConnected && modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("heating")) {
                ivCombi.setVisibility(View.VISIBLE);
                vCombiAndAC.setVisibility(View.VISIBLE);
            }
            if (modelEndpoint.getAcState() != null && !modelEndpoint.getAcState().equals("off")) {
                ivAirConditioner.setVisibility(View.VISIBLE);
                vCombiAndAC.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the endpoint id with the given value whenever a stored endpoint exists; replies go to
     * onResponse and errors are dropped.
     */
    private void setOption(String value) {
        final ModelEndpoint endpoint = DataManager.getEndpointFromLocal(getActivity());
        if (endpoint != null) {
            ForSetOption forSetOption = new ForSetOption(endpoint.getId(), value);
            RequestGenerator.setOption(getActivity(), forSetOption, new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(response);
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * The target text is hidden first and shown only in "remote" operation mode with a state other
     * than "off". Every non-digit is stripped from the state, so a state holding 24 gives "24" and
     * a seek bar progress of 24 - 16 = 8, the inverse of onProgressChanged. An "off" state has no
     * digits, so the text and progress are left as they were. The humidity text keeps its old
     * value when humidity is missing or hidden.
     */
    private void setupDegrees() {
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        tvTargetTemperature.setVisibility(View.GONE);
        if (modelEndpoint != null && modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("remote") && modelEndpoint.getAcState() != null) {
            if (!modelEndpoint.getAcState().equals("off")) {
                tvTargetTemperature.setVisibility(View.VISIBLE);
            }
            String targetTemperature = modelEndpoint.getAcState().replaceAll("[\\D]", "");
            if (!targetTemperature.equals("")) {
                tvTargetTemperature.setText(UtilsText.floatToTemperatureText(Float.parseFloat(targetTemperature)));
                circularSeekBar.setProgress(Integer.parseInt(targetTemperature) - 16);
            }
        }
        if (modelEndpoint != null && modelEndpoint.getHumidity() != null && showHumidity) {
            tvHumidity.setText(UtilsText.floatToIntegerPercentText(modelEndpoint.getHumidity()));
        }

    }

    /**
     * An empty state is never sent. This covers the level button finding no level word and a seek
     * bar release while the state is neither heating nor cooling. Successful replies go to
     * onResponse, and errors are dropped.
     */
    private void sendIRCommand(String state) {
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        if (modelEndpoint != null && modelEndpoint.getId() != null && !state.equals("")) {
            ForSendIRCommand forSendIrCommand = new ForSendIRCommand(state, modelEndpoint.getId());

            RequestGenerator.sendIRCommand(getActivity(), forSendIrCommand, new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(response);
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * Restores the neutral look: a white, fully opaque pointer and progress (alpha 1 is what the
     * seek bar callbacks and the level case check), the level button at full opacity, and every
     * button unselected. Callers then mark the one active mode.
     */
    private void resetRemoteButtons() {
        circularSeekBar.setPointerAlpha(1);
        circularSeekBar.setPointerColor(ContextCompat.getColor(getContext(), R.color.white));
        circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getContext(), R.color.white));
        ivHeatingLevel.setAlpha(1f);

        ivOff.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_off_unselected));
        ivHeating.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_unselected));
        ivCooling.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_cooling_unselected));
        ivDry.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_dry_unselected));
        ivVentilation.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_auto_unselected));
        ivHeatingLevel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_low_unselected));
    }

    /**
     * Does nothing outside "remote" operation mode or without a state, so the buttons keep their
     * previous look. Otherwise it sets the target text and progress from the state's digits,
     * resets the buttons, then selects from keywords. "off" must match exactly and also moves the
     * progress to 0, while the other modes match by substring.
     */
    private void handleRemoteButtons() {
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(getActivity());
        if (modelEndpoint != null && modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("remote") && modelEndpoint.getAcState() != null) {
            String targetTemperature = modelEndpoint.getAcState().replaceAll("[\\D]", "");
            if (!targetTemperature.equals("")) {
                tvTargetTemperature.setVisibility(View.VISIBLE);
                tvTargetTemperature.setText(UtilsText.floatToTemperatureText(Float.parseFloat(targetTemperature)));
                circularSeekBar.setProgress(Integer.parseInt(targetTemperature) - 16);
            }

            resetRemoteButtons();

            if (modelEndpoint.getAcState().equals("off")) {
                ivOff.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_off_selected));
                circularSeekBar.setPointerAlpha(0);
                circularSeekBar.setPointerColor(ContextCompat.getColor(getContext(), R.color.transparent));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getContext(), R.color.transparent));
                circularSeekBar.setProgress(0f);
                ivHeatingLevel.setAlpha(0.2f);
            }
            if (modelEndpoint.getAcState().contains("heating"))
                ivHeating.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_selected));
            if (modelEndpoint.getAcState().contains("cooling"))
                ivCooling.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_cooling_selected));
            if (modelEndpoint.getAcState().contains("dry")) {
                ivDry.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_dry_selected));
                circularSeekBar.setPointerAlpha(0);
                circularSeekBar.setPointerColor(ContextCompat.getColor(getContext(), R.color.transparent));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getContext(), R.color.transparent));
                ivHeatingLevel.setAlpha(0.2f);
            }
            if (modelEndpoint.getAcState().contains("ventilation")) {
                ivVentilation.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_auto_selected));
                circularSeekBar.setPointerAlpha(0);
                circularSeekBar.setPointerColor(ContextCompat.getColor(getContext(), R.color.transparent));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getContext(), R.color.transparent));
                ivHeatingLevel.setAlpha(0.2f);
            }
            // The level checks run from auto to low as separate ifs, so when several level words
            // appear, the later check (low last) decides the icon.
            if (modelEndpoint.getAcState().contains("auto"))
                ivHeatingLevel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_auto_selected));
            if (modelEndpoint.getAcState().contains("high"))
                ivHeatingLevel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_high_selected));
            if (modelEndpoint.getAcState().contains("medium"))
                ivHeatingLevel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_medium_selected));
            if (modelEndpoint.getAcState().contains("low"))
                ivHeatingLevel.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_remote_heating_level_low_selected));
        }
    }

    /**
     * True only between onStartTrackingTouch and a release that passes onStopTrackingTouch's alpha
     * check, so the target text follows the pointer only during a user drag.
     */
    private Boolean isScrolling = false;
    /**
     * Last seek bar value converted to degrees; onStopTrackingTouch sends it. onClick declares its
     * own local variable with the same name and does not read this one.
     */
    private int targetTemperature = 0;

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
        // The progress is offset by 16 degrees: progress 0 gives 16 and progress 8 gives 24. The
        // cast truncates, so 8.9 also gives 24.
        targetTemperature = (int) progress + 16;
        // Pointer alpha 1 means a heating or cooling mode is active; in off, dry or ventilation
        // the alpha is 0, so the text is not updated.
        if (isScrolling && circularSeekBar.getPointerAlpha() == 1) {
            tvTargetTemperature.setVisibility(View.VISIBLE);
            tvTargetTemperature.setText(UtilsText.floatToTemperatureText(Float.parseFloat(targetTemperature + "")));
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekBar) {
        // Releasing the seek bar sends the new target temperature only while the pointer is
        // enabled. The mode comes from the shared endpoint copy, which the touch listener
        // reloaded. The cooling check runs after the heating check, so cooling wins when both
        // words occur, and the level is reset to AUTO.
        if (circularSeekBar.getPointerAlpha() == 1) {
            String requestBody = "";
            if (modelEndpoint != null && modelEndpoint.getAcState() != null && modelEndpoint.getAcState().contains("heating")) {
                requestBody = Constants.AC_STATE(Constants.AcState.HEATING, Constants.AcStateLevel.AUTO, targetTemperature);
            }
            if (modelEndpoint != null && modelEndpoint.getAcState() != null && modelEndpoint.getAcState().contains("cooling")) {
                requestBody = Constants.AC_STATE(Constants.AcState.COOLING, Constants.AcStateLevel.AUTO, targetTemperature);
            }
            Log.d(TAG, "sendIRCommand(" + requestBody + ")");
            sendIRCommand(requestBody);
            isScrolling = false;
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekBar) {
        // Marks a user drag so onProgressChanged starts showing the live target temperature.
        isScrolling = true;
    }
    //</editor-fold>
}
