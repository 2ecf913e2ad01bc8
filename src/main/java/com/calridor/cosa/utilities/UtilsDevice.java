/*
 * Produces device and user identity text and switches the app's language at run time. Device and
 * OS names come from android.os.Build. The language switch is posted to the activity's UI thread,
 * and the formatted id combines the locally stored user with the device's ANDROID_ID setting.
 */
package com.calridor.cosa.utilities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelUserClient;

import java.lang.reflect.Field;
import java.util.Locale;

public class UtilsDevice {
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // When the model already begins with the manufacturer name, the manufacturer is not
        // repeated; otherwise both are joined with a space and only the manufacturer is
        // capitalized. The test is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return UtilsText.capitalize(model);
        } else {
            return UtilsText.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns the name of the VERSION_CODES field whose value equals SDK_INT, or the SDK_INT number
     * as text when no field matches.
     */
    public static String getOsName() {
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                // Not a readable int constant; skip it.
            }
        }
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static void setLocale(final Activity activity, final String language) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only the language code is compared, so a call with the language already in use
                // does nothing.
                String current = activity.getResources().getConfiguration().locale.getLanguage();

                if (!current.equals(language)) {

                    Locale locale = new Locale(language);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    // Updates the base context's resources so later string lookups use the new
                    // locale; onConfigurationChanged then lets the activity react to the change.
                    activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
                    activity.onConfigurationChanged(config);

                }
            }
        });
    }

    /**
     * Joins provider, user id and ANDROID_ID with hyphens. Where there is no stored user, provider
     * or id, the defaults apply; with no stored user, for example, the result is "cosa--" followed
     * by the ANDROID_ID.
     */
    public static String getFormattedUuid(Activity activity) {
        ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(activity);
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String prefix = "cosa";
        String body = "";

        if (modelUserClient != null && modelUserClient.getModelUser() != null) {
            if (modelUserClient.getModelUser().getProvider() != null) {
                prefix = modelUserClient.getModelUser().getProvider();
            }
            if (modelUserClient.getModelUser().getId() != null) {
                body = modelUserClient.getModelUser().getId();
            }
        }

        String formattedUuid = String.format("%s-%s-%s", prefix, body, androidId);

        return formattedUuid;
    }
}
