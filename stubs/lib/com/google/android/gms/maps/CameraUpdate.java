// Stand-in for the Google Maps SDK (play-services-maps): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
