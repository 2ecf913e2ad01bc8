/*
 * Shows a single network-setup screen with no pager. The back arrow and the back-to-top button
 * both close the screen. The continue button opens ActivitySCCosa3First without finishing this
 * one. Stored preference changes are handled only between onResume and onPause: the locale is
 * updated when the stored user changes, and the push token is renewed when its key changes.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;

public class ActivitySCCosa4Network extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // MARK: Variables
    private Button btnBackToTop, btnContinue;
    private ImageView ivBack;
    private final String TAG = ActivitySCCosa4Network.class.getSimpleName();

    // MARK: View Controller Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_cosa_4_network);

        setupComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause; without that pairing, the listener would stay
        // attached to the preferences after the screen leaves the foreground.
        new ModelLifeCycle().getSharedPreferences (this).registerOnSharedPreferenceChangeListener (this); // register on shared preferences change
        new ModelLifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle ().getSharedPreferences (this).unregisterOnSharedPreferenceChangeListener (this); // unregister on shared preferences change
        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onBackPressed() {
        // A back press simply finishes, the same as the two close controls in onClick.
        finish(); // dismiss view controller
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        if (key.equals ("ModelUserClient")) { // condition - check if user has changed
            ModelUserClient mUserClient = DataManager.getUserClientFromLocal(this);

            // The locale is only changed when the stored user, its inner user and the language are
            // all present. A missing link leaves the current locale untouched.
            if (mUserClient != null && mUserClient.getModelUser() != null && mUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, mUserClient.getModelUser().getLanguage()); // configure device language
            }
        }

        if (key.equals ("PushToken")) { // condition - check if push token has changed
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change rebuilds the screen, so its layout and strings are loaded again
        // under the new configuration.
        recreate(); // recreate Activity to apply the configuration changes
    }

    // MARK: Setup
    private void setupComponents() { // UI setup
        ivBack = findViewById (R.id.activity_sc_cosa_4_network_image_view_back);
        btnBackToTop = findViewById (R.id.activity_sc_cosa_4_network_button_back_to_top);
        btnContinue = findViewById (R.id.activity_sc_cosa_4_network_button_continue);

        ivBack.setOnClickListener (this);
        btnBackToTop.setOnClickListener (this);
        btnContinue.setOnClickListener (this);
    }

    // MARK: Click Listeners
    @Override
    public void onClick(View v) {
        switch (v.getId ()) {
            case R.id.activity_sc_cosa_4_network_button_back_to_top:
                finish(); // dismiss view controller
                break;

            case R.id.activity_sc_cosa_4_network_button_continue:
                // Unlike the other cases, this does not finish, so returning from the next screen
                // shows this one again.
                startActivity(new Intent(this, ActivitySCCosa3First.class));
                break;

            case R.id.activity_sc_cosa_4_network_image_view_back:
                finish(); // dismiss view controller
                break;
        }
    }
}
