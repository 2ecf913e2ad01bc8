package com.calridor.cosa;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calridor.cosa.activities.ActivityEndpoint2;
import com.calridor.cosa.activities.ActivityMain;
import com.calridor.cosa.activities.ActivitySettings;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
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
    /** The token of the latest sign-in, and the house that houseWithThermostat made. */
    public String token, house;

    public Host() {
        Backend.start();
        // As on a phone for the manifest's targetSdk 28: clear() calls no listener with a null key (change 119147584, from R on).
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 119147584L;
            }
        });
    }

    /** Makes an account on the stand-in and stores its token as a sign-in would; returns the token. */
    public String signIn(String email) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", "secret1");
        user.addProperty("name", "Test User");
        token = Backend.STATE.call("/api/users/createUser", null, user).get("authToken").getAsString();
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

    /** Signs in with a house "Flat" and its thermostat. */
    public void houseWithThermostat(String email) {
        device(house = house(signIn(email), "Flat"));
    }

    /** Signs in with a house and its thermostat, then launches as main() does. */
    public ActivityMain main(String email) {
        houseWithThermostat(email);
        return main();
    }

    /**
     * Stores the token's house list as the socket of an earlier session left it, launches as a new process
     * and returns Main once it shows a house's page and the user is loaded.
     */
    public ActivityMain main() {
        new ModelLifeCycle().getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ModelEndpoints",
                Backend.STATE.call("/api/endpoints/getEndpoints", token, null).get("endpoints").toString()).commit();
        ActivityMain.firstRun = true;
        launch();
        ActivityMain main = waitFor(ActivityMain.class);
        until(() -> {
            View page = main.findViewById(R.id.content_pager_rooms_constraint_layout);
            return page != null && page.isShown() && DataManager.getUserClientFromLocal(main).getModelUser() != null;
        });
        return main;
    }

    /** Taps Main's house page and waits for the house's control screen. */
    public ActivityEndpoint2 houseScreen(ActivityMain main) {
        main.findViewById(R.id.content_pager_rooms_constraint_layout).performClick();
        return waitFor(ActivityEndpoint2.class);
    }

    /** Main → the house's control screen → its Settings. */
    public ActivitySettings settings(ActivityMain main) {
        houseScreen(main).findViewById(R.id.activity_endpoint_image_view_settings).performClick();
        return waitFor(ActivitySettings.class);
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
            if (!stack.isEmpty() && current().isResumed()) {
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
                ActivityController<? extends Activity> done = stack.remove(i);
                if (done.get().isResumed()) {
                    done.pause().stop();
                }
                done.destroy();
                if (next == null && i == stack.size() && i > 0) {
                    stack.get(i - 1).restart().resume();
                }
            }
        }
        if (next != null && next.getComponent() != null) {
            open(next);
        }
    }

    /** Steps until the current screen is of the given type, or fails after thirty seconds. */
    public <T extends Activity> T waitFor(Class<T> type) {
        long end = System.currentTimeMillis() + 30000;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + type.getSimpleName() + " but on " + current());
            }
            step();
        }
        return type.cast(current());
    }

    /** Steps until the condition holds, or fails after thirty seconds. */
    public void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met on " + current());
            }
            step();
        }
    }

    /** Steps for the given time, so that answers from the stand-ins arrive. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Sends a broadcast as Android does: a receiver that an activity registered gets that activity as its context. */
    public void broadcast(Intent intent) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().matchAction(intent.getAction())) {
                android.content.Context context = w.getContext();
                for (ActivityController<? extends Activity> c : stack) {
                    if (c.get().getBaseContext() == context) context = c.get();
                }
                w.getBroadcastReceiver().onReceive(context, intent);
            }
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

    /** The shown row of a list whose texts contain the given text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the middle of a shown row of a RecyclerView, as a finger's down and up. */
    public void tap(RecyclerView list, View row) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        }
        step();
    }

    /** Swipes a shown row of a RecyclerView to the left, as its last attached ItemTouchHelper ends a swipe. */
    public void swipeLeft(RecyclerView list, View row) throws ReflectiveOperationException {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(list.getItemDecorationCount() - 1)))
                .onSwiped(list.getChildViewHolder(row), ItemTouchHelper.LEFT);
        step();
    }

    /** The texts of the latest dialog after a step, or "" if none was shown. */
    public String alert() {
        step();
        return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
