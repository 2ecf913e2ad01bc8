/*
 * Lazily created singleton holding the device type, installation type and endpoint as plain public
 * fields. Defaults are the Cosa 3-or-less and combi unit codes and an empty endpoint.
 */
package com.calridor.cosa.base;

import android.util.Log;

public class BaseSC {

    private final String TAG = BaseSC.class.getSimpleName();

    private static BaseSC instance;

    public static final int DEVICE_COSA_3_OR_LESS = 80;
    public static final int DEVICE_COSA_4 = 81;

    public static final int INSTALLATION_COMBI_UNIT = 90;
    public static final int INSTALLATION_THERMOSTAT = 91;
    public static final int INSTALLATION_AC = 92;

    /**
     * Holds one of the DEVICE_ codes above, while installation holds one of the INSTALLATION_
     * codes.
     */
    public int device = DEVICE_COSA_3_OR_LESS;

    public int installation = INSTALLATION_COMBI_UNIT;

    public String endpoint = "";

    protected BaseSC() {
        Log.d(TAG, "Base init.");
    }

    public static BaseSC getInstance() {
        if (instance == null)
            instance = new BaseSC();
        return instance;
    }
}
