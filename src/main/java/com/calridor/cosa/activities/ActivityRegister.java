/*
 * Drives the sign-up screen: it collects name, email, password, confirmation and a phone number
 * with a country code, and checks them locally before sending a register request. Focus and
 * text-change callbacks keep each field's floating label, hint, error text and underline colour in
 * step, so an error colour stays until the user edits that field. A successful reply stores an
 * auth token in shared preferences. The preference listener, active only between onResume and
 * onPause, reacts to that token by connecting the socket, and reacts to a later user-client entry
 * by registering the device and opening the intro screen.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.hbb20.CountryCodePicker;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.BaseSocket;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.requestModels.ForRegister;
import com.calridor.cosa.models.requestModels.ForRegisterUserClient;
import com.calridor.cosa.models.requestModels.UserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.utilities.UtilsText;
import com.calridor.cosa.views.EditTextCustom;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, preference changes, country changes, focus changes
 * and text changes, so each callback below tells fields apart by view id or by comparing the
 * edited text.
 */
public class ActivityRegister extends AppCompatActivity implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        CountryCodePicker.OnCountryChangeListener,
        View.OnFocusChangeListener,
        TextWatcher {

    // Global variables
    private static String TAG = "ActivityRegister";

    // Components
    private CountryCodePicker countryCodePicker;
    /**
     * The checkbox must be ticked to register, while the agree button only opens the agreement
     * screen.
     */
    private CheckBox cbAgree;
    private Button btnLogin, btnAgree, btnRegister;
    /**
     * These custom fields are used through setLineColor, which the validation and focus code call
     * to colour each underline; the phone field is a plain EditText, so its underline is drawn by
     * two separate line views.
     */
    private EditTextCustom etNameSurname, etEmail, etPassword, etVerifyPassword;
    private EditText etPhone;
    private ImageView ivBack, ivPassword;
    private TextView tvTitle, tvNameSurname, tvAlertNameSurname, tvEmail, tvAlertEmail, tvPassword, tvAlertPassword, tvVerifyPassword, tvAlertVerifyPassword, tvPhone, tvAlertPhone, tvCountryCode;
    private View vPhoneLine, vCountryCodeLine;

    // Variables
    private Boolean isDemo = false;

    /******* Activity Lifecycle *******/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up and given listeners before anything else, since every later step
        // reads the component fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // setupComponents must run first; every field used below stays null until it has run.
        setupComponents();

        /* COUNTRY PICKER initialize with default country from region */
        countryCodePicker.setDefaultCountryUsingNameCode(Locale.getDefault().getCountry());
        // The default is built from the device region code and is applied at
        // once so the selected country matches it.
        countryCodePicker.resetToDefaultCountry();

        // COUNTRY PICKER register your phone number EditText to the countryPicker
        countryCodePicker.registerCarrierNumberEditText(etPhone);

        /* Show default country code and reset phone lines */
        String countryCode = String.format("+%s ", countryCodePicker.getDefaultCountryCode());
        // The code is shown with a plus sign and a trailing space, so a default code of 90 shows
        // as "+90 ".
        tvCountryCode.setText(countryCode);
        // Both underline views start in the default colour.
        vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
        vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
        // LayoutParams height is in pixels: 3 is the resting thickness and 5 is used while the
        // phone field is focused or being edited, so each place that resets the lines sets 3
        // again.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
        layoutParams.height = 3;
        vCountryCodeLine.setLayoutParams(layoutParams);
        layoutParams = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
        layoutParams.height = 3;
        vPhoneLine.setLayoutParams(layoutParams);

        // Highlight user agreement in button text
        SpannableString ss = new SpannableString(getString(R.string.general_agreement_agree));
        // The agreement phrase from resources is compiled as a regular expression and searched for
        // in the button label, so each occurrence found is coloured orange while the rest of the
        // label keeps its normal colour.
        Pattern pattern = Pattern.compile(getString(R.string.general_user_agreement));
        Matcher matcher = pattern.matcher(ss);
        while (matcher.find()) {
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The button takes the spannable itself, not a plain string, so the coloured span is kept.
        btnAgree.setText(ss);

        // Keep keyboard hidden on start
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Hide keyboard
        UtilsKeyboard.setTouchListenerToHideKeyboard(this, findViewById(R.id.constraint_layout_root));

        // Setup editTexts from intent extras
        Bundle extras = getIntent().getExtras();
        // Any extras prefill the form: email and password go into their fields and the demo flag
        // is stored for the register request.
        if (extras != null) {
            if (extras.containsKey("isDemo")) {
                // isDemo is a boxed Boolean that starts as false and is passed as-is into
                // ForRegister when the form is sent.
                isDemo = extras.getBoolean("isDemo");
            }
            if (extras.containsKey("email")) {
                etEmail.setText(extras.getString("email"));
            }
            if (extras.containsKey("password")) {
                etPassword.setText(extras.getString("password"));
            }
            // Whenever the demo key is present, whatever its value, the title changes to the
            // discover-app text.
            if (extras.containsKey("isDemo")) {
                tvTitle.setText(getString(R.string.buttons_discover_app));
                isDemo = extras.getBoolean("isDemo");

            }
        }

        // Hide all title and error textViews on start
        tvNameSurname.setVisibility(View.INVISIBLE);
        // Labels come back only through onFocusChange, when a field is focused or holds text, and
        // error texts only through registerAction, so the screen starts with just the hints
        // showing.
        tvAlertNameSurname.setVisibility(View.INVISIBLE);
        tvEmail.setVisibility(View.INVISIBLE);
        tvAlertEmail.setVisibility(View.INVISIBLE);
        tvPassword.setVisibility(View.INVISIBLE);
        tvAlertPassword.setVisibility(View.INVISIBLE);
        tvVerifyPassword.setVisibility(View.INVISIBLE);
        tvAlertVerifyPassword.setVisibility(View.INVISIBLE);
        tvPhone.setVisibility(View.INVISIBLE);
        tvAlertPhone.setVisibility(View.INVISIBLE);
    }

    /**
     * The back arrow also routes here through onClick, so both paths close this screen the same
     * way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means preference changes are handled only
        // while this screen is in the foreground; a change made while paused is not seen by this
        // listener.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    /******* Functions *******/

    // Setup components
    private void setupComponents() {
        // Each field is bound to its view id in the register layout; a missing id would leave the
        // field null and fail later when a listener is attached.
        ivBack = findViewById(R.id.activity_register_image_view_back);
        tvTitle = findViewById(R.id.activity_register_text_view_title);
        btnLogin = findViewById(R.id.activity_register_button_login);
        tvNameSurname = findViewById(R.id.activity_register_text_view_name_surname);
        etNameSurname = findViewById(R.id.activity_register_edit_text_name_surname);
        tvAlertNameSurname = findViewById(R.id.activity_register_text_view_error_name_surname);
        tvEmail = findViewById(R.id.activity_register_text_view_email);
        etEmail = findViewById(R.id.activity_register_edit_text_email);
        tvAlertEmail = findViewById(R.id.activity_register_text_view_error_email);
        tvPassword = findViewById(R.id.activity_register_text_view_password);
        etPassword = findViewById(R.id.activity_register_edit_text_password);
        ivPassword = findViewById(R.id.activity_register_image_view_password);
        tvAlertPassword = findViewById(R.id.activity_register_text_view_error_password);
        tvVerifyPassword = findViewById(R.id.activity_register_text_view_verify_password);
        etVerifyPassword = findViewById(R.id.activity_register_edit_text_verify_password);
        tvAlertVerifyPassword = findViewById(R.id.activity_register_text_view_error_verify_password);
        tvPhone = findViewById(R.id.activity_register_text_view_phone);
        countryCodePicker = findViewById(R.id.activity_register_country_code_picker);
        vCountryCodeLine = findViewById(R.id.activity_register_constraint_layout_line_country_code);
        tvCountryCode = findViewById(R.id.activity_register_text_view_country_code);
        etPhone = findViewById(R.id.activity_register_edit_text_phone);
        vPhoneLine = findViewById(R.id.activity_register_constraint_layout_line_phone);
        tvAlertPhone = findViewById(R.id.activity_register_text_view_error_phone);
        cbAgree = findViewById(R.id.activity_register_checkbox_agree);
        btnAgree = findViewById(R.id.activity_register_button_agree);
        btnRegister = findViewById(R.id.activity_register_button_register);

        // Listeners
        ivBack.setOnClickListener(this);
        // All click targets share onClick, which picks the action by view id.
        btnLogin.setOnClickListener(this);
        ivPassword.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        countryCodePicker.setOnCountryChangeListener(this);
        // Focus changes drive the floating labels, hints and underline colours in onFocusChange.
        etNameSurname.setOnFocusChangeListener(this);
        etEmail.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);
        etVerifyPassword.setOnFocusChangeListener(this);
        etPhone.setOnFocusChangeListener(this);

        // All five inputs share one TextWatcher; only beforeTextChanged does work, using the
        // edited text to find the field.
        etNameSurname.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etVerifyPassword.addTextChangedListener(this);
        etPhone.addTextChangedListener(this);
    }

    // Click listener
    @Override
    public void onClick(View v) {
        Intent intent;
        // Ids not listed in the switch fall through and do nothing.
        switch (v.getId()) {
            case R.id.activity_register_image_view_back:
                onBackPressed();
                break;
            case R.id.activity_register_button_login:
                // The login screen is opened through ModelLifeCycle rather than a direct
                // startActivity call, and this screen is not finished here.
                intent = new Intent(this, ActivityLogin.class);
                new ModelLifeCycle().startActivity(this, intent);
                break;
            case R.id.activity_register_image_view_password:
                // Toggle between hidden password (129) and plain text
                if (etPassword.getText().length() > 0) {
                    // Nothing happens while the password is empty. Otherwise the field switches
                    // from type 129 to plain text, and from any other type back to 129, so each
                    // tap flips it.
                    if (etPassword.getInputType() == 129) {
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        etPassword.setInputType(129);
                    }
                }
                break;
            case R.id.activity_register_button_agree:
                // The agreement screen is only opened from here; ticking the checkbox is still
                // needed to pass validation.
                intent = new Intent(this, ActivityAgreement.class);
                new ModelLifeCycle().startActivity(this, intent);
                break;
            case R.id.activity_register_button_register:
                // All validation and the network call happen in registerAction.
                registerAction();
                break;
        }
    }

    // Shared preferences change listener
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Two keys drive the flow after sign-up. A non-empty AuthToken opens the socket and asks
        // for the user. A later change to ModelUserClient registers this device and leaves for the
        // intro screen. Other keys are only logged.
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        // Auth token saved
        if (key.equals("AuthToken")) {
            // The stored value is read back, not taken from the callback, and an empty or missing
            // token (default "") does nothing, so clearing the token never starts a socket login.
            if (new ModelLifeCycle().getSharedPreferences(this).getString("AuthToken", "").length() > 0) {

                // Execute socket login
                BaseSocket.getInstance(this).connect();
                // The socket connect call comes before the user request, so the request goes out
                // on the socket that was just connected.
                SocketGenerator socketGenerator = new SocketGenerator();
                socketGenerator.getUser(this);
            }
        }
        if (key.equals("ModelUserClient")) {
            // The device record is built only when both the formatted UUID and the device name are
            // non-null; otherwise the change is ignored and the screen stays open.
            if (UtilsDevice.getFormattedUuid(this) != null && UtilsDevice.getDeviceName() != null) {
                // The client is described by platform "android", the device UUID, the device name
                // and the SDK level as a string, e.g. "28".
                UserClient userClient = new UserClient("android", UtilsDevice.getFormattedUuid(this), UtilsDevice.getDeviceName(), String.valueOf(Build.VERSION.SDK_INT));
                // If no push token has been stored, the literal "noToken" is sent in its place.
                ForRegisterUserClient forRegisterUserClient = new ForRegisterUserClient(userClient, new ModelLifeCycle().getSharedPreferences(this).getString("PushToken", "noToken"));
                SocketGenerator socketGenerator = new SocketGenerator();
                socketGenerator.registerUserClient(this, forRegisterUserClient);

                // ActivityCosaIntro
                finishAffinity();
                // finishAffinity closes this activity and those below it in the task, so back from
                // the intro screen does not return to registration; CLEAR_TOP is added to the
                // intro intent as well.
                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }
    }

    // Handle response
    private void onResponse(JSONObject object) {
        // Reads the wrapped network reply: the body is under the response-body key, and the type
        // key says whether its data is a JSON string to parse or an already nested object. Only
        // the createUser URL is acted on; replies for other URLs are read and then ignored.
        JSONObject data = null;
        JSONObject response = null;
        try {
            // Get response
            response = object.getJSONObject(RequestManager.KEY_RESPONSE_BODY);

            // With the string type, data holds JSON text such as "{\"ok\":1}", which is parsed
            // into an object here; any other type reads data as a nested object.
            if (object.getString(RequestManager.KEY_RESPONSE_TYPE).equals(RequestManager.TYPE_STRING)) {
                // Get data
                String dataString = response.getString(RequestManager.KEY_DATA);
                data = new JSONObject(dataString);
            } else {
                // Get data
                data = response.getJSONObject(RequestManager.KEY_DATA);
            }
            // The URL must equal the base request URL plus the createUser path exactly, trailing
            // slash included, for the reply to be handled.
            String url = response.getString(RequestManager.KEY_URL);

            // Verify URL to apply it to response
            if (url.equals(Constants.getBaseRequest() + "/api/users/createUser/")) {
                // Verify data status
                if (data.getInt(RequestManager.KEY_OK) == 1) {
                    // Save SharedPreference token
                    SharedPreferences.Editor editor = new ModelLifeCycle().getSharedPreferences(this).edit();
                    // Saving the token fires onSharedPreferenceChanged with key AuthToken, which
                    // continues the login over the socket; apply writes in the background, but
                    // listeners are still notified.
                    editor.putString("AuthToken", data.getString(RequestManager.KEY_AUTH_TOKEN));
                    editor.apply();

                    /***** ANSWERS LOGGER *****/
                    Answers.getInstance().logSignUp(new SignUpEvent());
                } else {

                    // On a failed status the raw response is logged to Crashlytics, the loading
                    // dialog is closed and an alert shows the matching API error text.
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(response));
                    DialogManager.getInstance().dismissLoading();
                    // The error code is turned into text before parsing, so it works whether the
                    // server sent it as a number or as a string such as "12"; text that is not an
                    // integer would throw NumberFormatException here.
                    int errorCode = Integer.parseInt(String.valueOf(data.get(RequestManager.KEY_ERROR_CODE)));
                    DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), Constants.getApiError(this, errorCode), "", getString(R.string.buttons_ok), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog alertDialog, int code) {
                            DialogManager.getInstance().dismissAlert(ActivityRegister.this, alertDialog);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Any missing key or malformed JSON lands here: the loading dialog is closed but no
            // alert is shown to the user.
            Log.e(TAG, e.getMessage());
            DialogManager.getInstance().dismissLoading();
        }
    }

    // When country picker has changed
    @Override
    public void onCountrySelected() {
        // After a new country is picked, the shown code is refreshed from the selected country,
        // e.g. "+44 " for code 44.
        String countryCode = String.format("+%s ", countryCodePicker.getSelectedCountryCode());
        tvCountryCode.setText(countryCode);
        vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
        vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
        layoutParams.height = 3;
        vCountryCodeLine.setLayoutParams(layoutParams);
        layoutParams = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
        layoutParams.height = 3;
        vPhoneLine.setLayoutParams(layoutParams);
        // Focus moves to the phone field so the number can be typed for the new country. The field
        // is linked to the picker again, and setFilters replaces any earlier filters with one
        // 15-character limit.
        etPhone.requestFocus();

        /* COUNTRY PICKER register your phone number EditText to the countryPicker */
        countryCodePicker.registerCarrierNumberEditText(etPhone);

        /* Set length of code picker country edit text */
        etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
    }

    // On Focus Change
    @Override
    public void onFocusChange(View view, boolean focused) {
        // Each input reacts to focus the same way: its label shows while focused or while the
        // field holds text, the label turns to the focused colour, and the hint is cleared so
        // label and hint never show together.
        switch (view.getId()) {
            case R.id.activity_register_edit_text_name_surname:
                // The bitwise OR on two booleans evaluates both sides and gives the same result as
                // a logical OR here.
                tvNameSurname.setVisibility((focused | (etNameSurname.getText().length() > 0)) ? View.VISIBLE : View.INVISIBLE);
                tvNameSurname.setTextColor(focused ? ContextCompat.getColor(this, R.color.register_text_view_title_focused) : ContextCompat.getColor(this, R.color.register_text_view_title_default));
                etNameSurname.setHint(focused ? "" : getString(R.string.inputs_name_label));
                // The underline colour is changed only while no error text is shown, so a field
                // marked in error keeps its error colour on focus changes until beforeTextChanged
                // clears it.
                if (tvAlertNameSurname.getVisibility() == View.INVISIBLE) {
                    etNameSurname.setLineColor(this, focused ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                }
                break;
            case R.id.activity_register_edit_text_email:
                tvEmail.setVisibility((focused | (etEmail.getText().length() > 0)) ? View.VISIBLE : View.INVISIBLE);
                tvEmail.setTextColor(focused ? ContextCompat.getColor(this, R.color.register_text_view_title_focused) : ContextCompat.getColor(this, R.color.register_text_view_title_default));
                etEmail.setHint(focused ? "" : getString(R.string.inputs_email_label));
                if (tvAlertEmail.getVisibility() == View.INVISIBLE) {
                    etEmail.setLineColor(this, focused ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                }
                break;
            case R.id.activity_register_edit_text_password:
                tvPassword.setVisibility((focused | (etPassword.getText().length() > 0)) ? View.VISIBLE : View.INVISIBLE);
                tvPassword.setTextColor(focused ? ContextCompat.getColor(this, R.color.register_text_view_title_focused) : ContextCompat.getColor(this, R.color.register_text_view_title_default));
                etPassword.setHint(focused ? "" : getString(R.string.inputs_password_label));
                if (tvAlertPassword.getVisibility() == View.INVISIBLE) {
                    etPassword.setLineColor(this, focused ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                }

                break;
            case R.id.activity_register_edit_text_verify_password:
                tvVerifyPassword.setVisibility((focused | (etVerifyPassword.getText().length() > 0)) ? View.VISIBLE : View.INVISIBLE);
                tvVerifyPassword.setTextColor(focused ? ContextCompat.getColor(this, R.color.register_text_view_title_focused) : ContextCompat.getColor(this, R.color.register_text_view_title_default));
                etVerifyPassword.setHint(focused ? "" : getString(R.string.inputs_verify_password_label));
                if (tvAlertVerifyPassword.getVisibility() == View.INVISIBLE) {
                    etVerifyPassword.setLineColor(this, focused ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
                }
                break;
            case R.id.activity_register_edit_text_phone:
                // The phone label stays after focus is lost only if the text is longer than the
                // selected code length plus 2; with code 90 that is more than 4 characters, so a
                // field holding only a short prefix hides the label.
                tvPhone.setVisibility((focused | (etPhone.getText().length() > countryCodePicker.getSelectedCountryCode().length() + 2)) ? View.VISIBLE : View.INVISIBLE);
                tvPhone.setTextColor(focused ? ContextCompat.getColor(this, R.color.register_text_view_title_focused) : ContextCompat.getColor(this, R.color.register_text_view_title_default));
                // The phone field uses the placeholder string as its hint, where the other fields
                // use label strings.
                etPhone.setHint(focused ? "" : getString(R.string.inputs_phone_number_placeholder));
                if (tvAlertPhone.getVisibility() == View.INVISIBLE) {
                    vCountryCodeLine.setBackgroundColor(focused ? ContextCompat.getColor(this, R.color.register_edit_text_line_focused) : ContextCompat.getColor(this, R.color.register_edit_text_line_default));
                    vPhoneLine.setBackgroundColor(focused ? ContextCompat.getColor(this, R.color.register_edit_text_line_focused) : ContextCompat.getColor(this, R.color.register_edit_text_line_default));
                    // Both phone underlines grow to 5 pixels and take the focused colour while
                    // focused, and drop back to 3 pixels in the default colour when focus leaves.
                    int newHeight = focused ? 5 : 3;
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
                    layoutParams.height = newHeight;
                    vCountryCodeLine.setLayoutParams(layoutParams);
                    layoutParams = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
                    layoutParams.height = newHeight;
                    vPhoneLine.setLayoutParams(layoutParams);
                }
                break;
        }
    }

    // Start register
    private void registerAction() {

        // Verify if form valid
        Boolean valid = true;

        // Hide all errors
        tvAlertNameSurname.setVisibility(View.INVISIBLE);
        // Every error is hidden first so only the checks that fail on this attempt show an error.
        // Checks then run from the bottom field up to the top, each failing one calling
        // requestFocus, so the failing field nearest the top of the form ends up focused.
        tvAlertEmail.setVisibility(View.INVISIBLE);
        tvAlertPassword.setVisibility(View.INVISIBLE);
        tvAlertVerifyPassword.setVisibility(View.INVISIBLE);
        tvAlertPhone.setVisibility(View.INVISIBLE);

        // Check agree field
        if (!cbAgree.isChecked()) {
            // An unticked agreement shows an alert but does not stop the field checks, so field
            // errors are still marked under the dialog.
            valid = false;
            DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), getString(R.string.errors_register_agreement), "", getString(R.string.buttons_ok), new CallbackAlert() {
                @Override
                public void onSuccessResponse(AlertDialog alertDialog, int code) {
                    DialogManager.getInstance().dismissAlert(ActivityRegister.this, alertDialog);
                }
            });
        }

        // Check phone number valid
        if (!countryCodePicker.isValidFullNumber()) {
            // Validity is judged by the country picker on the number in the linked phone field
            // together with the selected country; on failure both phone lines take the error
            // colour at the resting 3-pixel height.
            valid = false;
            tvAlertPhone.setVisibility(View.VISIBLE);
            etPhone.requestFocus();
            vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_error));
            vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_error));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
            layoutParams.height = 3;
            vCountryCodeLine.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
            layoutParams.height = 3;
            vPhoneLine.setLayoutParams(layoutParams);
        } else {
            // A valid phone resets its label and both lines to the default look.
            tvPhone.setTextColor(ContextCompat.getColor(this, R.color.register_text_view_title_default));
            vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
            vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_default));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
            layoutParams.height = 3;
            vCountryCodeLine.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
            layoutParams.height = 3;
            vPhoneLine.setLayoutParams(layoutParams);
        }

        // Check verify password valid
        if (String.valueOf(etVerifyPassword.getText()).trim().length() == 0 || !String.valueOf(etVerifyPassword.getText()).trim().equals(String.valueOf(etPassword.getText()).trim())) {
            // The confirmation fails when it is blank after trimming or differs from the trimmed
            // password, so "abc " and "abc" count as matching.
            valid = false;
            tvAlertVerifyPassword.setVisibility(View.VISIBLE);
            etVerifyPassword.requestFocus();
            etVerifyPassword.setLineColor(this, R.color.register_edit_text_line_error);
        } else {
            tvVerifyPassword.setTextColor(ContextCompat.getColor(this, R.color.register_text_view_title_default));
            etVerifyPassword.setLineColor(this, R.color.register_edit_text_line_default);
        }

        // Check password valid
        if (String.valueOf(etPassword.getText()).trim().length() == 0) {
            // The password only has to be non-blank after trimming; no length or character rule is
            // applied here.
            valid = false;
            tvAlertPassword.setVisibility(View.VISIBLE);
            etPassword.requestFocus();
            etPassword.setLineColor(this, R.color.register_edit_text_line_error);
        } else {
            tvPassword.setTextColor(ContextCompat.getColor(this, R.color.register_text_view_title_default));
            etPassword.setLineColor(this, R.color.register_edit_text_line_default);
        }

        // Check email valid
        if (String.valueOf(etEmail.getText()).trim().length() == 0 || !UtilsText.isValidEmail(String.valueOf(etEmail.getText()))) {
            // The email must be non-blank after trimming, and the untrimmed text must also pass
            // UtilsText.isValidEmail.
            valid = false;
            tvAlertEmail.setVisibility(View.VISIBLE);
            etEmail.requestFocus();
            etEmail.setLineColor(this, R.color.register_edit_text_line_error);
        } else {
            tvEmail.setTextColor(ContextCompat.getColor(this, R.color.register_text_view_title_default));
            etEmail.setLineColor(this, R.color.register_edit_text_line_default);
        }

        // Check name & surname valid
        if (String.valueOf(etNameSurname.getText()).trim().length() < 4) {
            // The name must be at least 4 characters after trimming, e.g. "Ana" fails and "Ana B"
            // passes.
            valid = false;
            tvAlertNameSurname.setVisibility(View.VISIBLE);
            etNameSurname.requestFocus();
            etNameSurname.setLineColor(this, R.color.register_edit_text_line_error);
        } else {
            tvNameSurname.setTextColor(ContextCompat.getColor(this, R.color.register_text_view_title_default));
            etNameSurname.setLineColor(this, R.color.register_edit_text_line_default);
        }

        // Continue to register
        if (valid) {
            // The request sends the raw, untrimmed field text, the device language code, the
            // picker's formatted full number and the demo flag.
            ForRegister forRegister = new ForRegister(String.valueOf(etEmail.getText()), String.valueOf(etPassword.getText()), Locale.getDefault().getLanguage(), String.valueOf(etNameSurname.getText()), countryCodePicker.getFormattedFullNumber(), isDemo);
            // The loading dialog stays up until onResponse or onError closes it.
            DialogManager.getInstance().showLoading(this);
            // The reply is handed to onResponse, which checks its status; transport failures come
            // to onError.
            RequestGenerator.register(this, forRegister, new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject object) {
                    ActivityRegister.this.onResponse(object);
                }

                @Override
                public void onError(String error) {
                    // The error text is shown to the user as given, with String.valueOf turning a
                    // null error into the word "null".
                    Log.e(TAG, String.valueOf(error));
                    DialogManager.getInstance().dismissLoading();
                    DialogManager.getInstance().showAlert(ActivityRegister.this, getString(R.string.popups_error), String.valueOf(error), "", getString(R.string.buttons_ok), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog alertDialog, int code) {
                            DialogManager.getInstance().dismissAlert(ActivityRegister.this, alertDialog);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Each field's text is compared with s by identity to tell which field is being edited.
        // Editing a field clears its error and shows the focused line colour.
        if (etNameSurname.getText() == s) {
            // Typing in a field that was marked in error clears the error text and sets the
            // focused underline colour, undoing what registerAction set.
            etNameSurname.setLineColor(this, R.color.register_edit_text_line_focused);
            tvAlertNameSurname.setVisibility(View.INVISIBLE);
        }
        if (etEmail.getText() == s) {
            etEmail.setLineColor(this, R.color.register_edit_text_line_focused);
            tvAlertEmail.setVisibility(View.INVISIBLE);
        }
        if (etPassword.getText() == s) {
            etPassword.setLineColor(this, R.color.register_edit_text_line_focused);
            tvAlertPassword.setVisibility(View.INVISIBLE);
        }
        if (etVerifyPassword.getText() == s) {
            etVerifyPassword.setLineColor(this, R.color.register_edit_text_line_focused);
            tvAlertVerifyPassword.setVisibility(View.INVISIBLE);
        }
        if (etPhone.getText() == s) {
            // The phone field has two underline views, so both are coloured and grown to the
            // 5-pixel focused height before its error text is hidden.
            vCountryCodeLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_focused));
            vPhoneLine.setBackgroundColor(ContextCompat.getColor(this, R.color.register_edit_text_line_focused));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vCountryCodeLine.getLayoutParams();
            layoutParams.height = 5;
            vCountryCodeLine.setLayoutParams(layoutParams);
            layoutParams = (ConstraintLayout.LayoutParams) vPhoneLine.getLayoutParams();
            layoutParams.height = 5;
            vPhoneLine.setLayoutParams(layoutParams);

            tvAlertPhone.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Left empty because TextWatcher requires it; all reaction to typing happens before the
     * change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Left empty because TextWatcher requires it; no work is needed once the text has changed.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }
}
