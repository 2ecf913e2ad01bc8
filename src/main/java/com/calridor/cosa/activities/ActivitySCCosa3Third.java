/*
 * Shows a manual-setup form where the user types a network name and picks no security, WEP or PSK2
 * with a password, then sends these in a configure request while the phone is joined to a network
 * whose SSID contains "COSA_". A success reply with ok 1, or a request error, starts a loop that
 * keeps disconnecting from that network and gives up after twelve runs by opening
 * ActivitySCCosa4OtherFourth. The static delay and willGo fields link doWorkForManual to the
 * preference listener: after the delay it requests the endpoint over the socket and sets willGo,
 * so the next stored ModelEndpoint change chooses ActivityMain or ActivitySCCosa4OtherFourth.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.base.BaseSocket;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForConfigure;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.views.EditTextCustom;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySCCosa3Third extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Milliseconds doWorkForManual waits. It is static, so it holds whatever the latest onResume
     * of any instance set (20000, or 30000 for DEVICE_COSA_3_OR_LESS), and it is 0 if onResume has
     * not run yet.
     */
    private static int delay;
    /**
     * Set to true each time tryToDisconnectCosa starts its disconnect loop.
     */
    public static Boolean succeded = false;
    /**
     * Set by doWorkForManual. While true, the next "ModelEndpoint" preference change moves on to
     * the next screen and clears it back to false, so any later changes are ignored.
     */
    public static Boolean willGo = false;
    /**
     * The three TAG_SECURITY_TYPE values only need to differ from each other. They are the cases
     * of selectSecurityType and selectedSecurityTypeText.
     */
    private final int TAG_SECURITY_TYPE_NONE = 60;
    private final int TAG_SECURITY_TYPE_WEP = 61;
    private final int TAG_SECURITY_TYPE_PSK = 62;
    private final String TAG = ActivitySCCosa3Third.class.getSimpleName();
    private int selectedSecurityType;
    private Button btnRefresh, btnClose;
    private EditTextCustom etSsid;
    private View vSecurityNone, vSecurityWep, vSecurityPsk2;
    private ImageView ivSecurityNone, ivSecurityWep, ivSecurityPsk2;
    private View vPassword;
    private EditTextCustom etPassword;
    private Button btnFinishSetup;
    /**
     * Kept so onDestroy can drop pending disconnect runs posted by tryToDisconnectCosa.
     */
    private Handler disconnectHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_cosa_3_third);
        setupComponents();
        // NONE is the starting choice, so the password row begins hidden.
        selectSecurityType(TAG_SECURITY_TYPE_NONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        UtilsKeyboard.setTouchListenerToHideKeyboard(this, findViewById(R.id.constraint_layout_root));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause. A preference change made
        // while the screen is paused is never seen, and willGo stays set.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
        delay = 20000;
        if (BaseSC.getInstance().device == BaseSC.DEVICE_COSA_3_OR_LESS) {
            delay = 30000;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (disconnectHandler != null) {
            // A null token removes every pending runnable and message on this handler. This stops
            // the 5-second disconnect loop from touching the activity after it is destroyed.
            disconnectHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes only this screen. No setup state is reset.
        finish();
    }

    private void setupComponents() {
        btnRefresh = findViewById(R.id.activity_sc_cosa_3_third_button_refresh);
        btnClose = findViewById(R.id.activity_sc_cosa_3_third_button_close);
        etSsid = findViewById(R.id.activity_sc_cosa_3_third_row_ssid_edit_text);
        vSecurityNone = findViewById(R.id.activity_sc_cosa_3_third_row_none_constraint_layout);
        ivSecurityNone = findViewById(R.id.activity_sc_cosa_3_third_row_none_image_view);
        vSecurityWep = findViewById(R.id.activity_sc_cosa_3_third_row_wep_constraint_layout);
        ivSecurityWep = findViewById(R.id.activity_sc_cosa_3_third_row_wep_image_view);
        vSecurityPsk2 = findViewById(R.id.activity_sc_cosa_3_third_row_psk2_constraint_layout);
        ivSecurityPsk2 = findViewById(R.id.activity_sc_cosa_3_third_row_psk2_image_view);
        vPassword = findViewById(R.id.activity_sc_cosa_3_third_constraint_layout_password);
        etPassword = findViewById(R.id.activity_sc_cosa_3_third_row_password_edit_text);
        btnFinishSetup = findViewById(R.id.activity_sc_cosa_3_third_button_finish_setup);

        btnRefresh.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        vSecurityNone.setOnClickListener(this);
        vSecurityWep.setOnClickListener(this);
        vSecurityPsk2.setOnClickListener(this);
        btnFinishSetup.setOnClickListener(this);

        etSsid.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);

        etSsid.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sc_cosa_3_third_button_close:
                finish();
                break;
            case R.id.activity_sc_cosa_3_third_button_finish_setup:
                setupAction();
                break;
            case R.id.activity_sc_cosa_3_third_row_none_constraint_layout:
                selectSecurityType(TAG_SECURITY_TYPE_NONE);
                break;
            case R.id.activity_sc_cosa_3_third_row_wep_constraint_layout:
                selectSecurityType(TAG_SECURITY_TYPE_WEP);
                break;
            case R.id.activity_sc_cosa_3_third_row_psk2_constraint_layout:
                selectSecurityType(TAG_SECURITY_TYPE_PSK);
                break;
        }
    }

    /**
     * First hides all checkmarks and the password row, then shows the ones for the chosen type. An
     * unknown value leaves everything hidden and keeps the previous selectedSecurityType.
     */
    private void selectSecurityType(int securityType) {
        ivSecurityNone.setVisibility(View.GONE);
        ivSecurityWep.setVisibility(View.GONE);
        ivSecurityPsk2.setVisibility(View.GONE);
        vPassword.setVisibility(View.GONE);
        switch (securityType) {
            case TAG_SECURITY_TYPE_NONE:
                ivSecurityNone.setVisibility(View.VISIBLE);
                this.selectedSecurityType = TAG_SECURITY_TYPE_NONE;
                break;
            case TAG_SECURITY_TYPE_WEP:
                ivSecurityWep.setVisibility(View.VISIBLE);
                // Only WEP and PSK2 show the password row. Hiding it does not clear etPassword, so
                // text typed earlier is still sent if NONE is chosen later.
                vPassword.setVisibility(View.VISIBLE);
                this.selectedSecurityType = TAG_SECURITY_TYPE_WEP;
                break;
            case TAG_SECURITY_TYPE_PSK:
                ivSecurityPsk2.setVisibility(View.VISIBLE);
                vPassword.setVisibility(View.VISIBLE);
                this.selectedSecurityType = TAG_SECURITY_TYPE_PSK;
                break;
        }
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key is checked separately, so one callback runs at most the branch for its own key.
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
        if (key.equals("ModelEndpoint") && willGo) {
            ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(this);
            // Goes to ActivityMain only when the stored endpoint id matches the endpoint being set
            // up and it carries a device with a non-empty id. Otherwise it goes to
            // ActivitySCCosa4OtherFourth. finishAffinity comes first, so the setup screens in this
            // task are closed.
            if (modelEndpoint != null && modelEndpoint.getId() != null && modelEndpoint.getId().equals(BaseSC.getInstance().endpoint) && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getId() != null && modelEndpoint.getModelDevice().getId().length() > 0) {
                finishAffinity();
                Intent intent = new Intent(this, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            } else {
                finishAffinity();
                Intent intent = new Intent(this, ActivitySCCosa4OtherFourth.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
            willGo = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recreate runs onCreate again, so the selected security type resets to NONE.
        recreate();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.activity_sc_cosa_3_third_row_ssid_edit_text:
                // The hint is blanked while the field has focus and restored on blur. The line
                // colour follows the same focus state.
                etSsid.setHint(hasFocus ? "" : getString(R.string.setup_ssid_placeholder));
                etSsid.setLineColor(this, hasFocus ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                break;
            case R.id.activity_sc_cosa_3_third_row_password_edit_text:
                etPassword.setHint(hasFocus ? "" : getString(R.string.inputs_password_label));
                etPassword.setLineColor(this, hasFocus ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // One watcher serves both fields, so the changed text is matched to its field by identity
        // before the line is recoloured.
        if (etSsid.getText() == s) {
            etSsid.setLineColor(this, R.color.register_edit_text_line_focused);
        }
        if (etPassword.getText() == s) {
            etPassword.setLineColor(this, R.color.register_edit_text_line_focused);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Unwraps the reply envelope. When responseType is "string", the data field is JSON text that
     * must be parsed again; otherwise it is already an object. Replies whose url does not contain
     * the configure path are ignored here and the loading dialog stays up.
     */
    private void onResponse(JSONObject jsonObject) {
        try {
            JSONObject responseBody = jsonObject.getJSONObject("responseBody");
            JSONObject response;
            String responseType = jsonObject.getString("responseType");
            if (responseType.equals("string")) {
                String data = responseBody.getString(RequestManager.KEY_DATA);
                response = new JSONObject(data);
            } else {
                response = responseBody.getJSONObject(RequestManager.KEY_DATA);
            }
            String url = responseBody.getString("url");
            if (url.contains("https://thermostat.example/configure")) {
                int ok = response.getInt(RequestManager.KEY_OK);
                if (ok == 1) {
                    tryToDisconnectCosa();
                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
                    DialogManager.getInstance().dismissLoading();
                    // The code is converted through its string form, so a numeric 5 and a string
                    // "5" both become 5 for Constants.getApiError.
                    DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), Constants.getApiError(this, Integer.parseInt(String.valueOf(response.get("code")))), "", getString(R.string.buttons_ok), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog alertDialog, int buttonIndex) {
                            DialogManager.getInstance().dismissAlert(ActivitySCCosa3Third.this, alertDialog);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Any missing key or unparsable data text ends up here. The screen closes the loading
            // dialog and jumps to ActivitySCCosa4OtherFourth rather than showing an error.
            e.printStackTrace();
            DialogManager.getInstance().dismissLoading();
            finishAffinity();
            Intent intent = new Intent(this, ActivitySCCosa4OtherFourth.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            new ModelLifeCycle().startActivity(this, intent);
        }
    }
    private void setupAction() {
        // Configuring only makes sense while joined to the device's network. Any SSID that does
        // not contain "COSA_" stops here with an alert.
        if (!Base.getInstance(this).wifiManager.getConnectionInfo().getSSID().contains("COSA_")) {
            DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), getString(R.string.setup_search_text), "", getString(R.string.buttons_ok), new CallbackAlert() {
                @Override
                public void onSuccessResponse(AlertDialog alertDialog, int buttonIndex) {
                    DialogManager.getInstance().dismissAlert(ActivitySCCosa3Third.this, alertDialog);
                }
            });
        } else {
            // A password is required for WEP and PSK2. With NONE, the current password text is
            // sent as it is, even when empty.
            if (selectedSecurityType != TAG_SECURITY_TYPE_NONE && etPassword.getText().length() == 0) {
                DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), getString(R.string.setup_password_required), "", getString(R.string.buttons_ok), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog alertDialog, int buttonIndex) {
                        DialogManager.getInstance().dismissAlert(ActivitySCCosa3Third.this, alertDialog);
                    }
                });
            } else {
                String mqtt;
                // The last constructor argument depends on the build environment. Production is
                // the default for any environment other than DEVICE and STAGING.
                switch (Constants.COSA_ENVIRONMENT) {
                    case DEVELOPMENT:
                        mqtt = "https://kiwi-dev.vendor.example";
                        break;
                    case STAGING:
                        mqtt = "https://kiwi-staging.vendor.example";
                        break;
                    default:
                        mqtt = "https://kiwi.vendor.example";
                        break;
                }

                // The loading dialog is shown before the request, so it covers the wait. The
                // success path and both error paths of onResponse are responsible for dismissing
                // or replacing it.
                DialogManager.getInstance().showLoadingInfinitive(this);
                ForConfigure forConfigure = new ForConfigure(etSsid.getText().toString(), String.valueOf(etPassword.getText()), selectedSecurityTypeText(selectedSecurityType), BaseSC.getInstance().endpoint,mqtt);
                Log.d(TAG, "Configure called");
                RequestGenerator.configure(this, forConfigure, new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObject) {
                        onResponse(jsonObject);
                        Log.d(TAG, "Configure on success response");
                    }

                    @Override
                    public void onError(String error) {
                        Log.d(TAG, "Configure on error response");
                        // A failed request still starts the disconnect loop, the same as an ok
                        // reply.
                        tryToDisconnectCosa();
                    }
                });
            }
        }
    }
    private void tryToDisconnectCosa() {
        Log.d(TAG, "tryToDisconnectCosa called");
        deleteCache(this);
        // The WifiManager is fetched again from the application context and stored back into the
        // shared Base instance before each disconnect.
        Base.getInstance(this).wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        Base.getInstance(this).wifiManager.disconnect();
        // One-element arrays let the anonymous Runnable change the handler reference and the
        // counter, which must be effectively final to be captured.
        final Handler[] handler = {new Handler()};
        disconnectHandler = handler[0];
        final int[] counter = {0};
        // Keeps disconnecting every 5 seconds while still on the device's access point
        handler[0].post(new Runnable() {
            @Override
            public void run() {
                String networkSSID = Base.getInstance(ActivitySCCosa3Third.this).wifiManager.getConnectionInfo().getSSID();
                if (networkSSID.contains("COSA_")) {
                    Log.d(TAG, "tryToDisconnectCosa() counter: " +  counter[0]);
                    deleteCache(ActivitySCCosa3Third.this);
                    Base.getInstance(ActivitySCCosa3Third.this).wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    Base.getInstance(ActivitySCCosa3Third.this).wifiManager.disconnect();
                    // Schedules the next run before the counter check. The removeCallbacks calls
                    // below therefore cancel this run that was just posted.
                    handler[0].postDelayed(this, 5000);
                    // For example, after the first run counter is 1. The twelfth run raises it to
                    // 12, which matches one of the two checks below, so the loop always stops
                    // there.
                    counter[0] ++;
                    // The 12th run happens about 55 s after the first (11 gaps of 5 s). For device
                    // 80 or any other value the loop then gives up and goes to
                    // ActivitySCCosa4OtherFourth.
                    if (counter[0] == 12 && BaseSC.getInstance().device != BaseSC.DEVICE_COSA_3_OR_LESS) {
                        handler[0].removeCallbacks(this);
                        DialogManager.getInstance().dismissLoading();
                        finishAffinity();
                        Intent intent = new Intent(ActivitySCCosa3Third.this, ActivitySCCosa4OtherFourth.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        new ModelLifeCycle().startActivity(ActivitySCCosa3Third.this, intent);
                    }
                    if (counter[0] == 12 && BaseSC.getInstance().device == BaseSC.DEVICE_COSA_3_OR_LESS) {
                        handler[0].removeCallbacks(this);
                        DialogManager.getInstance().dismissLoading();
                        finishAffinity();
                        Intent intent = new Intent(ActivitySCCosa3Third.this, ActivitySCCosa4OtherFourth.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        new ModelLifeCycle().startActivity(ActivitySCCosa3Third.this, intent);
                    }
                } else {
                    handler[0].postDelayed(null, 0);
                }
            }
        });
        // This loading dialog is shown right after the first run is posted. Because that run waits
        // for the main thread, the dialog is up before the first SSID check.
        succeded = true;
        DialogManager.getInstance().showLoadingInfinitive(this);
    }

    /**
     * Deletes the app cache directory including the directory itself. Any exception is swallowed,
     * so callers never learn whether it worked.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }
    /**
     * Deletes depth first and returns false at the first child that fails, leaving the remaining
     * children in place. The directory is deleted last because File.delete fails on a non-empty
     * directory. A null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one, such as the main thread. It reads the static delay when called, not
     * when the runnable fires.
     */
    public static void doWorkForManual(final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseSocket.getInstance(activity).connect();
                ForGetEndpoint forGetEndpoint = new ForGetEndpoint(BaseSC.getInstance().endpoint);
                new SocketGenerator().getEndpoint(activity, forGetEndpoint);
                // Set after the endpoint request is sent, so only the next ModelEndpoint change
                // seen by onSharedPreferenceChanged triggers navigation.
                willGo = true;
            }
        }, delay);
    }

    /**
     * Maps the selection to the text sent in ForConfigure. Any value that is not WEP or PSK falls
     * through to "none".
     */
    private String selectedSecurityTypeText(int type) {
        switch (type) {
            case TAG_SECURITY_TYPE_WEP:
                return "wep";
            case TAG_SECURITY_TYPE_PSK:
                return "psk2";
            case TAG_SECURITY_TYPE_NONE:
            default:
                return "none";
        }
    }
}
