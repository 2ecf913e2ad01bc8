/*
 * Tests the side menu, the language setting and how screens react when the user's data, the houses
 * or the session change. Each test signs in through host.main or host.signIn, acts through clicks,
 * then waits with host.until or host.waitFor for the app to catch up. The tests check the views,
 * the stored preferences and the backend state. Several steps borrow helpers from other test
 * classes in this package (profileRow, chooseRegion, answer) to reach and fill the profile
 * screens. preferences opens the same ModelLifeCycle store the app writes to, so a test can see
 * exactly what the app kept or cleared.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The side menu and the language, and what every screen does when the user, the houses or the session change. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSessionJobsTest {

    private final Host host = new Host();
    /**
     * Opened on the application context, so it sees values written by any activity; the session
     * test expects it to be emptied by logout.
     */
    private final SharedPreferences preferences = new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication());

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject language(String code) {
        // Request body for setLanguage, carrying only the language code.
        JsonObject data = new JsonObject();
        data.addProperty("language", code);
        return data;
    }

    // the header shows the user, locale and version; the rows and help open their pages (gift once a thermostat counts).
    @Test
    public void sideMenuShowsTheUserAndOpensItsPages() {
        ActivityMain main = host.main("acct.menu@example.com");
        main.findViewById(R.id.activity_main_image_view_menu).performClick();
        // The header is read after opening the drawer; the expected name, locale and version come
        // from the signed-in test account and the app's version string.
        assertEquals("Test User", text(main, R.id.view_menu_header_text_view_name_surname));
        assertEquals("acct.menu@example.com", text(main, R.id.view_menu_header_text_view_email));
        assertEquals("en", text(main, R.id.view_menu_text_view_language_current));
        assertEquals(main.getString(R.string.app_version) + " 1.0", text(main, R.id.view_menu_text_view_app_version));
        ListView rows = main.findViewById(R.id.view_menu_list_view);
        // The menu rows fill in after opening, so the test waits for all three before clicking
        // them by position.
        host.until(() -> rows.getCount() == 3);
        Class<?>[] pages = {ActivityNotifications.class, ActivitySCEndpoints.class, ActivityCampaigns.class};
        for (int i = 0; i < pages.length; i++) {
            // Each row's page is finished and Main is awaited again, so Main is on top before the
            // next row is clicked.
            rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
            host.waitFor(pages[i].asSubclass(Activity.class)).finish();
            host.waitFor(ActivityMain.class);
        }
        main.findViewById(R.id.view_menu_constraint_layout_footer_help).performClick();
        host.waitFor(ActivityHelpSettings.class);
    }

    // back on Main, the drawer's header shows the name and email saved on the info screen.
    @Test
    public void drawerHeaderShowsTheUserEditedMeanwhile() {
        ActivityMain main = host.main("acct.header@example.com");
        // Row index 2 of the profile list is the info screen with the name, email, country and
        // phone fields.
        Activity info = AccountJobsTest.profileRow(host, main, 2);
        ((EditText) info.findViewById(R.id.activity_user_info_edit_text_name_surname)).setText("Ada Lovelace");
        ((EditText) info.findViewById(R.id.activity_user_info_edit_text_email)).setText("acct.ada.header@example.com");
        SignInJobsTest.chooseRegion(host, info, R.id.activity_user_info_country_code_picker, "TR");
        ((EditText) info.findViewById(R.id.activity_user_info_edit_text_phone)).setText("5321234567");
        info.findViewById(R.id.activity_user_info_button_update).performClick();
        // The saved-changes alert must be shown and answered before the test leaves the info
        // screen.
        assertEquals(info.getString(R.string.popups_changes_saved), SettingsJobsTest.answer(host, 1));
        // Backs out one screen at a time, stepping after each so the pop takes effect, until the
        // same Main instance is current again; its drawer is then reopened to read the header.
        while (!(host.current() instanceof ActivityMain)) {
            host.current().onBackPressed();
            host.step();
        }
        main.findViewById(R.id.activity_main_image_view_menu).performClick();
        assertEquals("Ada Lovelace", text(main, R.id.view_menu_header_text_view_name_surname));
        assertEquals("acct.ada.header@example.com", text(main, R.id.view_menu_header_text_view_email));
    }

    // choosing Türkçe redraws the screen from values-tr and stores the language on the server.
    @Test
    public void languageChoiceTurnsTheTextsTurkishAndTellsTheServer() {
        ActivityMain main = host.main("acct.lang@example.com");
        main.findViewById(R.id.view_menu_constraint_layout_footer_language).performClick();
        Activity settings = host.waitFor(ActivityLanguageSettings.class);
        ListView rows = settings.findViewById(R.id.activity_language_settings_list_view);
        // Row index 2 in this language list is the Turkish entry, chosen through its radio layout.
        rows.getChildAt(2).findViewById(R.id.content_list_row_radio_constraint_layout).performClick();
        settings.findViewById(R.id.activity_language_settings_button_apply).performClick();
        // Applying replaces the screen, so the test waits for another activity instance and reads
        // the apply button from that one.
        host.until(() -> host.current() != settings);
        assertEquals("Uygula", text(host.current(), R.id.activity_language_settings_button_apply));
        // The server's stored language is polled, since the save reaches it only after the redraw.
        host.until(() -> "tr".equals(Backend.STATE.call("/api/users/getInfo", host.token, null).getAsJsonObject("user").get("language").getAsString()));
    }

    // a language set elsewhere reaches the open screen through the socket and redraws it.
    @Test
    public void openScreenFollowsTheUsersLanguage() {
        // The profile screen is left open while the language is changed under the account's own
        // token.
        host.main("acct.guard@example.com").findViewById(R.id.view_menu_header_image_view_edit).performClick();
        Activity profile = host.waitFor(ActivityUserProfile.class);
        Backend.STATE.call("/api/users/setLanguage", host.token, language("tr"));
        // The socket event replaces the profile screen, so the title is read from the new current
        // activity's third row.
        host.until(() -> host.current() != profile);
        ListView rows = host.current().findViewById(R.id.activity_user_profile_list_view);
        assertEquals("Kişisel bilgileri düzenle", ((TextView) rows.getChildAt(2).findViewById(R.id.content_list_row_text_view_title)).getText().toString());
    }

    // once the house is gone, the control screen's refresh empties the list and the guard opens CosaIntro.
    @Test
    public void houseRemovedElsewhereEndsOnCosaIntro() {
        ActivityMain main = host.main("acct.gone@example.com");
        JsonObject house = new JsonObject();
        house.addProperty("endpoint", host.house);
        Backend.STATE.call("/api/endpoints/removeEndpoint", host.token, house);
        // The house is removed before the control screen opens, so that screen starts on a house
        // the server no longer has.
        Activity control = host.houseScreen(main);
        host.waitFor(ActivityCosaIntro.class);
        // The control screen is finishing once CosaIntro has opened.
        assertTrue(control.isFinishing());
    }

    // after sign-out on CosaIntro, the emptied user client clears every stored value and opens Welcome.
    @Test
    public void sessionLossClearsEverythingAndOpensWelcome() {
        host.signIn("acct.intro@example.com");
        host.launch();
        host.waitFor(ActivityCosaIntro.class);
        // Logout is pressed only after both keys are stored and a further run has passed, so the
        // later empty check shows that logout removed values that were present.
        host.until(() -> preferences.contains("ModelUserClient") && preferences.contains("ModelEndpoints"));
        host.run(1000);
        Activity intro = host.current();
        intro.findViewById(R.id.view_menu_constraint_layout_footer_logout).performClick();
        host.waitFor(ActivityWelcome.class);
        // Every key in the store is gone, not only the user and house entries.
        assertTrue(preferences.getAll().isEmpty());
        assertTrue(intro.isFinishing());
    }
}
