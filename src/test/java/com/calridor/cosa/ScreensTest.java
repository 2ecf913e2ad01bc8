/*
 * Smoke-tests the app's screens under Robolectric. One test stores a signed-in user with one house
 * through DataManager and then builds and fully starts every activity the package manifest
 * declares. The other inflates each layout that has a source XML file. Both tests collect every
 * failure with its stack trace and assert once at the end, so a single run reports all broken
 * screens instead of stopping at the first.
 */
package com.calridor.cosa;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelAc;
import com.calridor.cosa.models.ModelAcSettings;
import com.calridor.cosa.models.ModelAutoSleep;
import com.calridor.cosa.models.ModelCombi;
import com.calridor.cosa.models.ModelCombiSettings;
import com.calridor.cosa.models.ModelDevice;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelPlace;
import com.calridor.cosa.models.ModelRollback;
import com.calridor.cosa.models.ModelSchedule;
import com.calridor.cosa.models.ModelSubscription;
import com.calridor.cosa.models.ModelTemperature;
import com.calridor.cosa.models.ModelUser;
import com.calridor.cosa.models.ModelUserClient;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Opens every activity of the manifest and inflates every app layout, so a missing or mistyped view fails. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOpensForASignedInUserWithAHouse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES is needed, or the activities array of the returned PackageInfo is not
        // filled.
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The user and house must be stored before any activity is built, so that screens which
        // read them at start find data.
        signIn(Robolectric.buildActivity(AppCompatActivity.class).get());
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                // setup() takes the activity through create, start and resume, so errors in any of
                // those callbacks are caught here.
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name)).setup();
            } catch (Throwable e) {
                failures.add(info.name + ": " + trace(e));
            }
        }
        // The joined traces form the assertion message, so a failure shows every broken activity
        // at once.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> failures = new ArrayList<>();
        // R.layout can also hold layouts merged in from libraries.
        for (Field field : R.layout.class.getFields()) {
            // Only layouts with a file under src/main/res/layout are tried; the path is relative
            // to the working directory the tests run in.
            if (new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                try {
                    // Inflating into a FrameLayout parent with attach set to true gives the root
                    // view real layout params, as it has on screen.
                    activity.getLayoutInflater().inflate(field.getInt(null), new FrameLayout(activity), true);
                } catch (Throwable e) {
                    failures.add(field.getName() + ": " + trace(e));
                }
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    /** Stores a user with one house whose thermostat is online, as the socket answers leave them. */
    private static void signIn(Activity activity) {
        Gson gson = new Gson();
        // The same JSON is parsed into ModelEndpoint, ModelTemperature and ModelEndpoints, so all
        // three describe house e1 with the same values.
        String house = "{\"id\":\"e1\",\"name\":\"Home\",\"active\":true,\"timeZone\":\"Europe/Istanbul\",\"option\":\"home\","
                + "\"mode\":\"manual\",\"operationMode\":\"heating\",\"combiState\":\"on\",\"temperature\":21,\"targetTemperature\":22,"
                + "\"homeTemperature\":22,\"awayTemperature\":18,\"sleepTemperature\":19,\"customTemperature\":20}";
        ModelUser user = gson.fromJson("{\"id\":\"u1\",\"name\":\"Ada\",\"email\":\"ada@example.com\",\"language\":\"en\"}", ModelUser.class);
        ModelEndpoint endpoint = gson.fromJson(house, ModelEndpoint.class);
        // Each sub-model below is set to an object, even an empty one, rather than left null.
        endpoint.setOwnerModel(user);
        endpoint.setModelTemperature(gson.fromJson(house, ModelTemperature.class));
        endpoint.setModelDevice(gson.fromJson("{\"id\":\"d1\",\"macAddress\":\"AA:BB\",\"isConnected\":true}", ModelDevice.class));
        endpoint.setModelPlace(new ModelPlace());
        endpoint.setModelSchedule(new ModelSchedule());
        endpoint.setModelAutoSleep(new ModelAutoSleep());
        endpoint.setModelRollback(new ModelRollback());
        endpoint.setModelAcSettings(new ModelAcSettings());
        endpoint.setModelCombiSettings(new ModelCombiSettings());
        ModelSubscription subscription = new ModelSubscription();
        subscription.setModelCombi(new ModelCombi());
        subscription.setModelAc(new ModelAc());
        endpoint.setModelSubscription(subscription);
        ModelUserClient client = gson.fromJson("{\"id\":\"c1\",\"uuid\":\"cosa-u1-x\",\"platform\":\"Android\"}", ModelUserClient.class);
        client.setModelUser(user);
        // Any non-empty AuthToken is stored; the activities built here run on this stored data.
        new ModelLifeCycle().getSharedPreferences(activity).edit().putString("AuthToken", "t").apply();
        DataManager.saveUserClientToLocal(activity, client);
        // The house list is passed as an ArrayList holding the single summary parsed from the
        // house JSON.
        DataManager.saveEndpointsToLocal(activity, new ArrayList<>(Collections.singletonList(gson.fromJson(house, ModelEndpoints.class))));
        DataManager.saveEndpointToLocal(activity, endpoint);
    }

    /**
     * Gives the whole stack trace as text, so the failure message shows where each screen broke.
     */
    private static String trace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
