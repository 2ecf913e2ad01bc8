/*
 * Shows a settings screen for the stored device endpoint: its connection status, MAC address,
 * firmware and hardware versions, and combi and air-conditioner subscription start dates, followed
 * by a calibration bar from -10 to 10 and a remove-device row. Each time the screen resumes, it
 * reloads the endpoint from local storage, copies the device calibration into tempCalibration and
 * rebuilds the list. While the screen is resumed, a preference listener keeps the list, the locale
 * and the push token current, and leaves for the intro screen when no endpoints remain. The
 * endpoint and the pending calibration are held in static fields, so the static
 * setDeviceSettingsAction can send a changed calibration from any Activity. Server replies go
 * through onResponse, which chooses what to do by the request URL.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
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

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetDeviceSettings;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeviceSettings extends AppCompatActivity implements View.OnClickListener, ListView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Used as the log tag for logcat and Crashlytics lines, including those written from the
     * static methods.
     */
    private static String TAG = "ActivityDeviceSettings";

    private ImageView ivBack;
    private ListView listView;

    /**
     * Static, so the endpoint loaded by the latest onResume or preference change is visible to the
     * static methods and stays set after this activity finishes.
     */
    private static ModelEndpoint modelEndpoint;
    /**
     * Pending calibration value shown on the bar and compared with the device value before
     * sending. It starts null and is public static, so code outside this class can read or replace
     * it.
     */
    public static Float tempCalibration;
    /**
     * Passed to addSectionRowBar to identify the calibration bar row.
     */
    public static final int TAG_CALIBRATION = 98;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        // Logs a page-view analytics event on every creation, including each recreate() after a
        // configuration change.
        Answers.getInstance().logCustom(new CustomEvent("PageViews")
                .putCustomAttribute("Page", ActivityDeviceSettings.class.getSimpleName())
                .putCustomAttribute("Name", "Cosa Ayarları Sayfası"));
        // Only binds views and listeners here; the list is filled in onResume, where the endpoint
        // data is loaded.
        setupComponents();
    }

    private void setupComponents() {
        ivBack = findViewById(R.id.activity_device_settings_image_view_back);
        listView = findViewById(R.id.activity_device_settings_list_view);
        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Builds a new adapter on every call from the current static state. Each displayed value
     * starts as a placeholder string and is replaced only when the matching model value is
     * non-null.
     */
    private void setupListView() {
        AdapterList adapterList = new AdapterList(this, null);
        String string_status = getString(R.string.device_settings_offline);
        String string_mac_address = getString(R.string.value_unknown);
        String string_version = getString(R.string.value_unknown);
        String string_hardware = getString(R.string.value_unknown);
        String string_combi = getString(R.string.device_settings_services_combi);
        String string_air_conditioner = getString(R.string.device_settings_services_air_conditioner);
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {
            // getIsConnected returns a boxed Boolean, so it is null-checked before unboxing; null
            // or false leaves the status as offline.
            if (modelEndpoint.getModelDevice().getIsConnected() != null && modelEndpoint.getModelDevice().getIsConnected()) {
                string_status = getString(R.string.device_settings_online);
            }
            if (modelEndpoint.getModelDevice().getMacAddress() != null) {
                string_mac_address = modelEndpoint.getModelDevice().getMacAddress();
            }
            if (modelEndpoint.getModelDevice().getHardwareVersion() != null) {
                string_hardware = modelEndpoint.getModelDevice().getHardwareVersion();
            }
            if (modelEndpoint.getModelDevice().getVersion() != null) {
                string_version = modelEndpoint.getModelDevice().getVersion();
            }
        }
        if (modelEndpoint != null && modelEndpoint.getModelSubscription() != null) {
            if (modelEndpoint.getModelSubscription().getModelCombi() != null && modelEndpoint.getModelSubscription().getModelCombi().getStartsAt() != null) {
                string_combi = UtilsDate.formatDateTime(modelEndpoint.getModelSubscription().getModelCombi().getStartsAt());
            }
            if (modelEndpoint.getModelSubscription().getModelAc() != null && modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null) {
                string_air_conditioner = UtilsDate.formatDateTime(modelEndpoint.getModelSubscription().getModelAc().getStartsAt());
            }
        }
        adapterList.addSpace();
        adapterList.addSection(getString(R.string.device_settings_status));
        adapterList.addRow(string_status, "", false);
        adapterList.addSection(getString(R.string.device_settings_mac_address));
        adapterList.addRow(string_mac_address, "", false);
        adapterList.addSection(getString(R.string.device_settings_version));
        adapterList.addRow(string_version, "", false);
        adapterList.addSection(getString(R.string.device_settings_hardware));
        adapterList.addRow(string_hardware, "", false);

        // Tells whether a subscription date was substituted by comparing against the placeholder.
        // For example, if the combi startsAt is null, string_combi is still the combi service
        // label, so the section reads as upgradable and the row shows the service name instead of
        // a date.
        if (!string_combi.equals(getString(R.string.device_settings_services_combi))) {
            adapterList.addSection(String.format("%s (%s)", getString(R.string.device_settings_subscriptions_combi), getString(R.string.device_settings_created_at)));
        } else {
            adapterList.addSection(getString(R.string.device_settings_services_upgradable));
        }

        adapterList.addRow(string_combi, "", false);

        if (!string_air_conditioner.equals(getString(R.string.device_settings_services_air_conditioner))) {
            adapterList.addSection(String.format("%s (%s)", getString(R.string.device_settings_subscriptions_air_conditioner), getString(R.string.device_settings_created_at)));
        } else {
            adapterList.addSection(getString(R.string.device_settings_services_upgradable));
        }
        adapterList.addRow(string_air_conditioner, "", false);
        // Defaults to 0 so the bar has a value, and setDeviceSettingsAction then has a non-null
        // value to compare.
        if (tempCalibration == null) {
            tempCalibration = 0f;
        }
        // The bar's range is fixed at -10 to 10, with TAG_CALIBRATION as the row tag.
        adapterList.addSectionRowBar(getResources().getString(R.string.device_settings_calibration), tempCalibration, -10, 10, TAG_CALIBRATION);
        adapterList.addRowDetail(getString(R.string.device_settings_calibration_tip));
        adapterList.addRowButtonGray(getString(R.string.device_settings_remove_device));
        listView.setAdapter(adapterList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means preference changes rebuild the list
        // only while the screen is in the foreground.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
        // Reloaded on every resume, because changes made while the screen was paused reached no
        // listener.
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null) {
            // When either calibration is null, tempCalibration keeps its previous value, which is
            // static and can carry over from an earlier instance of this screen.
            if (modelEndpoint.getModelDevice() != null && modelEndpoint.getCalibration() != null) {
                tempCalibration = modelEndpoint.getModelDevice().getCalibration();
            }
        }
        setupListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    /**
     * Sends a request only when the device has a calibration and tempCalibration differs from it.
     * For example, device 1.5 and tempCalibration 2.0 give a non-zero compare, so the endpoint id
     * and 2.0 are sent; with equal values nothing is sent. Float.compare unboxes both values,
     * whereas != on two Float objects would compare references.
     */
    public static void setDeviceSettingsAction(final Activity activity) {
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getCalibration() != null) {
            if (Float.compare(tempCalibration, modelEndpoint.getModelDevice().getCalibration()) != 0) {
                RequestGenerator.setDeviceSettings(activity, new ForSetDeviceSettings(modelEndpoint.getId(), tempCalibration), new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObject) {
                        // onResponse acts only on the removeDevice and setOption URLs; for any
                        // other URL it only dismisses the loading dialog.
                        onResponse(jsonObject, activity);
                    }

                    @Override
                    public void onError(String error) {
                        // String.valueOf turns a null error into the text "null" instead of
                        // throwing.
                        Crashlytics.log(Log.WARN, TAG, String.valueOf(error));
                        DialogManager.getInstance().dismissLoading();
                        // The alert is skipped when the activity is finishing, since it has no
                        // window to attach a dialog to.
                        if (!activity.isFinishing()) {
                            DialogManager.getInstance().showAlert(activity,
                                    activity.getResources().getString(R.string.popups_error),
                                    String.valueOf(error),
                                    "", activity.getResources().getString(R.string.buttons_ok),
                                    new CallbackAlert() {
                                        @Override
                                        public void onSuccessResponse(AlertDialog dialog, int code) {
                                            DialogManager.getInstance().dismissAlert(activity, dialog);
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled; it closes this screen.
        switch (v.getId()) {
            case R.id.activity_device_settings_image_view_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String data) {
        // The changed preference key arrives in data, and each block below reacts to one key.
        Log.i(TAG, "SharedPreferences: Data has changed: " + data);
        // A changed user client applies the user's stored language as the app locale.
        if (data.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }
        if (data.equals("PushToken")) {
            // A changed push token is sent again to the service.
            new BasePushNotification().renewTokenOnService(this);
        }
        if (data.equals("ModelEndpoints")) {
            ArrayList<ModelEndpoints> modelEndpoints = DataManager.getEndpointsFromLocal(this);
            boolean isEmpty, isMinimum;
            // A null list and an empty list both count as having no devices. The non-short-circuit
            // | is harmless because isMinimum already checks for null; for example, a list of size
            // 0 makes isMinimum true.
            isEmpty = (modelEndpoints == null);
            isMinimum = (modelEndpoints != null && modelEndpoints.size() < 1);
            if (isEmpty | isMinimum) {
                // Closes this activity and those below it in the task, then opens the intro screen
                // with CLEAR_TOP.
                finishAffinity();
                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }
        if (data.equals("ModelEndpoint")) {
            // Live endpoint updates re-read the endpoint and rebuild the list. Copying the device
            // calibration here replaces any bar value that has not been sent yet.
            modelEndpoint = DataManager.getEndpointFromLocal(this);
            if (modelEndpoint != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getCalibration() != null) {
                tempCalibration = modelEndpoint.getModelDevice().getCalibration();
            }
            setupListView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the activity with the new resources when the system delivers the configuration
        // change here; onCreate runs again and logs another page view.
        recreate();
    }

    /**
     * The reply wraps a responseType and a responseBody holding url and data. When responseType is
     * "string", data is a JSON text that is parsed; otherwise it is already an object.
     */
    public static void onResponse(JSONObject response, Activity activity) {
        try {
            JSONObject info = response.getJSONObject("responseBody");
            JSONObject responseBody;
            if (response.getString("responseType").equals("string")) {
                String jsonStringData = info.getString("data");
                responseBody = new JSONObject(jsonStringData);
            } else {
                responseBody = info.getJSONObject("data");
            }
            // Matches the full request URL against the base address plus the path. When ok is 1,
            // it asks the socket for fresh endpoints and closes the screen.
            if (info.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/removeDevice")) {
                if (responseBody.getInt("ok") == 1) {
                    SocketGenerator socketGenerator = new SocketGenerator();
                    socketGenerator.getEndpoints(activity);
                    Log.i(TAG, "Cihaz silindi.");
                    activity.finish();
                } else {
                    // On failure, logs the whole body and shows the API error text for the
                    // returned code.
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(info));
                    DialogManager.getInstance().dismissLoading();
                    DialogManager.getInstance().showAlert(activity,
                            activity.getResources().getString(R.string.popups_error),
                            Constants.getApiError(activity, responseBody.getInt("code")),
                            "", activity.getResources().getString(R.string.buttons_ok),
                            new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog dialog, int code) {
                                    DialogManager.getInstance().dismissAlert(activity, dialog);
                                }
                            });
                }
            }
            // When setOption succeeds, it refreshes the endpoints, opens the main screen and
            // closes the caller.
            if (info.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/setOption")) {
                if (responseBody.getInt("ok") == 1) {
                    SocketGenerator socketGenerator = new SocketGenerator();
                    socketGenerator.getEndpoints(activity);
                    Log.i(TAG, "Frozen.");
                    new ModelLifeCycle().startActivity(activity, new Intent(activity, ActivityMain.class));
                    activity.finish();
                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(info));
                    DialogManager.getInstance().dismissLoading();
                    DialogManager.getInstance().showAlert(activity,
                            activity.getResources().getString(R.string.popups_error),
                            Constants.getApiError(activity, responseBody.getInt("code")),
                            "", activity.getResources().getString(R.string.buttons_ok),
                            new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog dialog, int code) {
                                    DialogManager.getInstance().dismissAlert(activity, dialog);
                                }
                            });
                }
            }
            // Runs on every path that does not throw, including after an alert has been shown
            // above.
            DialogManager.getInstance().dismissLoading();
        } catch (JSONException e) {
            // Any missing key or malformed data ends here, and only the loading dialog is
            // dismissed, with no alert.
            DialogManager.getInstance().dismissLoading();
        }
    }
}
