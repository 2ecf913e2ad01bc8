/*
 * Shows a device endpoint's outside weather, its indoor temperature and a warning banner, all read
 * from endpoint data that DataManager keeps locally. The layout is picked by a tablet flag, and
 * the views are looked up once after the view is created. Each onResume reloads the endpoint,
 * re-enables touch, registers the preference listener and runs setupWeather, setupTemperature and
 * setupWarning in that order. While the fragment is resumed, writes to the endpoint keys in the
 * "NativeStorage" preferences run the same three methods again if the fragment is visible. Tapping
 * the weather box opens ActivityWeather and blocks touch until the next onResume.
 */
package com.calridor.cosa.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.activities.ActivityWeather;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsEndpoint;
import com.calridor.cosa.utilities.UtilsText;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.Calendar;
import java.util.Locale;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance serves as preference listener and click listener; it is registered in onResume
 * and unregistered in onPause.
 */
public class FragmentWarning extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {

    private static String TAG = "FragmentWarning";

    private View vRoot, vWeather, vWarning;
    private TextView tvWeather, tvTemperature, tvWarningTitle, tvWarningText;
    private CircularSeekBar circularSeekBar;
    private Boolean showTemperature = true;
    private ImageView ivWarning;
    /**
     * Holds the endpoint last read from local storage; setupTemperature reads it without
     * reloading, so it relies on setupWeather having just refreshed it.
     */
    private ModelEndpoint modelEndpoint;
    /**
     * Assigned in onViewCreated, which runs before onResume and onPause use it.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both layouts must contain every id that setupComponents looks up, since the results are
        // used without null checks.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            return inflater.inflate(R.layout.fragment_warning_tablet, container, false);
        }

        return inflater.inflate(R.layout.fragment_warning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() returns the inflated view only after onCreateView has returned, which is why
        // the lookups happen here.
        setupComponents();

        sharedPreferences = getActivity().getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
    }

    @Override    public void onResume() {
        super.onResume();

        // setupWeather and setupWarning each reload the endpoint again, so this load only matters
        // for setupTemperature.
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // Undoes the block that onClick sets before starting ActivityWeather, so coming back to
        // this fragment makes the screen touchable again.
        UtilsTouch.blockTouchEvents(getActivity(), false);

        // Registered here and removed in onPause, so preference writes made while the fragment is
        // paused never reach the views.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // The views are updated only once the fragment's view exists.
        if (this != null && getView() != null) {
            setupWeather();
            setupTemperature();
            setupWarning();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void setupComponents() {
        vRoot = getView().findViewById(R.id.root_view);
        vWeather = getView().findViewById(R.id.fragment_warning_constraint_layout_weather);
        tvWeather = (TextView)getView().findViewById(R.id.fragment_warning_text_view_weather);
        circularSeekBar = (CircularSeekBar)getView().findViewById(R.id.fragment_warning_circular_seek_bar);
        tvTemperature = (TextView)getView().findViewById(R.id.fragment_warning_text_view_temperature);
        vWarning = getView().findViewById(R.id.fragment_warning_constraint_layout_warnings);
        ivWarning = (ImageView)getView().findViewById(R.id.fragment_warning_image_view_warning);
        tvWarningTitle = (TextView)getView().findViewById(R.id.fragment_warning_text_view_warning_title);
        tvWarningText = (TextView)getView().findViewById(R.id.fragment_warning_text_view_warning_text);

        // Only the weather box gets this listener, and onClick handles only its id.
        vWeather.setOnClickListener(this);
    }

    // SHAREDPREFS LISTENER
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Writes to any other key are ignored.
        if (key.equals("ModelEndpoints") || key.equals("ModelEndpoint")) {

            // A change that arrives while the fragment is hidden is skipped; the next onResume
            // refreshes the views instead.
            if (this != null && isVisible()) {
                setupWeather();
                setupTemperature();
                setupWarning();
            }
        }
    }

    // MISC
    private void onResponse(JSONObject response) {

        // The payload sits in responseBody.data, either as a JSON string that must be parsed again
        // or as a nested object.
        try {
            final JSONObject joResponse = response.getJSONObject("responseBody");
            JSONObject data;

            // For example, responseType "string" with data "{\"ok\":0,\"code\":5}" is parsed into
            // an object whose ok is 0, which leads to the error branch.
            if (response.getString("responseType").equals("string")) {
                data = new JSONObject(joResponse.getString("data"));

            } else {
                data = joResponse.getJSONObject("data");
            }

            // Any ok value other than 1 is an error; the whole responseBody is logged before the
            // alert is shown.
            if (data.getInt("ok") != 1) {
                Crashlytics.log(Log.WARN, TAG, String.valueOf(joResponse));

                DialogManager.getInstance().dismissLoading();

                final JSONObject joData = data;

                // Posting to the main looper builds the dialog on the UI thread, whichever thread
                // onResponse was called on.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Something went wrong with the request
                            DialogManager.getInstance().showAlert(getActivity(), getActivity().getResources().getString(R.string.popups_error), Constants.getApiError(getActivity().getBaseContext(), joData.getInt("code")), "", getActivity().getResources().getString(R.string.buttons_ok), new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog alertDialog, int i) {
                                    DialogManager.getInstance().dismissAlert(getActivity(), alertDialog);
                                }
                            });
                        } catch (JSONException e) {
                            // Dismiss Loading
                            DialogManager.getInstance().dismissLoading();
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        } catch (JSONException e) {

            // Dismiss Loading
            DialogManager.getInstance().dismissLoading();
        }
    }

    //WEATHER
    private void setupWeather() {

        // The box is hidden first and shown again only if both parts are found; tvWeather keeps
        // any earlier text while hidden.
        vWeather.setVisibility(View.GONE);

        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // A temperature model is required here even though the values shown come from the place's
        // current conditions.
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null) {

            // Counts the parts found. For example, a temperature with no icon gives 1, so the box
            // stays hidden.
            int value = 0;

            if (modelEndpoint.getModelPlace() != null && modelEndpoint.getModelPlace().getModelCurrently() != null && modelEndpoint.getModelPlace().getModelCurrently().getTemperature() != null) {
                tvWeather.setText(UtilsText.floatToTemperatureText(modelEndpoint.getModelPlace().getModelCurrently().getTemperature()));
                ++value;

            }

            if (modelEndpoint.getModelPlace() != null && modelEndpoint.getModelPlace().getModelCurrently() != null && modelEndpoint.getModelPlace().getModelCurrently().getIcon() != null) {
                // The icon is drawn left of the text; the zeros leave the top, right and bottom
                // without drawables.
                tvWeather.setCompoundDrawablesWithIntrinsicBounds(UtilsEndpoint.getWeatherIcon(modelEndpoint.getModelPlace().getModelCurrently().getIcon()), 0, 0, 0);
                ++value;
            }

            // Only show the weather box when both temperature and icon are available
            if (value > 1) {
                vWeather.setVisibility(View.VISIBLE);
            }
        }
    }

    // OnClick
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fragment_warning_constraint_layout_weather:
                startActivity(new Intent(getActivity(), ActivityWeather.class));
                // Touches stay blocked until onResume unblocks them when the user comes back.
                UtilsTouch.blockTouchEvents(getActivity(), true);
                break;
        }
    }

    private void setupTemperature() {

        // Without an endpoint or device the temperature text is left as it was.
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {

            Calendar date = Calendar.getInstance();
            // The cutoff is ten minutes before now; an offline device's reading counts as stale
            // only if it is older than this.
            date.add(Calendar.MINUTE, -10);

            // Show a placeholder when there is no temperature, or the device is offline with a stale reading
            if (modelEndpoint != null && (modelEndpoint.getModelTemperature() == null || (modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getTemperature() == null) || (modelEndpoint.getModelDevice().getIsConnected() != null && !modelEndpoint.getModelDevice().getIsConnected() && (modelEndpoint.getModelTemperature().getLastTemperatureUpdate() == null | (modelEndpoint.getModelTemperature().getLastTemperatureUpdate() != null && UtilsDate.formatStringToDate(modelEndpoint.getModelTemperature().getLastTemperatureUpdate()).before(date.getTime())))))) {

                // The base size is 44; the spans below enlarge parts of it relative to this.
                tvTemperature.setTextSize(44);
                String text = "--.-°";
                // For the placeholder this gives "--", so the dashes before the point and the
                // degree sign are enlarged.
                String beforeDecimal = text.split("\\.")[0];

                SpannableString spannableString = new SpannableString(text);
                // The integer part and the last character (the degree sign) are scaled by 1.7
                // while the point and decimal stay at base size.
                spannableString.setSpan(new RelativeSizeSpan(1.7f), 0, beforeDecimal.length(), 0);
                spannableString.setSpan(new RelativeSizeSpan(1.7f), text.length() - 1, text.length(), 0);
                tvTemperature.setText(spannableString);
                return;
            }

            // Locale.US always gives a '.' separator, so the split below finds the integer part.
            // For example, 21.46 becomes "21.5°", enlarging "21" and "°"; -3.0 gives "-3.0°",
            // enlarging "-3".
            String text = String.format(Locale.US, "%.1f°", modelEndpoint.getModelTemperature().getTemperature());
            String beforeDecimal = text.split("\\.")[0];

            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new RelativeSizeSpan(1.7f), 0, beforeDecimal.length(), 0);
            spannableString.setSpan(new RelativeSizeSpan(1.7f), text.length() - 1, text.length(), 0);
            tvTemperature.setText(spannableString);
        }
    }

    private void setupWarning() {

        // Reloads the endpoint, so the warning reflects the latest stored data even when called
        // from the listener.
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // Hidden first, so it is shown only when one of the checks below matches.
        vWarning.setVisibility(View.GONE);

        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {

            // The three checks below run in order and each overwrites the icon and texts, so the
            // last match wins. A null connection flag counts as offline. Connection lost can also
            // match while offline and then replaces it. Not paired requires a connected device. If
            // nothing matches, the warning box stays hidden.
            if (modelEndpoint.getModelDevice().getIsConnected() == null | (modelEndpoint.getModelDevice().getIsConnected() != null && !modelEndpoint.getModelDevice().getIsConnected())) {

                ivWarning.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_wifi_white));
                tvWarningTitle.setText(getActivity().getResources().getString(R.string.device_settings_offline));
                tvWarningText.setText(getActivity().getResources().getString(R.string.warning_text_offline));
                vWarning.setVisibility(View.VISIBLE);
            }

            // Matches only with combi state "connectionLost", operation mode "heating" and a
            // non-empty subscription start; the device's connection flag is not checked.
            if (modelEndpoint.getCombiState() != null && modelEndpoint.getCombiState().equals("connectionLost") && modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("heating") && modelEndpoint.getModelSubscription() != null && modelEndpoint.getModelSubscription().getModelCombi() != null && modelEndpoint.getModelSubscription().getModelCombi().getStartsAt() != null && modelEndpoint.getModelSubscription().getModelCombi().getStartsAt().length() > 0) {

                ivWarning.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pulse_white));
                tvWarningTitle.setText(getActivity().getResources().getString(R.string.warning_title_connection_lost));
                tvWarningText.setText(getActivity().getResources().getString(R.string.warning_text_connection_lost));
                vWarning.setVisibility(View.VISIBLE);
            }

            // Comparing from the string constants makes a null combi state or operation mode
            // simply fail the check; the device also needs an id and a connection flag of true.
            if (modelEndpoint.getModelDevice().getId() != null && modelEndpoint.getModelDevice().getIsConnected() != null && modelEndpoint.getModelDevice().getIsConnected() && "unknown".equals(modelEndpoint.getCombiState()) && "heating".equals(modelEndpoint.getOperationMode()) && modelEndpoint.getModelSubscription() != null && modelEndpoint.getModelSubscription().getModelCombi() != null && modelEndpoint.getModelSubscription().getModelCombi().getStartsAt() != null && modelEndpoint.getModelSubscription().getModelCombi().getStartsAt().length() > 0) {

                ivWarning.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning_pair_white));
                tvWarningTitle.setText(getActivity().getResources().getString(R.string.warning_title_not_paired));
                tvWarningText.setText(getActivity().getResources().getString(R.string.warning_text_not_paired));
                vWarning.setVisibility(View.VISIBLE);
            }
        }
    }
}
