/*
 * Reports the active network type and joins the device to a given Wi-Fi network.
 * getConnectivityStatus maps the active network to the TYPE_* codes, and
 * getConnectivityStatusString turns that code into a label, using getNetworkClass for the mobile
 * generation. connectToCOSA adds an open network through the shared Base wifiManager, then
 * repeatedly enables and reconnects it.
 */
package com.calridor.cosa.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;

import com.calridor.cosa.base.Base;

import java.util.List;

import org.joda.time.DateTime;

public class UtilsNetwork {
    /**
     * These codes are what getConnectivityStatus returns; they are not the ConnectivityManager
     * type values.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * How often connectToCOSA asks for the network before it gives up.
     */
    private static final int CONNECT_ATTEMPTS = 1000;

    /**
     * Only the active network's type is checked, not whether it is connected; any type other than
     * Wi-Fi or mobile reports TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }

        return TYPE_NOT_CONNECTED;
    }

    public static String getConnectivityStatusString(Context context) {
        int conn = UtilsNetwork.getConnectivityStatus(context);
        String status = null;

        if (conn == UtilsNetwork.TYPE_WIFI) {
            status = "WIFI";

        } else if (conn == UtilsNetwork.TYPE_MOBILE) {
            System.out.println("MOBILE");
            status = getNetworkClass(context);
        } else if (conn == UtilsNetwork.TYPE_NOT_CONNECTED) {
            status = "NOT_CONNECT";
        }

        DateTime dateTime = new DateTime();
        // Appends the current time in Joda's ISO-8601 form; for example, the Wi-Fi case becomes
        // "WIFI / " followed by the timestamp.
        status = status + " / " + dateTime;

        return status;
    }

    /**
     * Adds an open network (no key management) for the scan result. Returns true only once the
     * supplicant reports it is obtaining an IP address, and false if it has not after
     * CONNECT_ATTEMPTS tries.
     */
    public static Boolean connectToCOSA(Activity activity, ScanResult scanResult) {
        Boolean connResult = false;
        if (scanResult != null) {
            WifiConfiguration conf = new WifiConfiguration();
            // Android stores plain SSIDs wrapped in double quotes, so both the new configuration
            // and the later comparison use the quoted form.
            conf.SSID = "\"" + scanResult.SSID + "\"";
            conf.BSSID = scanResult.BSSID;
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

            // The network id returned by addNetwork is not kept; the loop below finds the entry
            // again by SSID in the configured list.
            Base.getInstance(activity).wifiManager.addNetwork(conf);

            List<WifiConfiguration> list = Base.getInstance(activity).wifiManager.getConfiguredNetworks();
            if (list == null) {
                return connResult;
            }
            // break leaves only the retry loop, so each configured entry with the same quoted SSID
            // gets its own run of up to 1000 tries; attempts++ < CONNECT_ATTEMPTS passes for
            // counts 0 to 999.
            for (WifiConfiguration i : list) {
                // Keep retrying the matching network until it starts obtaining an IP address
                int attempts = 0;
                while (i.SSID != null && i.SSID.equals("\"" + scanResult.SSID + "\"") && attempts++ < CONNECT_ATTEMPTS) {
                    Base.getInstance(activity).wifiManager.enableNetwork(i.networkId, true);
                    Base.getInstance(activity).wifiManager.reconnect();
                    // The state is read right after reconnect, so a pass counts as success only if
                    // the supplicant has already reached OBTAINING_IPADDR by then.
                    if (WifiInfo.getDetailedStateOf(Base.getInstance(activity).wifiManager.getConnectionInfo().getSupplicantState()) == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        connResult = true;
                        break;
                    }
                }
            }
        }
        return connResult;
    }

    /**
     * Unlike getConnectivityStatus, this also requires isConnected(). Among mobile subtypes only
     * HSPAP maps to 3G and LTE to 4G; every other subtype gives UNKNOWN.
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "-"; //not connected
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int networkType = info.getSubtype();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "UNKNOWN";
            }
        }
        return "UNKNOWN";
    }
}
