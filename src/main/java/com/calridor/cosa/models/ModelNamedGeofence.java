/*
 * Pairs a circular region with endpoint details, turns it into a Play services Geofence, and sorts
 * by endpoint name.
 */
package com.calridor.cosa.models;

import android.support.annotation.NonNull;

import com.google.android.gms.location.Geofence;

public class ModelNamedGeofence implements Comparable{

    public String id;
    public String endpoint;
    public String endpointName;
    public String uuid;
    public double latitude;
    public double longitude;
    public float radius;
    public Boolean isInside;

    /**
     * Uses id as the request id, so a triggered geofence can be matched back by id; it fires only
     * on entry into the radius, given in metres, and never expires.
     */
    public Geofence geofence() {
        Geofence geofence = new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setCircularRegion(
                        latitude,
                        longitude,
                        radius
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
        return geofence;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // The cast throws ClassCastException for any other type, and a null endpointName on either
        // side throws NullPointerException.
        ModelNamedGeofence modelNamedGeofence = (ModelNamedGeofence)o;
        return this.endpointName.compareTo(modelNamedGeofence.endpointName);
    }
}
