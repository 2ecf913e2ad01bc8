// Stand-in for the Google Maps SDK (play-services-maps): map controls; the stand-in map draws none.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
