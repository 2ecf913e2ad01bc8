/*
 * Drives the account screens end to end through Host, which opens and closes activities as the app
 * starts and finishes them while Backend.STATE answers requests. Each test signs up a new email,
 * reaches a screen from Main or opens it directly, fills fields with setText and presses buttons.
 * It then checks the visible error labels or alert text, and reads Backend.STATE or the stored
 * preferences to confirm what reached the server or the session. The helpers wait on the Host,
 * because replies and dialogs arrive only after the main looper has run.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.Constants;
import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.base.BaseSocket;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Sign out, the profile menu, the user's details and password, and the rules of their forms. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a new Host and calls
     * Backend.start again.
     */
    private final Host host = new Host();
    /**
     * The same preferences the app reads through ModelLifeCycle, so tests can check AuthToken,
     * Geofences and ModelUserClient.
     */
    private final SharedPreferences preferences = new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication());

    /** Main → drawer edit icon → Profile → the given row. */
    static Activity profileRow(Host host, ActivityMain main, int row) {
        main.findViewById(R.id.view_menu_header_image_view_edit).performClick();
        ListView list = host.waitFor(ActivityUserProfile.class).findViewById(R.id.activity_user_profile_list_view);
        // The row is clicked with its view, position and id, as a real tap would pass them; row 2
        // opens user info and row 3 the password change, as the tests below check.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // One step opens whatever the click started; the caller checks the type of the screen
        // returned, because it may still be Profile.
        host.step();
        return host.current();
    }

    /** The message of the alert on screen, once it shows. */
    private String alert() {
        // The alert may come only after a server reply, so this waits until the latest dialog is
        // showing and has its message view.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_text_view_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.view_alert_dialog_text_view_message)).getText().toString();
    }

    private void press(int button) {
        // Clicks a button of the latest dialog and steps, so any screen change or request it
        // causes is handled.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        host.step();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Only the view's own visibility is checked, not whether its parents are shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // sign out: stored geofences ask first; cancel keeps the session, logout releases it and Welcome opens.
    @Test
    public void signOutAsksWhileGeofencesAreStoredThenEndsTheSession() {
        ActivityMain main = host.main("acct.out@example.com");
        // Both must hold first: the logout path tested here asks for confirmation only while
        // geofences are stored, and the connected socket is checked again after logout.
        host.until(() -> preferences.contains("Geofences") && BaseSocket.getInstance(main).socket.connected());
        View logout = main.findViewById(R.id.view_menu_constraint_layout_footer_logout);
        logout.performClick();
        assertEquals(main.getString(R.string.popups_confirm_logout_geofence), alert());
        press(R.id.view_alert_dialog_text_view_negative);
        // Runs for half a second so any delayed work from Cancel would show before the screen and
        // the token are checked.
        host.run(500);
        assertSame(main, host.current());
        assertTrue(preferences.contains("AuthToken"));

        logout.performClick();
        alert();
        press(R.id.view_alert_dialog_text_view_positive);
        host.waitFor(ActivityWelcome.class);
        assertFalse(preferences.contains("AuthToken"));
        // Logout must end the session on both sides: the token is removed and the socket is
        // disconnected.
        assertFalse(BaseSocket.getInstance(main).socket.connected());

        // a new account registered on this phone has no thermostat, so its drawer has no gift row
        SignInJobsTest.register(host, "Ada Lovelace", "acct.out.next@example.com", "secret1", "secret1", "TR", "5321234567", true);
        Activity intro = host.waitFor(ActivityCosaIntro.class);
        host.until(() -> preferences.contains("ModelUserClient"));
        host.run(500);
        // The drawer list holds exactly 2 rows for an account with no thermostat.
        assertEquals(2, ((ListView) intro.findViewById(R.id.view_menu_list_view)).getCount());
    }

    // the form is filled from the stored user; the picker formats the new number for setInfo.
    @Test
    public void userInfoSavesNameEmailAndFormattedPhone() {
        Activity info = profileRow(host, host.main("acct.info@example.com"), 2);
        assertTrue(info instanceof ActivityUserInfo);
        // The form is filled from the user that signIn created, so the email field shows the
        // sign-up address.
        assertEquals("acct.info@example.com", ((EditText) info.findViewById(R.id.activity_user_info_edit_text_email)).getText().toString());
        type(info, R.id.activity_user_info_edit_text_name_surname, "Ada Lovelace");
        type(info, R.id.activity_user_info_edit_text_email, "acct.ada@example.com");
        SignInJobsTest.chooseRegion(host, info, R.id.activity_user_info_country_code_picker, "TR");
        type(info, R.id.activity_user_info_edit_text_phone, "5321234567");
        info.findViewById(R.id.activity_user_info_button_update).performClick();
        assertEquals(info.getString(R.string.popups_changes_saved), alert());
        JsonObject user = Backend.STATE.call("/api/users/getInfo", host.token, null).getAsJsonObject("user");
        assertEquals("Ada Lovelace", user.get("name").getAsString());
        assertEquals("acct.ada@example.com", user.get("email").getAsString());
        // Region TR with 5321234567 must reach the server as the formatted number +90 532 123 45
        // 67.
        assertEquals("+90 532 123 45 67", user.get("phoneNumber").getAsString());
    }

    // Info form rules: short name, bad email and a wrong number stay local; a taken email gets the server's code 102.
    @Test
    public void userInfoRefusesBadFieldsAndShowsTakenEmail() {
        Activity info = profileRow(host, host.main("acct.rules@example.com"), 2);
        SignInJobsTest.chooseRegion(host, info, R.id.activity_user_info_country_code_picker, "TR");
        // A name of two letters and a space, an email with no top-level domain and a five-digit
        // number should each be refused before any request is sent.
        type(info, R.id.activity_user_info_edit_text_name_surname, "Al ");
        type(info, R.id.activity_user_info_edit_text_email, "al@example");
        type(info, R.id.activity_user_info_edit_text_phone, "53212");
        info.findViewById(R.id.activity_user_info_button_update).performClick();
        host.run(300);
        assertFalse(((CountryCodePicker) info.findViewById(R.id.activity_user_info_country_code_picker)).isValidFullNumber());
        assertTrue(shown(info, R.id.activity_user_info_text_view_error_name_surname));
        assertTrue(shown(info, R.id.activity_user_info_text_view_error_email));
        assertTrue(shown(info, R.id.activity_user_info_text_view_error_phone));
        // The server still has the name signIn set, which shows that the refused form sent
        // nothing.
        assertEquals("Test User", Backend.STATE.call("/api/users/getInfo", host.token, null).getAsJsonObject("user").get("name").getAsString());

        // A second account takes this email first, so the update below gets the server's error
        // code 102.
        Backend.STATE.call("/api/users/createUser", null, taken("acct.taken@example.com"));
        type(info, R.id.activity_user_info_edit_text_name_surname, "Alan Turing");
        type(info, R.id.activity_user_info_edit_text_email, "acct.taken@example.com");
        type(info, R.id.activity_user_info_edit_text_phone, "5321234567");
        info.findViewById(R.id.activity_user_info_button_update).performClick();
        assertEquals(Constants.getApiError(info, 102), alert());
        // The valid ten-digit number hides the phone error again even though the server refused
        // the update.
        assertFalse(shown(info, R.id.activity_user_info_text_view_error_phone));
    }

    /**
     * A minimal createUser body with its own password, used only to occupy an email address.
     */
    private static JsonObject taken(String email) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", "other1");
        return user;
    }

    // the new password is set on the server and the fields are cleared.
    @Test
    public void passwordChangeSetsTheNewPassword() {
        Activity change = profileRow(host, host.main("acct.pass@example.com"), 3);
        assertTrue(change instanceof ActivityPasswordChange);
        type(change, R.id.activity_password_change_edit_text_old_password, "secret1");
        type(change, R.id.activity_password_change_edit_text_new_password, "secret2");
        type(change, R.id.activity_password_change_edit_text_verify_new_password, "secret2");
        change.findViewById(R.id.activity_password_change_button_update).performClick();
        assertEquals(change.getString(R.string.popups_changes_saved), alert());
        // The form clears its fields after a successful change.
        assertEquals("", ((EditText) change.findViewById(R.id.activity_password_change_edit_text_new_password)).getText().toString());
        JsonObject login = new JsonObject();
        login.addProperty("email", "acct.pass@example.com");
        login.addProperty("password", "secret2");
        // A login with the new password must return ok = 1 from Backend.STATE.
        assertEquals(1, Backend.STATE.call("/api/users/login", null, login).get("ok").getAsInt());
    }

    // Password rules: empty old password, mismatched verify and a reused password stay local; a wrong old one gets code 101.
    @Test
    public void passwordChangeRefusesBadFieldsAndShowsWrongOldPassword() {
        host.signIn("acct.pwrules@example.com");
        // The screen is opened directly after signIn, without Main, since it needs only the stored
        // token.
        Activity change = host.open(new Intent(RuntimeEnvironment.getApplication(), ActivityPasswordChange.class));
        type(change, R.id.activity_password_change_edit_text_new_password, "secret2");
        type(change, R.id.activity_password_change_edit_text_verify_new_password, "secret3");
        change.findViewById(R.id.activity_password_change_button_update).performClick();
        // An empty old password and verify text that differs from the new password both show their
        // errors.
        assertTrue(shown(change, R.id.activity_password_change_text_view_error_old_password));
        assertTrue(shown(change, R.id.activity_password_change_text_view_error_verify_new_password));

        type(change, R.id.activity_password_change_edit_text_old_password, "secret1");
        type(change, R.id.activity_password_change_edit_text_new_password, "secret1");
        type(change, R.id.activity_password_change_edit_text_verify_new_password, "secret1");
        change.findViewById(R.id.activity_password_change_button_update).performClick();
        // A new password equal to the old one is refused locally with its own error text, and the
        // verify field is emptied.
        assertEquals(change.getString(R.string.errors_register_password_same),
                ((TextView) change.findViewById(R.id.activity_password_change_text_view_error_new_password)).getText().toString());
        assertEquals("", ((EditText) change.findViewById(R.id.activity_password_change_edit_text_verify_new_password)).getText().toString());

        type(change, R.id.activity_password_change_edit_text_old_password, "wrong1");
        type(change, R.id.activity_password_change_edit_text_new_password, "secret2");
        type(change, R.id.activity_password_change_edit_text_verify_new_password, "secret2");
        change.findViewById(R.id.activity_password_change_button_update).performClick();
        // With a wrong old password the form passes its local checks, so the server's code 101
        // comes back as the alert.
        assertEquals(Constants.getApiError(change, 101), alert());
    }
}
