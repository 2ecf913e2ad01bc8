/*
 * Drives sign-in, registration and password reset from the welcome screen through their forms, and
 * checks the results in Backend.STATE and in the app's shared preferences. Accounts are created
 * directly through a Backend call. The client and alert helpers poll by stepping the host for up
 * to ten seconds of wall time until the expected user client or alert dialog appears. register and
 * chooseRegion are static and take the Host as a parameter, so they hold no state of this class.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.Constants;
import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sign in, registration, the password reset and the session bootstrap, from the welcome screen, with the checks of their forms. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private final Host host = new Host();

    @Before
    public void introSeen() {
        // Stores IntroPresented as "true" before each test and commits it synchronously, so the
        // flag is in place before any launch.
        new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("IntroPresented", "true").commit();
    }

    private static String account(String email) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", "secret1");
        // Creates the user with the fixed password secret1 through the createUser call and returns
        // its authToken.
        return Backend.STATE.call("/api/users/createUser", null, user).get("authToken").getAsString();
    }

    private static JsonObject user(String email) {
        // A linear search over all users by exact email, returning null when none matches.
        for (JsonObject u : Backend.STATE.users.values()) {
            if (email.equals(u.get("email").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** The stand-in's user client of the user, once the app has registered it. */
    private JsonObject client(String email) {
        String id = user(email).get("id").getAsString();
        // Polls for up to ten seconds of wall time and steps the host between scans so the app's
        // registration can arrive; it returns null if the client never appears.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject c : Backend.STATE.userClients.values()) {
                if (id.equals(c.get("user").getAsString())) {
                    return c;
                }
            }
            host.step();
        }
        return null;
    }

    /** Waits for the alert, reads its message and closes it. */
    private String alert() {
        long end = System.currentTimeMillis() + 10000;
        Dialog dialog = null;
        // Keeps stepping until the latest dialog is showing and has the message view, which passes
        // over dialogs without that view and ones already dismissed.
        while (System.currentTimeMillis() < end && (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.view_alert_dialog_text_view_message) == null)) {
            host.step();
            dialog = ShadowDialog.getLatestDialog();
        }
        String text = ((TextView) dialog.findViewById(R.id.view_alert_dialog_text_view_message)).getText().toString();
        // Dismissing the dialog means the next call waits for a new alert instead of reading this
        // one again.
        dialog.dismiss();
        return text;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private ActivityLogin login() {
        host.launch();
        host.waitFor(ActivityWelcome.class).findViewById(R.id.activity_welcome_button_login).performClick();
        return host.waitFor(ActivityLogin.class);
    }

    private ActivityLogin signIn(String email, String password) {
        ActivityLogin login = login();
        type(login, R.id.activity_login_edit_text_email, email);
        type(login, R.id.activity_login_edit_text_password, password);
        login.findViewById(R.id.activity_login_button_login).performClick();
        return login;
    }

    /** Taps the picker and chooses the list's item of the region, e.g. "United Kingdom (GB) +44". */
    static void chooseRegion(Host host, Activity activity, int picker, String region) {
        activity.findViewById(picker).performClick();
        host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // The pattern includes the parentheses and the plus sign so the code is matched only
            // in its region slot; for GB, "(GB) +" is found in "United Kingdom (GB) +44".
            if (items.getItemAtPosition(i).toString().contains("(" + region + ") +")) {
                // A null view is enough to fire the dialog's list item listener.
                items.performItemClick(null, i, i);
                return;
            }
        }
        // The region code becomes the failure message when no item matches.
        throw new AssertionError(region);
    }

    /** The Welcome screen shown → discover → Register, filled in and sent. */
    static ActivityRegister register(Host host, String name, String email, String password, String verify, String region, String phone, boolean agree) {
        host.waitFor(ActivityWelcome.class).findViewById(R.id.activity_welcome_button_discover).performClick();
        ActivityRegister register = host.waitFor(ActivityRegister.class);
        // A null region leaves the picker at its default.
        if (region != null) {
            chooseRegion(host, register, R.id.activity_register_country_code_picker, region);
        }
        type(register, R.id.activity_register_edit_text_name_surname, name);
        type(register, R.id.activity_register_edit_text_email, email);
        type(register, R.id.activity_register_edit_text_password, password);
        type(register, R.id.activity_register_edit_text_verify_password, verify);
        type(register, R.id.activity_register_edit_text_phone, phone);
        ((CheckBox) register.findViewById(R.id.activity_register_checkbox_agree)).setChecked(agree);
        register.findViewById(R.id.activity_register_button_register).performClick();
        return register;
    }

    // the token opens the socket, the user arrives, this phone is registered, the houses lead to Main
    @Test
    public void signInBootstrapsTheSessionAndOpensMain() {
        // The account is given a house before sign-in, and the test expects the app to end at
        // Main.
        host.house(account("onb-signin@example.com"), "Home");
        signIn("onb-signin@example.com", "secret1");
        host.waitFor(ActivityMain.class);
        JsonObject client = client("onb-signin@example.com");
        // The user client's uuid begins with "cosa-", then the user's id and a dash.
        assertTrue(client.get("uuid").getAsString().startsWith("cosa-" + user("onb-signin@example.com").get("id").getAsString() + "-"));
        // With no push token, the client records noToken in its details.
        assertEquals("noToken", client.getAsJsonObject("details").get("pushToken").getAsString());
        assertTrue(new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("ModelUserClient", "").contains("onb-signin@example.com"));
    }

    // email checked first, then the password, then the server's answer
    @Test
    public void signInRefusesABadEmailAnEmptyPasswordAndAWrongPassword() {
        account("onb-wrong@example.com");
        // An email with nothing after the @ is refused before the password is looked at.
        ActivityLogin login = signIn("onb-wrong@", "secret1");
        assertEquals(login.getString(R.string.errors_login_email), alert());
        type(login, R.id.activity_login_edit_text_email, "onb-wrong@example.com");
        // A password of a single space is refused with the password error, just as an empty one
        // would be.
        type(login, R.id.activity_login_edit_text_password, " ");
        login.findViewById(R.id.activity_login_button_login).performClick();
        assertEquals(login.getString(R.string.errors_login_password), alert());
        type(login, R.id.activity_login_edit_text_password, "secret2");
        login.findViewById(R.id.activity_login_button_login).performClick();
        // A wrong password reaches the server and comes back as error 101, and no auth token is
        // stored.
        assertEquals(login.getString(R.string.api_errors_101), alert());
        assertEquals("", new ModelLifeCycle().getSharedPreferences(login).getString("AuthToken", ""));
    }

    // the demo "discover" path makes the account with the number of the country chosen in the picker and registers this phone
    @Test
    public void discoverRegistersAnAccountAndOpensTheNoHousePage() {
        host.launch();
        ActivityRegister register = register(host, "Ada Lovelace", "onb-new@example.com", "secret1", "secret1", "GB", "7400123456", true);
        // Choosing GB shows GB in the picker and +44 followed by a space as the code prefix.
        assertEquals("GB", ((CountryCodePicker) register.findViewById(R.id.activity_register_country_code_picker)).getText().toString());
        assertEquals("+44 ", ((TextView) register.findViewById(R.id.activity_register_text_view_country_code)).getText().toString());
        host.waitFor(ActivityCosaIntro.class);
        JsonObject user = user("onb-new@example.com");
        assertEquals("Ada Lovelace", user.get("name").getAsString());
        // The stored number joins the country code to the typed digits, grouped as +44 7400
        // 123456.
        assertEquals("+44 7400 123456", user.get("phoneNumber").getAsString());
        assertNotNull(client("onb-new@example.com"));
    }

    // each field's inline error, the picker refusing a wrong number, and the agreement alert
    @Test
    public void registerShowsEachFieldError() {
        host.launch();
        // Every field is wrong at once: no region is chosen, the password is empty, the verify
        // value differs, the phone is short and the agreement is unticked.
        ActivityRegister register = register(host, "Ada", "onb-bad@", "", "other", null, "12345", false);
        // The unticked agreement gives the alert, and each field's error text is made visible as
        // well.
        assertEquals(register.getString(R.string.errors_register_agreement), alert());
        for (int id : new int[]{R.id.activity_register_text_view_error_name_surname, R.id.activity_register_text_view_error_email,
                R.id.activity_register_text_view_error_password, R.id.activity_register_text_view_error_verify_password,
                R.id.activity_register_text_view_error_phone}) {
            assertEquals(View.VISIBLE, register.findViewById(id).getVisibility());
        }
    }

    // the email comes over from sign in; a known email is sent a reset, an unknown one gets the server's code,
    // and a server that is down gets the network alert, from the button and from the keyboard alike
    @Test
    public void resetPasswordSendsForAKnownEmailOnly() {
        account("onb-reset@example.com");
        ActivityLogin login = login();
        type(login, R.id.activity_login_edit_text_email, "onb-reset@example.com");
        login.findViewById(R.id.activity_login_button_forgot_password).performClick();
        ActivityResetPassword reset = host.waitFor(ActivityResetPassword.class);
        // The email typed on the sign-in screen is carried over into the reset form.
        assertEquals("onb-reset@example.com", ((TextView) reset.findViewById(R.id.activity_reset_password_edit_text_email)).getText().toString());
        reset.findViewById(R.id.activity_reset_password_button_reset_password).performClick();
        assertEquals(reset.getString(R.string.reset_password_sent), alert());
        type(reset, R.id.activity_reset_password_edit_text_email, "onb-nobody@example.com");
        reset.findViewById(R.id.activity_reset_password_button_reset_password).performClick();
        assertEquals(reset.getString(R.string.api_errors_103), alert());
        // With Backend.STATE.down set, both the button and the keyboard's done action are expected
        // to end in the text for error 801.
        Backend.STATE.down = true;
        try {
            reset.findViewById(R.id.activity_reset_password_button_reset_password).performClick();
            assertEquals(Constants.getApiError(reset, 801), alert());
            ((TextView) reset.findViewById(R.id.activity_reset_password_edit_text_email)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(Constants.getApiError(reset, 801), alert());
        } finally {
            // down is cleared even when an assertion fails, because Backend.STATE outlives the
            // test.
            Backend.STATE.down = false;
        }
    }
}
