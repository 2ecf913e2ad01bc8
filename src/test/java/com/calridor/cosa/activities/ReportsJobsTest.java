/*
 * Robolectric tests that drive the product tour, the reports screen, the gas-savings screen and
 * the weather screen through Host, checking visible texts and view states. Most tests call
 * openHouse first, which signs in and waits for the house screen's weather panel, and then click
 * through to the screen under test. Some tests change Backend.STATE directly between steps, so the
 * app's next request sees the altered data. One sets new target temperatures before a report day
 * is picked, and another removes the house's place before the weather screen is reopened.
 */
package com.calridor.cosa.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.Constants;
import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The product tour, the reports, the gas-savings explanation and the weather forecast. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {

    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * Host.
     */
    private final Host host = new Host();

    /** Signs in with a stored house and its thermostat, and opens the house from Main. */
    private ActivityEndpoint2 openHouse(String email) {
        ActivityEndpoint2 house = host.houseScreen(host.main(email));
        // The weather panel turning visible is taken as the sign that the house screen has loaded;
        // callers click views on it right after this returns.
        host.until(() -> house.findViewById(R.id.fragment_manual_constraint_layout_weather).getVisibility() == View.VISIBLE);
        return house;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void productTourPagesAndOffersTheDemo() {
        // The flag is written to the app's preferences before launch, and the launch is then
        // expected to reach ActivityWelcome.
        new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("IntroPresented", "true").commit();
        host.launch();
        host.waitFor(ActivityWelcome.class);
        ActivityProducts tour = (ActivityProducts) host.open(new Intent(RuntimeEnvironment.getApplication(), ActivityProducts.class));
        ViewPager pager = tour.findViewById(R.id.activity_products_view_pager);
        // Three Next presses are followed by the check that the pager is on item 2; one Previous
        // press then brings it back to item 1.
        for (int i = 0; i < 3; i++) {
            tour.findViewById(R.id.activity_products_button_next).performClick();
            host.step();
        }
        assertEquals(2, pager.getCurrentItem());
        tour.findViewById(R.id.activity_products_button_previous).performClick();
        host.step();
        assertEquals(1, pager.getCurrentItem());
        // Before sign-in, Discover opens ActivityRegister with isDemo set to true; after signing
        // in, a freshly opened tour hides that button.
        tour.findViewById(R.id.activity_products_button_discover).performClick();
        assertTrue(host.waitFor(ActivityRegister.class).getIntent().getBooleanExtra("isDemo", false));
        host.signIn("rep.j04@example.com");
        tour = (ActivityProducts) host.open(new Intent(RuntimeEnvironment.getApplication(), ActivityProducts.class));
        assertEquals(View.GONE, tour.findViewById(R.id.activity_products_button_discover).getVisibility());
    }

    @Test
    public void reportShowsTheFiguresOfTheLastDayOrAPickedDay() {
        openHouse("rep.j49@example.com").findViewById(R.id.activity_endpoint_image_view_reports).performClick();
        ActivityReports reports = host.waitFor(ActivityReports.class);
        View panel = reports.findViewById(R.id.content_report_statics_multi_subscription);
        // Waiting for the humidity figure lets the report data load before the whole line is
        // compared; the first argument of assertTrue prints the panel's texts if the comparison
        // fails.
        host.until(() -> Host.texts(panel).contains("[%45]"));
        assertTrue(Host.texts(panel), Host.texts(panel).contains("[%0] [Average temperature] [21.5°] [Highest humidity] [%45] [Lowest humidity] [%45] [Most used mode] [24:00] [Combi runtime] [24 h]"));
        assertEquals("Last 24 hours", text(reports.getWindow().getDecorView(), R.id.activity_reports_text_view_detail));
        // Gson's JsonParser reads this leniently, so the unquoted names and single quotes are
        // accepted; the call changes the house's target temperatures in the shared backend state
        // before a day is picked.
        Backend.STATE.call("/api/endpoints/setTargetTemperatures", host.token, JsonParser.parseString("{targetTemperatures:{home:20},endpoint:'" + host.house + "'}").getAsJsonObject());
        reports.findViewById(R.id.activity_reports_constraint_layout_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // OK is pressed without changing the date, so the dialog's preset day is used; the detail
        // then switches from Last 24 hours to Selected day, and the combi runtime comes to read 0
        // h.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        assertEquals("Selected day", text(reports.getWindow().getDecorView(), R.id.activity_reports_text_view_detail));
        host.until(() -> Host.texts(panel).contains("[Combi runtime] [0 h]"));
    }

    @Test
    public void gasSavingsExplanationFollowsTheValue() {
        openHouse("rep.j50@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGasSavings.class);
        // Each open copies the base intent with new Intent(intent), so the extra put here does not
        // stay on the base intent that the last open uses without any extra.
        View screen = host.open(new Intent(intent).putExtra(ActivityReports.KEY_GAS_SAVINGS, 42.7)).getWindow().getDecorView();
        // 42.7 is shown as 42%, so the fraction is dropped rather than rounded up to 43.
        assertEquals("You saved 42% on gas. Set your Home temperature to 21° to save even more.", text(screen, R.id.activity_gas_savings_text_view_below_or_equal_50_text));
        // 50.5 is over 50, so the above-50 layout shows and the below-or-equal layout is gone;
        // with no extra at all, the none layout is shown.
        screen = host.open(new Intent(intent).putExtra(ActivityReports.KEY_GAS_SAVINGS, 50.5)).getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_gas_savings_constraint_layout_above_50).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.activity_gas_savings_constraint_layout_below_or_equal_50).getVisibility());
        screen = host.open(intent).getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_gas_savings_constraint_layout_none).getVisibility());
    }

    @Test
    public void weatherListsTheHoursAndDaysOrTheError() {
        ActivityEndpoint2 house = openHouse("rep.j51@example.com");
        house.findViewById(R.id.fragment_manual_constraint_layout_weather).performClick();
        ActivityWeather weather = host.waitFor(ActivityWeather.class);
        ListView list = weather.findViewById(R.id.activity_weather_list_view);
        // space, section, 12 hours, space, section, 7 days, two spaces
        host.until(() -> list.getAdapter().getCount() == 25);
        weather.findViewById(R.id.activity_weather_image_view_back).performClick();
        host.waitFor(ActivityEndpoint2.class);
        host.until(() -> house.findViewById(R.id.fragment_manual_constraint_layout_weather) != null);
        // The place is removed while holding the lock on Backend.STATE, so other code that
        // synchronizes on it never sees the change half done; the next weather request then finds
        // no place for the house.
        synchronized (Backend.STATE) {
            Backend.STATE.places.remove(Backend.STATE.endpoints.get(host.house).get("place").getAsString());
        }
        house.findViewById(R.id.fragment_manual_constraint_layout_weather).performClick();
        host.waitFor(ActivityWeather.class);
        // Reopening the weather screen must now show an alert that carries the app's text for API
        // error 405.
        host.until(() -> host.alert().contains(Constants.getApiError(house, 405)));
    }
}
