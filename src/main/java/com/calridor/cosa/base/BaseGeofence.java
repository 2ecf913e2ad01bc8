/*
 * Registers circular geofences, stored as JSON in preferences, with the Play services geofencing
 * client, and delivers their transitions to ReceiverGeofence through a broadcast PendingIntent.
 * handleGeofence first removes every fence registered under that PendingIntent. It re-adds fences
 * from preferences only when the removal succeeds and the stored string is non-empty. addGeofences
 * checks location and internet permissions. If any is missing, it requests them and returns
 * without registering, so it has to be called again once they are granted. The client and
 * PendingIntent are created lazily and cached per instance.
 */
package com.calridor.cosa.base;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.reflect.TypeToken;
import com.calridor.cosa.Constants;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelNamedGeofence;
import com.calridor.cosa.receivers.ReceiverGeofence;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BaseGeofence {

    private GeofencingClient geofencingClient;

    private final String TAG = BaseGeofence.class.getSimpleName();

    private PendingIntent pendingIntent = null;

    /**
     * Cached so that add and remove pass the same PendingIntent; removal matches on it.
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent left by an earlier instance.
     */
    private PendingIntent getPendingIntent(final Activity activity) {
        if (this.pendingIntent != null)
            return this.pendingIntent;

        Intent intent = new Intent(activity.getApplicationContext(), ReceiverGeofence.class);

        this.pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return this.pendingIntent;
    }

    /**
     * Created once per BaseGeofence and reused for both adding and removing.
     */
    private GeofencingClient getGeofencingClient(final Activity activity) {
        if (this.geofencingClient == null)
            this.geofencingClient = LocationServices.getGeofencingClient(activity);
        return this.geofencingClient;
    }

    public void handleGeofence(final Activity activity) {

        // Clears first, so fences dropped from preferences do not stay registered alongside the
        // new list.
        removeAllGeofences(activity, new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {

                if (task.isSuccessful()) {

                    Log.v(TAG, "removeAllGeofences(): " + "All Geofences Removed");

                    // check if geofence lists is null? then ignore them else move forward

                    // Read geofence list from preferences
                    String geofenceStr = new ModelLifeCycle().getSharedPreferences(activity)
                            .getString("Geofences", "");

                    // An empty stored string means there is nothing to add, so after a successful
                    // removal no fences remain.
                    if (!geofenceStr.equals(""))
                        addGeofences(activity);

                } else {
                    // Get the status code for the error and log it using a user-friendly message.
                    String errorMessage = Constants.getGeofenceErrorString(activity, task.getException());
                    Log.e(TAG, "removeAllGeofences(): " + errorMessage);
                }
            }
        });
    }

    public void addGeofences(final Activity activity) {

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A device already inside a fence when it is added gets an enter transition at once,
        // rather than waiting for the next crossing.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        ArrayList<ModelNamedGeofence> fences = new ArrayList<>();

        String geofenceStr = new ModelLifeCycle().getSharedPreferences(activity)
                .getString("Geofences", "");

        if (!geofenceStr.equals("")) {
            Type type = new TypeToken<ArrayList<ModelNamedGeofence>>() {
            }.getType();

            // Expects a JSON array of ModelNamedGeofence. The id, latitude, longitude and radius
            // of each element feed the builder below.
            fences = Base.getInstance(activity).gson.fromJson(geofenceStr, type);
        }

        final ArrayList<Geofence> alGeofences = new ArrayList<>();

        // Each stored fence becomes a never-expiring geofence keyed by its id and firing on both
        // enter and exit.
        for (ModelNamedGeofence target : fences) {
            alGeofences.add(new Geofence.Builder()
                    .setRequestId(target.id)
                    .setCircularRegion(target.latitude, target.longitude, target.radius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                            | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }

        // The request is only built and sent when at least one fence was read.
        if (alGeofences.size() > 0) {

            builder.addGeofences(alGeofences);
            GeofencingRequest geofencingRequest = builder.build();

            // All three permissions must be granted; any single refusal takes this branch.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(activity, Manifest.permission.INTERNET)
                            != PackageManager.PERMISSION_GRANTED) {

                String[] permissions = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.INTERNET
                };
                // Makes sure the shared Base exists and holds this Activity before permissions are
                // requested.
                Base.getInstance(activity);
                ActivityCompat.requestPermissions(activity, permissions, Base.REQUEST_PERMISSION);
                return;
            }

            // Uses the cached PendingIntent, so removeAllGeofences later matches these fences.
            getGeofencingClient(activity).addGeofences(geofencingRequest, getPendingIntent(activity))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            // On success, only logs every registered fence, one per line.
                            if (task.isSuccessful()) {

                                String fences = "";

                                for (Geofence fence : alGeofences) {
                                    fences += fence.toString() + "\n";
                                }
                                Log.v(TAG, "addGeofences() Geofences Added: \n" + fences);

                            } else {
                                // Get the status code for the error and log it using a user-friendly message.
                                String errorMessage = Constants.getGeofenceErrorString(activity, task.getException());
                                Log.e(TAG, "addGeofence(): " + errorMessage);
                            }
                        }
                    });
        }
    }

    /**
     * Removes every geofence registered with the cached PendingIntent and passes the task result
     * to the given listener.
     */
    public void removeAllGeofences(final Activity context, OnCompleteListener listener) {
        getGeofencingClient(context)
                .removeGeofences(getPendingIntent(context))
                .addOnCompleteListener(listener);
    }
}
