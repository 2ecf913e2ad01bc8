/*
 * Covers auto control settings, the geofence radius, the location permission result and geofence
 * transitions, checking each effect in Backend.STATE or in the app's PendingIntent and
 * preferences. phone() registers the device as a user client and, when asked, as an endpoint
 * client of the house, which is the record that client() later reads. Geofence registration is
 * observed through fences(), which looks up the broadcast PendingIntent aimed at ReceiverGeofence
 * without creating one. Transitions are fed by sending that PendingIntent with extras built by
 * transition(). A static client list in SocketGenerator is cleared by reflection before each test
 * so no earlier test leaks into the next.
 */
package com.calridor.cosa.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.calridor.cosa.Host;
import com.calridor.cosa.R;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelNamedGeofence;
import com.calridor.cosa.receivers.ReceiverGeofence;
import com.calridor.cosa.utilities.UtilsDevice;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Auto control, the geofence radius, the permission retry, the fences and their transitions. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = new ModelLifeCycle().getSharedPreferences(app);

    /** Each test starts as a new process would: SocketGenerator keeps the houses' clients in a static list. */
    @Before
    public void forgetTheClientsOfEarlierTests() throws Exception {
        Field clients = SocketGenerator.class.getDeclaredField("clientsToGetLatLong");
        // The field is private, so access must be opened before it can be read.
        clients.setAccessible(true);
        ((List<?>) clients.get(null)).clear();
    }

    @Test
    public void autoSwitchMakesThisPhoneAClientThenTurnsItOff() {
        ActivityMain main = host.main("geo62@example.com");
        // Registered only as a user client here, so the switch itself must create the house's
        // endpoint client.
        phone(main, false);
        ActivityAutoControlSettings auto = autoControl(main);
        auto.findViewById(R.id.content_list_row_switch_switch).performClick();
        // The endpoint client must exist and the settings must show the default 250 m radius
        // before it is read.
        host.until(() -> client() != null && Host.texts(auto.getWindow().getDecorView()).contains("[250 M]"));
        assertTrue(client().get("enabled").getAsBoolean());
        assertEquals(250, client().get("radius").getAsInt());
        // A second click turns the same client off rather than deleting it, since client() must
        // still find it.
        auto.findViewById(R.id.content_list_row_switch_switch).performClick();
        host.until(() -> !client().get("enabled").getAsBoolean());
    }

    @Test
    public void radiusDraggedOnTheMapIsSaved() {
        ActivityMain main = host.main("geo63@example.com");
        phone(main, true);
        ActivityAutoControlSettings auto = autoControl(main);
        ListView list = auto.findViewById(R.id.activity_auto_control_settings_list_view);
        host.until(() -> Host.texts(auto.getWindow().getDecorView()).contains("[250 M]"));
        // Row 3 of the auto control list opens the map screen.
        list.performItemClick(null, 3, 0);
        ActivityGeofence geofence = host.waitFor(ActivityGeofence.class);
        // Lets the map screen lay out so the seek bar has a width to tap.
        host.run(300);
        BubbleSeekBar bar = geofence.findViewById(R.id.activity_geofence_seek_bar);
        float x = bar.getWidth() / 2f;
        // A press and release at the middle of the bar, 50 ms apart; the saved radius this test
        // expects from it is 2550.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 10, 0));
        geofence.findViewById(R.id.activity_geofence_button_save).performClick();
        host.until(() -> client().get("radius").getAsInt() == 2550);
        host.until(() -> host.alert().contains(geofence.getString(R.string.popups_changes_saved)));
    }

    @Test
    public void onlyAGrantedPermissionRegistersTheGeofencesAgain() {
        ActivityMain main = host.main("geo64@example.com");
        // Lets startup finish so any registration it does happens before the baseline is taken.
        host.run(1000);
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET};
        PendingIntent before = fences();
        // With fine location denied, no new registration happens and the same PendingIntent is
        // found.
        main.onRequestPermissionsResult(Base.REQUEST_PERMISSION, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertSame(before, fences());
        // With every permission granted, the geofences are registered again under a new
        // PendingIntent.
        main.onRequestPermissionsResult(Base.REQUEST_PERMISSION, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(fences());
        assertNotSame(before, fences());
    }

    @Test
    public void clientFencesAreRegisteredAndTheirTransitionsReported() throws Exception {
        ActivityMain main = host.main("geo65@example.com");
        phone(main, true);
        // The endpoint client id is the request id the phone's fence must carry.
        String id = client().get("id").getAsString();
        // Opening the house screen leads to the fences being stored and registered.
        host.houseScreen(main);
        host.until(() -> preferences.getString("Geofences", "").contains(id));
        // The stored preference is a JSON array of fences; the first is this house's.
        ModelNamedGeofence fence = new Gson().fromJson(preferences.getString("Geofences", ""), ModelNamedGeofence[].class)[0];
        assertEquals(host.house, fence.endpoint);
        assertEquals(41.0, fence.latitude, 0);
        assertEquals(29.0, fence.longitude, 0);
        assertEquals(250f, fence.radius, 0);
        PendingIntent registered = fences();
        assertNotNull(registered);

        // Play services (the host's part) fires the registered PendingIntent on each transition.
        registered.send(app, 0, transition(Geofence.GEOFENCE_TRANSITION_ENTER, id));
        host.until(() -> client().get("insideGeofence").getAsBoolean());
        // The house counts one client inside after the entry.
        assertEquals(1, Backend.STATE.call("/api/endpoints/getEndpoint", host.token, body("endpoint", host.house))
                .getAsJsonObject("endpoint").get("insideClientCount").getAsInt());
        registered.send(app, 0, transition(Geofence.GEOFENCE_TRANSITION_EXIT, id));
        host.until(() -> !client().get("insideGeofence").getAsBoolean());
    }

    /** Registers this phone as the user's client, as sign-in does; with client, also as an auto-control client of the house. */
    private void phone(Activity activity, boolean client) {
        // Identifies the phone by the uuid the app itself derives for this device.
        JsonObject userClient = body("uuid", UtilsDevice.getFormattedUuid(activity));
        JsonObject register = new JsonObject();
        register.add("userClient", userClient);
        Backend.STATE.call("/api/userClients/register", host.token, register);
        if (client) {
            // The backend assigns the user client's id, so it is looked up by uuid before the
            // endpoint client links to it.
            JsonObject found = Backend.STATE.call("/api/userClients/getByUuid", host.token, userClient).getAsJsonObject("userClient");
            JsonObject create = body("endpoint", host.house);
            create.add("userClient", found.get("id"));
            Backend.STATE.call("/api/endpointClients/create", host.token, create);
        }
    }

    private ActivityAutoControlSettings autoControl(ActivityMain main) {
        ((ListView) host.settings(main).findViewById(R.id.activity_settings_list_view)).performItemClick(null, 3, 0);
        ActivityAutoControlSettings auto = host.waitFor(ActivityAutoControlSettings.class);
        // Waits for the switch row to be built before any test clicks it.
        host.until(() -> auto.findViewById(R.id.content_list_row_switch_switch) != null);
        return auto;
    }

    /** The house's endpoint client on the stand-in. */
    private JsonObject client() {
        synchronized (Backend.STATE) {
            for (JsonObject c : Backend.STATE.endpointClients.values()) {
                // Returns a copy so the caller reads it outside the lock without later backend
                // changes showing through; null when the house has no client.
                if (host.house.equals(c.get("endpoint").getAsString())) return c.deepCopy();
            }
            return null;
        }
    }

    /** The geofence PendingIntent that BaseGeofence hands to the GeofencingClient, if any. */
    private PendingIntent fences() {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the lookup never
        // registers anything itself; it matches on the receiver component and request code 0.
        return PendingIntent.getBroadcast(app, 0, new Intent(app, ReceiverGeofence.class), PendingIntent.FLAG_NO_CREATE);
    }

    /** The extras that GeofencingEvent.fromIntent reads. */
    private static Intent transition(int type, String id) {
        // The fence carries the client id and the same centre and radius as the stored fence.
        Geofence geofence = new Geofence.Builder().setRequestId(id).setCircularRegion(41, 29, 250)
                .setTransitionTypes(type).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        ArrayList<byte[]> triggering = new ArrayList<>();
        // The triggering fences travel as a list of serialized parcel bytes.
        triggering.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", triggering);
    }

    private static JsonObject body(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
