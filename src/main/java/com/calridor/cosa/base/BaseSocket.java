/*
 * Keeps one socket.io client aimed at the REST base address, with its three event listeners
 * attached in the constructor before connect() opens it. Each incoming event goes through
 * Listener.call, which takes "id" and "data" from the payload and passes them to that event's
 * apply. apply loads the stored model through DataManager using the shared activity field, returns
 * if the id does not match, passes each changed key to SocketGenerator and saves the model back.
 * Every getInstance call replaces activity, so listeners use whichever Activity called last, and
 * getInstance must have run before any event arrives.
 */
package com.calridor.cosa.base;

import android.app.Activity;
import android.util.Log;

import com.calridor.cosa.Constants;
import com.calridor.cosa.activities.ActivityRemoteDefine;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelPlace;
import com.calridor.cosa.models.ModelUser;
import com.calridor.cosa.models.ModelUserClient;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide socket.io connection to the same address as the REST calls. Pushed "user", "place"
 * and "endpoint" events ({"id":<record id>,"data":{<changed fields>}}) are applied field by field
 * to the stored models, which are saved back so the screens' preference listeners refresh.
 */
public class BaseSocket {

    private static final String TAG = BaseSocket.class.getSimpleName();

    private static BaseSocket instance;

    /**
     * Created once in the constructor; connect() only opens it, and callers may attach further
     * listeners to it.
     */
    public Socket socket;

    /**
     * The latest Activity passed to getInstance; used to reach the stored models.
     */
    private Activity activity;

    /**
     * Called by the user and place listeners once per changed key, with the key, the model to
     * change and the new value.
     */
    private SocketGenerator socketGenerator = new SocketGenerator();

    private BaseSocket() {
        try {
            // A malformed base address becomes an unchecked exception, so the first getInstance
            // call fails instead of returning an instance with no socket.
            socket = IO.socket(Constants.getBaseRequest());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        // The listeners are attached only here, and the constructor runs only once, so each event
        // has exactly one handler from this class.
        socket.on(Constants.SOCKET_EVENTS_USER, new Listener() {
            @Override
            void apply(String id, JSONObject data) throws JSONException {
                ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(activity);
                ModelUser modelUser = modelUserClient.getModelUser();
                // Events arriving when no user is stored, or addressed to another user, are
                // dropped without writing anything; for example, with stored user "a1" an event
                // with id "b2" returns here.
                if (modelUser == null || !id.equals(modelUser.getId())) return;
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    socketGenerator.updateUser(k, modelUser, data.get(k));
                }
                // The user is stored nested in the user client, so the whole client is written
                // back, carrying the changed user with it.
                DataManager.saveUserClientToLocal(activity, modelUserClient);
            }
        });
        socket.on(Constants.SOCKET_EVENTS_PLACE, new Listener() {
            @Override
            void apply(String id, JSONObject data) throws JSONException {
                // The place lives inside the stored current endpoint
                ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);
                ModelPlace modelPlace = modelEndpoint.getModelPlace();
                // As with the user, an event for any place other than the one inside the stored
                // endpoint is dropped unsaved.
                if (modelPlace == null || !id.equals(modelPlace.getId())) return;
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    socketGenerator.updatePlace(k, modelPlace, data.get(k));
                }
                // Saving the endpoint also writes the place that was just changed inside it.
                DataManager.saveEndpointToLocal(activity, modelEndpoint);
            }
        });
        socket.on(Constants.SOCKET_EVENTS_ENDPOINT, new Listener() {
            @Override
            void apply(String id, JSONObject data) throws JSONException {
                // The endpoint list item
                ArrayList<ModelEndpoints> alEndpoints = DataManager.getEndpointsFromLocal(activity);
                // Every list item with the matching id is updated, and the loop does not stop at
                // the first match.
                for (ModelEndpoints item : alEndpoints) {
                    if (id.equals(item.getId())) {
                        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                            String k = keys.next();
                            SocketGenerator.updateEndpoints(k, item, data.get(k));
                        }
                        // The list is only rewritten when an item matched, so an event for an
                        // endpoint missing from the list leaves it untouched.
                        DataManager.saveEndpointsToLocal(activity, alEndpoints);
                    }
                }
                // The selected endpoint
                ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);
                // The list update above has already been done. For example, with "e1" selected, an
                // event for "e2" changes and saves list item e2, then returns here without
                // touching e1 or testing a remote.
                if (!id.equals(modelEndpoint.getId())) return;
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String k = keys.next();
                    socketGenerator.updateEndpoint(k, modelEndpoint, data.get(k));
                }
                // testRemote runs after this save and only when the event's data carries a
                // "remote" key.
                DataManager.saveEndpointToLocal(activity, modelEndpoint);
                // The remote the device has just tried
                if (data.has("remote"))
                    ActivityRemoteDefine.testRemote(activity, data.getString("remote"));
            }
        });
    }

    /**
     * Synchronized so that two first calls made at once still build only one socket; activity is
     * replaced even when the instance already exists.
     */
    public static synchronized BaseSocket getInstance(Activity activity) {
        if (instance == null)
            instance = new BaseSocket();
        instance.activity = activity;
        return instance;
    }

    public void connect() {
        // Listeners are already attached by the constructor, so no event can arrive before a
        // handler exists.
        socket.connect();
    }

    /**
     * Runs on socket.io's thread, like the Ack callbacks, so stored models are read and written in
     * order with them.
     */
    private abstract class Listener implements Emitter.Listener {
        /**
         * A JSONException thrown part way through apply is caught in call below, so keys already
         * applied stay in the in-memory model but the save after the loop never runs.
         */
        abstract void apply(String id, JSONObject data) throws JSONException;

        @Override
        public void call(Object... args) {
            try {
                // The first event argument is cast to JSONObject; a missing "id" or "data" key
                // throws JSONException, which is the only exception handled here.
                JSONObject payload = (JSONObject) args[0];
                apply(payload.getString("id"), payload.getJSONObject("data"));
            } catch (JSONException e) {
                // The event is logged and dropped; nothing is retried.
                Log.w(TAG, "Socket event: " + e.getMessage());
            }
        }
    }
}
