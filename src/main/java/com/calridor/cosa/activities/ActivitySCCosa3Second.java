/*
 * Shows the screen that stops device setup when it cannot go on, offering only a return to the
 * product list. The hardware back button does nothing here, so the back image and the try-again
 * button are the only ways out. Both dismiss any leftover searching dialog, block touches, open
 * the product list and drop the task's other activities. While the screen is resumed, a preference
 * listener reapplies the user's language and renews the push token.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.ArrayList;

public class ActivitySCCosa3Second extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static String KEY_ENDPOINT = "Endpoint";

    private static String KEY_SCAN_RESULT = "ScanResult";

    private ArrayList<ScanResult> alCosaWifi = new ArrayList<>();
    private final int REQUEST_PERMISSION = 32;

    /**
     * Dialogs
     */

    private AlertDialog chooseDeviceDialog;

    /**
     * Components
     */

    private ImageView ivBack;

    private TextView tvSubTitle;
    private TextView tvSubText;

    private Button btnTryAgain;

    /**
     * Variables
     */

    private String TAG = ActivitySCCosa3Second.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_cosa_3_second);

        this.setupComponents();
    }

    /**
     * Shared Preferences Listener
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so only the visible screen reacts to
        // preference changes.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    /**
     * Key Down
     */

    @Override
    public void onBackPressed() {
        // block back button
    }

    /**
     * Setup
     */

    private void setupComponents() {
        ivBack = findViewById(R.id.activity_sc_cosa_3_second_image_view_back);
        tvSubTitle = findViewById(R.id.activity_sc_cosa_3_second_text_view_sub_title);
        tvSubText = findViewById(R.id.activity_sc_cosa_3_second_text_view_sub_text);
        btnTryAgain = findViewById(R.id.activity_sc_cosa_3_second_button_try_again);

        ivBack.setOnClickListener(this);
        btnTryAgain.setOnClickListener(this);
    }

    /**
     * Configuration Listener
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change rebuilds the activity, which re-runs setupComponents on the new
        // layout.
        this.recreate();
    }

    /**
     * Click Listener
     */

    @Override
    public void onClick(View v) {
        // The back image and the try-again button both return to the product list, where the
        // setup starts again.
        if (v.getId() == ivBack.getId() || v.getId() == btnTryAgain.getId()) {
            // A searching dialog left over from the previous step is closed before leaving.
            DialogManager.getInstance().dismissSearching();
            Intent intent = new Intent(ActivitySCCosa3Second.this, ActivitySCProducts.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Touches are blocked so a second tap cannot fire while the product list starts;
            // finishAffinity then removes every activity of this task below it.
            UtilsTouch.blockTouchEvents(this, true);
            finishAffinity();
        }
    }

    /**
     * Shared Preferences Listener
     */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A stored user change reapplies that user's language as the app locale, when one is set.
        if (key.equals("ModelUserClient")) {
            ModelUserClient userClient = DataManager.getUserClientFromLocal(this);
            if (userClient != null && userClient.getModelUser() != null && userClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, userClient.getModelUser().getLanguage());
            }
        }

        // A new push token in preferences is sent to the service.
        if (key.equals("PushToken")) {
            BasePushNotification basePushNotification = new BasePushNotification();
            basePushNotification.renewTokenOnService(this);
        }
    }
}
