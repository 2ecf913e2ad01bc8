/*
 * Shows an analyzed report for the locally stored endpoint, either for the last 24 hours or for
 * one day picked in a date dialog. Each resume rebinds the views, resets the date label to now and
 * requests the default report; a picked date requests that day instead. onResponse parses the
 * reply into the statistics, runtime and average model fields, and setupStatics repaints every
 * stat view from those fields, so they must be assigned before it runs. Whether the single or
 * multi subscription stat layout is bound and shown depends on the endpoint having both a combi
 * and an AC model. Shared preference changes are handled only between onResume and onPause.
 */
package com.calridor.cosa.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelReportAverage;
import com.calridor.cosa.models.ModelReportGraph;
import com.calridor.cosa.models.ModelReportRuntime;
import com.calridor.cosa.models.ModelReportStatics;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetReportsAnalyzed;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsText;

import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the close button and date row, its own preference listener,
 * and its own graph point tap listener.
 */
public class ActivityReports extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, OnDataPointTapListener {
    //<editor-fold desc="Declarations">
    private TextView tvText;
    private Button btnClose;
    private View vDate;
    private TextView tvDate;
    private TextView tvDetail;
    private View vStaticsSingleSubscription;
    private TextView tvGasSavings;
    private TextView tvAverageTemperature;
    private TextView tvHumidityMax;
    private TextView tvHumidityMin;
    private TextView tvFavoriteMode;
    private ImageView ivFavoriteMode;
    private TextView tvCombiRuntime;
    private TextView tvCombiRuntimeDetail;
    private View vStaticsMultiSubscription;
    private TextView tvAcRuntime;
    private TextView tvAcRuntimeDetail;
    private Boolean show = false;
    private double maxValue = 0, minValue = 0;
    /**
     * Holds the report's data array, indexed by graph x position in onTap; it starts empty and is
     * replaced only when a response carries a data array.
     */
    private JSONArray jaReport = new JSONArray();
    /**
     * Reset to now by setupDate on every resume, so a picked day is not kept across a pause.
     */
    private DateTime currentDate;
    /**
     * These models start as empty instances so setupStatics can call their getters before any
     * response arrives; its null checks keep the placeholders for values not yet set.
     */
    private ModelReportStatics modelReportStatics = new ModelReportStatics();
    private ModelReportRuntime combiRuntimeModel = new ModelReportRuntime();
    private ModelReportRuntime acRuntimeModel = new ModelReportRuntime();
    private ModelReportAverage temperatureModel = new ModelReportAverage();
    private ModelReportAverage targetTemperatureModel = new ModelReportAverage();
    /**
     * JSON keys read from the report object of the getReportsAnalyzed response.
     */
    private String KEY_REPORT = "report";
    private String KEY_DATA = "data";
    private String KEY_STATICS = "stats";
    private String KEY_SUMMARY = "summary";
    private String KEY_COMBI_RUNTIMES = "runtimes";
    private String KEY_AC_RUNTIMES = "acRuntimes";
    public static String KEY_GAS_SAVINGS = "gasSavings";
    private String KEY_AVERAGE_TEMPERATURES = "averageTemperatures";
    private String KEY_AVERAGE_TARGET_TEMPERATURES = "averageTargetTemperatures";
    /**
     * Reloaded from local storage in most methods below rather than trusted from an earlier read.
     */
    private ModelEndpoint modelEndpoint;
    private String TAG = ActivityReports.class.getSimpleName();
    /**
     * Logs the position of each down, move and up event.
     */
    private View.OnTouchListener handleTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("TAG", "touched down");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i("TAG", "moving: (" + x + ", " + y + ")");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("TAG", "touched up");
                    break;
            }
            // Returning true consumes the gesture, so the move and up events that follow the down
            // event are also delivered here.
            return true;
        }

    };


    //</editor-fold>

    //<editor-fold desc="Life-Cycle">
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reports);

        // Records a page view event with this class name and a display name for the page.
        Answers.getInstance().logCustom(new CustomEvent("PageViews").putCustomAttribute("Page", ActivityReports.class.getSimpleName()).putCustomAttribute("Name", "Raporlar Sayfası"));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the preference reactions below happen only
        // while this screen is in the foreground.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        // Must run before setupDate, setupStatics and showStatics, since they all write to the
        // view fields bound here.
        setupComponents();

        modelEndpoint = DataManager.getEndpointFromLocal(this);

        // Without an endpoint or a name, the title keeps whatever text the layout gives it.
        if (modelEndpoint != null && modelEndpoint.getName() != null) {
            tvText.setText(modelEndpoint.getName());

        }

        setupDate();

        // A null date asks for the default report; the reply arrives asynchronously and repaints
        // the stats again.
        getReports(null);
        // Runs before the reply, so it shows placeholders on first open, or the values left from
        // the previous response when resuming.
        setupStatics();
        showStatics();
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    //</editor-fold>

    //<editor-fold desc="Listeners">
    //<editor-fold desc="SharedPreferenceListener">
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        // The locale is applied only when the stored client, its user and the user's language are
        // all present.
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null)
                if (modelUserClient.getModelUser() != null)
                    if (modelUserClient.getModelUser().getLanguage() != null) {
                        UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
                    }

        }
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
        if (key.equals("ModelEndpoints")) {
            ArrayList<ModelEndpoints> modelEndpoints = DataManager.getEndpointsFromLocal(this);
            // Ends up true when the list is null or empty: null gives true directly, an empty list
            // gives false then ORs in size() < 1, and a list of one item gives false on both
            // lines.
            boolean isUserNotHasEndpoint = modelEndpoints == null;
            isUserNotHasEndpoint |= modelEndpoints != null ? modelEndpoints.size() < 1 : true;

            if (isUserNotHasEndpoint) {
                // Closes every activity of this task below here before starting the intro screen,
                // so back navigation cannot return to the reports.
                finishAffinity();
                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }


    }
    //</editor-fold>

    //<editor-fold desc="ConfigurationChanged">
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the activity on any configuration change passed here so layouts and resources
        // reload; onResume then resets the date and requests the default report again.
        recreate();
    }
    //</editor-fold>

    //<editor-fold desc="OnClickListener">
    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.activity_reports_button_close:
                finish();

                break;

            case R.id.activity_reports_constraint_layout_date:
                showDatePicker();
                break;

        }
    }

    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Methods">
    private void setupComponents() {
        tvText = (TextView) findViewById(R.id.activity_reports_text_view_text);
        btnClose = (Button) findViewById(R.id.activity_reports_button_close);
        vDate = findViewById(R.id.activity_reports_constraint_layout_date);
        tvDate = (TextView) findViewById(R.id.activity_reports_text_view_date);
        tvDetail = (TextView) findViewById(R.id.activity_reports_text_view_detail);
        vStaticsSingleSubscription = findViewById(R.id.content_report_statics_single_subscription);
        vStaticsMultiSubscription = findViewById(R.id.content_report_statics_multi_subscription);

        modelEndpoint = DataManager.getEndpointFromLocal(this);
        // With no endpoint or subscription this stays false and the multi subscription views are
        // bound, which matches showStatics showing the multi layout in that case.
        boolean isSingleSubscription = false;
        if (modelEndpoint != null && modelEndpoint.getModelSubscription() != null) {
            // Single when either the combi or the AC model is missing; only having both counts as
            // multi.
            isSingleSubscription = modelEndpoint.getModelSubscription().getModelCombi() == null;
            isSingleSubscription |= modelEndpoint.getModelSubscription().getModelAc() == null;
        }

        if (isSingleSubscription) {
            // The single layout has no AC runtime views, so tvAcRuntime and tvAcRuntimeDetail are
            // not assigned in this branch and setupStatics checks tvAcRuntime for null.
            tvGasSavings = (TextView) findViewById(R.id.content_report_statics_single_subscription_text_view_gas_savings_text);
            tvAverageTemperature = (TextView) findViewById(R.id.content_report_statics_single_subscription_text_view_average_temperature_text);
            tvHumidityMax = (TextView) findViewById(R.id.content_report_statics_single_subscription_text_view_humidity_high_text);
            tvHumidityMin = (TextView) findViewById(R.id.content_report_statics_single_subscription_text_view_humidity_low_text);
            tvFavoriteMode = (TextView) findViewById(R.id.content_report_statics_single_subscription_text_view_favorite_mode_text);
            ivFavoriteMode = (ImageView) findViewById(R.id.content_report_statics_single_subscription_image_view_option);
            tvCombiRuntime = (TextView) findViewById(R.id.content_report_statics_single_subscription_text_view_combi_runtime_text);
            tvCombiRuntimeDetail = (TextView) findViewById(R.id.content_report_statics_single_subscription_text_view_combi_runtime_detail);
        } else {
            tvGasSavings = (TextView) findViewById(R.id.content_report_statics_multi_subscription_text_view_gas_savings_text);
            tvAverageTemperature = (TextView) findViewById(R.id.content_report_statics_multi_subscription_text_view_average_temperature_text);
            tvHumidityMax = (TextView) findViewById(R.id.content_report_statics_multi_subscription_text_view_humidity_high_text);
            tvHumidityMin = (TextView) findViewById(R.id.content_report_statics_multi_subscription_text_view_humidity_low_text);
            tvFavoriteMode = (TextView) findViewById(R.id.content_report_statics_multi_subscription_text_view_favorite_mode_text);
            ivFavoriteMode = (ImageView) findViewById(R.id.content_report_statics_multi_subscription_image_view_option);
            tvCombiRuntime = (TextView) findViewById(R.id.content_report_statics_multi_subscription_text_view_combi_runtime_text);
            tvCombiRuntimeDetail = (TextView) findViewById(R.id.content_report_statics_multi_subscription_text_view_combi_runtime_detail);
            tvAcRuntime = (TextView) findViewById(R.id.content_report_statics_multi_subscription_text_view_ac_runtime_text);
            tvAcRuntimeDetail = (TextView) findViewById(R.id.content_report_statics_multi_subscription_text_view_ac_runtime_detail);
        }

        btnClose.setOnClickListener(this);
        vDate.setOnClickListener(this);
        vDate.setOnClickListener(this);
    }

    /**
     * Opens a date dialog starting at today, limited to the range from the earliest subscription
     * start to now.
     */
    private void showDatePicker() {

        final DateTime today = new DateTime();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero based while Joda-Time months start at 1, so picker
                // month 0 becomes month 1; the time is set to midnight.
                currentDate = new DateTime(year, month + 1, day, 0, 0, 0);

                // EEEE prints the full weekday name in the device's default locale.
                DateTimeFormatter formatter = DateTimeFormat.forPattern("EEEE").withLocale(Locale.getDefault());
                String dayName = formatter.print(currentDate);
                // The month is passed to UtilsDate.getMonthName as getMonthOfYear() - 1, so month
                // 3 is passed as 2; the label reads weekday, day of month, month name, year.
                tvDate.setText(String.format("%s, %s %s %s", dayName, currentDate.getDayOfMonth(), UtilsDate.getMonthName(ActivityReports.this, currentDate.getMonthOfYear() - 1), currentDate.getYear()));

                // Requests the report for the picked day; the label above is already updated even
                // if the request later fails.
                getReports(currentDate);
            }
        }, today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
        datePickerDialog.show();

        // Fixed fallback lower bound, used when no subscription start date is available.
        DateTime minimumDate = new DateTime(2014, 12, 16, 0, 0, 0);

        // The earliest selectable day is the start of the earliest subscription
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null && modelEndpoint.getModelSubscription() != null) {
            boolean hasAnySubscription = modelEndpoint.getModelSubscription().getModelAc() != null;
            hasAnySubscription |= modelEndpoint.getModelSubscription().getModelCombi() != null;
            if (hasAnySubscription) {
                // With only one model present, its start date is used; if both exist, the AC
                // assignment below overwrites the combi one.
                if (modelEndpoint.getModelSubscription().getModelCombi() != null) {
                    if (modelEndpoint.getModelSubscription().getModelCombi().getStartsAt() != null) {
                        minimumDate = new DateTime(modelEndpoint.getModelSubscription().getModelCombi().getStartsAt());
                    }
                }
                if (modelEndpoint.getModelSubscription().getModelAc() != null) {
                    if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null) {
                        minimumDate = new DateTime(modelEndpoint.getModelSubscription().getModelAc().getStartsAt());
                    }
                }


                // When both models have start dates, the earlier one wins: if the AC start
                // compares after the combi start, minimumDate becomes the combi start.
                if (modelEndpoint.getModelSubscription().getModelCombi() != null &&
                        modelEndpoint.getModelSubscription().getModelAc() != null) {
                    if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null &&
                            modelEndpoint.getModelSubscription().getModelCombi().getStartsAt() != null) {
                        minimumDate = new DateTime(modelEndpoint.getModelSubscription().getModelAc().getStartsAt());
                        DateTime combiStartsAt = new DateTime(modelEndpoint.getModelSubscription().getModelCombi().getStartsAt());
                        if (minimumDate.compareTo(combiStartsAt) > 0)
                            minimumDate = combiStartsAt;
                    }
                }


            }
        }

        // The bounds are applied to the dialog's picker after show, capping selection at the
        // current instant and the computed minimum.
        datePickerDialog.getDatePicker().setMaxDate(today.getMillis());
        datePickerDialog.getDatePicker().setMinDate(minimumDate.getMillis());
    }

    /**
     * Shows today's date in the same weekday, day, month name, year format used by the date
     * dialog.
     */
    private void setupDate() {

        currentDate = new DateTime();

        DateTimeFormatter formatter = DateTimeFormat.forPattern("EEEE").withLocale(Locale.getDefault());
        String dayName = formatter.print(currentDate);
        tvDate.setText(String.format("%s, %s %s %s", dayName, currentDate.getDayOfMonth(), UtilsDate.getMonthName(ActivityReports.this, currentDate.getMonthOfYear() - 1), currentDate.getYear()));

    }

    /**
     * First writes placeholders to every stat view, then overwrites each one whose model value is
     * present; it runs on resume and up to twice per response.
     */
    private void setupStatics() {

        tvGasSavings.setText("% -");
        tvAverageTemperature.setText("--.-°");
        tvHumidityMax.setText("% -");
        tvHumidityMin.setText("% -");
        tvFavoriteMode.setText("--:--");
        ivFavoriteMode.setVisibility(View.GONE);
        tvCombiRuntime.setText("-");
        tvCombiRuntimeDetail.setText("");
        // AC runtime views only exist in the multi subscription layout
        if (tvAcRuntime != null) {
            tvAcRuntime.setText("-");
            tvAcRuntimeDetail.setText("");
        }

        if (modelReportStatics.getGasSavings() != null)
            tvGasSavings.setText(UtilsText.doubleToIntegerPercentText(modelReportStatics.getGasSavings()));
        if (modelReportStatics.getPlaceAverageTemperature() != null)
            tvAverageTemperature.setText(UtilsText.doubleToTemperatureText(modelReportStatics.getPlaceAverageTemperature()));
        if (modelReportStatics.getMaxHumidity() != null)
            tvHumidityMax.setText(UtilsText.doubleToIntegerPercentText(modelReportStatics.getMaxHumidity()));
        if (modelReportStatics.getMinHumidity() != null)
            tvHumidityMin.setText(UtilsText.doubleToIntegerPercentText(modelReportStatics.getMinHumidity()));


        // Favorite mode is derived from the combi runtime model rather than from the statistics
        // object.
        setupFavoriteMode();

        // Runs after the statistics values, so a summary average temperature replaces the one from
        // the stats object.
        if (temperatureModel.getTotal() != null)
            tvAverageTemperature.setText(UtilsText.doubleToTemperatureText(temperatureModel.getTotal()));
        if (combiRuntimeModel.getTotal() != null) {
            // Integer division turns total seconds into whole hours, e.g. 5400 gives 1; the detail
            // line below gets the full split of the same total.
            long hour = combiRuntimeModel.getTotal().longValue() / 3600L;
            // Locale.US keeps the hour digits in ASCII whatever the device locale.
            tvCombiRuntime.setText(String.format(Locale.US, "%s %s", hour, getString(R.string.times_hour_shortening)));

            tvCombiRuntimeDetail.setText(UtilsDate.formatSplitSecondsToPresentTense(this, combiRuntimeModel.getTotal().longValue()));

        }
        // Also requires tvAcRuntime, since the AC views are bound only for the multi layout.
        if (acRuntimeModel.getTotal() != null && tvAcRuntime != null) {
            long hour = acRuntimeModel.getTotal().longValue() / 3600L;
            tvAcRuntime.setText(String.format(Locale.US, "%s %s", hour, getString(R.string.times_hour_shortening)));
            tvAcRuntimeDetail.setText(UtilsDate.formatSplitSecondsToPresentTense(this, acRuntimeModel.getTotal().longValue()));
        }
    }

    /**
     * Returns the largest of five values by nesting Math.max, e.g. (10, 40, 0, 25, 5) gives 40.
     */
    public static long max(long favoriteCombiHome, long favoriteCombiSleep, long favoriteCombiAway, long favoriteCombiCustom, long favoriteCombiFrozen) {
        return Math.max(Math.max(Math.max(Math.max(favoriteCombiHome, favoriteCombiSleep), favoriteCombiAway), favoriteCombiCustom), favoriteCombiFrozen);
    }

    /**
     * Shows the duration and icon of the combi mode with the largest runtime, treating a missing
     * mode value as 0.
     */
    private void setupFavoriteMode() {
        long combiHome = 0;
        long combiSleep = 0;
        long combiAway = 0;
        long combiCustom = 0;
        long combiFrozen = 0;
        if (combiRuntimeModel.getHome() != null)
            combiHome = combiRuntimeModel.getHome();

        if (combiRuntimeModel.getSleep() != null)
            combiSleep = combiRuntimeModel.getSleep();

        if (combiRuntimeModel.getAway() != null)
            combiAway = combiRuntimeModel.getAway();

        if (combiRuntimeModel.getCustom() != null)
            combiCustom = combiRuntimeModel.getCustom();

        if (combiRuntimeModel.getFrozen() != null)
            combiFrozen = combiRuntimeModel.getFrozen();

        long maxValue = max(combiHome, combiSleep, combiAway, combiCustom, combiFrozen);

        // When every mode is 0 the icon stays hidden and the text keeps the "--:--" placeholder
        // set by setupStatics.
        if (maxValue != 0) {
            ivFavoriteMode.setVisibility(View.VISIBLE);
            // Integer division by 60 before formatting, e.g. 7260 becomes 121 before being passed
            // to UtilsDate.minutesToHours.
            tvFavoriteMode.setText(UtilsDate.minutesToHours(maxValue / 60));
            // The checks are independent, so on a tie the later match sets the icon last: with
            // home and sleep both at 3600 the sleep icon is shown, and frozen beats every other
            // tied mode.
            if (maxValue == combiHome) {
                ivFavoriteMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_option_home));

            }
            if (maxValue == combiSleep) {
                ivFavoriteMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_option_sleep));

            }
            if (maxValue == combiAway) {
                ivFavoriteMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_option_away));

            }
            if (maxValue == combiCustom) {
                ivFavoriteMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_option_custom));

            }
            if (maxValue == combiFrozen) {
                ivFavoriteMode.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_option_frozen));

            }
        }

    }

    /**
     * Hides both stat layouts and shows exactly one, using the same subscription rule as
     * setupComponents so the visible layout is the one whose views were bound.
     */
    private void showStatics() {
        vStaticsSingleSubscription.setVisibility(View.GONE);
        vStaticsMultiSubscription.setVisibility(View.GONE);

        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null && modelEndpoint.getModelSubscription() != null) {
            boolean isSingleSubscription = modelEndpoint.getModelSubscription().getModelCombi() == null;
            isSingleSubscription |= modelEndpoint.getModelSubscription().getModelAc() == null;
            if (isSingleSubscription) {
                vStaticsSingleSubscription.setVisibility(View.VISIBLE);
            } else vStaticsMultiSubscription.setVisibility(View.VISIBLE);
        } else vStaticsMultiSubscription.setVisibility(View.VISIBLE);
    }
    //</editor-fold>

    //<editor-fold desc="RequestManager">
    private void getReports(@Nullable DateTime date) {
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null && modelEndpoint.getId() != null) {
            ForGetReportsAnalyzed getReportsAnalyzed;
            if (date != null) {
                // In Joda-Time, Y is year of era, so this prints a zero padded year, month and
                // day.
                DateTimeFormatter formatter = DateTimeFormat.forPattern("YYYY-MM-dd");
                getReportsAnalyzed = new ForGetReportsAnalyzed(modelEndpoint.getId(), formatter.print(date));
                tvDetail.setText(getString(R.string.reports_interval_title));
            } else {
                // Without a date only the endpoint id is sent, and the title says the report
                // covers the last 24 hours.
                getReportsAnalyzed = new ForGetReportsAnalyzed(modelEndpoint.getId());
                tvDetail.setText(getString(R.string.reports_last_24_hours_title));
            }

            // The loading dialog is dismissed in onSuccessResponse, in onError, or in onResponse's
            // JSONException handler.
            DialogManager.getInstance().showLoading(this);
            RequestGenerator.getReportsAnalyzed(this, getReportsAnalyzed, new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject jo) {
                    DialogManager.getInstance().dismissLoading();

                    // Parsing is delegated so the loading dialog is already gone before any views
                    // are updated.
                    ActivityReports.this.onResponse(jo);
                }

                @Override
                public void onError(String errorMessage) {
                    DialogManager.getInstance().dismissLoading();
                    Log.e(TAG, "getReportsAnalyzed: " + errorMessage);
                    // The stat views keep their previous values; only the message is shown.
                    Toast.makeText(ActivityReports.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reads responseBody.data, parsing it from a string first when responseType is "string", then
     * applies the report only when the response URL is the getReportsAnalyzed endpoint.
     */
    private void onResponse(JSONObject response) {
        try {
            JSONObject joResponseBody = response.getJSONObject("responseBody");
            JSONObject jsonObjectEndpoints;

            if (response.getString("responseType").equals("string")) {

                String dataStringEndpoints = joResponseBody.getString("data");
                jsonObjectEndpoints = new JSONObject(dataStringEndpoints);
            } else {
                jsonObjectEndpoints = joResponseBody.getJSONObject("data");
            }

            // A response for any other URL is ignored without touching the views.
            if (joResponseBody.getString(RequestManager.KEY_URL).equals(Constants.getBaseRequest() + "/api/endpoints/getReportsAnalyzed")) {

                if (jsonObjectEndpoints.has(KEY_REPORT)) {
                    JSONObject jsonObjectReport = jsonObjectEndpoints.getJSONObject(KEY_REPORT);
                    if (jsonObjectReport.has(KEY_DATA)) {
                        // A report without a data array keeps the array from the previous response
                        // for onTap.
                        jaReport = jsonObjectReport.getJSONArray(KEY_DATA);
                    }
                    if (jsonObjectReport.has(KEY_STATICS)) {
                        JSONObject jsonObjectStatics = jsonObjectReport.getJSONObject(KEY_STATICS);
                        // The whole statistics model is replaced and painted at once, so these
                        // values appear even if summary parsing below throws.
                        modelReportStatics = Base.getInstance(this).gson.fromJson(jsonObjectStatics.toString(), ModelReportStatics.class);

                        setupStatics();
                    }

                    if (jsonObjectReport.has(KEY_SUMMARY)) {


                        JSONObject jsonObjectSummary = new JSONObject();
                        // The summary may come as an array or as an object; for an array, the last
                        // element holding a nested summary wins and other elements are skipped.
                        if (jsonObjectReport.get(KEY_SUMMARY) instanceof JSONArray) {

                            JSONArray jsonArray = jsonObjectReport.getJSONArray(KEY_SUMMARY);
                            // An empty array, or one with no nested summary, leaves
                            // jsonObjectSummary as an empty object, so no model below is changed.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject join = jsonArray.getJSONObject(i);
                                if (join.has(KEY_SUMMARY))
                                    jsonObjectSummary = join.getJSONObject(KEY_SUMMARY);

                            }

                        } else {
                            jsonObjectSummary = jsonObjectReport.getJSONObject(KEY_SUMMARY);

                        }

                        // Each model is replaced only when its key is present; a missing key keeps
                        // the value from the previous response, e.g. a reply without acRuntimes
                        // keeps the earlier AC total.
                        if (jsonObjectSummary != null && jsonObjectSummary.has(KEY_COMBI_RUNTIMES)) {
                            JSONObject jsonObjectCombiRuntimes = jsonObjectSummary.getJSONObject(KEY_COMBI_RUNTIMES);
                            combiRuntimeModel = Base.getInstance(this).gson.fromJson(jsonObjectCombiRuntimes.toString(), ModelReportRuntime.class);
                        }

                        if (jsonObjectSummary != null && jsonObjectSummary.has(KEY_AC_RUNTIMES)) {
                            JSONObject jsonObjectAcRuntimes = jsonObjectSummary.getJSONObject(KEY_AC_RUNTIMES);
                            acRuntimeModel = Base.getInstance(this).gson.fromJson(jsonObjectAcRuntimes.toString(), ModelReportRuntime.class);
                        }

                        if (jsonObjectSummary != null && jsonObjectSummary.has(KEY_AVERAGE_TEMPERATURES)) {
                            JSONObject jsonObjectAverageTemperatures = jsonObjectSummary.getJSONObject(KEY_AVERAGE_TEMPERATURES);
                            temperatureModel = Base.getInstance(this).gson.fromJson(jsonObjectAverageTemperatures.toString(), ModelReportAverage.class);
                        }

                        if (jsonObjectSummary != null && jsonObjectSummary.has(KEY_AVERAGE_TARGET_TEMPERATURES)) {
                            JSONObject jsonObjectAverageTargetTemperatures = jsonObjectSummary.getJSONObject(KEY_AVERAGE_TARGET_TEMPERATURES);
                            targetTemperatureModel = Base.getInstance(this).gson.fromJson(jsonObjectAverageTargetTemperatures.toString(), ModelReportAverage.class);
                        }
                        if (jsonObjectSummary != null && jsonObjectSummary.has(KEY_GAS_SAVINGS)) {
                            // getDouble also accepts numeric strings; any other value throws and
                            // lands in the handler below. The value is written into the statistics
                            // model so setupStatics shows it in place of the stats object's gas
                            // savings.
                            Double gasSavings = jsonObjectSummary.getDouble(KEY_GAS_SAVINGS);
                            modelReportStatics.setGasSavings(gasSavings);
                        }

                        // Repaints with the summary values, after the earlier repaint with the
                        // statistics values.
                        setupStatics();
                    }

                }

            }

        } catch (JSONException e) {
            // Changes applied before the failing key stay in place; the loading dialog is
            // dismissed again here.
            DialogManager.getInstance().dismissLoading();
        }
    }

    /**
     * Maps a tapped graph point to a day in jaReport by its x value, truncated to an int, e.g. x
     * 2.7 reads index 2.
     */
    @Override
    public void onTap(Series series, DataPointInterface dataPoint) {
        Log.d(TAG, "Tapped: " + dataPoint.toString());
        try {
            if (jaReport != null) {
                JSONObject jsonObjectDay = null;
                // An index outside the array throws JSONException, which is caught and printed
                // rather than passed on.
                jsonObjectDay = jaReport.getJSONObject((int) dataPoint.getX());
                ModelReportGraph modelReportGraph = Base.getInstance(this).gson.fromJson(jsonObjectDay.toString(), ModelReportGraph.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

}
