/*
 * Tests the remote (AC) mode of a house screen and the flow that defines which remote controls the
 * AC. The tests open the screens and read acState and acSettings from the backend's stored house.
 * openHouse and launch bring the app to a settled house screen or Main, and brands walks from the
 * AC settings to the brand list. alert waits for the dialog on top, and press clicks a control and
 * waits until the backend and the local copy report the expected state. ActivityRemoteDefine keeps
 * a static index of the remote being tried, so resetRemoteIndex sets it back after each test.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.Constants;
import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote (AC) mode, IR control, and defining the AC's remote. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {

    private final Host host = new Host();

    @Test
    public void remoteModeDrivesTheAcByButtonsAndDial() {
        host.houseWithThermostat("ac-ir@example.com");
        // A remote and brand are set first, so remote mode opens straight on the AC controls; the
        // define test, with no remote set, is first asked to define one.
        Backend.STATE.call("/api/endpoints/setAcSettings", host.token, JsonParser.parseString(
                "{\"endpoint\":\"" + host.house + "\",\"acSettings\":{\"remote\":\"r12\",\"remoteBrand\":\"Coolwave\"}}").getAsJsonObject());
        // the thermostat has sent no reading yet
        JsonElement reading = Backend.STATE.endpoints.get(host.house).remove("temperature");
        // The removed reading is kept in reading so it can be put back later in the test.
        ActivityEndpoint2 ep = openHouse();

        ep.findViewById(R.id.activity_endpoint_text_view_remote).performClick();
        // Switching to remote mode keeps the former mode, heating, as CurrentOperationMode and
        // shows the brand, with dashes for the temperature while no reading exists.
        host.until(() -> "remote".equals(DataManager.getEndpointFromLocal(ep).getOperationMode()));
        assertEquals("heating", new ModelLifeCycle().getSharedPreferences(ep).getString("CurrentOperationMode", ""));
        assertEquals("Coolwave", text(ep, R.id.activity_endpoint_text_view_text));
        assertEquals("--.-°", text(ep, R.id.fragment_remote_text_view_temperature));
        // the reading has come when the screen is back in front
        Backend.STATE.endpoints.get(host.house).add("temperature", reading);
        // Pausing and restarting the top controller makes the resume refresh fetch the house
        // again, now with its reading.
        ActivityController<? extends Activity> screen = host.stack.get(host.stack.size() - 1);
        screen.pause().stop();
        screen.restart().resume();
        host.until(() -> ep.findViewById(R.id.fragment_remote_text_view_temperature) != null
                && "21.5°".equals(text(ep, R.id.fragment_remote_text_view_temperature)));
        // The cooling button gives cooling_auto_16, starting at 16, the dial's lowest value.
        press(ep, R.id.fragment_remote_image_view_cooling, "cooling_auto_16");
        // The dial runs 16..30 °C clockwise from the lower left; its top is 23 °C.
        View dial = ep.findViewById(R.id.fragment_remote_circular_seek_bar);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up at the centre of the top edge make one full touch at the dial's
            // top, so the target becomes 23.0° and the state cooling_auto_23.
            dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, dial.getWidth() / 2f, 0, 0));
        }
        assertEquals("23.0°", text(ep, R.id.fragment_remote_text_view_target_temperature));
        host.until(() -> "cooling_auto_23".equals(acState()));
        // The level button turns cooling_auto_23 into cooling_low_23, keeping mode and
        // temperature; the heating, dry and off buttons then each set their own state string.
        press(ep, R.id.fragment_remote_image_view_heating_level, "cooling_low_23");
        press(ep, R.id.fragment_remote_image_view_heating, "heating_auto_23");
        press(ep, R.id.fragment_remote_image_view_dry, "dry");
        press(ep, R.id.fragment_remote_image_view_off, "off");
    }

    @Test
    public void definesARemoteByTryingEachThenChoosesAnotherFromTheList() {
        host.houseWithThermostat("ac-define@example.com");
        ActivityEndpoint2 ep = openHouse();
        ep.findViewById(R.id.activity_endpoint_text_view_remote).performClick();
        // With no remote defined, remote mode asks first; the positive answer opens the AC
        // settings.
        alert().findViewById(R.id.view_alert_dialog_text_view_positive).performClick();

        // the search keeps brands starting with the text
        ActivityBrands brands = brands(host.waitFor(ActivityAcSettings.class));
        ((EditText) brands.findViewById(R.id.activity_brands_edit_text_search)).setText("co");
        ListView list = brands.findViewById(R.id.activity_brands_list_view);
        // Three brands match the search, and position 0 is picked.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        // try each remote in turn; the thermostat reports each one it sent
        ActivityRemotes remotes = host.waitFor(ActivityRemotes.class);
        // Continue is shown only once the brand's remotes have loaded.
        host.until(() -> remotes.findViewById(R.id.activity_remotes_button_continue).isShown());
        assertEquals("3 remotes found for Coolwave.", text(remotes, R.id.activity_remotes_text_view_sub_title));
        remotes.findViewById(R.id.activity_remotes_button_continue).performClick();
        ActivityRemoteDefine tried = host.waitFor(ActivityRemoteDefine.class);
        host.until(() -> "Coolwave R1".equals(text(tried, R.id.activity_remote_define_text_view_sub_title)));
        // Each No moves to the next remote, and the subtitle follows the remote the thermostat
        // reports.
        tried.findViewById(R.id.activity_remote_define_button_no).performClick();
        host.until(() -> "Coolwave R2".equals(text(tried, R.id.activity_remote_define_text_view_sub_title)));
        // left and opened again, the test starts over at the first remote
        tried.findViewById(R.id.activity_remote_define_image_view_back).performClick();
        host.waitFor(ActivityRemotes.class).findViewById(R.id.activity_remotes_button_continue).performClick();
        ActivityRemoteDefine define = host.waitFor(ActivityRemoteDefine.class);
        host.until(() -> "Coolwave R1".equals(text(define, R.id.activity_remote_define_text_view_sub_title)));
        define.findViewById(R.id.activity_remote_define_button_no).performClick();
        host.until(() -> "Coolwave R2".equals(text(define, R.id.activity_remote_define_text_view_sub_title)));
        // Yes accepts the second remote and saves its id and brand to the house's acSettings.
        define.findViewById(R.id.activity_remote_define_button_yes).performClick();
        ActivityAcSettings settings = host.waitFor(ActivityAcSettings.class);
        assertEquals("r12 Coolwave", savedRemote());
        // The settings screen then shows the chosen brand in upper case within brackets.
        assertTrue(Host.texts(settings.getWindow().getDecorView()).contains("[COOLWAVE]"));

        // another brand, its remote chosen from the list, in the same session
        brands = brands(settings);
        ((ListView) brands.findViewById(R.id.activity_brands_list_view)).performItemClick(null, 2, 0);
        // Another brand is picked in the same session, this time through the select-from-list
        // button instead of trying its remotes in turn.
        ActivityRemotes frostline = host.waitFor(ActivityRemotes.class);
        host.until(() -> frostline.findViewById(R.id.activity_remotes_button_select_from_list).isShown());
        frostline.findViewById(R.id.activity_remotes_button_select_from_list).performClick();
        ListView rows = host.waitFor(ActivityRemoteList.class).findViewById(R.id.activity_remote_list_list_view);
        assertEquals(3, rows.getAdapter().getCount());
        // Position 2 of the remote list opens the define screen on that remote directly, with Yes
        // ready.
        rows.performItemClick(null, 2, 0);
        ActivityRemoteDefine chosen = host.waitFor(ActivityRemoteDefine.class);
        host.until(() -> chosen.findViewById(R.id.activity_remote_define_button_yes).isShown());
        assertEquals("Frostline R3", text(chosen, R.id.activity_remote_define_text_view_sub_title));
        chosen.findViewById(R.id.activity_remote_define_button_yes).performClick();
        host.waitFor(ActivityAcSettings.class);
        // A short run lets the save reach the backend before savedRemote reads it.
        host.run(300);
        assertEquals("r23 Frostline", savedRemote());
    }

    @Test
    public void aFailedTestSendAlertsAndRunningOutOfRemotesOffersACall() {
        host.houseWithThermostat("ac-none@example.com");
        ActivityMain main = launch();
        // Brands is opened straight from Main with an explicit Intent, skipping the AC settings.
        ActivityBrands brands = (ActivityBrands) host.open(new Intent(main, ActivityBrands.class));
        host.until(() -> ((ListView) brands.findViewById(R.id.activity_brands_list_view)).getAdapter().getCount() == 7);
        ((ListView) brands.findViewById(R.id.activity_brands_list_view)).performItemClick(null, 4, 0);
        ActivityRemotes remotes = host.waitFor(ActivityRemotes.class);
        host.until(() -> remotes.findViewById(R.id.activity_remotes_button_continue).isShown());
        // Polarix R2 leaves the catalogue after the list was fetched
        JsonElement r2 = Backend.STATE.remotes.get(13);
        JsonObject gone = new JsonObject();
        gone.addProperty("id", "gone");
        gone.addProperty("brand", "gone");
        Backend.STATE.remotes.set(13, gone);
        try {
            remotes.findViewById(R.id.activity_remotes_button_continue).performClick();
            ActivityRemoteDefine define = host.waitFor(ActivityRemoteDefine.class);
            host.until(() -> define.findViewById(R.id.activity_remote_define_button_no).isShown());
            // The first No tries the replaced remote and brings up the 405 alert; after it is
            // dismissed, one No reaches the third remote and one more runs out of remotes, showing
            // the no-remote panel.
            define.findViewById(R.id.activity_remote_define_button_no).performClick();
            View alert = alert();
            assertEquals(Constants.getApiError(define, 405), text(alert, R.id.view_alert_dialog_text_view_message));
            alert.findViewById(R.id.view_alert_dialog_text_view_positive).performClick();
            define.findViewById(R.id.activity_remote_define_button_no).performClick();
            host.until(() -> "Polarix R3".equals(text(define, R.id.activity_remote_define_text_view_sub_title)));
            define.findViewById(R.id.activity_remote_define_button_no).performClick();
            assertTrue(define.findViewById(R.id.activity_remote_define_constraint_layout_no_remote).isShown());
            define.findViewById(R.id.activity_remote_define_button_call).performClick();
            // The call button starts a dial intent, read back from the application's started
            // activities; spaces in the number are encoded as %20 in the data URI.
            Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL + " tel:0555 010 0100", dial.getAction() + " " + dial.getData().toString().replace("%20", " "));
        } finally {
            Backend.STATE.remotes.set(13, r2);
        }
    }

    /** The remote index is static and outlives the screen; a new process starts at 0. */
    @After
    public void resetRemoteIndex() {
        // Runs after every test, failed ones included, so no test starts at a remote left over
        // from another.
        ActivityRemoteDefine.index = 0;
    }

    /** From the launcher to the house's control screen, once its thermostat is known. */
    private ActivityEndpoint2 openHouse() {
        // Main is handed to houseScreen only after it carries its thermostat.
        ActivityEndpoint2 ep = host.houseScreen(launch());
        // The refreshes it starts have settled once the stored house carries its weather again
        host.until(() -> ep.findViewById(R.id.activity_endpoint_view_pager).isShown() && DataManager.getEndpointFromLocal(ep).getModelPlace().getModelCurrently() != null);
        // A further short run lets any work still in progress finish before the test acts.
        host.run(300);
        return ep;
    }

    /** Main, once the selected house carries its thermostat. */
    private ActivityMain launch() {
        ActivityMain main = host.main();
        // Waits until the locally stored selected house has its device, so callers act on a house
        // whose thermostat is known.
        host.until(() -> DataManager.getEndpointFromLocal(main).getModelDevice() != null);
        return main;
    }

    private ActivityBrands brands(ActivityAcSettings settings) {
        // Row 2 of the AC settings list opens the brands; the wait for seven entries means the
        // full brand list has loaded.
        ListView rows = settings.findViewById(R.id.activity_ac_settings_list_view);
        rows.performItemClick(null, 2, 0);
        ActivityBrands brands = host.waitFor(ActivityBrands.class);
        host.until(() -> ((ListView) brands.findViewById(R.id.activity_brands_list_view)).getAdapter().getCount() == 7);
        return brands;
    }

    /** The alert on top, once it shows. */
    private View alert() {
        // Requires the latest dialog to be showing and to contain the alert's positive button, so
        // a loading dialog without that button is not returned.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_text_view_positive) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void press(Activity ep, int button, String state) {
        ep.findViewById(button).performClick();
        // Both the backend and the locally stored house must report the state, so the next press
        // starts from a settled state.
        host.until(() -> state.equals(acState()) && state.equals(DataManager.getEndpointFromLocal(ep).getAcState()));
    }

    private String acState() {
        // Throws if the backend's house has no acState.
        return Backend.STATE.endpoints.get(host.house).get("acState").getAsString();
    }

    private String savedRemote() {
        JsonObject ac = Backend.STATE.endpoints.get(host.house).getAsJsonObject("acSettings");
        // Joins the saved remote id and brand with a space, the form the assertions compare.
        return ac.get("remote").getAsString() + " " + ac.get("remoteBrand").getAsString();
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the window are found, not only those
        // in the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
