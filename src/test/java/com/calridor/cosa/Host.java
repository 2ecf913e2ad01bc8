package com.calridor.cosa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host: opens the activities the app starts, closes the ones it finishes,
 * and runs the main looper while Volley and socket.io answer on their own threads.
 */
public class Host {

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public boolean print;

    public Host() {
        Backend.start();
    }

    /** Makes an account on the stand-in and stores its token as a sign-in would; returns the token. */
    public String signIn(String email) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", "secret1");
        user.addProperty("name", "Test User");
        String token = Backend.STATE.call("/api/users/createUser", null, user).get("authToken").getAsString();
        new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IntroPresented", "true").putString("AuthToken", token).commit();
        return token;
    }

    /** Makes a house of the token's user on the stand-in; returns its id. */
    public String house(String token, String name) {
        JsonObject house = new JsonObject();
        house.addProperty("name", name);
        house.addProperty("latitude", 41.0);
        house.addProperty("longitude", 29.0);
        return Backend.STATE.call("/api/endpoints/createEndpoint", token, house).get("endpoint").getAsString();
    }

    /** Attaches the stand-in's thermostat to the house, as its /configure would. */
    public void device(String houseId) {
        Map<String, List<String>> query = new HashMap<>();
        query.put("endpoint", Collections.singletonList(houseId));
        query.put("ssid", Collections.singletonList("Home"));
        Backend.STATE.device("/configure", query);
    }

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            if (print) {
                System.out.println("== " + type.getSimpleName() + ": " + texts(controller.get().getWindow().getDecorView()));
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the looper a little, then opens what the app started and drops what it finished. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).pause().stop().destroy();
                if (next == null && i == stack.size() && i > 0) {
                    stack.get(i - 1).restart().resume();
                }
            }
        }
        if (next != null && next.getComponent() != null) {
            open(next);
        }
    }

    /** Steps until the current screen is of the given type, or fails after ten seconds. */
    public <T extends Activity> T waitFor(Class<T> type) {
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + type.getSimpleName() + " but on " + current());
            }
            step();
        }
        return type.cast(current());
    }

    /** Steps for the given time, so that answers from the stand-ins arrive. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** The texts of the visible views, top to bottom. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(" [").append(((TextView) view).getText()).append(']');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
