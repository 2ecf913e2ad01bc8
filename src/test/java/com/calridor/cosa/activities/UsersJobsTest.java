/*
 * Drives the house users screen under Robolectric and checks it against Backend.STATE. Each test
 * builds its data with Backend.STATE.call, which takes a path, the caller's token and a JSON body.
 * The email prefix differs per test, so each test's accounts are distinct. openUsers signs the app
 * in through its preferences and walks from the main screen to ActivityEndpointInfo. Assertions
 * poll the rendered list text with host.until, because the screens load asynchronously.
 */
package com.calridor.cosa.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.calridor.cosa.Constants;
import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The users and invitations of a house. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class UsersJobsTest {

    private final Host host = new Host();
    /**
     * owner and member hold what host.signIn returns. It is both the caller for Backend calls and
     * the AuthToken in openUsers; house is the id from host.house, sent as "endpoint".
     */
    private String owner, member, house;

    /**
     * Takes alternating keys and values: body("endpoint", h, "email", e) gives
     * {"endpoint":h,"email":e}. No arguments give {}, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static JsonObject body(String... pairs) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /** Ada owns a house with its thermostat; Bora has joined it and pending@ is invited. */
    private void shareHouse(String prefix) {
        member = host.signIn(prefix + "bora@example.com");
        Backend.STATE.call("/api/users/setInfo", member, body("name", "Bora"));
        owner = host.signIn(prefix + "ada@example.com");
        Backend.STATE.call("/api/users/setInfo", owner, body("name", "Ada"));
        house = host.house(owner, "Home");
        host.device(house);
        // Only Bora's address belongs to an account here, so the other one stays listed under
        // Invited users.
        for (String email : new String[]{prefix + "bora@example.com", prefix + "pending@example.com"}) {
            Backend.STATE.call("/api/endpoints/addUser", owner, body("endpoint", house, "email", email));
        }
        // Takes the first invitation, which the assertions expect to be Bora's, the one added
        // first; accepting it makes Bora a user of the house.
        String invitation = Backend.STATE.call("/api/endpoints/getInvitations", owner, body("endpoint", house)).getAsJsonArray("invitations").get(0).getAsJsonObject().get("id").getAsString();
        Backend.STATE.call("/api/users/acceptInvitation", member, body("invitation", invitation));
    }

    /** Signs the token's user in, opens their first house and goes through its settings to the users list. */
    private ActivityEndpointInfo openUsers(String token) {
        new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("AuthToken", token).commit();
        host.token = token;
        ListView rows = host.settings(host.main()).findViewById(R.id.activity_settings_list_view);
        // Settings row 7 opens the users screen. getChildAt only returns laid-out rows, which is
        // why the class runs with the tall h1000dp screen.
        rows.performItemClick(rows.getChildAt(7), 7, 7);
        ActivityEndpointInfo users = host.waitFor(ActivityEndpointInfo.class);
        // The pending invitation appearing shows the invitations have loaded, so callers get the
        // full list.
        host.until(() -> Host.texts(list()).contains("pending@"));
        return users;
    }

    private RecyclerView list() {
        return host.current().findViewById(R.id.activity_endpoint_info_list_view);
    }

    /** Swipes the row left and confirms the removal. */
    private void remove(String name) throws Exception {
        host.swipeLeft(list(), Host.row(list(), name));
        // The same users_confirm_remove_invitation text is expected whether the row is a user or
        // an invitation.
        host.until(() -> host.alert().contains(host.current().getString(R.string.users_confirm_remove_invitation)));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_text_view_positive).performClick();
    }

    @Test
    public void usersAndInvitationsOfAHouseAreListed() {
        shareHouse("rep.j56");
        String texts = Host.texts(openUsers(owner).findViewById(R.id.activity_endpoint_info_list_view));
        assertTrue(texts, texts.contains("[Users] [Ada] [Bora] [Invited users] [rep.j56pending@example.com] [Add user]"));
    }

    @Test
    public void userIsInvitedByEmailAfterTheChecks() {
        shareHouse("rep.j57");
        openUsers(owner);
        host.tap(list(), Host.row(list(), "Add user"));
        ActivityAddUser form = host.waitFor(ActivityAddUser.class);
        EditText email = form.findViewById(R.id.activity_add_user_edit_text_email);
        // A bare name is not an address, so Send must show the inline error.
        email.setText("bora");
        form.findViewById(R.id.activity_add_user_button_send).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.activity_add_user_text_view_error_email).getVisibility());
        // Done with the same text must raise the errors_login_email alert as well.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.until(() -> host.alert().contains(form.getString(R.string.errors_login_email)));
        // Bora already belongs to the house, and adding them must bring the alert for API error
        // 108.
        email.setText("rep.j57bora@example.com");
        form.findViewById(R.id.activity_add_user_button_send).performClick();
        host.until(() -> host.alert().contains(Constants.getApiError(form, 108)));
        email.setText("rep.j57new@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A new address succeeds: the app returns to the users screen, which now lists the new
        // invitation.
        host.waitFor(ActivityEndpointInfo.class);
        host.until(() -> Host.texts(list()).contains("[rep.j57new@example.com]"));
    }

    @Test
    public void ownerRemovesAUserAndCancelsAnInvitation() throws Exception {
        shareHouse("rep.j58");
        openUsers(owner);
        remove("Bora");
        host.until(() -> Host.texts(list()).contains("[Users] [Ada] [Invited users] [rep.j58pending@example.com]"));
        remove("pending@");
        // With no invitations left, the Invited users heading disappears too.
        host.until(() -> Host.texts(list()).contains("[Users] [Ada] [Add user]"));
        // The server side must have no invitations left either.
        assertEquals("[]", Backend.STATE.call("/api/endpoints/getInvitations", owner, body("endpoint", house)).get("invitations").toString());
    }

    @Test
    public void memberWhoRemovesThemselvesLeavesTheHouse() throws Exception {
        shareHouse("rep.j58m");
        // A second house of Bora's own keeps one house after leaving Home, so getEndpoints must
        // count exactly 1.
        host.house(member, "Flat");
        openUsers(member);
        // Removing oneself sends the member back to ActivityMain, where Home no longer shows.
        remove("Bora");
        host.waitFor(ActivityMain.class);
        host.until(() -> !Host.texts(host.current().getWindow().getDecorView()).contains("[Home]"));
        assertEquals(1, Backend.STATE.call("/api/endpoints/getEndpoints", member, null).getAsJsonArray("endpoints").size());
    }
}
