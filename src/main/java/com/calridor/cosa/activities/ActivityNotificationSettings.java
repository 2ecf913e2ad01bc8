/*
 * Shows the user's six notification switches (email and push for invitations, alarms and profile
 * updates) in a list built from the locally stored user, and sends changed settings to the server
 * when the screen is destroyed. onCreate keeps a snapshot in the static tempModelUser. onDestroy
 * compares it flag by flag with the stored user and posts a save request if any flag differs. The
 * static setupListView rebuilds the list on resume, when the stored user changes in shared
 * preferences, and after a successful save. The static onResponse parses server replies and
 * dispatches on the URL each reply echoes, handling settings saves, notification deletion and
 * invitation acceptance by showing alerts or requesting notifications again.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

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
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelSettings;
import com.calridor.cosa.models.ModelUser;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSaveSettings;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own close button, list item clicks and shared preference changes; the
 * preference listener is live only between onResume and onPause.
 */
public class ActivityNotificationSettings extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Tag values passed with each switch row to AdapterList.addRowSwitch; the six values are
     * distinct from one another.
     */
    private static final int TAG_INVITATIONS_EMAIL = 7676;
    private static final int TAG_INVITATIONS_PUSH = 3213;
    private static final int TAG_ALARMS_EMAIL = 8756;
    private static final int TAG_ALARMS_PUSH = 4312;
    private static final int TAG_PROFILE_UPDATES_EMAIL = 5342;
    private static final int TAG_PROFILE_UPDATES_PUSH = 9780;
    /**
     * Tag shared by the instance methods and the static ones for both Logcat and Crashlytics
     * entries.
     */
    private static String TAG = "ActivityNotificationSettings";

    /**
     * The snapshot is taken in onCreate. Because it is public and static it outlives this
     * instance, and it keeps its earlier value when the stored client has no user. onDestroy sends
     * its settings when they differ from the stored ones.
     */
    public static ModelUser tempModelUser;
    private Button btnClose;
    /**
     * Static so the static setupListView can reach it when called from onResponse. It is set in
     * setupComponents and cleared in onDestroy, so a rebuild after destruction skips setting the
     * adapter.
     */
    private static ListView listView;
    /**
     * Holds the row data of the adapter most recently built by setupListView.
     */
    private static ArrayList<HashMap<String, Object>> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        // Views must be bound before anything uses listView, since setupListView only sets the
        // adapter when listView is non-null.
        setupComponents();

        // The list is not built here. onResume builds it, so it is rebuilt every time the screen
        // comes back to the foreground.
        ModelUserClient fewModelUserClient = DataManager.getUserClientFromLocal(this);
        if (fewModelUserClient.getModelUser() != null) {
            tempModelUser = fewModelUserClient.getModelUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so preference changes only trigger rebuilds
        // while the screen is visible.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        new ModelLifeCycle().onResume(this);

        setupListView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first so that a server reply arriving after destruction rebuilds rows without
        // touching the detached view.
        listView = null;

        ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
        // A save runs only when the stored user has all six flags set and at least one differs
        // from the snapshot. The non-short-circuit | evaluates all six comparisons, and
        // Boolean.compare unboxes each flag, which is why every stored flag is null-checked first.
        // Example: stored alarmsPush true and snapshot false gives compare 1, which is not 0, so
        // the save runs.
        if (modelUserClient.getModelUser() != null
                && modelUserClient.getModelUser().getModelSettings() != null
                && modelUserClient.getModelUser().getModelSettings().getInvitationsEmail() != null
                && modelUserClient.getModelUser().getModelSettings().getInvitationsPush() != null
                && modelUserClient.getModelUser().getModelSettings().getAlarmsEmail() != null
                && modelUserClient.getModelUser().getModelSettings().getAlarmsPush() != null
                && modelUserClient.getModelUser().getModelSettings().getProfileUpdatesEmail() != null
                && modelUserClient.getModelUser().getModelSettings().getProfileUpdatesPush() != null
                && (Boolean.compare(modelUserClient.getModelUser().getModelSettings().getInvitationsEmail(), tempModelUser.getModelSettings().getInvitationsEmail()) != 0
                | Boolean.compare(modelUserClient.getModelUser().getModelSettings().getInvitationsPush(), tempModelUser.getModelSettings().getInvitationsPush()) != 0
                | Boolean.compare(modelUserClient.getModelUser().getModelSettings().getAlarmsEmail(), tempModelUser.getModelSettings().getAlarmsEmail()) != 0
                | Boolean.compare(modelUserClient.getModelUser().getModelSettings().getAlarmsPush(), tempModelUser.getModelSettings().getAlarmsPush()) != 0
                | Boolean.compare(modelUserClient.getModelUser().getModelSettings().getProfileUpdatesEmail(), tempModelUser.getModelSettings().getProfileUpdatesEmail()) != 0
                | Boolean.compare(modelUserClient.getModelUser().getModelSettings().getProfileUpdatesPush(), tempModelUser.getModelSettings().getProfileUpdatesPush()) != 0)) {

            // The request carries the snapshot's values, not the stored ones.
            ModelSettings modelSettings = new ModelSettings(tempModelUser.getModelSettings().getInvitationsEmail(),
                    tempModelUser.getModelSettings().getInvitationsPush(),
                    tempModelUser.getModelSettings().getAlarmsEmail(),
                    tempModelUser.getModelSettings().getAlarmsPush(),
                    tempModelUser.getModelSettings().getProfileUpdatesEmail(),
                    tempModelUser.getModelSettings().getProfileUpdatesPush());

            // The reply goes to the static onResponse, which matches the updateSettings URL.
            // Because listView is already null by then, the rebuild there does not reach the view.
            RequestGenerator.saveSettings(this, new ForSaveSettings(modelSettings), new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(ActivityNotificationSettings.this, response);
                }

                @Override
                public void onError(String message) {
                    // String.valueOf turns a null message into text before logging. The toast uses
                    // the application context because this activity is being torn down.
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(message));
                    Toast.makeText(getApplicationContext(), getString(R.string.popups_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_notification_settings_button_close) {
            finish();
        }
    }

    private void setupComponents() {
        btnClose = (Button) findViewById(R.id.activity_notification_settings_button_close);
        listView = (ListView) findViewById(R.id.activity_notification_settings_list_view);

        btnClose.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private static void setupListView(Activity activity) {
        // A fresh adapter is made on each call. When the stored user or its settings are missing,
        // no rows are added and the list shows nothing.
        AdapterList adapterList = new AdapterList(activity, null);
        ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(activity);
        if (modelUserClient.getModelUser() != null
                && modelUserClient.getModelUser() != null
                && modelUserClient.getModelUser().getModelSettings() != null) {

            // Rows are added as three groups of spacer, section header and two switches, in the
            // order invitations, alarms, profile updates, followed by a gray delete-all button.
            adapterList.addSpace();
            adapterList.addSection(activity.getResources().getString(R.string.notifications_title));
            // Each switch starts from the stored flag and carries its own tag constant.
            adapterList.addRowSwitch(false, null, activity.getResources().getString(R.string.user_settings_email), modelUserClient.getModelUser().getModelSettings().getInvitationsEmail(), true, TAG_INVITATIONS_EMAIL, false);
            adapterList.addRowSwitch(false, null, activity.getResources().getString(R.string.user_settings_push), modelUserClient.getModelUser().getModelSettings().getInvitationsPush(), true, TAG_INVITATIONS_PUSH, false);

            adapterList.addSpace();
            adapterList.addSection(activity.getResources().getString(R.string.user_settings_alarms));
            adapterList.addRowSwitch(false, null, activity.getResources().getString(R.string.user_settings_email), modelUserClient.getModelUser().getModelSettings().getAlarmsEmail(), true, TAG_ALARMS_EMAIL, false);
            adapterList.addRowSwitch(false, null, activity.getResources().getString(R.string.user_settings_push), modelUserClient.getModelUser().getModelSettings().getAlarmsPush(), true, TAG_ALARMS_PUSH, false);

            adapterList.addSpace();
            adapterList.addSection(activity.getResources().getString(R.string.notification_settings_profile_updates));
            adapterList.addRowSwitch(false, null, activity.getResources().getString(R.string.user_settings_email), modelUserClient.getModelUser().getModelSettings().getProfileUpdatesEmail(), true, TAG_PROFILE_UPDATES_EMAIL, false);
            adapterList.addRowSwitch(false, null, activity.getResources().getString(R.string.user_settings_push), modelUserClient.getModelUser().getModelSettings().getProfileUpdatesPush(), true, TAG_PROFILE_UPDATES_PUSH, false);

            adapterList.addRowButtonGray(activity.getResources().getString(R.string.notification_settings_delete_all));
        }
        // listView is null after onDestroy, for example when onResponse handles a save reply for a
        // screen that has already finished.
        if (listView != null) {
            listView.setAdapter(adapterList);
        }
        list = new ArrayList<HashMap<String, Object>>();
        list = adapterList.getList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // The stored user changed. The app locale is set from the user's language, when one is
        // present, before the list is rebuilt from the new data.
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null
                    && modelUserClient.getModelUser() != null
                    && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }

            setupListView(this);
        }

        // A changed push token is passed on to the notification service.
        if (key.equals("PushToken")) {
            BasePushNotification basePushNotification = new BasePushNotification();
            basePushNotification.renewTokenOnService(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change rebuilds the whole activity. recreate runs onDestroy, which may
        // send a save, and then onCreate and onResume again.
        recreate();
    }

    // on response
    public static void onResponse(final Activity activity, JSONObject response) {
        try {

            // Every reply is expected to wrap its payload in responseBody. A missing key throws
            // JSONException, which is handled at the end only by dismissing the loading dialog.
            JSONObject responseBody = response.getJSONObject("responseBody");
            JSONObject data;

            //check response type
            if (response.getString("responseType").equals("string")) {
                String fewData = responseBody.getString("data");
                data = new JSONObject(fewData);
            } else {
                data = responseBody.getJSONObject("data");
            }

            //delete all notifications
            if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/users/deleteAllNotifications")) {


                //dismiss loading
                DialogManager.getInstance().dismissLoading();


                // An ok value of 1 marks success; any other value is only logged to Crashlytics
                // and no alert is shown.
                if (data.getInt("ok") == 1) {
                    Log.i(TAG, "Tüm bildirimler silindi.");

                    DialogManager.getInstance().showAlert(
                            activity,
                            activity.getResources().getString(R.string.popups_info),
                            activity.getResources().getString(R.string.popups_all_notifications_deleted),
                            "",
                            activity.getResources().getString(R.string.buttons_ok),
                            new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog alertDialog, int responseType) {
                                    DialogManager.getInstance().dismissAlert(activity, alertDialog);
                                }
                            });

                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
                }
            }


            //save settings
            if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/users/updateSettings")) {

                //dismiss loading
                DialogManager.getInstance().dismissLoading();

                // A successful save redraws the switches from the stored user.
                if (data.getInt("ok") == 1) {
                    Log.i(TAG, "Ayarlar kaydedildi.");
                    setupListView(activity);

                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
                }
            }


            //delete notification
            if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/users/removeNotification")) {

                // On success the loading dialog is dismissed and the notifications are requested
                // again. The notifications reply is routed back into this method.
                if (data.getInt("ok") == 1) {
                    DialogManager.getInstance().dismissLoading();
                    //get notifications
                    RequestGenerator.getNotifications(activity, new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject jsonObject) {
                            onResponse(activity, jsonObject);
                        }

                        @Override
                        public void onError(String message) {
                        }
                    });

                } else {
                    // On failure the server's error code is turned into a message by
                    // Constants.getApiError. The code goes through String.valueOf first, so both a
                    // number and a digit string parse with parseInt.
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));

                    //dismiss loading
                    DialogManager.getInstance().dismissLoading();

                    DialogManager.getInstance().showAlert(activity,
                            activity.getResources().getString(R.string.popups_error),
                            Constants.getApiError(activity, Integer.parseInt(String.valueOf(data.get("code")))),
                            "",
                            activity.getResources().getString(R.string.buttons_ok),
                            new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog alertDialog, int responseType) {
                                    DialogManager.getInstance().dismissAlert(activity, alertDialog);
                                }
                            });
                }
            }

            //accept invitation
            if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/users/acceptInvitation")) {
                // Both outcomes show an alert and only its texts differ: the info title and
                // acceptance message on success, or the error title and the API error message on
                // failure.
                String title, message, button;
                if (data.getInt("ok") == 1) {
                    title = activity.getResources().getString(R.string.popups_info);
                    message = activity.getResources().getString(R.string.popups_invitation_accepted);
                    button = activity.getResources().getString(R.string.buttons_ok);

                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));

                    title = activity.getResources().getString(R.string.popups_error);
                    message = Constants.getApiError(activity, Integer.parseInt(String.valueOf(data.get("code"))));
                    button = activity.getResources().getString(R.string.buttons_ok);
                }

                // Dismissing the alert requests notifications, and a separate request is also sent
                // right after the alert is shown. Notifications are therefore fetched twice on
                // this path, and each reply re-enters onResponse.
                DialogManager.getInstance().showAlert(
                        activity,
                        title,
                        message,
                        "",
                        button,
                        new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog alertDialog, int responseType) {
                                DialogManager.getInstance().dismissAlert(activity, alertDialog);

                                //get notifications
                                RequestGenerator.getNotifications(activity, new CallbackVolley() {
                                    @Override
                                    public void onSuccessResponse(JSONObject jsonObject) {
                                        onResponse(activity, jsonObject);
                                    }

                                    @Override
                                    public void onError(String message) {
                                    }
                                });
                            }
                        });


                //get notifications
                RequestGenerator.getNotifications(activity, new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObject) {
                        onResponse(activity, jsonObject);
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
            }


        } catch (JSONException e) {
            //dismiss loading
            DialogManager.getInstance().dismissLoading();
        }
    }
}
