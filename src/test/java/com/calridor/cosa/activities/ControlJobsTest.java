/*
 * Drives the Main screen, the invitation dialog of an empty account and the house control screen
 * through Host, then checks both the views and the house record held in Backend.STATE. Taps use
 * performClick, while swipes and dial drags are built as raw MotionEvent sequences by touch().
 * After each action host.until is polled with a condition, because the screens and the backend
 * change only as the host advances. host.house and host.token carry the house under test between
 * Host and the helpers served(), stored() and degrees(), which read that house's record under the
 * Backend.STATE lock. ActivityMain keeps static invitation flags, so they are reset before each
 * test.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The houses on Main, the invitation of an empty account, and the control screen. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {

    private final Host host = new Host();

    @Before
    public void freshProcess() {
        // Static flags of the invitation flow start cleared in a new process
        ActivityMain.accepted = false;
        ActivityMain.nextPage = false;
    }

    @Test
    public void mainShowsTheHouseAndASwipeSwitchesHouse() {
        host.houseWithThermostat("ctl-houses@example.com");
        host.house(host.token, "Cabin");
        ActivityMain main = host.main();
        ViewPager pager = main.findViewById(R.id.activity_main_view_pager_endpoints);
        // Flat comes from houseWithThermostat and Cabin is added after it, so the pager holds two
        // pages and the circle indicator is shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_circle_indicator).getVisibility());
        assertEquals("Flat", text(main, R.id.content_pager_endpoints_text_view_endpoint_name));
        // Current and target temperatures are rendered with one decimal and a degree sign.
        assertEquals("21.5°", text(main, R.id.content_pager_rooms_text_view_temperature));
        assertEquals("22.0°", text(main, R.id.content_pager_rooms_text_view_target_temperature));

        swipe(pager);
        // Cabin has no thermostat yet: its page offers the setup
        host.until(() -> main.findViewById(R.id.content_pager_rooms_button_setup) != null);
        assertEquals("Cabin", text(main, R.id.content_pager_endpoints_text_view_endpoint_name));
        // The house that is swiped to is also the one stored locally as current.
        assertEquals("Cabin", DataManager.getEndpointFromLocal(main).getName());
    }

    @Test
    public void acceptingTheInvitationMakesTheUserAMember() {
        Dialog invitation = launchInvited("ctl-guest1@example.com");
        // The dialog text names the inviting house, Villa, set by launchInvited.
        assertTrue(Host.texts(invitation.getWindow().getDecorView()).contains("invited you to Villa"));
        invitation.findViewById(R.id.view_alert_dialog_text_view_positive).performClick();
        host.until(() -> Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(host.current().getString(R.string.popups_invitation_accepted)));
        ActivityMain main = (ActivityMain) host.current();
        // Membership is checked against the user id that the token maps to in
        // Backend.STATE.tokens, so it is tied to the signed-in guest.
        assertTrue(Backend.STATE.endpoints.get(host.house).getAsJsonArray("members").contains(new JsonPrimitive(Backend.STATE.tokens.get(host.token))));
        // Main shows the accepted house without being left
        host.until(() -> main.findViewById(R.id.content_pager_endpoints_text_view_endpoint_name) != null
                && "Villa".equals(text(main, R.id.content_pager_endpoints_text_view_endpoint_name)));
    }

    @Test
    public void decliningTheInvitationDropsItAndOpensTheIntro() {
        Dialog invitation = launchInvited("ctl-guest2@example.com");
        invitation.findViewById(R.id.view_alert_dialog_text_view_negative).performClick();
        host.waitFor(ActivityCosaIntro.class);
        // No remaining invitation may point at Villa after the decline.
        for (JsonObject i : Backend.STATE.invitations.values()) assertTrue(!host.house.equals(i.get("endpoint").getAsString()));
        // Villa keeps an empty member list, so declining never adds the guest.
        assertEquals(0, Backend.STATE.endpoints.get(host.house).getAsJsonArray("members").size());
    }

    @Test // the screen follows the pushed house
    public void theTabsSwitchTheModeAndTheScreenFollows() {
        ActivityEndpoint2 ep = openHouse("ctl-modes@example.com");
        ViewPager pager = ep.findViewById(R.id.activity_endpoint_view_pager);
        assertEquals("Flat", text(ep, R.id.activity_endpoint_text_view_title));
        // Page 2 is the manual page; the steps below show that schedule maps to page 1 and auto to
        // page 0.
        assertEquals(2, pager.getCurrentItem());

        ep.findViewById(R.id.activity_endpoint_text_view_schedule).performClick();
        host.until(() -> "schedule".equals(DataManager.getEndpointFromLocal(ep).getMode()));
        // Both the locally stored house and the backend record must agree on the new mode.
        assertEquals("schedule", stored("mode"));
        assertEquals(1, pager.getCurrentItem());

        ep.findViewById(R.id.activity_endpoint_text_view_auto_control).performClick();
        host.until(() -> "auto".equals(DataManager.getEndpointFromLocal(ep).getMode()));
        // Auto picks sleep or away by the time (no phone is inside the geofence)
        String option = served().get("option").getAsString();
        int label = option.equals("sleep") ? R.string.options_sleep : R.string.options_away;
        host.until(() -> ep.getString(label).equals(text(ep, R.id.fragment_auto_control_text_view_option)));
        assertEquals(0, pager.getCurrentItem());

        ep.findViewById(R.id.activity_endpoint_text_view_manual).performClick();
        host.until(() -> "manual".equals(DataManager.getEndpointFromLocal(ep).getMode()));
        // Manual sends the option the screen had again
        host.until(() -> option.equals(stored("option")));
        // The pager returns to the manual page once the mode is manual.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void draggingTheDialSetsTheTargetOfTheActiveOption() {
        ActivityEndpoint2 ep = openHouse("ctl-dial@example.com");
        View dial = ep.findViewById(R.id.fragment_manual_circular_seek_bar);
        // 195° along the 270° arc that starts at 135°: 5 + 195 / 270 * 27 = 24.5 °C
        drag(dial, 330);
        assertEquals("24.5°", text(ep, R.id.fragment_manual_text_view_target_temperature));
        host.until(() -> Math.abs(degrees("homeTemperature") - 24.5) < 0.01);
        // the pushed house carries the new target
        host.until(() -> Math.abs(DataManager.getEndpointFromLocal(ep).getModelTemperature().getTargetTemperature() - 24.5) < 0.01);
        // Only the active option's target moves: the away target stays at 18.
        assertEquals(18, degrees("awayTemperature"), 0);

        // Off (frozen) takes no drag
        ep.findViewById(R.id.fragment_manual_constraint_layout_off).performClick();
        host.until(() -> "7.0°".equals(text(ep, R.id.fragment_manual_text_view_target_temperature)));
        drag(dial, 200);
        // Gives any send time to happen before asserting that the target text stayed at 7.0°.
        host.run(500);
        assertEquals("7.0°", text(ep, R.id.fragment_manual_text_view_target_temperature));
    }

    @Test
    public void pickingAnOptionSetsItAndTheScreenHighlightsIt() {
        ActivityEndpoint2 ep = openHouse("ctl-option@example.com");
        ep.findViewById(R.id.fragment_manual_constraint_layout_sleep).performClick();
        host.until(() -> ep.findViewById(R.id.fragment_manual_text_view_sleep).getVisibility() == View.VISIBLE
                && ep.findViewById(R.id.fragment_manual_text_view_home).getVisibility() == View.INVISIBLE);
        assertEquals("sleep", stored("option"));
        // The target text follows the newly active option, here 20.0° for sleep.
        assertEquals("20.0°", text(ep, R.id.fragment_manual_text_view_target_temperature));
    }

    @Test
    public void anOfflineThermostatShowsTheWarningPage() {
        host.houseWithThermostat("ctl-offline@example.com");
        // The record is changed under the same lock that stored() and client-side reads take, so
        // no reader sees it half-updated.
        synchronized (Backend.STATE) {
            JsonObject e = Backend.STATE.endpoints.get(host.house);
            Backend.STATE.devices.get(e.get("device").getAsString()).addProperty("isConnected", false);
            // A last temperature update one day old, written as a UTC timestamp with milliseconds
            // and a Z suffix.
            e.addProperty("lastTemperatureUpdate", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .withZone(ZoneOffset.UTC).format(Instant.now().minusSeconds(86400)));
        }
        ActivityMain main = host.main();
        // The placeholder shown when no fresh temperature is known.
        assertEquals("--.-°", text(main, R.id.content_pager_rooms_text_view_temperature));
        main.findViewById(R.id.content_pager_rooms_constraint_layout).performClick();
        Dialog alert = dialogSaying(main.getString(R.string.alerts_cosa_has_no_wifi));
        alert.findViewById(R.id.view_alert_dialog_text_view_positive).performClick();
        ActivityEndpoint2 ep = host.waitFor(ActivityEndpoint2.class);
        host.until(() -> ep.getString(R.string.device_settings_offline).equals(text(ep, R.id.fragment_warning_text_view_warning_title)));
        assertEquals(ep.getString(R.string.warning_text_offline), text(ep, R.id.fragment_warning_text_view_warning_text));
        assertEquals("--.-°", text(ep, R.id.fragment_warning_text_view_temperature));
        // Every tab stays on the warning page and sends nothing
        ep.findViewById(R.id.activity_endpoint_text_view_auto_control).performClick();
        host.run(500);
        // The offline pager has a single page, so no tab can move to another mode page.
        assertEquals(1, ((ViewPager) ep.findViewById(R.id.activity_endpoint_view_pager)).getAdapter().getCount());
        // The backend mode is still manual: the auto tab sent nothing.
        assertEquals("manual", stored("mode"));
    }

    @Test
    public void aBoostRunsForTheChosenMinutesAndShowsWhenItEnds() {
        ActivityEndpoint2 ep = openHouse("ctl-boost@example.com");
        ep.findViewById(R.id.fragment_manual_constraint_layout_temporary_mode).performClick();
        // One host step lets the boost dialog show before it is fetched as the latest dialog.
        host.step();
        Dialog boost = ShadowDialog.getLatestDialog();
        boost.findViewById(R.id.view_temporary_mode_constraint_layout_ventilation).performClick();
        ViewPager minutes = boost.findViewById(R.id.view_temporary_mode_custom_view_pager);
        swipe(minutes);
        // Each page is five minutes: page 0 means 5, so one swipe to page 1 gives 10 minutes,
        // which the next assert requires.
        int chosen = 5 * (minutes.getCurrentItem() + 1);
        assertTrue(chosen > 5);
        // Taken just before Run so the expected end can be computed from it.
        long sent = System.currentTimeMillis();
        boost.findViewById(R.id.view_temporary_mode_button_run).performClick();
        host.until(() -> !boost.isShowing());

        JsonObject e = served();
        assertEquals("ventilation", e.get("mode").getAsString());
        // The rollback records the state to return to when the boost ends, here manual with the
        // home option.
        assertEquals("manual", e.getAsJsonObject("rollback").get("mode").getAsString());
        assertEquals("home", e.getAsJsonObject("rollback").get("option").getAsString());
        Instant end = Instant.parse(e.get("rollbackAt").getAsString());
        // The end must be the chosen minutes after the tap, with a 5 second tolerance for the time
        // the host takes; for 10 minutes that is sent + 600000 ms.
        assertEquals(sent + chosen * 60000L, end.toEpochMilli(), 5000);
        // The end is shown as HH:mm in the house's own time zone, not the device zone.
        String at = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of(e.get("timeZone").getAsString())).format(end);
        host.until(() -> at.equals(text(ep, R.id.fragment_manual_text_view_temporary_mode)));
    }

    /** Signs in with a house "Flat" whose thermostat is attached, and opens it from Main. */
    private ActivityEndpoint2 openHouse(String email) {
        // Main is opened for a new account and then its house screen.
        ActivityEndpoint2 ep = host.houseScreen(host.main(email));
        // Waits for the title and a visible home option, so the manual page is built and shows
        // home as active before any test taps.
        host.until(() -> "Flat".equals(text(ep, R.id.activity_endpoint_text_view_title))
                && ep.findViewById(R.id.fragment_manual_text_view_home) != null
                && ep.findViewById(R.id.fragment_manual_text_view_home).getVisibility() == View.VISIBLE);
        return ep;
    }

    /** Another account's house "Villa" invites the email, which then signs in on an empty account and launches. */
    private Dialog launchInvited(String email) {
        // A distinct owner email per guest keeps the owner accounts of different tests apart.
        String owner = host.signIn("ctl-owner-" + email);
        // host.house is pointed at Villa, so served(), stored() and the member checks read the
        // invited house.
        host.house = host.house(owner, "Villa");
        JsonObject invite = new JsonObject();
        invite.addProperty("endpoint", host.house);
        invite.addProperty("email", email);
        // The owner invites the guest email on the backend before the guest signs in.
        Backend.STATE.call("/api/endpoints/addUser", owner, invite);
        host.signIn(email);
        // The empty list as the sign-in's socket stored it
        new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ModelEndpoints", "").commit();
        host.launch();
        host.waitFor(ActivityMain.class);
        // Returns once a shown dialog contains the invitation text.
        return dialogSaying("invited you");
    }

    private Dialog dialogSaying(String text) {
        // Polls until the latest dialog exists, is showing and its view texts contain the given
        // text, then returns that dialog.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** The house as the stand-in serves it. */
    private JsonObject served() {
        JsonObject q = new JsonObject();
        q.addProperty("endpoint", host.house);
        // Asks the backend with the signed-in user's token and unwraps the endpoint object of the
        // reply.
        return Backend.STATE.call("/api/endpoints/getEndpoint", host.token, q).getAsJsonObject("endpoint");
    }

    /** A field of the house's record on the stand-in. */
    private double degrees(String key) {
        // Parses the stored string; a missing key or a non-number fails the test.
        return Double.parseDouble(stored(key));
    }

    private String stored(String key) {
        // Reads under the Backend.STATE lock, as the backend record may be changed while the host
        // runs.
        synchronized (Backend.STATE) {
            return Backend.STATE.endpoints.get(host.house).get(key).getAsString();
        }
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView on the activity, otherwise the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger swipe from right to left across the pager. */
    private void swipe(ViewPager pager) {
        // Four points at mid height, from 80% to 20% of the width, a leftward drag of 60% of the
        // pager.
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        touch(pager, new float[][]{{0.8f * w, y}, {0.6f * w, y}, {0.4f * w, y}, {0.2f * w, y}});
        // Lets the pager settle on its new page before the caller reads it.
        host.run(300);
    }

    /** Presses the dial at the top, drags it round to the given screen angle (degrees, clockwise from 3 o'clock) and lets go. */
    private void drag(View dial, double angle) {
        // The radius is 80% of the smaller half-size, so both points stay inside the dial's
        // bounds.
        float x = dial.getWidth() / 2f, y = dial.getHeight() / 2f, r = 0.8f * Math.min(x, y);
        // Starts straight above the centre and ends at the angle; for 330 the end is right of and
        // above the centre, since cos is about 0.87 and sin is -0.5, and screen y grows downward.
        touch(dial, new float[][]{{x, y - r}, {x + r * (float) Math.cos(Math.toRadians(angle)), y + r * (float) Math.sin(Math.toRadians(angle))}});
        // One step lets the dial process the release and update the target text.
        host.step();
    }

    /** Down at the first point, moves through the rest and up at the last (view coordinates). */
    private static void touch(View view, float[][] points) {
        // All events share one down time, as one gesture must.
        long down = SystemClock.uptimeMillis();
        // Runs one pass more than there are points: the extra pass reuses the last point for the
        // release.
        for (int i = 0; i <= points.length; i++) {
            float[] p = points[Math.min(i, points.length - 1)];
            // With two points this sends DOWN at the first at 0 ms, MOVE at the second at 30 ms
            // and UP at the second at 60 ms.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 * i, action, p[0], p[1], 0));
        }
    }
}
