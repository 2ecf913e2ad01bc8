// Stand-in for the Google Maps SDK (play-services-maps): a marker added to the map.
package com.google.android.gms.maps.model;

public class Marker {
}
