package com.calridor.cosa.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calridor.cosa.activities.ActivitySCCosa3Fourth;
import com.calridor.cosa.activities.ActivitySCCosa3Third;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.utilities.UtilsNetwork;

/**
 * Registered by every resumed Activity (ModelLifeCycle), so the context is that Activity. Once the
 * phone has left the device's access point after configure and is online again, it finishes the
 * device setup.
 */
public class ReceiverNetwork extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast that comes with every registration is not a change
        if (isInitialStickyBroadcast() || UtilsNetwork.getConnectivityStatus(context) == UtilsNetwork.TYPE_NOT_CONNECTED)
            return;
        Activity activity = (Activity) context;
        if (Base.getInstance(activity).wifiManager.getConnectionInfo().getSSID().contains("COSA_"))
            return;

        if (ActivitySCCosa3Fourth.succeded) {
            ActivitySCCosa3Fourth.succeded = false;
            ActivitySCCosa3Fourth.doWork(activity);
        }
        if (ActivitySCCosa3Third.succeded) {
            ActivitySCCosa3Third.succeded = false;
            ActivitySCCosa3Third.doWorkForManual(activity);
        }
    }
}
