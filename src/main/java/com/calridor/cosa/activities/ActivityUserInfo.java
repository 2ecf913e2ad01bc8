/*
 * Shows an edit form for the signed-in user's name, email and phone, fills it from the locally
 * stored user client, and sends changes to the server. onCreate binds the views through
 * setupComponents and sets the phone picker to the device locale's country. It then hides the
 * floating titles and error labels and calls fillFields when a stored user exists. Focus and text
 * callbacks drive the floating titles and the underline colors and heights. The Update button runs
 * updateAction, which checks all three fields and, only when all pass, posts a ForSetInfo request
 * whose JSON reply onResponse turns into an alert.
 */
package com.calridor.cosa.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.hbb20.CountryCodePicker;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUser;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetInfo;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.utilities.UtilsText;
import com.calridor.cosa.utilities.UtilsTouch;
import com.calridor.cosa.views.EditTextCustom;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in setupComponents as its own click, focus, text-watcher and country-change listener,
 * so each callback tells its sources apart by view id or by the identity of the text being edited.
 */
public class ActivityUserInfo extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, CountryCodePicker.OnCountryChangeListener, View.OnFocusChangeListener, TextWatcher {

    private static String TAG = "ActivityUserInfo";

    private ImageView ivBack;
    private TextView tvNameSurname;
    private EditTextCustom etNameSurname;
    private TextView tvAlertNameSurname;
    private TextView tvEmail;
    private EditTextCustom etEmail;
    private TextView tvAlertEmail;
    private TextView tvPhone;
    private CountryCodePicker countryCodePicker;
    private TextView tvCountryCode;
    private EditText etPhone;
    private TextView tvAlertPhone;
    private Button btnUpdate;
    private View vCountryCodeLine;
    private View vPhoneLine;

