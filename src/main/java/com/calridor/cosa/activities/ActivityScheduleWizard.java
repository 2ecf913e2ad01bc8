/*
 * Lets the user pick four daily times and a set of weekdays, then sends a schedule for the current
 * endpoint to the server. onResume loads the endpoint and the four times from shared preferences
 * into static fields and rebuilds the list, so the static saveSchedule works from whatever the
 * last resumed instance loaded. saveSchedule writes four parts into each selected day, turns every
 * day into a map of time to option and sends it behind a loading dialog. onResponse clears that
 * dialog and shows an info or error alert, and preference changes can switch locale, renew the
 * push token or return to the intro.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelDay;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelPart;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetSchedule;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityScheduleWizard extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private ImageView ivBack;
    private ListView listView;
    private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
    /**
     * Static so the static onResponse can log with it.
     */
    private static String TAG = ActivityScheduleWizard.class.getSimpleName();

    /**
     * Static so saveSchedule and onResponse, which only get an Activity, can reach the endpoint;
     * it holds what the latest onResume loaded and stays null before that, in which case
     * saveSchedule sends nothing.
     */
    private static ModelEndpoint modelEndpoint;

    /**
     * Tags for the weekday checkmark rows; counting one position per add call in setupListView
     * (space 0, section 1, four time rows 2 to 5, space 6, section 7), they also equal each row's
     * list position.
     */
    public static final int ROW_MONDAY = 8;
    public static final int ROW_TUESDAY = 9;
    public static final int ROW_WEDNESDAY = 10;
    public static final int ROW_THURSDAY = 11;
    public static final int ROW_FRIDAY = 12;
    public static final int ROW_SATURDAY = 13;
    public static final int ROW_SUNDAY = 14;

    /**
     * Tags for the four time rows, in the same order in which saveSchedule pairs options with
     * times by index: 0 home, 1 away, 2 home, 3 sleep.
     */
    public static int TAG_WAKE_UP = 0;
    public static int TAG_LEAVE_HOME = 1;
    public static int TAG_RETURN_HOME = 2;
    public static int TAG_SLEEP = 3;

    /**
     * Filled from shared preferences in every onResume and read by saveSchedule; being static,
     * they outlive the activity and are shared by all instances.
     */
    public static int wakeUpTime;
    public static int leaveHomeTime;
    public static int returnHomeTime;
    public static int sleepTime;
    /**
     * Day names that saveSchedule compares with ModelDay.getDay() using equals.
     */
    public static List<String> days = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_wizard);
        // Cleared here and not in onResume, so a pause and resume keeps the days, while a
        // recreate, including the one from onConfigurationChanged, drops them.
        days.clear();
        setupComponents();
    }

    private void setupComponents() {
        ivBack = (ImageView) findViewById(R.id.activity_schedule_wizard_image_view_back);
        listView = (ListView) findViewById(R.id.activity_schedule_wizard_list_view);
        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Builds a new adapter on every call, so the shown times match the static fields at that
     * moment; every day checkmark starts unchecked whatever days holds.
     */
    private void setupListView() {
        AdapterList adapterList = new AdapterList(this, null);
        adapterList.addSpace();
        adapterList.addSection(getString(R.string.time_hours));
        adapterList.addRowTime(getString(R.string.schedule_mode_wake_up), UtilsDate.minutesToHours(wakeUpTime), ContextCompat.getDrawable(this, R.drawable.pt_schedule_option_home), TAG_WAKE_UP);
        adapterList.addRowTime(getString(R.string.schedule_mode_away), UtilsDate.minutesToHours(leaveHomeTime), ContextCompat.getDrawable(this, R.drawable.pt_schedule_option_away), TAG_LEAVE_HOME);
        adapterList.addRowTime(getString(R.string.schedule_mode_return_home), UtilsDate.minutesToHours(returnHomeTime), ContextCompat.getDrawable(this, R.drawable.pt_schedule_option_home), TAG_RETURN_HOME);
        adapterList.addRowTime(getString(R.string.options_sleep), UtilsDate.minutesToHours(sleepTime), ContextCompat.getDrawable(this, R.drawable.pt_schedule_option_sleep), TAG_SLEEP);
        adapterList.addSpace();
        adapterList.addSection(getString(R.string.time_days));
        adapterList.addRowCheckmark(getString(R.string.days_monday), false, ROW_MONDAY);
        adapterList.addRowCheckmark(getString(R.string.days_tuesday), false, ROW_TUESDAY);
        adapterList.addRowCheckmark(getString(R.string.days_wednesday), false, ROW_WEDNESDAY);
        adapterList.addRowCheckmark(getString(R.string.days_thursday), false, ROW_THURSDAY);
        adapterList.addRowCheckmark(getString(R.string.days_friday), false, ROW_FRIDAY);
        adapterList.addRowCheckmark(getString(R.string.days_saturday), false, ROW_SATURDAY);
        adapterList.addRowCheckmark(getString(R.string.days_sunday), false, ROW_SUNDAY);
        adapterList.addRowDetail("");
        adapterList.addSpace();
        adapterList.addRowButton2(getString(R.string.buttons_save));
        listView.setAdapter(adapterList);
        list = adapterList.getList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so preference changes are only handled while the
        // activity is in the foreground.
        SharedPreferences sharedPreferences = new ModelLifeCycle().getSharedPreferences(ActivityScheduleWizard.this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        new ModelLifeCycle().onResume(this);

        // Reloaded on every resume, so saveSchedule starts from the latest stored endpoint and its
        // schedule.
        modelEndpoint = DataManager.getEndpointFromLocal(this);

        // The second argument is the fallback when the key is absent; each value is shown through
        // UtilsDate.minutesToHours and sent unchanged as a part key by saveSchedule.
        wakeUpTime = new ModelLifeCycle().getSharedPreferences(this).getInt("ScheduleWakeup", 420);
        leaveHomeTime = new ModelLifeCycle().getSharedPreferences(this).getInt("ScheduleLeaveHome", 510);
        returnHomeTime = new ModelLifeCycle().getSharedPreferences(this).getInt("ScheduleReturnHome", 1170);
        sleepTime = new ModelLifeCycle().getSharedPreferences(this).getInt("ScheduleSleep", 1380);

        // Runs after the four reads so the rows show the times just loaded.
        setupListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = new ModelLifeCycle().getSharedPreferences(this);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the activity, which runs onCreate again and so empties days; the static times
        // and endpoint are read again in onResume.
        recreate();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.activity_schedule_wizard_image_view_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

    }

    /**
     * Needs an earlier onResume to have set modelEndpoint and the four times. If the endpoint, its
     * schedule or its day list is null, it returns without a dialog or request. Otherwise each
     * name in days that equals a ModelDay's getDay() gets that day's parts replaced by four new
     * parts.
     */
    public static void saveSchedule(final Activity activity) {

        // Index order must match listTimes below, since option j is paired with time j.
        List<String> listOptions = new ArrayList<>();
        listOptions.add("home");
        listOptions.add("away");
        listOptions.add("home");
        listOptions.add("sleep");

        List<Integer> listTimes = new ArrayList<>();
        listTimes.add(wakeUpTime);
        listTimes.add(leaveHomeTime);
        listTimes.add(returnHomeTime);
        listTimes.add(sleepTime);

        if (modelEndpoint != null) {
            if (modelEndpoint.getModelSchedule() != null) {
                if (modelEndpoint.getModelSchedule().getAlModelDay() != null) {

                    for (String strDay : days) {
                        for (ModelDay modelDay : modelEndpoint.getModelSchedule().getAlModelDay()) {
                            if (modelDay.getDay().equals(strDay)) {
                                //Kullanicinin secmmis oldugu gunu almis oluyoruz. Simdi bu gunun ModelParts olusturmamaz gerekiyor.
                                ArrayList<ModelPart> alModelPart = new ArrayList<>();
                                // With the fallback values this gives parts 420 home, 510 away,
                                // 1170 home and 1380 sleep.
                                for (int j = 0; j < listOptions.size(); j++) {
                                    ModelPart modelPart = new ModelPart();
                                    modelPart.setOption(listOptions.get(j));
                                    modelPart.setPart(listTimes.get(j));
                                    alModelPart.add(modelPart);
                                }
                                // Replaces the day's earlier parts instead of merging them; a name
                                // listed twice in days just sets the same parts again.
                                modelDay.setAlModelPart(alModelPart);
                            }
                        }
                    }

                    //Asama 2:
                    //Simdi gunlerin ve atamalarini yapmamiz gerekiyor.
                    HashMap<String, HashMap<Integer, String>> hmSchedule = new HashMap<>();
                    // Every day of the schedule is sent, not just the selected ones, so the other
                    // days go out with the parts they already had.
                    for (ModelDay modelDay : modelEndpoint.getModelSchedule().getAlModelDay()) {
                        ArrayList<ModelPart> alModelPart = modelDay.getAlModelPart();
                        HashMap<Integer, String> hmDay = new HashMap<>();
                        for (ModelPart modelPart : alModelPart) {
                            // Whatever getPart returns is turned into text and parsed back into an
                            // int key; text that is not a whole number makes parseInt throw
                            // NumberFormatException.
                            int part = Integer.parseInt(String.valueOf(modelPart.getPart()));
                            // Parts with the same time share one key and the later option wins;
                            // with leave home and return home both at 510, only 510 home is left.
                            hmDay.put(part, modelPart.getOption());
                        }
                        hmSchedule.put(modelDay.getDay(), hmDay);
                    }

                    // The loading stays up until onResponse or onError dismisses it.
                    DialogManager.getInstance().showLoading(activity);
                    // The request pairs the endpoint id with the map from day name to its
                    // time-to-option map.
                    ForSetSchedule forSetSchedule = new ForSetSchedule(modelEndpoint.getId(), hmSchedule);
                    RequestGenerator.setSchedule(activity, forSetSchedule, new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject jsonObject) {
                            onResponse(jsonObject, activity);
                        }

                        @Override
                        public void onError(String error) {
                            // The loading dialog is dismissed before the alert opens, so the two
                            // are not stacked.
                            DialogManager.getInstance().dismissLoading();
                            DialogManager.getInstance().showAlert(activity, activity.getResources().getString(R.string.popups_error), error, "", activity.getResources().getString(R.string.buttons_ok), new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog alertDialog, int position) {
                                    DialogManager.getInstance().dismissAlert(activity, alertDialog);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds jsonData: when responseType is "string" the data field holds JSON text that is parsed
     * a second time, otherwise it is read as an object. Only a reply whose url is the base request
     * plus /api/endpoints/setSchedule is handled; for any other url nothing is dismissed or shown.
     */
    private static void onResponse(JSONObject jsonObject, Activity activity) {
        try {
            JSONObject jsonResponseBody = jsonObject.getJSONObject("responseBody");
            JSONObject jsonData;
            if (jsonObject.getString("responseType").equals("string")) {
                String strData = jsonResponseBody.getString("data");
                jsonData = new JSONObject(strData);
            } else {
                jsonData = jsonResponseBody.getJSONObject("data");
            }

            String url = jsonResponseBody.getString("url");
            if (url.equals(Constants.getBaseRequest() + "/api/endpoints/setSchedule")) {
                DialogManager.getInstance().dismissLoading();

                String title;
                String message;
                String btnOk = activity.getResources().getString(R.string.buttons_ok);

                // An ok of 1 means the schedule was saved; any other value logs the body and maps
                // the numeric code through Constants.getApiError.
                if (jsonData.getInt("ok") == 1) {
                    title = activity.getResources().getString(R.string.popups_info);
                    message = activity.getResources().getString(R.string.popups_changes_saved);
                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(jsonResponseBody));
                    DialogManager.getInstance().dismissLoading();

                    // The code is read as text and then parsed, so a number and a numeric string
                    // both work; a missing code throws JSONException and ends in the catch below.
                    int errorCode = Integer.parseInt(String.valueOf(jsonData.get("code")));
                    title = activity.getResources().getString(R.string.popups_error);
                    message = Constants.getApiError(activity, errorCode);
                }

                // Both outcomes share this one-button alert, which only closes itself.
                DialogManager.getInstance().showAlert(activity, title, message, "", btnOk, new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog alertDialog, int position) {
                        DialogManager.getInstance().dismissAlert(activity, alertDialog);
                    }
                });
            }
        } catch (JSONException e) {
            // A response that fails to parse clears the loading and shows an error alert.
            DialogManager.getInstance().dismissLoading();
            Crashlytics.log(Log.WARN, TAG, String.valueOf(jsonObject));
            DialogManager.getInstance().showAlert(activity, activity.getResources().getString(R.string.popups_error), "", "", activity.getResources().getString(R.string.buttons_ok), new CallbackAlert() {
                @Override
                public void onSuccessResponse(AlertDialog alertDialog, int position) {
                    DialogManager.getInstance().dismissAlert(activity, alertDialog);
                }
            });
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

        Log.i(TAG, "SharedPreferences: Data has changed: " + s);

        // The locale is only applied when the stored client, its user and the language are all
        // present.
        if (s.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null) {
                if (modelUserClient.getModelUser() != null) {
                    if (modelUserClient.getModelUser().getLanguage() != null) {
                        UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
                    }
                }
            }
        }

        if (s.equals("PushToken")) {
            BasePushNotification basePushNotification = new BasePushNotification();
            basePushNotification.renewTokenOnService(this);
        }

        // A null list and an empty list are treated the same.
        if (s.equals("ModelEndpoints")) {
            ArrayList<ModelEndpoints> alModelEndpoints = DataManager.getEndpointsFromLocal(this);
            boolean getOut = false;
            if (alModelEndpoints == null) {
                getOut = true;
            } else if (alModelEndpoints.size() < 1) {
                getOut = true;
            }

            if (getOut) {
                // finishAffinity closes this activity and the ones below it in the task before the
                // intro is started, so back does not return to them.
                finishAffinity();
                Intent startActivity = new Intent(this, ActivityCosaIntro.class);
                startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, startActivity);
            }
        }
    }
}
