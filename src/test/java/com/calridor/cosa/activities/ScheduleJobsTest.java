/*
 * Robolectric tests that edit a house's weekly schedule, through the daily grid and through the
 * wizard, and then compare the schedule stored in Backend.STATE. A day is a JSON map from minutes
 * after midnight to a mode, so "420":"home" means home from 7:00 (7 × 60) until the next key.
 * Navigation, list-row access, alert answers and time picking come from the static helpers of
 * SettingsJobsTest. Each test takes the house object from the backend before editing and reads its
 * schedule after saving.
 */
package com.calridor.cosa.activities;

import android.widget.GridView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

import static com.calridor.cosa.activities.SettingsJobsTest.answer;
import static com.calridor.cosa.activities.SettingsJobsTest.pickTime;
import static com.calridor.cosa.activities.SettingsJobsTest.row;
import static com.calridor.cosa.activities.SettingsJobsTest.tap;
import static com.calridor.cosa.activities.SettingsJobsTest.toSettings;
import static org.junit.Assert.assertEquals;

/** The weekly schedule, edited day by day or with the wizard. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    /**
     * Days that a test does not edit are expected to hold this plan: sleep from 0:00, home from
     * 7:00 (420) and sleep again from 23:00 (1380).
     */
    private static final JsonElement PLAN = JsonParser.parseString("{\"0\":\"sleep\",\"420\":\"home\",\"1380\":\"sleep\"}");
    /** A day as the wizard writes it with its default times. */
    private static final JsonElement WIZARD = JsonParser.parseString("{\"420\":\"home\",\"510\":\"away\",\"1170\":\"home\",\"1380\":\"sleep\"}");

    /**
     * JUnit creates a new test instance per method, so each test starts with a fresh Host.
     */
    private final Host host = new Host();

    @Test
    public void paintTheFirstHourOfAWizardMondayAway() {
        host.houseWithThermostat("sched24@example.com");
        JsonObject house = Backend.STATE.endpoints.get(host.house);
        // Monday is replaced with the wizard day in the backend before Settings opens, so the grid
        // loads it; its keys are 7:00, 8:30, 19:30 and 23:00.
        house.getAsJsonObject("schedule").add("monday", WIZARD);
        host.settings(host.main());
        tap(host, R.id.activity_settings_list_view, 4, ActivityScheduleSettings.class);
        // Settings row 4 opens the schedule screen, and its row 2 opens the daily grid that these
        // tests save as Monday.
        ActivityScheduleDaily daily = tap(host, R.id.activity_schedule_settings_list_view, 2, ActivityScheduleDaily.class);
        GridView grid = daily.findViewById(R.id.activity_schedule_daily_grid_view);
        // Tapping cells 0 and 3 selects the range between them; the saved result shows that range
        // as 420 to 480, four quarter-hour cells starting at the day's first key.
        for (int cell : new int[]{0, 3}) {
            grid.getChildAt(cell).findViewById(R.id.content_grid_row_schedule_constraint_layout).performClick();
            host.step();
        }
        daily.findViewById(R.id.activity_schedule_daily_image_view_away).performClick();
        daily.findViewById(R.id.activity_schedule_daily_button_save).performClick();
        assertEquals(daily.getString(R.string.popups_changes_saved), answer(host, 1));
        JsonObject week = house.getAsJsonObject("schedule");
        // Away is inserted at 420 and home resumes at 480 where the range ends, while 510 and
        // later keep the wizard's values; Tuesday stays on the plan.
        assertEquals(JsonParser.parseString("{\"420\":\"away\",\"480\":\"home\",\"510\":\"away\",\"1170\":\"home\",\"1380\":\"sleep\"}"), week.get("monday"));
        assertEquals(PLAN, week.get("tuesday"));
    }

    // a row tapped twice is a one-row selection; the next two taps select a new range without it.
    @Test
    public void aNewRangeAfterAOneRowSelectionLeavesThatRow() {
        JsonObject house = toSettings(host, "sched24b@example.com", null);
        tap(host, R.id.activity_settings_list_view, 4, ActivityScheduleSettings.class);
        ActivityScheduleDaily daily = tap(host, R.id.activity_schedule_settings_list_view, 2, ActivityScheduleDaily.class);
        GridView grid = daily.findViewById(R.id.activity_schedule_daily_grid_view);
        // Cell 0 is tapped twice, then cells 2 and 3; only 30 to 60 turns away, and 0 stays sleep,
        // so cell 0 is left out of the new range.
        for (int cell : new int[]{0, 0, 2, 3}) {
            grid.getChildAt(cell).findViewById(R.id.content_grid_row_schedule_constraint_layout).performClick();
            host.step();
        }
        daily.findViewById(R.id.activity_schedule_daily_image_view_away).performClick();
        daily.findViewById(R.id.activity_schedule_daily_button_save).performClick();
        assertEquals(daily.getString(R.string.popups_changes_saved), answer(host, 1));
        assertEquals(JsonParser.parseString("{\"0\":\"sleep\",\"30\":\"away\",\"60\":\"sleep\",\"420\":\"home\",\"1380\":\"sleep\"}"),
                house.getAsJsonObject("schedule").get("monday"));
    }

    @Test
    public void wizardSetsOnlyTheDaysChosenOnEachVisit() {
        JsonObject house = toSettings(host, "sched25@example.com", null);
        tap(host, R.id.activity_settings_list_view, 4, ActivityScheduleSettings.class);
        // First visit: wake-up at 6:30 with rows 10 and 13 ticked, which the assertions show to be
        // Wednesday and Saturday.
        visitWizard(6, 30, 10, 13);
        // Going back to the schedule screen makes the second visit open the wizard anew.
        host.current().onBackPressed();
        host.waitFor(ActivityScheduleSettings.class);
        // Second visit: 5:45 with row 14, Sunday; Wednesday and Saturday still hold 390 (6:30)
        // afterwards, so the days ticked on the first visit are not written again.
        visitWizard(5, 45, 14);
        JsonObject week = house.getAsJsonObject("schedule");
        JsonElement first = JsonParser.parseString("{\"390\":\"home\",\"510\":\"away\",\"1170\":\"home\",\"1380\":\"sleep\"}");
        assertEquals(first, week.get("wednesday"));
        assertEquals(first, week.get("saturday"));
        assertEquals(JsonParser.parseString("{\"345\":\"home\",\"510\":\"away\",\"1170\":\"home\",\"1380\":\"sleep\"}"), week.get("sunday"));
        // Monday was never ticked in either visit and keeps the plan.
        assertEquals(PLAN, week.get("monday"));
    }

    /** Opens the wizard from the schedule screen, sets the wake-up time, checks the day rows and saves. */
    private void visitWizard(int hour, int minute, int... days) {
        // Row 12 of the schedule screen opens the wizard; in the wizard, row 2 holds the wake-up
        // time, rows 10, 13 and 14 are day checkmarks, and row 17 holds the save button.
        tap(host, R.id.activity_schedule_settings_list_view, 12, ActivityScheduleWizard.class);
        row(host, R.id.activity_schedule_wizard_list_view, 2).findViewById(R.id.content_list_row_time_text_view_end).performClick();
        // The wake-up time becomes the day's first key: 6:30 gives 6 × 60 + 30 = 390 and 5:45
        // gives 345, while the later keys keep the wizard defaults.
        pickTime(host, hour, minute);
        for (int day : days) {
            row(host, R.id.activity_schedule_wizard_list_view, day).findViewById(R.id.content_list_row_checkmark_constraint_layout).performClick();
        }
        row(host, R.id.activity_schedule_wizard_list_view, 17).findViewById(R.id.content_list_row_button_button).performClick();
        // The saved alert is answered with its right button, and its message must be the
        // changes-saved text.
        assertEquals(host.current().getString(R.string.popups_changes_saved), answer(host, 1));
    }
}
