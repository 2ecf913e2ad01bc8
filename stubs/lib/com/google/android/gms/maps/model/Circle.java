// Stand-in for the Google Maps SDK (play-services-maps): a circle added to the map.
package com.google.android.gms.maps.model;

public class Circle {

    private final double radius;

    public Circle(CircleOptions options) {
        radius = options.radius;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        // The stand-in map draws nothing, so there is nothing to take off.
    }
}
