/*
 * Shares app-wide objects (a Gson, the Wi-Fi manager, and a connectivity receiver with its filter)
 * and works out the connected device's generation, hardware and variant from the locally stored
 * endpoint. Each getCurrent call reads that endpoint again through the Activity held by the
 * singleton, so results follow whichever Activity getInstance last received. Hardware and variant
 * come from two-character hex fields of a COSA_4 serial number; any other device gives UNKNOWN.
 */
package com.calridor.cosa.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calridor.cosa.Constants;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.receivers.ReceiverNetwork;

import java.math.BigInteger;

/**
 * Process-wide holder of shared state. One instance keeps the Activity most recently passed to
 * getInstance, so later lookups read preferences through that Activity.
 */
public class Base {

    /**
     * Request code passed to requestPermissions when geofencing lacks location or internet
     * permission, so the result callback can identify that request.
     */
    public static final int REQUEST_PERMISSION = 3465;

    public static Boolean refreshRemote = false;

    private static Base instance;

    private final String TAG = Base.class.getSimpleName();

    private Boolean startLocationService = false;

    public Gson gson = new GsonBuilder().create();

    public Constants.Device device;

    public int deviceCount = 0;

    public WifiManager wifiManager;

    private Activity activity;

    private Intent broadcastLocationIntent;

    public ReceiverNetwork receiver;

    public IntentFilter intentFilter;

    protected Base(Activity activity) {
        Log.d(TAG, "Base init.");

        this.activity = activity;

        // Fetched through the application context of the Activity given on first construction.
        this.wifiManager = (WifiManager) this.activity
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // Matches connectivity-change broadcasts, for use with the receiver built below.
        this.intentFilter = new IntentFilter();
        this.intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.receiver = new ReceiverNetwork();
    }

    /**
     * The first call builds the instance. Later calls store their non-null Activity in place of the
     * previous one and return the existing instance.
     */
    public static Base getInstance(Activity activity) {
        // The first call must pass a non-null Activity, because the constructor reads its
        // application context.
        if (instance == null)
            instance = new Base(activity);
        else if (activity != null)
            instance.activity = activity;
        return instance;
    }

    /**
     * A non-empty serial number marks COSA_4. A stored device with a null or empty serial marks
     * COSA_3_OR_LESS. No stored endpoint or device gives UNKNOWN.
     */
    public Constants.Device getCurrentDevice() {
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);
        if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {

            if (modelEndpoint.getModelDevice().getSerialNo() != null &&
                    modelEndpoint.getModelDevice().getSerialNo().length() > 0)
                // Cosa 4 device
                return Constants.Device.COSA_4;

            return Constants.Device.COSA_3_OR_LESS;
        }

        return Constants.Device.UNKNOWN;
    }

    public Constants.Hardware getCurrentHardware() {
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);
        // A COSA_4 result means getCurrentDevice found a device with a non-empty serial, which the
        // lines below rely on when they dereference modelEndpoint.
        if (getCurrentDevice().equals(Constants.Device.COSA_4)) {

            // Cosa 4, index position 2-4 hardware type
            String hardwareByte = modelEndpoint.getModelDevice().getSerialNo().substring(2, 4);

            // substring(2, 4) takes characters 2 and 3 and parses them as base 16. For example,
            // "0A" gives 10, which is then compared with each known hardware code.
            BigInteger hex = new BigInteger(hardwareByte, 16);
            if (hex.intValue() == Constants.getHardware(Constants.Hardware.JUJUBE))
                return Constants.Hardware.JUJUBE;
            if (hex.intValue() == Constants.getHardware(Constants.Hardware.DURIAN))
                return Constants.Hardware.DURIAN;
        }

        return Constants.Hardware.UNKNOWN;
    }

    public Constants.Variant getCurrentVariant() {
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);
        if (getCurrentDevice().equals(Constants.Device.COSA_4)) {

            // Cosa 4, index position 4-6 variant type
            String variantByte = modelEndpoint.getModelDevice().getSerialNo().substring(4, 6);
            // Same parsing as in getCurrentHardware, using characters 4 and 5 of the serial; a
            // value matching neither variant code falls through to UNKNOWN.
            BigInteger hex = new BigInteger(variantByte, 16);

            if (hex.intValue() == Constants.getVariant(Constants.Variant.DURIAN_0))
                return Constants.Variant.DURIAN_0;
            if (hex.intValue() == Constants.getVariant(Constants.Variant.DURIAN_1))
                return Constants.Variant.DURIAN_1;
        }

        return Constants.Variant.UNKNOWN;
    }
}
