/*
 * Validates an email and password, sends a login request and, on an OK reply, stores the auth
 * token in shared preferences. The rest of sign-in runs as a chain of preference-change callbacks
 * while the activity is resumed: a non-empty AuthToken connects the socket and asks for the user,
 * a stored ModelUserClient registers this device and asks for endpoints, and ModelEndpoints closes
 * the task and opens either the main screen (endpoints present) or the intro screen (none).
 * Because the listener is removed in onPause, the chain only advances while this screen is in the
 * foreground. The loading dialog shown at login is dismissed on a request error, on a non-OK
 * reply, or when endpoints arrive.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.BaseSocket;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.requestModels.ForLogin;
import com.calridor.cosa.models.requestModels.ForRegisterUserClient;
import com.calridor.cosa.models.requestModels.UserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.utilities.UtilsText;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnFocusChangeListener {

    /*
    Constants
     */
    private static String TAG = "ActivityLogin";

    /*
    Declaration
     */
    private ImageView ivBack;
    private TextView tvEmail;
    private EditText etEmail;
    private TextView tvPassword;
    private EditText etPassword;
    private ImageView ivPassword;
    private Button btnForgotPassword;
    private Button btnLogin;
    private Button btnRegister;

    /*
    Activity lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupComponents();

        /*
        Listeners
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        UtilsKeyboard.setTouchListenerToHideKeyboard(this, findViewById(R.id.constraint_layout_root));

        /*
        Clear focus
         */
        tvEmail.setVisibility(View.INVISIBLE);
        tvPassword.setVisibility(View.INVISIBLE);
        etEmail.clearFocus();
        etPassword.clearFocus();
    }
    @Override
    public void onBackPressed() {
        // The super call already finishes the activity in the usual case; finish() here also
        // covers the back image, which calls this method directly.
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the login chain tied to the visible
        // screen.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    /*
    Initialisations
     */
    private void setupComponents() {
        /*
        Binding
         */
        ivBack = findViewById(R.id.activity_login_image_view_back);
        tvEmail = findViewById(R.id.activity_login_text_view_email);
        etEmail = findViewById(R.id.activity_login_edit_text_email);
        tvPassword = findViewById(R.id.activity_login_text_view_password);
        etPassword = findViewById(R.id.activity_login_edit_text_password);
        ivPassword = findViewById(R.id.activity_login_image_view_password);
        btnForgotPassword = findViewById(R.id.activity_login_button_forgot_password);
        btnLogin = findViewById(R.id.activity_login_button_login);
        btnRegister = findViewById(R.id.activity_login_button_register);

        /*
        Listeners
         */
        etPassword.setOnEditorActionListener(this);
        ivBack.setOnClickListener(this);
        ivPassword.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        etEmail.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);
    }

    /*
    Implementations
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login_image_view_back:
                onBackPressed();
                break;
            case R.id.activity_login_image_view_password:
                // Toggling is ignored for an empty field. An input type of exactly TEXT|PASSWORD
                // becomes plain text; any other type, including plain text, becomes a password
                // field.
                if (etPassword.getText().length() > 0) {
                    etPassword.setInputType(etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ? InputType.TYPE_CLASS_TEXT : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                }
                break;
            case R.id.activity_login_button_forgot_password:
                Intent resetPasswordActivityIntent = new Intent(this, ActivityResetPassword.class);
                // The email is passed even when it is empty, so the reset screen always receives
                // an "email" extra.
                resetPasswordActivityIntent.putExtra("email", String.valueOf(etEmail.getText()));
                new ModelLifeCycle().startActivity(this, resetPasswordActivityIntent);
                break;
            case R.id.activity_login_button_login:
                loginAction();
                break;
            case R.id.activity_login_button_register:
                Intent intent = new Intent(this, ActivityRegister.class);
                // Extras are added only when the trimmed text is non-blank, but the untrimmed text
                // is what gets sent.
                if (etEmail.getText().toString().trim().length() > 0) {
                    intent.putExtra("email", String.valueOf(etEmail.getText()));
                }
                if (etPassword.getText().toString().trim().length() > 0) {
                    intent.putExtra("password", String.valueOf(etPassword.getText()));
                }
                new ModelLifeCycle().startActivity(this, intent);
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the Enter key or the IME Done action; returning false lets the editor keep its
        // default handling.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            loginAction();
        }
        return false;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        /*
        AuthToken has arrived
         */
        if (key.equals("AuthToken")) {
            /*
            Check if AuthToken is not empty
             */
            String authToken = new ModelLifeCycle().getSharedPreferences(this).getString("AuthToken", "");
            if (authToken.length() > 0) {
                /*
                Connect to socket and get user info
                 */
                BaseSocket.getInstance(this).connect();
                // The socket must be connected before the user request, and the reply is expected
                // to store ModelUserClient, which drives the next branch.
                new SocketGenerator().getUser(this);
            }
        }

        /*
        User model has arrived
         */
        if (key.equals("ModelUserClient")) {
            /*
            Register user client when the device identifiers are available
             */
            if (UtilsDevice.getFormattedUuid(this) != null && UtilsDevice.getDeviceName() != null) {
                UserClient userClient = new UserClient("Android", UtilsDevice.getFormattedUuid(this), UtilsDevice.getDeviceName(), String.valueOf(Build.VERSION.SDK_INT));
                ForRegisterUserClient forRegisterUserClient = new ForRegisterUserClient(userClient, new ModelLifeCycle().getSharedPreferences(this).getString("PushToken", "noToken"));
                new SocketGenerator().registerUserClient(this, forRegisterUserClient);
            }
            new SocketGenerator().getEndpoints(this);
        }

        /*
        Endpoints model has arrived
         */
        if (key.equals("ModelEndpoints")) {
            // Endpoints are the last step of the chain, so the loading dialog shown in loginAction
            // ends here.
            DialogManager.getInstance().dismissLoading();
            if (DataManager.getEndpointsFromLocal(this).size() > 0) {
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next screen cannot return to login.
                finishAffinity();
                Intent mainActivityIntent = new Intent(this, ActivityMain.class);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, mainActivityIntent);
            } else {
                finishAffinity();
                Intent cosaIntroActivityIntent = new Intent(this, ActivityCosaIntro.class);
                cosaIntroActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, cosaIntroActivityIntent);
            }
        }
    }

    /*
    Focus view actions
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.activity_login_edit_text_email:
                // The non-short-circuit | evaluates both sides; the label stays visible when the
                // field is focused or not empty. The hint is cleared while focused so it does not
                // duplicate the label, e.g. leaving an empty email field hides the label and
                // restores the hint.
                tvEmail.setVisibility(hasFocus | (etEmail.getText().length() > 0) ? View.VISIBLE : View.INVISIBLE);
                etEmail.setHint(hasFocus ? "" : getString(R.string.inputs_email_label));
                break;
            case R.id.activity_login_edit_text_password:
                tvPassword.setVisibility(hasFocus | (etPassword.getText().length() > 0) ? View.VISIBLE : View.INVISIBLE);
                etPassword.setHint(hasFocus ? "" : getString(R.string.inputs_password_label));
                break;
            default:
                break;
        }
    }

    /*
    Actions
     */
    private void loginAction() {
        // Checks run in order (email format, then a non-blank password), so only the first failure
        // is shown and focus moves to that field.
        if (!UtilsText.isValidEmail(String.valueOf(etEmail.getText()))) {
            DialogManager.getInstance().showAlert(
                    this,
                    getString(R.string.popups_error),
                    getString(R.string.errors_login_email),
                    "", getString(R.string.buttons_ok),
                    new CallbackAlert() {
                @Override
                public void onSuccessResponse(AlertDialog dialog, int type) {
                    DialogManager.getInstance().dismissAlert(ActivityLogin.this, dialog);
                }
            });
            etEmail.requestFocus();
        } else if (String.valueOf(etPassword.getText()).trim().length() == 0) {
            DialogManager.getInstance().showAlert(
                    this,
                    getString(R.string.popups_error),
                    getString(R.string.errors_login_password),
                    "", getString(R.string.buttons_ok),
                    new CallbackAlert() {
                @Override
                public void onSuccessResponse(AlertDialog dialog, int type) {
                    DialogManager.getInstance().dismissAlert(ActivityLogin.this, dialog);
                }
            });
            etPassword.requestFocus();
        } else {
            // The loading dialog stays up across the request and is dismissed by onError, by a
            // failed reply in onResponse, or by the endpoints callback.
            DialogManager.getInstance().showLoading(this);
            RequestGenerator.login(this, (new ForLogin(String.valueOf(etEmail.getText()), String.valueOf(etPassword.getText()))), new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    ActivityLogin.this.onResponse(response);
                }
                @Override
                public void onError(String error) {
                    DialogManager.getInstance().dismissLoading();
                    DialogManager.getInstance().showAlert(ActivityLogin.this,
                            getString(R.string.popups_error),
                            error,
                            "",
                            getString(R.string.buttons_ok),
                            new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog dialog, int type) {
                                    DialogManager.getInstance().dismissAlert(ActivityLogin.this, dialog);
                                }
                            });
                }
            });
        }
    }
    private void onResponse(JSONObject response) {
        try {
            JSONObject data;
            // A responseType of "string" means data arrives as JSON text that must be parsed;
            // otherwise it is already an object.
            JSONObject responseBody = response.getJSONObject("responseBody");
            if (response.getString("responseType").equals("string")) {
                data = new JSONObject(responseBody.getString("data"));
            } else {
                data = responseBody.getJSONObject("data");
            }
            // Only replies from the login URL built from the base request address are handled; any
            // other URL is ignored.
            if (response.getJSONObject("responseBody").getString("url").equals(Constants.getBaseRequest() + "/api/users/login/")) {
                // An ok value of 1 marks success; anything else takes the alert branch.
                if (data.getInt(RequestManager.KEY_OK) == 1) {
                    /*
                    Save auth token
                     */
                    if (data.has("authToken")) {
                        SharedPreferences.Editor editor = new ModelLifeCycle().getSharedPreferences(this).edit();
                        // Writing AuthToken triggers onSharedPreferenceChanged, which continues
                        // sign-in; the loading dialog stays shown for that chain.
                        editor.putString("AuthToken", data.getString("authToken"));
                        editor.apply();

                        /*
                        Log login event to Answers
                         */
                        Answers.getInstance().logLogin(new LoginEvent());
                    }
                } else {
                    /*
                    Alert back on failure
                     */
                    DialogManager.getInstance().dismissLoading();
                    // String.valueOf before parseInt accepts the code as a number or as numeric
                    // text, e.g. 12 or "12" both give 12 for getApiError.
                    DialogManager.getInstance().showAlert(this,
                            getString(R.string.popups_error),
                            Constants.getApiError(this, Integer.parseInt(String.valueOf(data.get("code")))),
                            "",
                            getString(R.string.buttons_ok),
                            new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog dialog, int type) {
                                    DialogManager.getInstance().dismissAlert(ActivityLogin.this, dialog);
                                }
                            });
                }
            }
        } catch (JSONException e) {
        }
    }
}
