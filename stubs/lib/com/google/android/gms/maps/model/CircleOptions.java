// Stand-in for the Google Maps SDK (play-services-maps): a circle description; only the radius is kept (nothing is drawn).
package com.google.android.gms.maps.model;

public class CircleOptions {

    double radius;

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }
}
