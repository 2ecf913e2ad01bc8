// Stand-in for the Google Maps SDK (play-services-maps): a marker image.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
