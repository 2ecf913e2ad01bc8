package com.calridor.cosa.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

public class UtilsApp {

    /**
     * The versionName of this package, or "" if it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
