/*
 * Shows the manual-control screen for one thermostat endpoint. It reads the stored endpoint model
 * again and again and draws weather, the rollback time, heating and cooling icons, current and
 * target temperature, humidity and the selected option. onResume decides whether live readings can
 * be shown, then runs the setup methods, and onSharedPreferenceChanged runs them again when the
 * stored endpoint keys change while the fragment is visible. Dragging the circular seek bar edits
 * a cached degree for the current option and, on release, sends all four option degrees if any
 * differs from the stored ones. Most methods overwrite the shared modelEndpoint field, so methods
 * that only read it depend on an earlier method in the same pass having reloaded it.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.activities.ActivityEndpoint2;
import com.calridor.cosa.activities.ActivityWeather;
import com.calridor.cosa.dialogs.DialogManager;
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

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Registers itself for preference changes, clicks on the option and info areas, and seek-bar
 * drags, so all callbacks below share the fields of one instance.
 */
public class FragmentManual extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, CircularSeekBar.OnCircularSeekBarChangeListener {

    private static String TAG = "FragmentManual";

    private SharedPreferences sharedPreferences;
    /**
     * Last endpoint loaded from local data; most setup methods and callbacks reassign it rather
     * than keeping it for the fragment's lifetime.
     */
    private ModelEndpoint modelEndpoint;

    private View vRoot;
    private View vTemporaryMode, vWeather, vHumidity;
    private View vCombiAndAC, vHome, vSleep, vAway, vCustom, vOff;

    /**
     * Per-option target degrees: filled from the stored model by setTempTargetTemperatures,
     * overwritten for the active option while dragging, and compared with the stored values before
     * a request is sent. A null value blocks sending.
     */
    private Float tempHomeDegree, tempSleepDegree, tempAwayDegree, tempCustomDegree;

    private TextView tvTargetTemperature, tvWeather;
    private TextView tvTemporaryMode, tvTemperature, tvHumidity;
    private TextView tvHome, tvSleep, tvAway, tvCustom, tvOff;

    private ImageView ivCombi, ivAirConditioner;
    private ImageView ivHome, ivSleep, ivAway, ivCustom, ivOff;

    private CircularSeekBar circularSeekBar;

    /**
     * Both start true and are recomputed in onResume from the connection and data checks;
     * setupTemperature and setupDegrees read them. When no endpoint is stored they keep their
     * previous values.
     */
    private Boolean showTemperature = true;
    private Boolean showHumidity = true;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch for a non-frozen endpoint,
     * which lets onProgressChanged tell a drag from programmatic setProgress calls.
     */
    private Boolean isScrolling = false;