    /**
     * Set in onCreate and replaced in onSharedPreferenceChanged when the stored user client
     * changes; read by fillFields and updateAction, and left null when no stored user exists.
     */
    private ModelUser modelUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Must run before everything below, since every following line uses the views it binds.
        setupComponents();
        // The locale's country code is passed as the picker's name code, and the picker is then
        // reset to that default.
        countryCodePicker.setDefaultCountryUsingNameCode(Locale.getDefault().getCountry());
        countryCodePicker.resetToDefaultCountry();
        countryCodePicker.registerCarrierNumberEditText(etPhone);
        // Shows the default dial code with a leading plus and a trailing space, so a default dial
        // code of 44 displays as "+44 ".
        String str = String.format("+%s ", countryCodePicker.getDefaultCountryCode());
        tvCountryCode.setText(str);
        // Both underline views start in the default color at a height of 3 pixels. The same
        // color-and-height pair is written again in updateAction, onCountrySelected and
        // onFocusChange, and a height of 5 is used while the phone field is focused or being
        // edited.
        vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
        vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
        ConstraintLayout.LayoutParams layoutParamsCountryCode = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
        layoutParamsCountryCode.height = 3;
        vCountryCodeLine.setLayoutParams(layoutParamsCountryCode);
        ConstraintLayout.LayoutParams layoutParamsPhone = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
        layoutParamsPhone.height = 3;
        vPhoneLine.setLayoutParams(layoutParamsPhone);
        // Keeps the soft keyboard hidden when the screen opens, even though the fields can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        UtilsKeyboard.setTouchListenerToHideKeyboard(this, findViewById(R.id.root_view));
        // All floating titles and error labels start invisible; onFocusChange shows a title once
        // its field has focus or text, and updateAction shows the error labels.
        tvNameSurname.setVisibility(View.INVISIBLE);
        tvAlertNameSurname.setVisibility(View.INVISIBLE);
        tvEmail.setVisibility(View.INVISIBLE);
        tvAlertEmail.setVisibility(View.INVISIBLE);
        tvPhone.setVisibility(View.INVISIBLE);
        tvAlertPhone.setVisibility(View.INVISIBLE);
        // The fields stay empty when there is no stored client or when it holds no user.
        ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
        if (modelUserClient != null && modelUserClient.getModelUser() != null) {
            modelUser = modelUserClient.getModelUser();
            fillFields();
        }
    }

    @Override
    public void onBackPressed() {
        // Also reached from the back image through onClick.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns touches back on; ActivityUserProfile blocks them right after it starts this
        // screen.
        UtilsTouch.blockTouchEvents(this, false);
        // The listener is registered only while the screen is resumed and removed in onPause, so
        // preference changes made while it is paused are not delivered here.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    /**
     * Checks the fields in the order phone, email, name, after first hiding all error labels. Each
     * failing field shows its label and requests focus, so when several fail, the name field,
     * checked last, ends up focused. Any failure sets isValid to false, and then no request is
     * sent.
     */
    private void updateAction() {
        tvAlertNameSurname.setVisibility(View.INVISIBLE);
        tvAlertEmail.setVisibility(View.INVISIBLE);
        tvAlertPhone.setVisibility(View.INVISIBLE);
        Boolean isValid = true;
        // Relies on the picker's own check of the number typed into etPhone, which was registered
        // with it as the carrier number field.
        if (!countryCodePicker.isValidFullNumber()) {
            isValid = false;
            tvAlertPhone.setVisibility(View.VISIBLE);
            etPhone.requestFocus();
            vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_error));
            vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_error));
            ConstraintLayout.LayoutParams layoutParamsCountryCode = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
            layoutParamsCountryCode.height = 3;
            vCountryCodeLine.setLayoutParams(layoutParamsCountryCode);
            ConstraintLayout.LayoutParams layoutParamsPhone = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
            layoutParamsPhone.height = 3;
            vPhoneLine.setLayoutParams(layoutParamsPhone);
        } else {
            tvPhone.setTextColor(ContextCompat.getColor(this, R.color.register_text_view_title_default));
            vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
            vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
            ConstraintLayout.LayoutParams layoutParamsCountryCode = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
            layoutParamsCountryCode.height = 3;
            vCountryCodeLine.setLayoutParams(layoutParamsCountryCode);
            ConstraintLayout.LayoutParams layoutParamsPhone = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
            layoutParamsPhone.height = 3;
            vPhoneLine.setLayoutParams(layoutParamsPhone);
        }
        // Fails on empty or whitespace-only text, or when UtilsText.isValidEmail rejects the
        // untrimmed text.
        if (((String.valueOf(etEmail.getText()).trim().length() == 0) || (!UtilsText.isValidEmail(String.valueOf(etEmail.getText())))))
        {
            isValid = false;
            tvAlertEmail.setVisibility(View.VISIBLE);
            etEmail.requestFocus();
            etEmail.setLineColor(this, R.color.register_edit_text_line_error);
        }
        else
        {
            tvEmail.setTextColor(ContextCompat.getColor(this, R.color.register_text_view_title_default));
            etEmail.setLineColor(this, R.color.register_edit_text_line_default);
        }
        // The trimmed length must be at least 4: "Ann B" passes with 5 characters, while "Al"
        // fails.
        if (String.valueOf(etNameSurname.getText()).trim().length() < 4) {
            isValid = false;
            tvAlertNameSurname.setVisibility(View.VISIBLE);
            etNameSurname.requestFocus();
            etNameSurname.setLineColor(this, R.color.register_edit_text_line_error);
        } else {
            tvNameSurname.setTextColor(ContextCompat.getColor(this, R.color.register_text_view_title_default));
            etNameSurname.setLineColor(this, R.color.register_edit_text_line_default);
        }
        if (isValid) {
            // Only name, email and phone come from the form. City, district, address and time zone
            // are sent back as stored in modelUser, or as null when there is no stored user. The
            // phone is sent in the picker's formatted full-number form.
            ForSetInfo forSetInfo = new ForSetInfo(String.valueOf(etNameSurname.getText()), String.valueOf(etEmail.getText()), countryCodePicker.getFormattedFullNumber(), modelUser != null ? modelUser.getCity() : null, modelUser != null ? modelUser.getDistrict() : null, modelUser != null ? modelUser.getAddress() : null, modelUser != null ? modelUser.getTimeZone() : null);
            // A successful reply is handed to onResponse.
            RequestGenerator.setInfo(this, forSetInfo, new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject jsonObject) { onResponse(jsonObject); }

                @Override
                public void onError(String str) {
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id between the two views that registered this listener; any other id
        // is ignored.
        switch (view.getId()) {
            case R.id.activity_user_info_button_update:
                updateAction();
                break;
            case R.id.activity_user_info_image_view_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Binds every view field and makes this activity the listener for clicks, country changes,
     * focus changes and text changes.
     */
    private void setupComponents() {
        ivBack = (ImageView) findViewById(R.id.activity_user_info_image_view_back);
        tvNameSurname = (TextView) findViewById(R.id.activity_user_info_text_view_name_surname);
        etNameSurname = (EditTextCustom) findViewById(R.id.activity_user_info_edit_text_name_surname);
        tvAlertNameSurname = (TextView) findViewById(R.id.activity_user_info_text_view_error_name_surname);
        tvEmail = (TextView) findViewById(R.id.activity_user_info_text_view_email);
        etEmail = (EditTextCustom) findViewById(R.id.activity_user_info_edit_text_email);
        tvAlertEmail = (TextView) findViewById(R.id.activity_user_info_text_view_error_email);
        tvPhone = (TextView) findViewById(R.id.activity_user_info_text_view_phone);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.activity_user_info_country_code_picker);
        vCountryCodeLine = findViewById(R.id.activity_user_info_constraint_layout_line_country_code);
        tvCountryCode = (TextView) findViewById(R.id.activity_user_info_text_view_country_code);
        etPhone = (EditText) findViewById(R.id.activity_user_info_edit_text_phone);
        vPhoneLine = findViewById(R.id.activity_user_info_constraint_layout_line_phone);
        tvAlertPhone = (TextView) findViewById(R.id.activity_user_info_text_view_error_phone);
        btnUpdate = (Button) findViewById(R.id.activity_user_info_button_update);
        ivBack.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        countryCodePicker.setOnCountryChangeListener(this);
        etNameSurname.setOnFocusChangeListener(this);
        etEmail.setOnFocusChangeListener(this);
        etPhone.setOnFocusChangeListener(this);
        etNameSurname.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);
    }

    /**
     * Copies each stored value into its field only when it is non-null, non-empty and not the
     * literal text "null"; a skipped value leaves the field as it was. The phone is handed to the
     * picker as a full number rather than written into etPhone directly.
     */
    private void fillFields() {
        if (modelUser != null) {
            if (modelUser.getName() != null && !modelUser.getName().isEmpty() && !modelUser.getName().equals("null"))
                etNameSurname.setText(modelUser.getName());
            if (modelUser.getEmail() != null && !modelUser.getEmail().isEmpty() && !modelUser.getEmail().equals("null"))
                etEmail.setText(modelUser.getEmail());
            if (modelUser.getPhoneNumber() != null && !modelUser.getPhoneNumber().isEmpty() && !modelUser.getPhoneNumber().equals("null"))
                countryCodePicker.setFullNumber(modelUser.getPhoneNumber());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        // When the stored user changes, the user's language is applied again if set, and then
        // modelUser is refreshed and the form refilled.
        if ("ModelUserClient".equals(key)) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null)
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            if (modelUserClient != null && modelUserClient.getModelUser() != null) {
                modelUser = modelUserClient.getModelUser();
                fillFields();
            }
        }
        // Checked separately from the user-client branch; a changed push token is passed on
        // through renewTokenOnService.
        if (key.equals("PushToken"))
            new BasePushNotification().renewTokenOnService(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the activity on any configuration change it receives, so onCreate runs again
        // and fills the form from storage.
        recreate();
    }

    /**
     * Expects a wrapper holding responseType and responseBody. When responseType is "string", the
     * data field holds JSON text that is parsed here; otherwise data is already an object. Only a
     * reply whose url equals the base request plus /api/users/setInfo shows an alert. The loading
     * dialog is dismissed on every path, including a JSONException.
     */
    private void onResponse(JSONObject jsonObject) {
        try {
            JSONObject response = jsonObject.getJSONObject("responseBody");
            JSONObject responseBody;
            if (jsonObject.getString("responseType").equals("string")) {
                String strBody = response.getString("data");
                responseBody = new JSONObject(strBody);
            } else {
                responseBody = response.getJSONObject("data");
            }
            if (response.getString("url").equals(Constants.getBaseRequest() + "/api/users/setInfo")) {
                String title;
                String message;
                String btnAccept;
                // An ok of 1 means the change was saved; any other value logs the reply to
                // Crashlytics and maps the numeric code to a message through
                // Constants.getApiError.
                if (responseBody.getInt("ok") == 1) {
                    title = getString(R.string.popups_info);
                    message = getString(R.string.popups_changes_saved);
                    btnAccept = getString(R.string.buttons_ok);
                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(response));
                    DialogManager.getInstance().dismissLoading();
                    title = getString(R.string.popups_error);
                    // The code is read as any JSON type and parsed from its string form, so a code
                    // stored as 12 and one stored as "12" both give 12.
                    message = Constants.getApiError(this, Integer.parseInt(String.valueOf(responseBody.get("code"))));
                    btnAccept = getString(R.string.buttons_ok);
                }
                // The alert gets an empty first button label and an OK button; a press on any
                // button only dismisses it.
                DialogManager.getInstance().showAlert(this, title, message, "", btnAccept, new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog alertDialog, int index) {
                        DialogManager.getInstance().dismissAlert(ActivityUserInfo.this, alertDialog);
                    }
                });
            }
            DialogManager.getInstance().dismissLoading();
        } catch (JSONException ex) {
            DialogManager.getInstance().dismissLoading();
        }
    }

    @Override
    public void onCountrySelected() {
        String str = String.format("+%s ", countryCodePicker.getSelectedCountryCode());
        tvCountryCode.setText(str);
        vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
        vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
        ConstraintLayout.LayoutParams layoutParamsCountryCode = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
        layoutParamsCountryCode.height = 3;
        vCountryCodeLine.setLayoutParams(layoutParamsCountryCode);
        ConstraintLayout.LayoutParams layoutParamsPhone = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
        layoutParamsPhone.height = 3;
        vPhoneLine.setLayoutParams(layoutParamsPhone);
        etPhone.requestFocus();
        countryCodePicker.registerCarrierNumberEditText(etPhone);
        etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.activity_user_info_edit_text_name_surname:

                tvNameSurname.setVisibility((((etNameSurname.getText().length() > 0) | hasFocus)) ? View.VISIBLE : View.INVISIBLE);
                tvNameSurname.setTextColor(hasFocus ? ContextCompat.getColor(this, R.color.register_text_view_title_focused) : ContextCompat.getColor(this, R.color.register_text_view_title_default));
                etNameSurname.setHint(hasFocus ? "" : getString(R.string.inputs_name_label));
                if (tvAlertNameSurname.getVisibility() == View.INVISIBLE) {
                    int id = hasFocus ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default;
                    etNameSurname.setLineColor(this, id);
                }

                break;
            case R.id.activity_user_info_edit_text_email:
                tvEmail.setVisibility((((etEmail.getText().length() > 0) | hasFocus)) ? View.VISIBLE : View.INVISIBLE);
                tvEmail.setTextColor(hasFocus ? ContextCompat.getColor(this, R.color.register_text_view_title_focused) : ContextCompat.getColor(this, R.color.register_text_view_title_default));
                etEmail.setHint(hasFocus ? "" : getString(R.string.inputs_email_label));
                if (tvAlertEmail.getVisibility() == View.INVISIBLE) {
                    int id = hasFocus ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default;
                    etEmail.setLineColor(this, id);
                }
                break;
            case R.id.activity_user_info_edit_text_phone:
                // The phone title stays visible after blur when the text is longer than the dial
                // code plus 2 characters; with dial code "44", that means more than 4 characters.
                tvPhone.setVisibility((((etPhone.getText().length() > (countryCodePicker.getSelectedCountryCode().length() + 2)) | hasFocus)) ? View.VISIBLE : View.INVISIBLE);
                tvPhone.setTextColor(hasFocus ? ContextCompat.getColor(this, R.color.register_text_view_title_focused) : ContextCompat.getColor(this, R.color.register_text_view_title_default));
                etPhone.setHint(hasFocus ? "" : getString(R.string.inputs_phone_number_placeholder));
                if (tvAlertPhone.getVisibility() == View.INVISIBLE) {
                    vCountryCodeLine.setBackgroundColor(hasFocus ? ContextCompat.getColor(this, R.color.register_edit_text_line_focused) : ContextCompat.getColor(this, R.color.register_edit_text_line_default));
                    vPhoneLine.setBackgroundColor(hasFocus ? ContextCompat.getColor(this, R.color.register_edit_text_line_focused) : ContextCompat.getColor(this, R.color.register_edit_text_line_default));
                    // The phone underlines grow to 5 pixels on focus and go back to 3 on blur.
                    int height = hasFocus ? 5 : 3;
                    ConstraintLayout.LayoutParams layoutParamsCountryCode = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
                    layoutParamsCountryCode.height = height;
                    vCountryCodeLine.setLayoutParams(layoutParamsCountryCode);
                    ConstraintLayout.LayoutParams layoutParamsPhone = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
                    layoutParamsPhone.height = height;
                    vPhoneLine.setLayoutParams(layoutParamsPhone);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // Fields are matched by the identity of their text. Programmatic setText, as in
        // fillFields, also passes through here.
        if (etNameSurname.getText() == s) {
            etNameSurname.setLineColor(this, R.color.register_edit_text_line_focused);
            tvAlertNameSurname.setVisibility(View.INVISIBLE);
        }
        if (etEmail.getText() == s) {
            etEmail.setLineColor(this, R.color.register_edit_text_line_focused);
            tvAlertEmail.setVisibility(View.INVISIBLE);
        }
        if (etPhone.getText() == s) {
            vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_focused));
            vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_focused));
            ConstraintLayout.LayoutParams layoutParamsCountryCode = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
            layoutParamsCountryCode.height = 5;
            vCountryCodeLine.setLayoutParams(layoutParamsCountryCode);
            ConstraintLayout.LayoutParams layoutParamsPhone = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
            layoutParamsPhone.height = 5;
            vPhoneLine.setLayoutParams(layoutParamsPhone);
            tvAlertPhone.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
