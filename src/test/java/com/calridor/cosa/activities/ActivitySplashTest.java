/*
 * Checks which screen the app opens at launch from what is stored in the lifecycle
 * SharedPreferences: nothing, an intro-seen flag, or an auth token. Each test writes its key with
 * commit(), which is synchronous, before host.launch(), so the value is in place when the launch
 * reads it. The token test first creates a real account through Backend.STATE, then polls the
 * socket singleton of the opened Main screen.
 */
package com.calridor.cosa.activities;

import android.content.SharedPreferences;

import com.calridor.cosa.Host;
import com.calridor.cosa.base.BaseSocket;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

import static org.junit.Assert.assertTrue;

/** The splash routes by what is stored. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    private final Host host = new Host();
    private final SharedPreferences preferences = new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void freshInstallShowsTheIntro() {
        host.launch();
        host.waitFor(ActivityIntro.class);
    }

    @Test
    public void afterTheIntroShowsWelcome() {
        preferences.edit().putString("IntroPresented", "true").commit();
        host.launch();
        host.waitFor(ActivityWelcome.class);
    }

    @Test
    public void storedSessionOpensMainAndConnectsTheSocket() {
        JsonObject user = new JsonObject();
        user.addProperty("email", "splash@example.com");
        user.addProperty("password", "secret1");
        // Creates the account on the backend and keeps the authToken of its reply, so the stored
        // token belongs to an existing user.
        String token = Backend.STATE.call("/api/users/createUser", null, user).get("authToken").getAsString();
        preferences.edit().putString("AuthToken", token).commit();
        host.launch();
        ActivityMain main = host.waitFor(ActivityMain.class);
        // Wall-clock deadline of 10 seconds; each pass advances the host with step() so the
        // connection can progress, and the assert below fails if the deadline comes first.
        long end = System.currentTimeMillis() + 10000;
        while (!BaseSocket.getInstance(main).socket.connected() && System.currentTimeMillis() < end) {
            host.step();
        }
        assertTrue(BaseSocket.getInstance(main).socket.connected());
    }
}
