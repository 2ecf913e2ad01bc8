/*
 * Lets the user ask for a password reset email for an address typed into one text field, or passed
 * in as the "email" extra. The reset button and the keyboard's Enter or Done action follow the
 * same path. If the address is blank or invalid, an alert is shown and the field gets focus back.
 * Otherwise a loading dialog is shown and a ForResetPassword request is sent through
 * RequestGenerator. onResponse unwraps the reply, checks that it belongs to the reset endpoint,
 * dismisses the loading dialog and shows an info or error alert. While resumed, the activity also
 * applies the stored user's language and renews the push token when the matching preference keys
 * change.
 */
package com.calridor.cosa.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForResetPassword;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.utilities.UtilsText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, editor actions, focus changes and preference changes, so
 * each handler switches on the view id or key it receives.
 */
public class ActivityResetPassword extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        View.OnFocusChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Tag for the log line and for the Crashlytics warning written on a failed reset.
     */
    private static String TAG = "ActivityResetPassword";

    // Interface Components
    private ImageView ivBack;
    /**
     * tvEmail works as a label above the email field: it starts invisible, and onFocusChange shows
     * it while the field has focus or holds text.
     */
    private TextView tvTitle, tvEmail;
    private EditText etEmail;
    private Button btnReset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setupComponents();
        // Keeps the soft keyboard hidden when the screen opens, even though the email field may
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Touching the root layout outside the field hides the keyboard.
        UtilsKeyboard.setTouchListenerToHideKeyboard(this, findViewById(R.id.constraint_layout_root));

        // Check for passed parameters
        Bundle bundle = getIntent().getExtras();
        // The extras are optional. Without a bundle the field stays empty, and a bundle with no
        // "email" key makes getString return null, which the field shows as empty text.
        if (bundle != null) {
            // Email
            etEmail.setText(bundle.getString("email"));
        }

        // Hidden after the prefill, so the label only appears once onFocusChange reports focus or
        // text.
        tvEmail.setVisibility(View.INVISIBLE);
    }

    // Back Button Device Control
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * LifeCycle Methods
     */

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh ModelLifeCycle is built for each call here, so this activity keeps no instance
        // between calls.
        new ModelLifeCycle().onResume(this);
        // Registered here and removed in onPause, so preference changes only reach this activity
        // while it is in the foreground.
        new ModelLifeCycle().getSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle().onPause(this);
        // Must stay paired with the registration in onResume so the listener is not left attached
        // after the screen leaves the foreground.
        new ModelLifeCycle().getSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    // Setup Component Reference
    private void setupComponents() {
        // Reference
        ivBack = findViewById(R.id.activity_reset_password_image_view_back);
        tvTitle = findViewById(R.id.activity_reset_password_text_view_title);
        tvEmail = findViewById(R.id.activity_reset_password_text_view_email);
        etEmail = findViewById(R.id.activity_reset_password_edit_text_email);
        btnReset = findViewById(R.id.activity_reset_password_button_reset_password);

        // OnEditorAction
        etEmail.setOnEditorActionListener(this);

        // Listener
        ivBack.setOnClickListener(this);
        // The back arrow and the reset button both route to onClick, and the focus listener drives
        // the floating label.
        btnReset.setOnClickListener(this);
        etEmail.setOnFocusChangeListener(this);
    }

    /**
     * Find Component Click Listener
     */

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; any id not listed is ignored.
        switch (view.getId()) {
            case R.id.activity_reset_password_image_view_back:
                // Behaves the same as the device back key.
                onBackPressed();
                break;

            case R.id.activity_reset_password_button_reset_password:
                // Blank or whitespace-only input is rejected before the format check. For example,
                // "   " trims to length 0 and shows the email error without reaching isValidEmail.
                // The untrimmed text is what isValidEmail sees and what gets sent.
                if (String.valueOf(etEmail.getText()).trim().length() == 0 || !UtilsText.isValidEmail(String.valueOf(etEmail.getText()))) {
                    DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), getString(R.string.errors_login_email), "", getString(R.string.buttons_ok), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog alertDialog, int which) {
                            DialogManager.getInstance().dismissAlert(ActivityResetPassword.this, alertDialog);
                        }
                    });

                    // Returns focus to the field so the user can correct the address straight
                    // after dismissing the alert.
                    etEmail.requestFocus();
                } else {
                    // The loading dialog stays up until onResponse dismisses it.
                    DialogManager.getInstance().showLoading(this);
                    // Results come back through CallbackVolley: success goes to onResponse, and an
                    // error shows the network alert.
                    RequestGenerator.resetPassword(this, new ForResetPassword(String.valueOf(etEmail.getText())), new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            ActivityResetPassword.this.onResponse(response);
                        }

                        @Override
                        public void onError(String error) {
                            DialogManager.getInstance().showAlertNetwork(ActivityResetPassword.this);
                        }
                    });
                }
                break;
        }
    }

    // OnEditorAction
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // By operator precedence this reads as (event non-null and Enter key) or the Done action,
        // so both a hardware Enter and the IME Done submit.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            // Same validation and request as the reset button in onClick; a change to one must be
            // matched in the other.
            if (String.valueOf(etEmail.getText()).trim().length() == 0 || !UtilsText.isValidEmail(String.valueOf(etEmail.getText()))) {
                DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), getString(R.string.errors_login_email), "", getString(R.string.buttons_ok), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog alertDialog, int which) {
                        DialogManager.getInstance().dismissAlert(ActivityResetPassword.this, alertDialog);
                    }
                });

                etEmail.requestFocus();
            } else {
                DialogManager.getInstance().showLoading(this);
                RequestGenerator.resetPassword(this, new ForResetPassword(String.valueOf(etEmail.getText())), new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        ActivityResetPassword.this.onResponse(response);
                    }

                    @Override
                    public void onError(String error) {
                        DialogManager.getInstance().showAlertNetwork(ActivityResetPassword.this);
                    }
                });
            }
        }
        // Returning false leaves the action unconsumed, so the default editor-action handling
        // still runs.
        return false;
    }

    /**
     * API Response
     */

    // Response OK
    private void onResponse(JSONObject jsonObject) {
        // Any missing key or malformed nested JSON lands in the catch, which only dismisses the
        // loading dialog and shows no alert.
        try {
            JSONObject jo, data;

            jo = jsonObject.getJSONObject("responseBody");

            // When responseType is "string", the data field is itself JSON text, so it is parsed a
            // second time; otherwise it is read directly as an object. For example, a data value
            // of "{\"ok\":1}" becomes an object with ok = 1.
            if (jsonObject.getString("responseType").equals("string")) {
                String sData = jo.getString("data");
                data = new JSONObject(sData);
            } else {
                data = jo.getJSONObject("data");
            }

            // Only replies whose url equals the base request plus the reset path are handled; any
            // other reply changes no dialog.
            if (jo.getString("url").equals(Constants.getBaseRequest() + "/api/users/resetPassword/")) {
                DialogManager.getInstance().dismissLoading();

                final String title;
                final String message;
                // An ok value of 1 means the reset email was sent; any other value is treated as
                // an error carrying a code.
                if (data.getInt("ok") == 1) {
                    title = getString(R.string.popups_info);
                    message = getString(R.string.reset_password_sent);
                } else {
                    // Logs the whole responseBody as a warning before building the error message.
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(jo));
                    DialogManager.getInstance().dismissLoading();

                    title = getString(R.string.popups_error);
                    // The code goes through String.valueOf before parsing, so it is read the same
                    // whether the server sent a number or a string: 12 and "12" both give 12.
                    message = Constants.getApiError(this, Integer.parseInt(String.valueOf(data.get("code"))));
                }

                // One alert serves both outcomes, using the title and message chosen above.
                DialogManager.getInstance().showAlert(this, title, message, "", getString(R.string.buttons_ok), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog alertDialog, int which) {
                        DialogManager.getInstance().dismissAlert(ActivityResetPassword.this, alertDialog);
                    }
                });
            }
        } catch (JSONException ex) {
            DialogManager.getInstance().dismissLoading();
        }
    }

    /**
     * EditText OnFocusChange
     */

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.activity_reset_password_edit_text_email:
                // The label shows while the field has focus or is non-empty, so typed text keeps
                // its label after focus leaves. Both operands of | are plain booleans, so the
                // result matches ||.
                tvEmail.setVisibility((etEmail.getText().length() > 0 | hasFocus) ? View.VISIBLE : View.INVISIBLE);
                // The hint is cleared while the field is focused, because the label above takes
                // its place.
                etEmail.setHint((hasFocus ? "" : getString(R.string.inputs_email_label)));
                break;
        }
    }

    /**
     * SharedPreferences OnChange
     */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // Update User Language
        if (key.equals("ModelUserClient")) {
            // The stored language is applied only when the user client, its user model and the
            // language are all present.
            final ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null)
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
        }

        // Renew Token on Service
        if (key.equals("PushToken")) {
            // A changed "PushToken" entry is passed on to the service.
            new BasePushNotification().renewTokenOnService(this);
        }
    }
}
