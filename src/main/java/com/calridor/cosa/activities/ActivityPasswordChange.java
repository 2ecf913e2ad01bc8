/*
 * Lets a signed-in user change their password through three fields (old, new and verify), each
 * with a floating label, an error text and an underline colour. Eye icons show or hide the old and
 * new passwords. Focus and text-change listeners drive the label, hint and line-colour states. The
 * update button runs updateAction, which checks every field in one pass and only then sends the
 * old and new passwords through RequestGenerator.saveNewPassword. The reply arrives through a
 * CallbackVolley in onResponse, which shows a success or error alert and clears the fields on
 * success. While resumed, the screen also watches shared preferences for language and push-token
 * changes.
 */
package com.calridor.cosa.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForNewPassword;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.views.EditTextCustom;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPasswordChange extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Tag for Logcat output and for the Crashlytics warning logged when the server rejects the
     * change.
     */
    private static String TAG = ActivityPasswordChange.class.getSimpleName();
    private ImageView ivBack;
    private TextView tvOldPassword, tvAlertOldPassword;
    private EditTextCustom etOldPassword;
    private TextView tvNewPassword, tvAlertNewPassword;
    private EditTextCustom etNewPassword;
    private ImageView ivOldPassword, ivNewPassword;
    private TextView tvVerifyNewPassword, tvAlertVerifyNewPassword;
    private EditTextCustom etVerifyNewPassword;
    private Button btnUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        // Views must be looked up and listeners attached before the code below uses the label and
        // alert fields.
        setupComponents();

        // Keeps the soft keyboard closed when the screen opens. Touches on the root view are
        // handed to UtilsKeyboard.setTouchListenerToHideKeyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        UtilsKeyboard.setTouchListenerToHideKeyboard(ActivityPasswordChange.this, findViewById(R.id.root_view));

        // Labels and alerts start INVISIBLE rather than GONE, so they keep their space and the
        // form does not shift when onFocusChange or updateAction later reveals them.
        tvOldPassword.setVisibility(View.INVISIBLE);
        tvAlertOldPassword.setVisibility(View.INVISIBLE);
        tvNewPassword.setVisibility(View.INVISIBLE);
        tvAlertNewPassword.setVisibility(View.INVISIBLE);
        tvVerifyNewPassword.setVisibility(View.INVISIBLE);
        tvAlertVerifyNewPassword.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Binds every view by id and sends all clicks, focus changes and text edits to this activity.
     * Its handlers then tell the sources apart by view id or by the Editable instance.
     */
    private void setupComponents() {
        ivBack = findViewById(R.id.activity_password_change_image_view_back);
        tvOldPassword = findViewById(R.id.activity_password_change_text_view_old_password);
        etOldPassword = findViewById(R.id.activity_password_change_edit_text_old_password);
        ivOldPassword = findViewById(R.id.activity_password_change_image_view_old_password);
        tvAlertOldPassword = findViewById(R.id.activity_password_change_text_view_error_old_password);
        tvNewPassword = findViewById(R.id.activity_password_change_text_view_new_password);
        etNewPassword = findViewById(R.id.activity_password_change_edit_text_new_password);
        ivNewPassword = findViewById(R.id.activity_password_change_image_view_new_password);
        tvAlertNewPassword = findViewById(R.id.activity_password_change_text_view_error_new_password);
        tvVerifyNewPassword = findViewById(R.id.activity_password_change_text_view_verify_new_password);
        etVerifyNewPassword = findViewById(R.id.activity_password_change_edit_text_verify_new_password);
        tvAlertVerifyNewPassword = findViewById(R.id.activity_password_change_text_view_error_verify_new_password);
        btnUpdate = findViewById(R.id.activity_password_change_button_update);

        ivBack.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        ivOldPassword.setOnClickListener(this);
        ivNewPassword.setOnClickListener(this);

        etOldPassword.setOnFocusChangeListener(this);
        etNewPassword.setOnFocusChangeListener(this);
        etVerifyNewPassword.setOnFocusChangeListener(this);

        etOldPassword.addTextChangedListener(this);
        etNewPassword.addTextChangedListener(this);
        etVerifyNewPassword.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so preference changes are handled only while
        // this screen is in the foreground. Each call builds a fresh ModelLifeCycle to reach the
        // preferences.
        new ModelLifeCycle().getSharedPreferences(ActivityPasswordChange.this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(ActivityPasswordChange.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(ActivityPasswordChange.this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(ActivityPasswordChange.this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(ActivityPasswordChange.this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(ActivityPasswordChange.this, modelUserClient.getModelUser().getLanguage());
            }
        } if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(ActivityPasswordChange.this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the activity on any configuration change, so layouts and strings are reloaded
        // for the new configuration.
        recreate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_password_change_image_view_back:
                finish();
                break;
            case R.id.activity_password_change_button_update:
                updateAction();
                break;
            // The eye icon flips the old password between masked (TEXT plus the PASSWORD
            // variation) and plain text, and does nothing while the field is empty. Any other
            // input type found on the field is replaced by the masked one.
            case R.id.activity_password_change_image_view_old_password:
                if (etOldPassword.getText().length() > 0) {
                    etOldPassword.setInputType(etOldPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ? InputType.TYPE_CLASS_TEXT : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                }
                break;
            // Same show/hide toggle for the new password. The verify field has no toggle here.
            case R.id.activity_password_change_image_view_new_password:
                if (etNewPassword.getText().length() > 0) {
                    etNewPassword.setInputType(etNewPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ? InputType.TYPE_CLASS_TEXT : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                }
                break;
        }
    }

    /**
     * Runs four checks in a fixed order and marks every failing field instead of stopping at the
     * first. Each failing check calls requestFocus, so the last failure in the order ends up
     * focused; an empty old password therefore takes focus last. The loading dialog is shown and
     * the request sent only when all four checks pass.
     */
    private void updateAction() {
        tvAlertOldPassword.setVisibility(View.INVISIBLE);
        tvAlertVerifyNewPassword.setVisibility(View.INVISIBLE);

        // Starts true and is only ever set to false, so any single failed check blocks the
        // request.
        Boolean validProcess = true;

        // Verify must be non-blank and equal to the new password, with both trimmed first. For
        // example, "abc " and "abc" count as matching.
        if (String.valueOf(etVerifyNewPassword.getText()).trim().length() == 0 || !String.valueOf(etVerifyNewPassword.getText()).trim().equals(String.valueOf(etNewPassword.getText()).trim())) {
            tvAlertVerifyNewPassword.setVisibility(View.VISIBLE);
            etVerifyNewPassword.requestFocus();
            etVerifyNewPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_error);
            validProcess = false;
        } else {
            tvVerifyNewPassword.setTextColor(ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_default));
            etVerifyNewPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_default);
        }
        // Old and new are compared here without trimming. If they are equal, the alert text
        // switches to the same-password message and both new fields are cleared. The length check
        // that follows then sees an empty new password and fails too. Example: old "abc", new
        // "abc" and verify "abc" pass the first check, are cleared here, and then fail the length
        // check.
        if (String.valueOf(etOldPassword.getText()).equals(String.valueOf(etNewPassword.getText()))) {
            tvAlertNewPassword.setVisibility(View.VISIBLE);
            tvAlertNewPassword.setText(getString(R.string.errors_register_password_same));
            etNewPassword.requestFocus();
            etNewPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_error);
            // Each setText fires beforeTextChanged, which hides that field's alert and sets its
            // line to the focused colour. The length check below shows the new-password alert
            // again, still carrying the same-password text.
            etNewPassword.setText("");
            etVerifyNewPassword.setText("");
            validProcess = false;
        } else {
            tvNewPassword.setTextColor(ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_default));
            etNewPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_default);
        }
        // The trimmed new password needs at least 3 characters, so "ab" and "  ab " fail while
        // "abc" passes.
        if (String.valueOf(etNewPassword.getText()).trim().length() < 3) {
            tvAlertNewPassword.setVisibility(View.VISIBLE);
            etNewPassword.requestFocus();
            etNewPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_error);
            validProcess = false;
        } else {
            tvNewPassword.setTextColor(ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_default));
            etNewPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_default);
        }
        // The old password only has to be non-blank; nothing else about it is checked locally.
        if (String.valueOf(etOldPassword.getText()).trim().length() == 0) {
            tvAlertOldPassword.setVisibility(View.VISIBLE);
            etOldPassword.requestFocus();
            etOldPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_error);
            validProcess = false;
        } else {
            tvOldPassword.setTextColor(ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_default));
            etOldPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_default);
        }

        if (validProcess) {
            //progress dialog
            DialogManager.getInstance().showLoading(ActivityPasswordChange.this);

            // On success the JSON goes to onResponse, which dismisses the loading dialog itself.
            // On error the dialog is dismissed here and the error string is shown in an alert with
            // only an OK button.
            CallbackVolley callbackVolley = new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(response);
                }

                @Override
                public void onError(String error) {
                    DialogManager.getInstance().dismissLoading();
                    CallbackAlert callbackAlert = new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog alertDialog, int buttonId) {
                            DialogManager.getInstance().dismissAlert(ActivityPasswordChange.this, alertDialog);
                        }
                    };
                    DialogManager.getInstance().showAlert(ActivityPasswordChange.this, getString(R.string.popups_error), String.valueOf(error), "", getString(R.string.buttons_ok), callbackAlert);
                }
            };
            // Sends the untrimmed text of the old and new fields, even though the checks above
            // trimmed them.
            RequestGenerator.saveNewPassword(ActivityPasswordChange.this, new ForNewPassword(String.valueOf(etOldPassword.getText()), String.valueOf(etNewPassword.getText())), callbackVolley);
        }
    }

    /**
     * Unwraps the reply. responseBody.data is either a JSON string that is parsed again, when
     * responseType is "string", or an embedded object. Only a reply whose url equals the base
     * request plus "/api/users/setPassword" gets an alert; for any other url this method shows
     * nothing and leaves the loading dialog as it is. A JSONException only dismisses the loading
     * dialog and shows no message.
     */
    private void onResponse(JSONObject response) {
        try {
            JSONObject objResponseBody = response.getJSONObject("responseBody");
            JSONObject objResponseContent;
            if (response.getString("responseType").equals("string")) {
                String stringContent = objResponseBody.getString("data");
                objResponseContent = new JSONObject(stringContent);
            } else {
                objResponseContent = objResponseBody.getJSONObject("data");
            }
            if (objResponseBody.getString("url").equals(Constants.getBaseRequest() + "/api/users/setPassword")) {
                DialogManager.getInstance().dismissLoading();
                String title, message, positiveText;

                // An ok value of 1 means success, and the three fields are emptied. Any other
                // value logs the whole body to Crashlytics as a warning and turns the returned
                // code into a message through Constants.getApiError.
                if (objResponseContent.getInt("ok") == 1) {
                    title = getString(R.string.popups_info);
                    message = getString(R.string.popups_changes_saved);
                    positiveText = getString(R.string.buttons_ok);

                    etOldPassword.setText("");
                    etNewPassword.setText("");
                    etVerifyNewPassword.setText("");

                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(objResponseBody));
                    DialogManager.getInstance().dismissLoading();

                    title = getString(R.string.popups_error);
                    // The code is read with get and parsed from its string form, so both 12 and
                    // "12" give 12. A missing code raises JSONException, which the catch below
                    // handles.
                    message = Constants.getApiError(ActivityPasswordChange.this, Integer.parseInt(String.valueOf(objResponseContent.get("code"))));
                    positiveText = getString(R.string.buttons_ok);
                }

                CallbackAlert callbackAlert = new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog alertDialog, int buttonId) {
                        DialogManager.getInstance().dismissAlert(ActivityPasswordChange.this, alertDialog);
                    }
                };
                DialogManager.getInstance().showAlert(ActivityPasswordChange.this, title, message, "", positiveText, callbackAlert);
            }
        } catch (JSONException e) {
            DialogManager.getInstance().dismissLoading();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.activity_password_change_edit_text_old_password:
                tvOldPassword.setVisibility(hasFocus || etOldPassword.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                tvOldPassword.setTextColor(hasFocus ? ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_focused) : ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_default));
                etOldPassword.setHint(hasFocus ? "" : getString(R.string.inputs_password_label));
                if (tvAlertOldPassword.getVisibility() == View.INVISIBLE) {
                    etOldPassword.setLineColor(ActivityPasswordChange.this, hasFocus ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                }
                break;
            case R.id.activity_password_change_edit_text_new_password:
                tvNewPassword.setVisibility(hasFocus || etNewPassword.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                tvNewPassword.setTextColor(hasFocus ? ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_focused) : ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_default));
                etNewPassword.setHint(hasFocus ? "" : getString(R.string.inputs_password_label));
                if (tvAlertNewPassword.getVisibility() == View.INVISIBLE) {
                    etNewPassword.setLineColor(ActivityPasswordChange.this, hasFocus ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                }
                break;
            case R.id.activity_password_change_edit_text_verify_new_password:
                tvVerifyNewPassword.setVisibility(hasFocus || etVerifyNewPassword.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                tvVerifyNewPassword.setTextColor(hasFocus ? ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_focused) : ContextCompat.getColor(ActivityPasswordChange.this, R.color.register_text_view_title_default));
                etVerifyNewPassword.setHint(hasFocus ? "" : getString(R.string.inputs_verify_password_label));
                if (tvAlertVerifyNewPassword.getVisibility() == View.INVISIBLE) {
                    etVerifyNewPassword.setLineColor(ActivityPasswordChange.this, hasFocus ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (etOldPassword.getText() == s) {
            etOldPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_focused);
            tvAlertOldPassword.setVisibility(View.INVISIBLE);
        }
        if (etNewPassword.getText() == s) {
            etNewPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_focused);
            tvAlertNewPassword.setVisibility(View.INVISIBLE);
        }
        if (etVerifyNewPassword.getText() == s) {
            etVerifyNewPassword.setLineColor(ActivityPasswordChange.this, R.color.register_edit_text_line_focused);
            tvAlertVerifyNewPassword.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Left empty, since all per-edit reset work happens in beforeTextChanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
