/*
 * Re-registers this device as a push client with the service when preferences hold both a
 * non-empty auth token and a non-empty push token. It also needs the formatted device UUID and
 * device name to be readable. The request pairs a UserClient (platform "android", UUID, device
 * name and SDK level) with the push token and is sent through SocketGenerator.
 */
package com.calridor.cosa.base;

import android.app.Activity;
import android.os.Build;

import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.requestModels.ForRegisterUserClient;
import com.calridor.cosa.models.requestModels.UserClient;
import com.calridor.cosa.utilities.UtilsDevice;

public class BasePushNotification {

    public void renewTokenOnService(final Activity activity) {

        // Set push token
        String authToken = new ModelLifeCycle()
                .getSharedPreferences(activity)
                .getString("AuthToken", "");
        if (authToken.length() > 0) {

            String pushToken = new ModelLifeCycle()
                    .getSharedPreferences(activity)
                    .getString("PushToken", "");

            if (pushToken.length() > 0) {

                final String clientId = UtilsDevice.getFormattedUuid(activity);
                final String clientName = UtilsDevice.getDeviceName();

                if (clientId != null && clientName != null) {
                    UserClient userClient = new UserClient(
                            "android",
                            clientId,
                            clientName,
                            String.valueOf(Build.VERSION.SDK_INT));

                    // Reads the same key that was checked above, so the stored non-empty token is
                    // what gets sent.
                    String token = new ModelLifeCycle()
                            .getSharedPreferences(activity)
                            .getString("PushToken", "noToken");

                    ForRegisterUserClient requestModel = new ForRegisterUserClient(userClient, token);
                    new SocketGenerator().registerUserClient(activity, requestModel);
                }
            }
        }
    }


}
