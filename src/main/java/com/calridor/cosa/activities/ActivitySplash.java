/*
 * Shows a splash screen, sets the app locale from the device's default language and, after a fixed
 * delay, picks the next screen from stored state and then finishes. A stored auth token connects
 * the socket and opens the main screen; without one, a stored intro flag opens the welcome screen,
 * and without that the intro opens. While in the foreground it renews the push token when that
 * preference changes.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.base.BaseSocket;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsNetwork;

import java.util.ArrayList;
import java.util.Locale;

public class ActivitySplash extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Delay in milliseconds, as passed to Handler.postDelayed, before the routing runnable runs.
     */
    final int SPLASH_SCREEN_DELAY = 1500;
    private ArrayList<ModelEndpoints> alEndpoints = new ArrayList<>();
    private final String TAG = ActivitySplash.class.getSimpleName();
    /**
     * Kept so onDestroy can cancel the routing that is still pending.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The status only feeds console and log output; the routing below does not depend on it.
        int stateNetwork = UtilsNetwork.getConnectivityStatus(this);
        if (stateNetwork > 0) {
            System.out.println("Connect");
        } else {
            System.out.println("No connection");
        }
        Log.d(TAG, UtilsNetwork.getConnectivityStatusString(ActivitySplash.this));

        final String language = Locale.getDefault().getLanguage();
        UtilsDevice.setLocale(this, language);


        //Bir süre bekledikten sonra ekranin gecis yapmasini sagliyoruz.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read inside the runnable, so the token is checked when the delay ends, not at
                // creation; an empty string counts as no signed-in user.
                String authToken = new ModelLifeCycle().getSharedPreferences(ActivitySplash.this).getString("AuthToken", "");
                if (!authToken.equals("")) {
                    //Auth Token varsa mevcut kullanicimiz var demektir.
                    BaseSocket.getInstance(ActivitySplash.this).connect();
                    new ModelLifeCycle().startActivity(ActivitySplash.this, new Intent(ActivitySplash.this, ActivityMain.class));
                } else {
                    //Daha once intro gosterilmis ise SharedPreferences'a kaydedilecektir.
                    String introPresented = new ModelLifeCycle().getSharedPreferences(ActivitySplash.this).getString("IntroPresented", "");
                    if (!introPresented.equals("")) {
                        new ModelLifeCycle().startActivity(ActivitySplash.this, new Intent(ActivitySplash.this, ActivityWelcome.class));
                    } else {
                        //Eger daha once intro gosterilmemis ise burada gosterilecektir.
                        new ModelLifeCycle().startActivity(ActivitySplash.this, new Intent(ActivitySplash.this, ActivityIntro.class));
                    }
                }
                // Finishing after the next screen starts keeps the splash off the back stack.
                ActivitySplash.this.finish();
            }
        }, SPLASH_SCREEN_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        new ModelLifeCycle().onResume(this);

        // Registered on the base context's preferences; onPause unregisters from the same source.
        SharedPreferences sharedPreferences = new ModelLifeCycle().getSharedPreferences(getBaseContext());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle().onPause(this);

        SharedPreferences sharedPreferences = new ModelLifeCycle().getSharedPreferences(getBaseContext());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing the pending runnable keeps it from opening a screen once the splash is
            // destroyed, for example when the user leaves during the delay.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

        if (s.equals("PushToken")) {
            BasePushNotification basePushNotification = new BasePushNotification();
            basePushNotification.renewTokenOnService(this);
        }
    }
}
