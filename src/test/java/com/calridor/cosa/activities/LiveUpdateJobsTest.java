/*
 * Drives the main screen and the house screen for a signed-in account while houses are changed
 * directly on the backend state, to check that the app keeps its house list in step. The three
 * paths covered are a reload when the app resumes, changes pushed over the socket while the screen
 * is open, and a reload after a 202 error answer. Each test builds on its own Host, which holds
 * the activity stack the tests pause and resume. Host's until and waitFor helpers step the app
 * until a condition holds or a screen is on top. remove deletes a house under the account's token,
 * as another phone of the account would.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The houses reload on resume, follow the socket's events, and reload on code 202. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdateJobsTest {

    /**
     * JUnit builds a new instance for each test, so every test starts from a fresh Host; the tests
     * read host.token and host.house only after their first houseWithThermostat call.
     */
    private final Host host = new Host();

    @Test
    public void resumingReloadsTheHousesRemovedMeanwhile() {
        host.houseWithThermostat("ctl-resume@example.com");
        String cabin = host.house(host.token, "Cabin");
        ActivityMain main = host.main();
        ViewPager pager = main.findViewById(R.id.activity_main_view_pager_endpoints);
        // Two houses on the account give two pager pages: the thermostat house and Cabin.
        assertEquals(2, pager.getAdapter().getCount());

        // Both houses are removed from another phone while the app is in the background
        ActivityController<? extends Activity> screen = host.stack.get(host.stack.size() - 1);
        // The top controller is paused and stopped before the removal, so the later restart and
        // resume is the only way the change can reach the list.
        screen.pause().stop();
        remove(cabin);
        screen.restart().resume();
        // With one house left the pager drops to one page, and the page indicator is then hidden.
        host.until(() -> pager.getAdapter().getCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_circle_indicator).getVisibility());

        screen.pause().stop();
        remove(host.house);
        screen.restart().resume();
        // Removing the last house leads to CosaIntro; the stored house list is left as an empty
        // string while the selected-house key is removed outright.
        host.waitFor(ActivityCosaIntro.class);
        assertEquals("", new ModelLifeCycle().getSharedPreferences(main).getString("ModelEndpoints", null));
        assertFalse(new ModelLifeCycle().getSharedPreferences(main).contains("ModelEndpoint"));
    }

    @Test
    public void changesMadeElsewhereReachMainThroughTheSocket() {
        String owner = host.signIn("ctl-live-owner@example.com");
        String villa = host.house(owner, "Villa");
        host.houseWithThermostat("ctl-live@example.com");
        ActivityMain main = host.main();
        // The thermostat house starts with a home target shown as 22.0° on Main's room pager.
        assertEquals("22.0°", text(main, R.id.content_pager_rooms_text_view_target_temperature));

        // "endpoint": another phone of the account sets the home target
        JsonObject targets = new JsonObject();
        targets.addProperty("home", 25);
        JsonObject set = new JsonObject();
        set.addProperty("endpoint", host.house);
        set.add("targetTemperatures", targets);
        // The target is changed under the user's own token, so the endpoint event pushed over the
        // socket is what carries 25 to the open screen and to the stored house.
        Backend.STATE.call("/api/endpoints/setTargetTemperatures", host.token, set);
        host.until(() -> "25.0°".equals(text(main, R.id.content_pager_rooms_text_view_target_temperature)));
        assertEquals(25f, DataManager.getEndpointsFromLocal(main).get(0).getTargetTemperature(), 0);

        // "user": an invitation raises the unread count on the badge
        JsonObject invite = new JsonObject();
        invite.addProperty("endpoint", villa);
        invite.addProperty("email", "ctl-live@example.com");
        // The invitation is sent from the other account's token, and the user event raises Main's
        // badge to 1.
        Backend.STATE.call("/api/endpoints/addUser", owner, invite);
        host.until(() -> main.findViewById(R.id.activity_main_text_view_badge).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.activity_main_text_view_badge));
    }

    @Test
    public void aHouseGoneElsewhereIsAnsweredWith202AndTheListReloads() {
        host.houseWithThermostat("ctl-stale@example.com");
        host.house(host.token, "Cabin");
        ActivityEndpoint2 ep = host.houseScreen(host.main());
        // The title Flat confirms the screen shows the first house before its temporary-mode
        // dialog is opened.
        host.until(() -> "Flat".equals(text(ep, R.id.activity_endpoint_text_view_title)));
        ep.findViewById(R.id.fragment_manual_constraint_layout_temporary_mode).performClick();
        host.step();
        Dialog boost = ShadowDialog.getLatestDialog();

        // The house is removed while the dialog is already open, so pressing Run sends a request
        // for a house the server no longer has; the 202 alert and the reload to Cabin follow from
        // that.
        remove(host.house);
        boost.findViewById(R.id.view_temporary_mode_button_run).performClick();
        host.until(() -> Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(ep.getString(R.string.api_errors_202)));
        // After the reload the screen falls back to the remaining house, and only one house is
        // left in local storage.
        host.until(() -> "Cabin".equals(text(ep, R.id.activity_endpoint_text_view_title)));
        assertEquals(1, DataManager.getEndpointsFromLocal(ep).size());
    }

    /** Removes the house as another phone of the account would. */
    private void remove(String house) {
        JsonObject q = new JsonObject();
        q.addProperty("endpoint", house);
        Backend.STATE.call("/api/endpoints/removeEndpoint", host.token, q);
    }

    /**
     * Casts the found view to TextView, so an id that is missing or names another view type throws
     * instead of returning text.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
