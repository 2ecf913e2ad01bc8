/*
 * Reads the geofence list stored as JSON under "Geofences" on every broadcast. On the boot action
 * it registers all stored geofences again; otherwise it turns a geofencing event into one POST per
 * stored geofence that matches. An empty store, an errored event, or a transition other than enter
 * or exit ends the work without any request. Requests go onto BaseRequest's queue with the stored
 * "AuthToken" header and no listeners, and registration names this receiver as the target again,
 * so later transitions come back through onReceive.
 */
package com.calridor.cosa.receivers;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calridor.cosa.Constants;
import com.calridor.cosa.base.BaseRequest;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelNamedGeofence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Target of BaseGeofence's PendingIntent. Reports each enter or exit of a stored geofence (request
 * id = endpoint client id) to the server, and registers the stored geofences again after a boot.
 */
public class ReceiverGeofence extends BroadcastReceiver {

    private static final String TAG = ReceiverGeofence.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver keeps no state between broadcasts, so the stored list is read again each
        // time; the empty default means nothing was saved.
        String geofencesString = new ModelLifeCycle().getSharedPreferences(context).getString("Geofences", "");
        if (geofencesString.equals(""))
            return;
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ModelNamedGeofence items rather than generic maps.
        ArrayList<ModelNamedGeofence> alGeofences = new Gson().fromJson(geofencesString,
                new TypeToken<ArrayList<ModelNamedGeofence>>() {}.getType());

        // Geofences do not survive a reboot
        if (Constants.GEOFENCE_BOOT_ACTION.equals(intent.getAction())) {
            // This path never reads a GeofencingEvent, since the boot intent carries none.
            registerGeofences(context, alGeofences);
            return;
        }

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // The error code is only turned into a log line; no transition is reported.
        if (event.hasError()) {
            Log.e(TAG, Constants.getGeofenceErrorString(context, event.getErrorCode()));
            return;
        }
        String transition;
        // Registration asks only for enter and exit, so dwell or any other value ends here without
        // a request.
        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER: transition = "enter"; break;
            case Geofence.GEOFENCE_TRANSITION_EXIT: transition = "exit"; break;
            default: return;
        }
        // Matching is by request id against each stored item's id: if the triggering ids are "c1"
        // and "c7" and the stored ids are "c1" and "c2", one POST is sent, for c1; a fence removed
        // from storage since registration is skipped.
        for (Geofence geofence : event.getTriggeringGeofences())
            for (ModelNamedGeofence item : alGeofences)
                if (item.id.equals(geofence.getRequestId()))
                    handleTransition(context, item, transition);
    }

    /**
     * RequestManager needs an Activity, so the call goes to the same Volley queue directly, with
     * the same authToken header.
     */
    private void handleTransition(final Context context, ModelNamedGeofence geofence, String transition) {
        // The server receives the endpoint id, the endpoint client id (the geofence's request id)
        // and "enter" or "exit".
        HashMap<String, String> body = new HashMap<>();
        body.put("endpoint", geofence.endpoint);
        body.put("endpointClient", geofence.id);
        body.put("transition", transition);
        // Response and error listeners are null, so Volley delivers no result and a failed report
        // is not retried.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                Constants.getBaseRequest() + Constants.REQUESTS_ENDPOINT_CLIENTS_HANDLE_TRANSITION,
                new JSONObject(body), null, null) {
            @Override
            public Map<String, String> getHeaders() {
                // Replaces the default headers with this single map; the token is read when the
                // request is sent, and is "" if none is stored.
                Map<String, String> map = new HashMap<>();
                map.put(RequestManager.KEY_AUTH_TOKEN, new ModelLifeCycle().getSharedPreferences(context).getString("AuthToken", ""));
                return map;
            }
        };
        // If no queue exists yet in this process, this call creates it from the receiver's
        // context, which BaseRequest turns into the application context.
        BaseRequest.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Same fences and PendingIntent as BaseGeofence.addGeofences, which needs an Activity.
     */
    private void registerGeofences(Context context, ArrayList<ModelNamedGeofence> alGeofences) {
        // Adding geofences without fine location permission throws SecurityException, so without
        // it, or with nothing stored, it returns quietly and registers nothing.
        if (alGeofences.isEmpty() || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            return;
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A fence the device is already inside when registered sends an enter event at once, so
        // the server learns the state again after a boot.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        for (ModelNamedGeofence target : alGeofences) {
            // Each fence's request id is the stored id that onReceive matches on later.
            builder.addGeofence(new Geofence.Builder()
                    .setRequestId(target.id)
                    .setCircularRegion(target.latitude, target.longitude, target.radius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                            | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
        // The PendingIntent outlives this broadcast, so it is built from the application context.
        Context appContext = context.getApplicationContext();
        // Request code 0 with an explicit intent for this receiver identifies the PendingIntent;
        // FLAG_UPDATE_CURRENT reuses an existing one with that identity instead of creating a
        // second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0,
                new Intent(appContext, ReceiverGeofence.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The returned task is not observed, so a failed registration leaves no trace here.
        LocationServices.getGeofencingClient(context).addGeofences(builder.build(), pendingIntent);
    }
}
