/*
 * Checks that the signed-in user's stored push token reaches the server and that an empty one is
 * not sent. The test writes PushToken straight into the app's shared preferences. It reads the
 * result from the user's client in Backend.STATE.userClients.
 */
package com.calridor.cosa.base;

import android.content.SharedPreferences;

import com.calridor.cosa.Host;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

import static org.junit.Assert.assertNull;

/** A new push token is registered with the service; an empty one is not. */
@RunWith(RobolectricTestRunner.class)
public class BasePushNotificationTest {

    private final Host host = new Host();
    private final SharedPreferences preferences = new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void storedPushTokenReachesTheService() {
        host.main("geo71@example.com");
        // tokens maps the session token to the user id that clients are stored under.
        String user = Backend.STATE.tokens.get(host.token);
        preferences.edit().putString("PushToken", "").commit();
        // The app gets time to send the empty token, so the null below shows it was skipped.
        host.run(500);
        assertNull(pushToken(user));
        preferences.edit().putString("PushToken", "fcm-token-1").commit();
        host.until(() -> "fcm-token-1".equals(pushToken(user)));
    }

    /** The push token of the user's client on the stand-in, or null. */
    private static String pushToken(String user) {
        synchronized (Backend.STATE) {
            for (JsonObject client : Backend.STATE.userClients.values()) {
                // The client's details must hold a pushToken, or this throws; null means no client
                // of the user exists yet.
                if (user.equals(client.get("user").getAsString())) return client.getAsJsonObject("details").get("pushToken").getAsString();
            }
            return null;
        }
    }
}
