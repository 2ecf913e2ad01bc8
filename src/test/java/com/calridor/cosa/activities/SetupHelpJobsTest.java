/*
 * Drives the setup wizard's step lists and help pagers by starting each activity with its own
 * Intent. It then pages through each pager with its arrow, presses the next button once it shows,
 * and asserts which wizard screen the host reaches afterwards. The leave helper does the paging
 * for every pager. pages reads the thermostat pager's adapter count, shown finds the visible copy
 * of a button among the pager's page views, and click fires a ListView row the way a tap would.
 * Each test signs in with its own account first.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.base.BaseSC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The installation and help pagers, the ones nothing starts opened by Intent as the host would. */
@RunWith(RobolectricTestRunner.class)
public class SetupHelpJobsTest {

    private final Host host = new Host();

    @Test
    public void combiUnitStepsLeadThroughTheThermostatPagerToTheSearch() {
        host.signIn("wiz-help1@example.com");
        // Row 0 of the heating steps list starts the combi unit pager, and leaving that pager
        // brings up the thermostat pager.
        click(open(ActivitySCCosa4Steps.class).findViewById(R.id.activity_sc_cosa_4_steps_list_view), 0);
        leave(host.waitFor(ActivitySCCosa4CombiUnit.class), R.id.activity_sc_cosa_4_combi_unit_image_view_next, R.id.activity_sc_cosa_4_combi_unit_button_next);
        ActivitySCCosa4Thermostat thermostat = host.waitFor(ActivitySCCosa4Thermostat.class);
        // The full thermostat guide has eight pages, and three arrow presses bring it from page 0
        // to page 3.
        assertEquals(8, pages(thermostat));
        // Page 3 asks a question instead of offering the arrow: yes jumps to the last page.
        for (int i = 0; i < 3; i++) thermostat.findViewById(R.id.activity_sc_cosa_4_thermostat_image_view_next).performClick();
        // The pager holds neighbouring pages as children, so the yes button is taken from
        // whichever page is shown rather than by a plain findViewById.
        shown(thermostat.findViewById(R.id.activity_sc_cosa_4_thermostat_view_pager), R.id.content_pager_sc_steps_button_yes).performClick();
        // After the jump the last page's next button is expected to show already, so leave can
        // press it without touching the arrow.
        leave(thermostat, R.id.activity_sc_cosa_4_thermostat_image_view_next, R.id.activity_sc_cosa_4_thermostat_button_next);
        host.waitFor(ActivitySCCosa3First.class);
    }

    @Test
    public void acStepsNeedADeviceAndShortenTheThermostatPager() {
        host.signIn("wiz-help2@example.com");
        ActivitySCCosa4StepsAC steps = (ActivitySCCosa4StepsAC) open(ActivitySCCosa4StepsAC.class);
        // Row 2 needs a paired device, and on this fresh account it only raises the not-found
        // alert.
        click(steps.findViewById(R.id.activity_sc_cosa_4_steps_ac_list_view), 2);
        assertTrue(host.alert().contains(RuntimeEnvironment.getApplication().getString(R.string.setup_cosa_device_not_found)));
        click(steps.findViewById(R.id.activity_sc_cosa_4_steps_ac_list_view), 0);
        ActivitySCCosa4Thermostat thermostat = host.waitFor(ActivitySCCosa4Thermostat.class);
        // Row 0 of the AC list opens the same thermostat activity, but with a three-page guide.
        assertEquals(3, pages(thermostat));
        leave(thermostat, R.id.activity_sc_cosa_4_thermostat_image_view_next, R.id.activity_sc_cosa_4_thermostat_button_next);
        host.waitFor(ActivitySCCosa3First.class);
        // the heating steps' thermostat row, opened after the AC steps, shows the whole guide
        click(open(ActivitySCCosa4Steps.class).findViewById(R.id.activity_sc_cosa_4_steps_list_view), 1);
        assertEquals(8, pages(host.waitFor(ActivitySCCosa4Thermostat.class)));
    }

    @Test
    public void helpScreensLeadOnInTheWizard() {
        host.signIn("wiz-help3@example.com");
        // Continue on the network help screen, like the help pagers after it, returns to the first
        // connect screen of the wizard.
        open(ActivitySCCosa4Network.class).findViewById(R.id.activity_sc_cosa_4_network_button_continue).performClick();
        host.waitFor(ActivitySCCosa3First.class);
        leave(open(ActivitySCInstallationHelp.class), R.id.activity_sc_installation_help_image_view_next, R.id.activity_sc_installation_help_button_next);
        host.waitFor(ActivitySCCosa3First.class);
        leave(open(ActivitySCCosa4OtherFirst.class), R.id.activity_sc_cosa_4_other_first_image_view_next, R.id.activity_sc_cosa_4_other_first_button_next);
        host.waitFor(ActivitySCCosa3First.class);
        // Passing through the other-first pager records the thermostat installation in the BaseSC
        // singleton.
        assertEquals(BaseSC.INSTALLATION_THERMOSTAT, BaseSC.getInstance().installation);
        leave(open(ActivitySCWifiAndPassHelp.class), R.id.activity_sc_wifi_and_pass_help_image_view_next, R.id.activity_sc_wifi_and_pass_help_button_next);
        // The Wi-Fi help leads to the fourth screen, and the internet help leads back to the
        // product list.
        host.waitFor(ActivitySCCosa3Fourth.class);
        leave(open(ActivitySCConnectCosaToInternet.class), R.id.activity_sc_connect_cosa_to_internet_image_view_next, R.id.activity_sc_connect_cosa_to_internet_button_next);
        host.waitFor(ActivitySCProducts.class);
        // Both the back arrow and try again on the second connect screen return to the product
        // list.
        open(ActivitySCCosa3Second.class).findViewById(R.id.activity_sc_cosa_3_second_image_view_back).performClick();
        host.waitFor(ActivitySCProducts.class);
        open(ActivitySCCosa3Second.class).findViewById(R.id.activity_sc_cosa_3_second_button_try_again).performClick();
        host.waitFor(ActivitySCProducts.class);
    }

    private Activity open(Class<? extends Activity> type) {
        // Builds an explicit Intent for the class on the Robolectric application and lets the host
        // start it.
        return host.open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Pages on with the arrow until the pager offers its next button, then presses it. */
    private static void leave(Activity pager, int arrow, int next) {
        // Each pass needs the arrow to be visible, so a page that shows neither the arrow nor next
        // fails the test.
        while (!pager.findViewById(next).isShown()) {
            assertTrue(pager.findViewById(arrow).isShown());
            pager.findViewById(arrow).performClick();
        }
        pager.findViewById(next).performClick();
    }

    private static int pages(ActivitySCCosa4Thermostat thermostat) {
        // Counts pages from the adapter rather than from the page views, because the pager holds
        // only some pages as children at a time.
        return ((android.support.v4.view.ViewPager) thermostat.findViewById(R.id.activity_sc_cosa_4_thermostat_view_pager)).getAdapter().getCount();
    }

    private static View shown(View root, int id) {
        // Searches each child page for the id and returns the first match that is actually shown;
        // if none is visible it throws an AssertionError.
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View view = ((ViewGroup) root).getChildAt(i).findViewById(id);
            if (view != null && view.isShown()) return view;
        }
        throw new AssertionError("nothing shown");
    }

    private static void click(View list, int position) {
        ListView view = (ListView) list;
        // Builds the row view from the adapter and passes the position as the id too, so the
        // list's item click listener fires as it would on a tap.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }
}
