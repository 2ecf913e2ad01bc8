/*
 * Adds another user to the stored endpoint by email address. The send button and the keyboard's
 * enter or done action each validate the address, show a loading dialog and post an addUser
 * request with the stored endpoint id. onResponse then closes the screen on success or shows the
 * server's error as an alert. Focus and text listeners on the email field drive its floating
 * label, hint, underline colour and inline error text. Preference changes update the locale, renew
 * the push token, or return to the intro screen when no endpoints remain, but only while the
 * screen is resumed.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForAddUser;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.utilities.UtilsText;
import com.calridor.cosa.views.EditTextCustom;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddUser extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, TextWatcher, SharedPreferences.OnSharedPreferenceChangeListener {

    private static String TAG = "ActivityAddUser";

    private ImageView ivBack;
    private Button btnSend;
    private EditTextCustom etEmail;
    private TextView tvEmail, tvAlertEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        setupComponents();

        // Keep the keyboard hidden on start
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Call hide keyboard method
        UtilsKeyboard.setTouchListenerToHideKeyboard(this, findViewById(R.id.root_view));

        // Setup UI
        tvEmail.setVisibility(View.INVISIBLE);
        tvAlertEmail.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getSharedPreferences
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getSharedPreferences
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        if(key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if(modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        if(key.equals("PushToken")) {

            // Check FCM token
            BasePushNotification basePushNotification = new BasePushNotification();
            basePushNotification.renewTokenOnService(this);
        }

        // Only the endpoint-list key is watched here. An empty or missing list clears the task and
        // opens the intro screen.
        if(key.equals("ModelEndpoints") ) {

            // Get modelEndpoints
            ArrayList<ModelEndpoints> modelEndpoints = DataManager.getEndpointsFromLocal(this);
            if(modelEndpoints == null | (modelEndpoints != null && modelEndpoints.size() < 1)) {

                // Call Cosa Intro activity
                finishAffinity();
                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreate();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.activity_add_user_image_view_back:
                finish();
                break;

            case R.id.activity_add_user_button_send:
                addAction();
                break;
        }
    }

    /**
     * Validates the field, then sends the request. Text that is empty after trimming, such as "
     * ", fails at once. Other text goes to UtilsText.isValidEmail untrimmed. If no stored endpoint
     * or endpoint id exists, nothing is sent and no loading dialog appears.
     */
    private void addAction() {
        Boolean isEmailValid = false;

        // Setup alert
        tvAlertEmail.setVisibility(View.INVISIBLE);

        if(String.valueOf(etEmail.getText()).trim().length() == 0 || !UtilsText.isValidEmail(String.valueOf(etEmail.getText()))) {
            // Setup alert
            tvAlertEmail.setVisibility(View.VISIBLE);

            // Register: Set focus to editText & setup line color
            etEmail.requestFocus();
            etEmail.setLineColor(this, R.color.register_edit_text_line_error);
            isEmailValid = false;
        } else {
            // register: setup default colors
            tvEmail.setTextColor(ContextCompat.getColor(this, R.color.register_text_view_title_default));
            etEmail.setLineColor(this, R.color.register_edit_text_line_default);

            isEmailValid = true;
        }

        if(isEmailValid) {
            // get modelEndpoint from local
            ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(this);

            if(modelEndpoint != null && modelEndpoint.getId() != null) {

                // Setup loading
                DialogManager.getInstance().showLoading(this);

                // add user
                RequestGenerator.addUser(this, new ForAddUser(modelEndpoint.getId(), String.valueOf(etEmail.getText())), new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        ActivityAddUser.this.onResponse(response);
                    }

                    @Override
                    public void onError(String error) {
                        DialogManager.getInstance().dismissLoading();
                        DialogManager.getInstance().showAlert(ActivityAddUser.this, getString(R.string.popups_error), error, "", getString(R.string.buttons_ok), new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog dialog, int response) {
                                DialogManager.getInstance().dismissAlert(ActivityAddUser.this, dialog);
                            }
                        });
                    }
                });
            }
        }
    }

    private void setupComponents() {
        ivBack = (ImageView) findViewById(R.id.activity_add_user_image_view_back);
        tvEmail = (TextView) findViewById(R.id.activity_add_user_text_view_email);
        etEmail = (EditTextCustom) findViewById(R.id.activity_add_user_edit_text_email);
        tvAlertEmail = (TextView) findViewById(R.id.activity_add_user_text_view_error_email);
        btnSend = (Button) findViewById(R.id.activity_add_user_button_send);

        // OnClickListener
        ivBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // OnFocusChangeListener
        etEmail.setOnFocusChangeListener(this);

        // TextWatcher
        etEmail.addTextChangedListener(this);
        etEmail.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires for a hardware enter key or the IME done action. An invalid address gets an alert
        // dialog here instead of the inline error used by addAction. Returning false lets the
        // default editor handling still run.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            // Check editText
            if (!UtilsText.isValidEmail(String.valueOf(etEmail.getText()))) {
                DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), getString(R.string.errors_login_email), "", getString(R.string.buttons_ok), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog dialog, int response) {
                        DialogManager.getInstance().dismissAlert(ActivityAddUser.this, dialog);
                    }
                });
                etEmail.requestFocus();
            } else {
                // get modelEndpoint from local
                ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(this);

                if(modelEndpoint != null && modelEndpoint.getId() != null) {

                    // Setup loading
                    DialogManager.getInstance().showLoading(this);

                    // add user
                    RequestGenerator.addUser(this, new ForAddUser(modelEndpoint.getId(), String.valueOf(etEmail.getText())), new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            ActivityAddUser.this.onResponse(response);
                        }

                        @Override
                        public void onError(String error) {
                            DialogManager.getInstance().dismissLoading();
                            DialogManager.getInstance().showAlert(ActivityAddUser.this, getString(R.string.popups_error), error, "", getString(R.string.buttons_ok), new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog dialog, int response) {
                                    DialogManager.getInstance().dismissAlert(ActivityAddUser.this, dialog);
                                }
                            });
                        }
                    });
                }
            }
        }

        return false;
    }

    /**
     * A responseType of "string" means responseBody.data holds JSON text that must be parsed. Any
     * other type is read as a JSON object. Only the addUser URL built from
     * Constants.getBaseRequest() is handled. An "ok" of 1 closes the screen. Any other value turns
     * "code" into an int and maps it to a message with Constants.getApiError. A JSONException only
     * dismisses the loading dialog.
     */
    private void onResponse(JSONObject response) {
        try {
            // Parse response element
            JSONObject responseBody = response.getJSONObject("responseBody");
            JSONObject data;
            if(response.getString("responseType").equals("string")) {
                String dataString = responseBody.getString("data");
                data = new JSONObject(dataString);
            } else {
                data = responseBody.getJSONObject("data");
            }

            // add User
            if(responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/addUser")) {

                // Dismiss loading
                DialogManager.getInstance().dismissLoading();

                if(data.getInt("ok") == 1) {

                    // Close activity
                    finish();

                } else {
                    // log error
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));

                    // response error: Show alert
                    DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), Constants.getApiError(this, Integer.parseInt(String.valueOf(data.get("code")))), "", getString(R.string.buttons_ok), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog dialog, int response) {
                            DialogManager.getInstance().dismissAlert(ActivityAddUser.this, dialog);
                        }
                    });
                }
            }

        } catch (JSONException e ) {
            // Dismiss loading
            DialogManager.getInstance().dismissLoading();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch(v.getId()) {
            case R.id.activity_add_user_edit_text_email:
                // Setup email
                tvEmail.setVisibility(etEmail.getText().length() > 0 | hasFocus ? View.VISIBLE : View.INVISIBLE);
                tvEmail.setTextColor(ContextCompat.getColor(this, hasFocus ? R.color.register_text_view_title_focused : R.color.register_text_view_title_default));
                etEmail.setHint(hasFocus ? "" : getString(R.string.inputs_email_label));

                // While the inline error is visible, the error underline colour is kept. It is
                // only reset once typing hides the error in beforeTextChanged.
                if(tvAlertEmail.getVisibility() == View.INVISIBLE) {
                    etEmail.setLineColor(this, hasFocus ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The watcher is attached only to etEmail. The hash comparison matches when s is that
        // field's text, and any edit then clears the error state.
        if(etEmail.getText().hashCode() == s.hashCode()) {
            etEmail.setLineColor(this, R.color.register_edit_text_line_focused);
            tvAlertEmail.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
