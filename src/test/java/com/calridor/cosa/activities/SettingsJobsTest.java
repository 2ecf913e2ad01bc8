/*
 * Robolectric tests for the per-house settings screens, together with package-level helpers that
 * ScheduleJobsTest also imports. toSettings seeds a house with a thermostat, stores an AC remote
 * through a backend call if one is given, opens Settings and returns the backend's house object,
 * which the tests read to see what each screen saved. row, tap, answer, pickTime and drag each
 * turn one UI action into a single call: reaching a list row, clicking an item, pressing an alert
 * button, setting a time picker or touching a view. Most of them step Host so the UI can settle.
 * Some tests also wait for the endpoint stored locally through DataManager before checking a list
 * that is rebuilt from it.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelAutoSleep;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The per-house settings, reached from the splash through Main, the control screen and Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * JUnit builds a new instance per test, so every test works with its own Host and backend
     * session.
     */
    private final Host host = new Host();

    /** Signs in with a house and its thermostat (and the given remote, if any) and opens Settings; returns the house. */
    static JsonObject toSettings(Host host, String email, String remote) {
        host.houseWithThermostat(email);
        // A non-null remote is stored before Settings opens, so the AC screens start with that
        // remote and the brand Aerona; null leaves the house without AC settings from this method.
        if (remote != null) {
            JsonObject ac = new JsonObject();
            ac.addProperty("remote", remote);
            ac.addProperty("remoteBrand", "Aerona");
            JsonObject body = new JsonObject();
            body.addProperty("endpoint", host.house);
            body.add("acSettings", ac);
            Backend.STATE.call("/api/endpoints/setAcSettings", host.token, body);
        }
        host.settings(host.main());
        // The tests read this object again after each save and expect it to reflect what the
        // screens sent to the backend.
        return Backend.STATE.endpoints.get(host.house);
    }

    /** The shown view of a list row, scrolled into sight. */
    static View row(Host host, int list, int position) {
        ListView listView = host.current().findViewById(list);
        // A one-element array lets the lambda hand back the found view, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        host.until(() -> {
            // setSelection scrolls the row into the shown range and the step lets layout run; a
            // ListView holds children only for shown rows, so the child index is the position
            // minus the first visible position, and null means the row is not shown yet.
            listView.setSelection(position);
            host.step();
            return (row[0] = listView.getChildAt(position - listView.getFirstVisiblePosition())) != null;
        });
        return row[0];
    }

    /**
     * Clicks the list item at position, passing the position also as the item id, and returns the
     * activity that is expected to open next.
     */
    static <T extends Activity> T tap(Host host, int list, int position, Class<T> next) {
        ((ListView) host.current().findViewById(list)).performItemClick(row(host, list, position), position, position);
        return host.waitFor(next);
    }

    /** Presses a button of the latest app alert (0 = the left one, 1 = the right one) and returns its message. */
    static String answer(Host host, int which) {
        // Only a showing dialog that contains the app's message view counts, so a time or date
        // picker still on top is not taken for the alert.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_text_view_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.view_alert_dialog_text_view_message)).getText().toString();
        // Any value other than 0 presses the positive view.
        dialog.findViewById(which == 0 ? R.id.view_alert_dialog_text_view_negative : R.id.view_alert_dialog_text_view_positive).performClick();
        host.step();
        return message;
    }

    /** Sets the latest time picker and presses OK. */
    static void pickTime(Host host, int hour, int minute) {
        // Stepping first lets the dialog opened by the preceding click appear before it is fetched
        // as the latest one.
        host.step();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
    }

    /** A finger put down at (x, y) of the view, moved there and lifted. */
    static void drag(View view, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events carry the same point and time 0, so there is no travel between down
            // and up; for a seek bar this sets the value at x.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static JsonObject ac(JsonObject house) {
        return house.getAsJsonObject("acSettings");
    }

    @Test
    public void menuShowsTheHouseAndCloses() {
        toSettings(host, "sched26@example.com", null);
        // The title is expected to read Flat for the house that houseWithThermostat creates.
        assertEquals("Flat", text(host.current().getWindow().getDecorView(), R.id.activity_settings_text_view_title));
        host.current().findViewById(R.id.activity_settings_button_close).performClick();
        host.waitFor(ActivityEndpoint2.class);
    }

    @Test
    public void dialSetsTheHomeTemperatureSavingNoChangeStays() {
        JsonObject house = toSettings(host, "sched27@example.com", null);
        tap(host, R.id.activity_settings_list_view, 2, ActivityModeSettings.class);
        ActivityTargetTemperatureSettings target = tap(host, R.id.activity_mode_settings_list_view, 2, ActivityTargetTemperatureSettings.class);
        // Saving before any change must keep this screen open: after host.run(300) it is still the
        // current activity.
        target.findViewById(R.id.activity_target_temperature_settings_button_save).performClick();
        host.run(300);
        assertEquals(target, host.current());
        View dial = target.findViewById(R.id.activity_target_temperature_settings_circular_seek_bar);
        // Touching the top centre of the dial gives 18.5°, which is then saved as homeTemperature
        // and shown on mode row 2 once the list refreshes.
        drag(dial, dial.getWidth() / 2f, 0);
        assertEquals("18.5°", text(target.getWindow().getDecorView(), R.id.activity_target_temperature_settings_text_view_target_temperature));
        target.findViewById(R.id.activity_target_temperature_settings_button_save).performClick();
        host.waitFor(ActivityModeSettings.class);
        assertEquals(18.5, house.get("homeTemperature").getAsDouble(), 0.001);
        host.until(() -> text(row(host, R.id.activity_mode_settings_list_view, 2), R.id.content_list_row_text_view_right_text).equals("18.5°"));
    }

    @Test
    public void homeAcBehaviourKeepsTheRemote() {
        JsonObject house = toSettings(host, "sched28@example.com", "r01");
        tap(host, R.id.activity_settings_list_view, 2, ActivityModeSettings.class);
        tap(host, R.id.activity_mode_settings_list_view, 3, ActivityAcBehaviourSettings.class);
        // Ticking the second choice of row 0 saves home as off; the remote and brand must still be
        // there, so the save must keep the other AC fields.
        row(host, R.id.activity_ac_behaviour_setting_list_view, 0).findViewById(R.id.content_list_row_multi_check_constraint_layout_second).performClick();
        host.current().findViewById(R.id.activity_ac_behaviour_setting_button_save).performClick();
        host.waitFor(ActivityModeSettings.class);
        assertEquals("off", ac(house).get("home").getAsString());
        assertEquals("r01", ac(house).get("remote").getAsString());
        assertEquals("Aerona", ac(house).get("remoteBrand").getAsString());
    }

    @Test
    public void coolingThenHeatingWithoutTheAc() {
        JsonObject house = toSettings(host, "sched29@example.com", "r01");
        tap(host, R.id.activity_settings_list_view, 5, ActivityHeatingAndCoolingSettings.class);
        // Row 3 is cooling and row 2 is heating; turning back to heating raises an alert answered
        // with its left button, after which the mode is heating and the AC's heating flag is
        // false.
        row(host, R.id.activity_heating_and_cooling_settings_list_view, 3).findViewById(R.id.content_list_row_radio_constraint_layout).performClick();
        host.until(() -> house.get("operationMode").getAsString().equals("cooling"));
        row(host, R.id.activity_heating_and_cooling_settings_list_view, 2).findViewById(R.id.content_list_row_radio_constraint_layout).performClick();
        answer(host, 0);
        host.until(() -> house.get("operationMode").getAsString().equals("heating") && !ac(house).get("heating").getAsBoolean());
    }

    @Test
    public void coolingWithoutARemoteOffersToDefineOne() {
        JsonObject house = toSettings(host, "sched29b@example.com", null);
        tap(host, R.id.activity_settings_list_view, 5, ActivityHeatingAndCoolingSettings.class);
        // With no remote stored, choosing cooling raises the define-remote alert; its right button
        // opens ActivityAcSettings and the operation mode stays heating.
        row(host, R.id.activity_heating_and_cooling_settings_list_view, 3).findViewById(R.id.content_list_row_radio_constraint_layout).performClick();
        assertEquals(host.current().getString(R.string.popups_operation_mode_remote_define_message), answer(host, 1));
        host.waitFor(ActivityAcSettings.class);
        assertEquals("heating", house.get("operationMode").getAsString());
    }

    @Test
    public void combiHighHysteresisBar() {
        JsonObject house = toSettings(host, "sched30@example.com", null);
        tap(host, R.id.activity_settings_list_view, 5, ActivityHeatingAndCoolingSettings.class);
        tap(host, R.id.activity_heating_and_cooling_settings_list_view, 7, ActivityCombiSettings.class);
        View bar = row(host, R.id.activity_combi_settings_list_view, 2).findViewById(R.id.content_list_section_row_bar_seek_bar);
        // Dragging to the right end of row 2's bar, at y 1 to stay inside the view, sets
        // pidWindowHigh to 0.5 while pidWindowLow stays 0.3.
        drag(bar, bar.getWidth(), 1);
        host.until(() -> house.getAsJsonObject("combiSettings").get("pidWindowHigh").getAsDouble() == 0.5);
        assertEquals(0.3, house.getAsJsonObject("combiSettings").get("pidWindowLow").getAsDouble(), 0.001);
    }

    @Test
    public void acHeatingSwitchAndFanSpeed() {
        JsonObject house = toSettings(host, "sched31@example.com", "r01");
        tap(host, R.id.activity_settings_list_view, 5, ActivityHeatingAndCoolingSettings.class);
        tap(host, R.id.activity_heating_and_cooling_settings_list_view, 8, ActivityAcSettings.class);
        // The switch on row 6 turns AC heating off; the bar on row 13 at its right end then sets
        // the fan speed to high, and the remote must be kept.
        row(host, R.id.activity_ac_settings_list_view, 6).findViewById(R.id.content_list_row_switch_switch).performClick();
        host.until(() -> !ac(house).get("heating").getAsBoolean());
        View bar = row(host, R.id.activity_ac_settings_list_view, 13).findViewById(R.id.content_list_section_row_bar_seek_bar);
        drag(bar, bar.getWidth(), 1);
        host.until(() -> ac(house).get("fanSpeed").getAsString().equals("high"));
        assertEquals("r01", ac(house).get("remote").getAsString());
        // the list is rebuilt from the pushed endpoint; the fan row shows its level, not a degree value
        host.until(() -> "high".equals(DataManager.getEndpointFromLocal(host.current()).getModelAcSettings().getFanSpeed()));
        assertEquals("High", text(row(host, R.id.activity_ac_settings_list_view, 13), R.id.content_list_section_row_bar_text_view_value));
    }

    @Test
    public void calibrationBar() {
        JsonObject house = toSettings(host, "sched32@example.com", null);
        ActivityDeviceSettings device = tap(host, R.id.activity_settings_list_view, 6, ActivityDeviceSettings.class);
        // The device screen must show the backend's MAC address among its texts.
        assertTrue(Host.texts(device.getWindow().getDecorView()).contains(Backend.STATE.mac));
        View bar = row(host, R.id.activity_device_settings_list_view, 13).findViewById(R.id.content_list_section_row_bar_seek_bar);
        // The right end of row 13's bar sets calibration to 1.0.
        drag(bar, bar.getWidth(), 1);
        host.until(() -> house.get("calibration").getAsDouble() == 1.0);
    }

    @Test
    public void removeTheDevice() {
        JsonObject house = toSettings(host, "sched33@example.com", null);
        tap(host, R.id.activity_settings_list_view, 6, ActivityDeviceSettings.class);
        // The button on row 15 asks to confirm the removal; the right button confirms it, the app
        // returns to Main and the backend house no longer has a device.
        row(host, R.id.activity_device_settings_list_view, 15).findViewById(R.id.content_list_row_button_device_settings_button).performClick();
        assertEquals(host.current().getString(R.string.device_settings_confirm_remove_device), answer(host, 1));
        host.waitFor(ActivityMain.class);
        assertFalse(house.has("device"));
    }

    @Test
    public void autoSleepWindowIsSaved() {
        JsonObject house = toSettings(host, "sched34@example.com", null);
        tap(host, R.id.activity_settings_list_view, 3, ActivityAutoControlSettings.class);
        // Rows 5 and 6 hold the sleep window's start and end, shown as 23:00 and 7:00 before any
        // change.
        int start = 5;
        assertEquals("23:00", text(row(host, R.id.activity_auto_control_settings_list_view, start), R.id.content_list_row_time_text_view_end));
        assertEquals("7:00", text(row(host, R.id.activity_auto_control_settings_list_view, start + 1), R.id.content_list_row_time_text_view_end));
        // Each entry is row, hour, minute; every pick is saved at once and confirmed through its
        // own alert.
        for (int[] pick : new int[][]{{start, 22, 15}, {start + 1, 6, 45}}) {
            row(host, R.id.activity_auto_control_settings_list_view, pick[0]).findViewById(R.id.content_list_row_time_text_view_end).performClick();
            pickTime(host, pick[1], pick[2]);
            assertEquals(host.current().getString(R.string.popups_changes_saved), answer(host, 1));
            // The local endpoint stores minutes after midnight: 22:15 is 22 × 60 + 15 = 1335 and
            // 6:45 is 6 × 60 + 45 = 405, the same numbers the backend object must hold after the
            // loop.
            host.until(() -> {
                ModelAutoSleep stored = DataManager.getEndpointFromLocal(host.current()).getModelAutoSleep();
                return (pick[0] == start ? stored.getStart() : stored.getEnd()) == pick[1] * 60 + pick[2];
            });
        }
        assertEquals(JsonParser.parseString("{\"start\":1335,\"end\":405}"), house.get("autoSleep"));
        assertEquals("22:15", text(row(host, R.id.activity_auto_control_settings_list_view, start), R.id.content_list_row_time_text_view_end));
        // Leaving and reopening the screen checks that the rows show the stored times and not only
        // the values just edited.
        host.current().onBackPressed();
        host.waitFor(ActivitySettings.class);
        tap(host, R.id.activity_settings_list_view, 3, ActivityAutoControlSettings.class);
        assertEquals("22:15", text(row(host, R.id.activity_auto_control_settings_list_view, start), R.id.content_list_row_time_text_view_end));
        assertEquals("6:45", text(row(host, R.id.activity_auto_control_settings_list_view, start + 1), R.id.content_list_row_time_text_view_end));
    }
}