    public FragmentManual() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The is_tablet boolean resource picks the layout; setupComponents then looks up the same
        // view ids in whichever one is inflated.
        boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);

        if (is_tablet) {
            return inflater.inflate(R.layout.fragment_manual_tablet, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_manual, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // getView() already returns the inflated view here, and setupComponents needs that for
        // every lookup; the preferences are opened before onResume, which registers on them.
        setupComponents();

        sharedPreferences = getActivity().getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lifts the touch block that the weather click sets before starting the weather screen, so
        // returning to this fragment makes it usable again.
        UtilsTouch.blockTouchEvents(getActivity(), false);

        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // Cutoff ten minutes before now; a stored last-update time earlier than this counts as
        // stale. Example: resumed at 14:00, an update at 13:52 is fresh and one at 13:45 is not.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -10);

        if (modelEndpoint != null) {
            boolean isNotConnectedOrHasNotData = false;

            // True when there is no temperature model, no temperature reading or no device model.
            // The non-short-circuit | evaluates every operand, and the second operand guards its
            // own null check.
            isNotConnectedOrHasNotData = (modelEndpoint.getModelTemperature() == null)
                    | (modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getTemperature() == null)
                    | (modelEndpoint.getModelDevice() == null);

            // a disconnected device counts as stale when its last temperature update is missing or older than 10 minutes
            if (modelEndpoint.getModelDevice() != null) {
                // The leading || skips the rest once the flag is already true, so the later
                // getModelTemperature() calls only run when the temperature model is non-null. A
                // null isConnected also counts, and a connected device is never treated as stale
                // whatever its last update time.
                isNotConnectedOrHasNotData = isNotConnectedOrHasNotData
                        || ((modelEndpoint.getModelDevice().getIsConnected() == null)
                            | ((modelEndpoint.getModelDevice().getIsConnected() != null && !modelEndpoint.getModelDevice().getIsConnected()) &&
                            (
                                    ((modelEndpoint.getModelTemperature().getLastTemperatureUpdate() == null)
                                            | (modelEndpoint.getModelTemperature().getLastTemperatureUpdate() != null
                                            && UtilsDate.formatStringToDate(modelEndpoint.getModelTemperature().getLastTemperatureUpdate()).before(calendar.getTime()))))
                            ));
            }

            // The flags follow the current connection and data state on every resume.
            if (isNotConnectedOrHasNotData) {
                showTemperature = false;
                showHumidity = false;
            } else {
                showTemperature = true;
                showHumidity = true;
            }
        }

        // Registered on each resume and removed in onPause, so preference changes are handled only
        // while the fragment is resumed.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        if (this != null && getView() != null) {
            // setupCombiAndAc and setupTemperature read modelEndpoint without reloading it, so
            // they depend on setupTemporaryMode running before them here, and setupTemperature
            // uses the showTemperature flag computed above.
            setupWeather();
            setupTemporaryMode();
            setupCombiAndAc();
            setupTemperature();
            setupOption();
            setupTargetTemperature();
            setupDegrees();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void setupComponents() {
        // Every lookup goes through getView(), so this only works once the view exists; an id
        // missing from the inflated layout leaves a null field.
        vRoot = getView().findViewById(R.id.root_view);
        vWeather = getView().findViewById(R.id.fragment_manual_constraint_layout_weather);
        tvWeather = (TextView) getView().findViewById(R.id.fragment_manual_text_view_weather);

        vHumidity = getView().findViewById(R.id.fragment_manual_constraint_layout_humidity);
        tvHumidity = (TextView) getView().findViewById(R.id.fragment_manual_text_view_humidity);

        vTemporaryMode = getView().findViewById(R.id.fragment_manual_constraint_layout_temporary_mode);
        tvTemporaryMode = (TextView) getView().findViewById(R.id.fragment_manual_text_view_temporary_mode);

        circularSeekBar = (CircularSeekBar) getView().findViewById(R.id.fragment_manual_circular_seek_bar);

        vCombiAndAC = getView().findViewById(R.id.fragment_manual_constraint_layout_top);
        ivCombi = (ImageView) getView().findViewById(R.id.fragment_manual_image_view_top_combi);
        ivAirConditioner = (ImageView) getView().findViewById(R.id.fragment_manual_image_view_top_air_conditioner);

        tvTemperature = (TextView) getView().findViewById(R.id.fragment_manual_text_view_temperature);
        tvTargetTemperature = (TextView) getView().findViewById(R.id.fragment_manual_text_view_target_temperature);

        vHome = getView().findViewById(R.id.fragment_manual_constraint_layout_home);
        ivHome = (ImageView) getView().findViewById(R.id.fragment_manual_image_view_home);
        tvHome = (TextView) getView().findViewById(R.id.fragment_manual_text_view_home);

        vSleep = getView().findViewById(R.id.fragment_manual_constraint_layout_sleep);
        ivSleep = (ImageView) getView().findViewById(R.id.fragment_manual_image_view_sleep);
        tvSleep = (TextView) getView().findViewById(R.id.fragment_manual_text_view_sleep);

        vAway = getView().findViewById(R.id.fragment_manual_constraint_layout_away);
        ivAway = (ImageView) getView().findViewById(R.id.fragment_manual_image_view_away);
        tvAway = (TextView) getView().findViewById(R.id.fragment_manual_text_view_away);

        vCustom = getView().findViewById(R.id.fragment_manual_constraint_layout_custom);
        ivCustom = (ImageView) getView().findViewById(R.id.fragment_manual_image_view_custom);
        tvCustom = (TextView) getView().findViewById(R.id.fragment_manual_text_view_custom);

        vOff = getView().findViewById(R.id.fragment_manual_constraint_layout_off);
        ivOff = (ImageView) getView().findViewById(R.id.fragment_manual_image_view_off);
        tvOff = (TextView) getView().findViewById(R.id.fragment_manual_text_view_off);

        // Clicks on all seven areas go to onClick, which dispatches by view id.
        vWeather.setOnClickListener(this);
        vTemporaryMode.setOnClickListener(this);
        vHome.setOnClickListener(this);
        vSleep.setOnClickListener(this);
        vAway.setOnClickListener(this);
        vCustom.setOnClickListener(this);
        vOff.setOnClickListener(this);

        // Drag events reach onStartTrackingTouch, onProgressChanged and onStopTrackingTouch below.
        circularSeekBar.setOnSeekBarChangeListener(this);

        // consume touches on the seek bar while the endpoint is frozen
        circularSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reloads the endpoint on every touch so the frozen check sees the latest stored
                // option; returning true consumes the event, so the seek bar's own touch handling
                // is skipped.
                modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

                return (modelEndpoint != null && modelEndpoint.getOption() != null && modelEndpoint.getOption().equals("frozen"));
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the two endpoint keys trigger a refresh; other keys in the same preferences file
        // are ignored.
        if (s.equals("ModelEndpoints") || s.equals("ModelEndpoint")) {
            // isVisible() requires the fragment to be added and its view attached and shown, so
            // the view fields from setupComponents exist before the setup methods use them.
            if (this != null && isVisible()) {
                setupWeather();
                setupTemporaryMode();
                setupCombiAndAc();
                setupTemperature();
                setupOption();
                setupTargetTemperature();
                setupDegrees();
            }
        }
    }

    private void setupOption() {
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // Every icon is reset to unselected and every label hidden first, so only the option
        // matched below ends up selected. A null endpoint or option leaves all five unselected and
        // the background unchanged.
        ivHome.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_home_unselected));
        ivSleep.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_sleep_unselected));
        ivAway.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_away_unselected));
        ivCustom.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_custom_unselected));
        ivOff.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_frozen_unselected));

        tvHome.setVisibility(View.INVISIBLE);
        tvSleep.setVisibility(View.INVISIBLE);
        tvAway.setVisibility(View.INVISIBLE);
        tvCustom.setVisibility(View.INVISIBLE);
        tvOff.setVisibility(View.INVISIBLE);

        if (modelEndpoint != null && modelEndpoint.getOption() != null) {
            switch (modelEndpoint.getOption()) {
                case "home":
                    ivHome.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_home_selected));
                    tvHome.setVisibility(View.VISIBLE);
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_home));
                    break;

                case "sleep":
                    ivSleep.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_sleep_selected));
                    tvSleep.setVisibility(View.VISIBLE);
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_sleep));
                    break;

                case "away":
                    ivAway.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_away_selected));
                    tvAway.setVisibility(View.VISIBLE);
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_away));
                    break;

                case "custom":
                    ivCustom.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_custom_selected));
                    tvCustom.setVisibility(View.VISIBLE);
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_custom));
                    break;

                // Any option other than the four named ones, frozen included, selects the off icon
                // and the frozen background.
                default:
                    ivOff.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_option_frozen_selected));
                    tvOff.setVisibility(View.VISIBLE);
                    vRoot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pt_option_frozen));
                    break;
            }
        }
    }

    private void setupWeather() {
        // Hidden up front so a missing endpoint, temperature model or place leaves the weather
        // area gone.
        vWeather.setVisibility(View.GONE);

        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // The weather area also needs the endpoint's own temperature model, although its text
        // comes from the place data.
        if (modelEndpoint != null && modelEndpoint.getModelTemperature() != null) {
            int valid = 0;

            if (modelEndpoint.getModelPlace() != null && modelEndpoint.getModelPlace().getModelCurrently() != null && modelEndpoint.getModelPlace().getModelCurrently().getTemperature() != null) {
                tvWeather.setText(UtilsText.floatToTemperatureText(modelEndpoint.getModelPlace().getModelCurrently().getTemperature()));

                valid++;
            }

            if (modelEndpoint.getModelPlace() != null
                    && modelEndpoint.getModelPlace().getModelCurrently() != null
                    && modelEndpoint.getModelPlace().getModelCurrently().getIcon() != null) {
                // The icon is placed left of the text; text and icon are set even when the area
                // stays hidden.
                tvWeather.setCompoundDrawablesWithIntrinsicBounds(UtilsEndpoint.getWeatherIcon(modelEndpoint.getModelPlace().getModelCurrently().getIcon()), 0, 0, 0);

                valid++;
            }

            // shown only when both temperature and icon are available
            if (valid > 1) {
                vWeather.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupTemporaryMode() {
        // Cleared first so a missing rollback time or time zone leaves only the icon, not an old
        // time.
        tvTemporaryMode.setText("");
        tvTemporaryMode.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_temporary_mode_white, 0, 0, 0);

        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        if (modelEndpoint != null && modelEndpoint.getRollbackAt() != null) {
            if (modelEndpoint.getTimeZone() != null) {
                // The rollback instant is converted to the endpoint's time zone and shown as
                // 24-hour hours and minutes, so an instant at 18:30 UTC in a zone three hours
                // ahead reads 21:30. DateTimeZone.forID throws IllegalArgumentException for an id
                // Joda does not know.
                DateTime dateTime = new DateTime(modelEndpoint.getRollbackAt());
                DateTimeZone dateTimeZone = DateTimeZone.forID(modelEndpoint.getTimeZone());
                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("HH:mm");

                String temporaryMode = dateTimeFormatter.print(dateTime.withZone(dateTimeZone));

                tvTemporaryMode.setText(temporaryMode);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_manual_constraint_layout_home:
                // Each option area sends its option string through ActivityEndpoint2; nothing on
                // this screen changes here, and icons and background follow only when the stored
                // endpoint changes and onSharedPreferenceChanged runs setupOption again.
                new ActivityEndpoint2().setOption(getActivity(), "home");
                break;

            case R.id.fragment_manual_constraint_layout_sleep:
                new ActivityEndpoint2().setOption(getActivity(), "sleep");
                break;

            case R.id.fragment_manual_constraint_layout_away:
                new ActivityEndpoint2().setOption(getActivity(), "away");
                break;

            case R.id.fragment_manual_constraint_layout_custom:
                new ActivityEndpoint2().setOption(getActivity(), "custom");
                break;

            case R.id.fragment_manual_constraint_layout_off:
                // The off area sends "frozen", the value the touch listener and tracking callbacks
                // check to lock the seek bar.
                new ActivityEndpoint2().setOption(getActivity(), "frozen");
                break;

            case R.id.fragment_manual_constraint_layout_temporary_mode:
                DialogManager.getInstance().showTemporaryMode(getActivity());
                break;

            case R.id.fragment_manual_constraint_layout_weather:
                startActivity(new Intent(getActivity(), ActivityWeather.class));
                // Touches are blocked right after starting the weather screen; onResume lifts the
                // block when this fragment comes back.
                UtilsTouch.blockTouchEvents(getActivity(), true);
                break;

            default:
                break;
        }
    }

    private void setupTemperature() {
        // Hidden first; with no endpoint or device model it stays hidden whatever the readings.
        tvTemperature.setVisibility(View.GONE);

        // Uses the field as last loaded by an earlier setup method in the same pass, not a fresh
        // read.
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {
            if (modelEndpoint != null
                    && modelEndpoint.getModelTemperature() != null
                    && modelEndpoint.getModelTemperature().getTemperature() != null
                    && showTemperature) {
                tvTemperature.setVisibility(View.VISIBLE);

                String temperature = UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getTemperature());

                // The part before the first dot is enlarged together with the last character; a
                // text without a dot is returned whole by split and so is enlarged entirely.
                String units = temperature.split("\\.")[0];

                Spannable temperatureText = new SpannableString(temperature);
                temperatureText.setSpan(new RelativeSizeSpan(1.7f), 0, units.length(), 0); // set size
                temperatureText.setSpan(new RelativeSizeSpan(1.7f), temperature.length() - 1, temperature.length(), 0);
                tvTemperature.setText(temperatureText);
            }

            // When readings are not shown the placeholder replaces them at 44 scaled pixels; this
            // block and the one above exclude each other because that one requires
            // showTemperature.
            if (!showTemperature) {
                tvTemperature.setVisibility(View.VISIBLE);
                tvTemperature.setTextSize(44.0f);

                String temperature = "--.-°";

                // For "--.-°", units is "--", so characters 0 to 2 and the final "°" are drawn 1.7
                // times larger while ".-" keeps the base size.
                String units = temperature.split("\\.")[0];

                Spannable temperatureText = new SpannableString(temperature);
                temperatureText.setSpan(new RelativeSizeSpan(1.7f), 0, units.length(), 0); // set size
                temperatureText.setSpan(new RelativeSizeSpan(1.7f), temperature.length() - 1, temperature.length(), 0);
                tvTemperature.setText(temperatureText);
            }
        }
    }

    private void setupCombiAndAc() {
        // All three are hidden first, and each icon and the shared container is shown again only
        // by its own condition below; nothing shows unless the device is reported connected.
        vCombiAndAC.setVisibility(View.GONE);
        ivCombi.setVisibility(View.GONE);
        ivAirConditioner.setVisibility(View.GONE);

        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null
                && modelEndpoint.getModelDevice().getIsConnected() != null
                && modelEndpoint.getModelDevice().getIsConnected()) {

            // Heating counts when the combi state is "on" or the mode is "nodeOn"; the combi icon
            // also needs operation mode "heating". Example: combi "off", mode "nodeOn", operation
            // mode "heating" shows the combi icon.
            boolean heating = (modelEndpoint.getCombiState() != null && modelEndpoint.getCombiState().equals("on"))
                    | (modelEndpoint.getMode() != null && (modelEndpoint.getMode().equals("nodeOn")));

            if (heating && (modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("heating"))) {
                vCombiAndAC.setVisibility(View.VISIBLE);
                ivCombi.setVisibility(View.VISIBLE);
            }

            // Any non-null AC state other than "off" shows the AC icon, separately from the combi
            // check, so both icons can appear together.
            if (modelEndpoint.getAcState() != null && !modelEndpoint.getAcState().equals("off")) {
                vCombiAndAC.setVisibility(View.VISIBLE);
                ivAirConditioner.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupDegrees() {
        // A local variable shadows the field here, so this method neither depends on nor changes
        // the shared modelEndpoint.
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        tvTargetTemperature.setVisibility(View.GONE);

        if (modelEndpoint != null
                && modelEndpoint.getModelTemperature() != null
                && modelEndpoint.getModelTemperature().getTargetTemperature() != null) {
            tvTargetTemperature.setVisibility(View.VISIBLE);

            tvTargetTemperature.setText(UtilsText.floatToTemperatureText(modelEndpoint.getModelTemperature().getTargetTemperature()));
        }

        // When humidity is missing or not shown, the text is left as it was rather than cleared.
        if (modelEndpoint != null && modelEndpoint.getHumidity() != null && showHumidity) {
            tvHumidity.setText(UtilsText.floatToIntegerPercentText(modelEndpoint.getHumidity()));
        }
    }

    /**
     * Reads the modelEndpoint field, which onStopTrackingTouch reloads just before calling this.
     * The | evaluates all four Float.compare calls, all on non-null values by then, and any
     * difference counts, so a drag ending at 21.03 against a stored 21.0 still sends.
     */
    private void setTargetTemperature() {
        // send the target temperatures only when at least one of them was changed
        if (modelEndpoint != null
                && modelEndpoint.getModelTemperature() != null
                && modelEndpoint.getModelTemperature().getHomeTemperature() != null
                && modelEndpoint.getModelTemperature().getSleepTemperature() != null
                && modelEndpoint.getModelTemperature().getAwayTemperature() != null
                && modelEndpoint.getModelTemperature().getCustomTemperature() != null
                && tempHomeDegree != null
                && tempSleepDegree != null
                && tempAwayDegree != null
                && tempCustomDegree != null
                && ((Float.compare(modelEndpoint.getModelTemperature().getHomeTemperature().floatValue(), tempHomeDegree.floatValue()) != 0)
                | (Float.compare(modelEndpoint.getModelTemperature().getSleepTemperature().floatValue(), tempSleepDegree.floatValue()) != 0)
                | (Float.compare(modelEndpoint.getModelTemperature().getAwayTemperature().floatValue(), tempAwayDegree.floatValue()) != 0)
                | (Float.compare(modelEndpoint.getModelTemperature().getCustomTemperature().floatValue(), tempCustomDegree.floatValue()) != 0))) {

            // Arguments go in as home, away, sleep, custom; the request carries all four degrees,
            // unchanged ones included, keyed by the endpoint id.
            TargetTemperatures targetTemperatures = new TargetTemperatures(tempHomeDegree, tempAwayDegree, tempSleepDegree, tempCustomDegree);
            ForSetTargetTemperatures modelForSetTargetTemperatures = new ForSetTargetTemperatures(modelEndpoint.getId(), targetTemperatures);
            RequestGenerator.setTargetTemperatures(getActivity(), modelForSetTargetTemperatures);
        }
    }

    private void setupTargetTemperature() {
        // Refreshes the cached degrees and modelEndpoint from stored data first, so edits from a
        // finished drag are replaced wherever a stored value exists.
        setTempTargetTemperatures();

        // Stays 0, the 5-degree end of the dial, when there is no option, the option's degree is
        // unknown, the option is not one of the four, or it is frozen.
        float propagatedValuePx = 0.0f;

        // maps the 5..32 degree range onto the 360 degree seek bar
        if (modelEndpoint != null && modelEndpoint.getOption() != null) {
            if (modelEndpoint != null && modelEndpoint.getOption().equals("home") && tempHomeDegree != null) {
                // Example: a home degree of 20 gives (20 - 5) * 360 / 27 = 200; 5 maps to 0 and 32
                // to 360.
                propagatedValuePx = (tempHomeDegree - 5.0f) * 360 / (32.0f - 5.0f);
            }

            if (modelEndpoint != null && modelEndpoint.getOption().equals("sleep") && tempSleepDegree != null) {
                propagatedValuePx = (tempSleepDegree - 5.0f) * 360 / (32.0f - 5.0f);
            }

            if (modelEndpoint != null && modelEndpoint.getOption().equals("away") && tempAwayDegree != null) {
                propagatedValuePx = (tempAwayDegree - 5.0f) * 360 / (32.0f - 5.0f);
            }

            if (modelEndpoint != null && modelEndpoint.getOption().equals("custom") && tempCustomDegree != null) {
                propagatedValuePx = (tempCustomDegree - 5.0f) * 360 / (32.0f - 5.0f);
            }

            // Frozen pins the pointer to 0 in the frozen color; any other option resets both
            // colors to white, so leaving frozen restores the normal look. With no option the
            // colors are left as they were.
            if (modelEndpoint != null && modelEndpoint.getOption().equals("frozen")) {
                propagatedValuePx = 0.0f;

                circularSeekBar.setPointerColor(ContextCompat.getColor(getActivity(), R.color.seek_bar_frozen));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getActivity(), R.color.seek_bar_frozen));

            } else {
                circularSeekBar.setPointerColor(ContextCompat.getColor(getActivity(), R.color.white));
                circularSeekBar.setCircleProgressColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        }

        // If this triggers onProgressChanged, the change is ignored there because isScrolling is
        // false outside a drag.
        circularSeekBar.setProgress(propagatedValuePx);
    }

    private void setTempTargetTemperatures() {
        // Also refreshes the shared modelEndpoint field, which setupTargetTemperature reads next.
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // Each degree is copied only when its stored value exists; a missing one keeps the
        // previous cached value, which may come from an earlier drag.
        if (modelEndpoint != null
                && modelEndpoint.getModelTemperature() != null
                && modelEndpoint.getModelTemperature().getHomeTemperature() != null) {
            tempHomeDegree = modelEndpoint.getModelTemperature().getHomeTemperature();
        }

        if (modelEndpoint != null
                && modelEndpoint.getModelTemperature() != null
                && modelEndpoint.getModelTemperature().getSleepTemperature() != null) {
            tempSleepDegree = modelEndpoint.getModelTemperature().getSleepTemperature();
        }

        if (modelEndpoint != null
                && modelEndpoint.getModelTemperature() != null
                && modelEndpoint.getModelTemperature().getAwayTemperature() != null) {
            tempAwayDegree = modelEndpoint.getModelTemperature().getAwayTemperature();
        }

        if (modelEndpoint != null
                && modelEndpoint.getModelTemperature() != null
                && modelEndpoint.getModelTemperature().getCustomTemperature() != null) {
            tempCustomDegree = modelEndpoint.getModelTemperature().getCustomTemperature();
        }
    }

    @Override
    public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
        // Reloaded on every progress step so a switch to frozen mid-drag stops further edits.
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        if (modelEndpoint != null && modelEndpoint.getOption() != null && !modelEndpoint.getOption().equals("frozen")) {
            // isScrolling, not fromUser, decides whether the change counts, so setProgress calls
            // from setupTargetTemperature do not rewrite the cached degrees.
            if (isScrolling) {
                // Inverse of the mapping in setupTargetTemperature: progress 100 gives 100 / 360 *
                // 27 + 5 = 12.5 degrees, and 200 gives 20.
                float degree = progress / 360 * (32.0f - 5.0f) + 5.0f;

                // Previews the degree while dragging; setupDegrees shows the stored target again
                // on the next refresh.
                tvTargetTemperature.setVisibility(View.VISIBLE);
                tvTargetTemperature.setText(UtilsText.floatToTemperatureText(degree));

                if (modelEndpoint != null && modelEndpoint.getOption() != null) {
                    // Only the active option's cached degree changes; the other three keep their
                    // values and are sent unchanged.
                    if (modelEndpoint.getOption().equals("home")) {
                        tempHomeDegree = degree;
                    }

                    if (modelEndpoint.getOption().equals("sleep")) {
                        tempSleepDegree = degree;
                    }

                    if (modelEndpoint.getOption().equals("away")) {
                        tempAwayDegree = degree;
                    }

                    if (modelEndpoint.getOption().equals("custom")) {
                        tempCustomDegree = degree;
                    }
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
        // Reloaded so the frozen check and setTargetTemperature both see the latest stored
        // endpoint.
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        if (modelEndpoint != null && modelEndpoint.getOption() != null && !modelEndpoint.getOption().equals("frozen")) {
            isScrolling = false;
            // Sends at most one request per drag, on release, rather than one per progress step.
            setTargetTemperature();
        }
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
        modelEndpoint = DataManager.getEndpointFromLocal(getActivity());

        // A drag that starts while frozen never sets isScrolling, so its progress changes are
        // ignored.
        if (modelEndpoint != null && modelEndpoint.getOption() != null && !modelEndpoint.getOption().equals("frozen")) {
            isScrolling = true;
        }
    }
}
