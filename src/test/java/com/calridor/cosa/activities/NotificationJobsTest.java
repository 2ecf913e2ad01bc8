/*
 * Tests the notification list, the invitation rows in it and the notification settings. Notices
 * and invitations are seeded directly on the backend state, the list is opened from Main's side
 * menu, and rows are found by their title. openNotifications prepares the account and opens the
 * screen; list and alarmsPush look their views up on whichever activity is current, and
 * openSettings moves to the settings screen. Assertions check both the screen and the backend's
 * stored notifications or houses. The tall h1000dp qualifier lets more ListView rows be laid out,
 * which the positional getChildAt lookups need.
 */
package com.calridor.cosa.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.managers.DataManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The notification list, the invitations in it, and the notification settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class NotificationJobsTest {

    private final Host host = new Host();

    /** Signs in with a stored house and the given notices, and opens the list from Main's side menu. */
    private ActivityNotifications openNotifications(String email, String... titles) {
        host.houseWithThermostat(email);
        for (String title : titles) {
            // The id is built from the title's hash, so two equal titles would share one id and
            // the second put would replace the first.
            String id = "n" + title.hashCode();
            // Each notice is stored unseen, for the user found from the token, and names the
            // thermostat house as its endpoint.
            Backend.STATE.notifications.put(id, JsonParser.parseString(String.format("{id:'%s',user:'%s',type:'alarm',endpoint:{id:'%s',name:'Flat'},data:{},"
                    + "seen:false,content:{title:'%s',message:'Check it'},createdAt:'2026-01-01T10:00:00.000Z'}", id, Backend.STATE.tokens.get(host.token), host.house, title)).getAsJsonObject());
        }
        ListView menu = host.main().findViewById(R.id.view_menu_list_view);
        // Position 0 of the side menu opens the notification list.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        return host.waitFor(ActivityNotifications.class);
    }

    private RecyclerView list() {
        // The view is looked up on each call because the current activity can change between
        // steps.
        return host.current().findViewById(R.id.activity_notifications_list_view);
    }

    private ActivityNotificationSettings openSettings() {
        host.current().findViewById(R.id.activity_notifications_button_settings).performClick();
        ActivityNotificationSettings settings = host.waitFor(ActivityNotificationSettings.class);
        // One step lets the settings rows fill in before a test reads them.
        host.step();
        return settings;
    }

    private Switch alarmsPush() {
        // Child 7 of the settings list holds the alarm push switch; the lookup depends on the
        // rows' order and on that row being laid out.
        return ((ListView) host.current().findViewById(R.id.activity_notification_settings_list_view)).getChildAt(7).findViewById(R.id.content_list_row_switch_switch);
    }

    @Test
    public void notificationsAreReadAndDeletedOneByOne() throws Exception {
        openNotifications("rep.j52@example.com", "Filter", "Battery");
        host.until(() -> Host.row(list(), "Filter") != null && Host.row(list(), "Battery") != null);
        // A left swipe deletes one row while the other stays; once both are gone, the empty-list
        // text becomes visible.
        host.swipeLeft(list(), Host.row(list(), "Filter"));
        host.until(() -> Host.row(list(), "Filter") == null);
        assertTrue(Host.row(list(), "Battery") != null);
        host.swipeLeft(list(), Host.row(list(), "Battery"));
        host.until(() -> host.current().findViewById(R.id.activity_notifications_text_view_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRowSwipedWhileTheListRefreshesStays() throws Exception {
        ActivityNotifications notifications = openNotifications("rep.j52r@example.com", "Filter", "Battery");
        host.until(() -> Host.row(list(), "Filter") != null && Host.row(list(), "Battery") != null);
        // The refresh is started just before the swipe so the swipe lands during the reload; after
        // the run both rows are still shown and the backend still holds two notices.
        notifications.onRefresh();
        host.swipeLeft(list(), Host.row(list(), "Filter"));
        host.run(1000);
        assertTrue(Host.row(list(), "Filter") != null && Host.row(list(), "Battery") != null);
        assertEquals(2, Backend.STATE.call("/api/users/getNotifications", host.token, null).getAsJsonArray("notifications").size());
    }

    @Test
    public void invitationsAreAcceptedOrDeclinedFromTheList() {
        String owner = host.signIn("rep.j53owner@example.com"), cottage = host.house(owner, "Cottage"), cabin = host.house(owner, "Cabin");
        for (String house : new String[]{cottage, cabin}) {
            JsonObject invite = new JsonObject();
            invite.addProperty("endpoint", house);
            invite.addProperty("email", "rep.j53@example.com");
            Backend.STATE.call("/api/endpoints/addUser", owner, invite);
        }
        // The invited user opens the list with no seeded notices, so its rows are the two
        // invitations.
        ActivityNotifications notifications = openNotifications("rep.j53@example.com");
        // Opening the list marks both seen; the user's pushed unread count then reloads the list, and until
        // that reload has answered the buttons find no invitations to act on.
        host.until(() -> Integer.valueOf(0).equals(DataManager.getUserClientFromLocal(notifications).getModelUser().getNotifications())
                && ActivityNotifications.alInvitation.size() == 2 && Host.row(list(), "Cabin") != null);
        // Approve is pressed on Cottage; the check scans every shown dialog because a loading
        // dialog can be the latest one over the accepted alert.
        Host.row(list(), "Cottage").findViewById(R.id.content_list_row_invitation_button_approve).performClick();
        // The user's pushed change reloads the list behind a loading dialog, which can open over the alert.
        host.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && Host.texts(dialog.getWindow().getDecorView()).contains(notifications.getString(R.string.popups_invitation_accepted))));
        // Declining Cabin removes its row, and the user's houses on the backend then include
        // Cottage but not Cabin.
        Host.row(list(), "Cabin").findViewById(R.id.content_list_row_invitation_button_decline).performClick();
        host.until(() -> Host.row(list(), "Cabin") == null);
        String houses = Backend.STATE.call("/api/endpoints/getEndpoints", host.token, null).toString();
        assertTrue(houses.contains("Cottage") && !houses.contains("Cabin"));
    }

    @Test
    public void preferencesAreSavedWhenTheScreenCloses() {
        openNotifications("rep.j54@example.com");
        ActivityNotificationSettings settings = openSettings();
        // The alarm push setting starts on; one click turns it off, and the close button is what
        // saves it.
        assertTrue(alarmsPush().isChecked());
        alarmsPush().performClick();
        settings.findViewById(R.id.activity_notification_settings_button_close).performClick();
        host.waitFor(ActivityNotifications.class);
        // The locally stored user is polled until the saved value arrives, then the settings are
        // reopened to show the switch stayed off.
        host.until(() -> !DataManager.getUserClientFromLocal(host.current()).getModelUser().getModelSettings().getAlarmsPush());
        openSettings();
        assertFalse(alarmsPush().isChecked());
    }

    @Test
    public void allNotificationsAreDeleted() {
        openNotifications("rep.j55@example.com", "Filter", "Battery");
        ActivityNotificationSettings settings = openSettings();
        ListView rows = settings.findViewById(R.id.activity_notification_settings_list_view);
        // The last row of the settings list holds the delete-all button; its alert confirms the
        // deletion and the backend then holds no notices.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.content_list_row_button_device_settings_button).performClick();
        host.until(() -> host.alert().contains(settings.getString(R.string.popups_all_notifications_deleted)));
        assertEquals(0, Backend.STATE.call("/api/users/getNotifications", host.token, null).getAsJsonArray("notifications").size());
    }
}
