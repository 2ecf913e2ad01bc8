/*
 * Tests how BaseSocket applies server pushes for a user, an endpoint and a place. The test feeds
 * each event straight to the socket's registered listeners. It then checks what DataManager has
 * stored and what ActivityRemoteDefine shows. Setup saves a user client, the current endpoint with
 * its place and AC settings, and a two-entry endpoints list. It then opens the remote-define
 * screen with one candidate remote, r2. Matching ids must update every stored copy of the record;
 * unknown ids must leave the preferences unchanged and the Yes button hidden.
 */
package com.calridor.cosa.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.activities.ActivityRemoteDefine;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelAcSettings;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelPlace;
import com.calridor.cosa.models.ModelUser;
import com.calridor.cosa.models.ModelUserClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import io.socket.emitter.Emitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseSocketTest {

    private final Gson gson = new Gson();
    private Activity activity;

    @Before
    public void storeModelsAndOpenRemoteTest() throws Exception {
        // Stored models as the app keeps them
        Activity first = Robolectric.setupActivity(Activity.class);
        // The ids u1, e1 and p1 are the ones the pushes in the first test address.
        ModelUserClient userClient = gson.fromJson("{\"id\":\"c1\",\"uuid\":\"x\",\"platform\":\"android\"}", ModelUserClient.class);
        userClient.setModelUser(gson.fromJson("{\"id\":\"u1\",\"name\":\"Ali\",\"notifications\":0}", ModelUser.class));
        DataManager.saveUserClientToLocal(first, userClient);
        ModelEndpoint endpoint = gson.fromJson("{\"id\":\"e1\",\"name\":\"Home\",\"active\":true}", ModelEndpoint.class);
        endpoint.setModelPlace(gson.fromJson("{\"id\":\"p1\",\"city\":\"Izmir\"}", ModelPlace.class));
        endpoint.setModelAcSettings(gson.fromJson("{\"remote\":\"r1\"}", ModelAcSettings.class));
        DataManager.saveEndpointToLocal(first, endpoint);
        // Only e1 matches the pushed endpoint, so Office (e2) shows that other entries stay
        // untouched.
        DataManager.saveEndpointsToLocal(first, gson.<ArrayList<ModelEndpoints>>fromJson(
                "[{\"id\":\"e1\",\"name\":\"Home\",\"active\":true,\"device\":\"d1\"},{\"id\":\"e2\",\"name\":\"Office\",\"active\":true,\"device\":\"d2\"}]",
                new TypeToken<ArrayList<ModelEndpoints>>() {}.getType()));
        // The remote test screen, waiting for the device to report a candidate
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRemoteDefine.class)
                .putExtra("Brand", "{\"name\":\"Acme\"}")
                .putExtra("Remotes", "[{\"id\":\"r2\",\"name\":\"Acme 2\"}]");
        // setup() takes the screen through create, start and resume before any event is pushed.
        activity = Robolectric.buildActivity(ActivityRemoteDefine.class, intent).setup().get();
    }

    @Test
    public void pushedEventsUpdateTheStoredModelsAndReportTheTestedRemote() throws Exception {
        push(Constants.SOCKET_EVENTS_USER, "{\"id\":\"u1\",\"data\":{\"name\":\"Ali K\",\"notifications\":3}}");
        // This event carries r2, the remote under test, and the visible Yes button at the end
        // depends on it.
        push(Constants.SOCKET_EVENTS_ENDPOINT, "{\"id\":\"e1\",\"data\":{\"name\":\"Flat\",\"remote\":\"r2\"}}");
        // The place event's icon is read back through the endpoint's place, at
        // getModelCurrently().
        push(Constants.SOCKET_EVENTS_PLACE, "{\"id\":\"p1\",\"data\":{\"icon\":\"rain\"}}");

        ModelUser user = DataManager.getUserClientFromLocal(activity).getModelUser();
        assertEquals("Ali K", user.getName());
        assertEquals(3, (int) user.getNotifications());
        ArrayList<ModelEndpoints> list = DataManager.getEndpointsFromLocal(activity);
        assertEquals("Flat", list.get(0).getName());
        // The second list entry, e2, must keep its name.
        assertEquals("Office", list.get(1).getName());
        ModelEndpoint endpoint = DataManager.getEndpointFromLocal(activity);
        assertEquals("Flat", endpoint.getName());
        assertEquals("r2", endpoint.getModelAcSettings().getRemote());
        assertEquals("rain", endpoint.getModelPlace().getModelCurrently().getIcon());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_remote_define_button_yes).getVisibility());
    }

    @Test
    public void eventsForOtherRecordsLeaveTheStoredModelsAlone() throws Exception {
        // Snapshot of every stored preference, compared whole after the pushes.
        Map<String, ?> before = new ModelLifeCycle().getSharedPreferences(activity).getAll();
        push(Constants.SOCKET_EVENTS_USER, "{\"id\":\"u2\",\"data\":{\"name\":\"Other\"}}");
        // e9 carries r2 like the matching push, so the hidden Yes button shows that the id
        // decides, not the remote.
        push(Constants.SOCKET_EVENTS_ENDPOINT, "{\"id\":\"e9\",\"data\":{\"name\":\"Other\",\"remote\":\"r2\"}}");
        push(Constants.SOCKET_EVENTS_PLACE, "{\"id\":\"p9\",\"data\":{\"icon\":\"snow\"}}");

        assertEquals(before, new ModelLifeCycle().getSharedPreferences(activity).getAll());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_remote_define_button_yes).getVisibility());
    }

    /** Delivers a server push the way socket.io does: to the listeners registered for the event. */
    private void push(String event, String payload) throws Exception {
        // listeners(event) gives those registered with the socket.io client's on(event); each gets
        // the parsed JSONObject as its only argument.
        for (Emitter.Listener listener : BaseSocket.getInstance(activity).socket.listeners(event)) {
            listener.call(new JSONObject(payload));
        }
        // Runs whatever the listeners posted to the main thread before the assertions read the
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
