/*
 * Shows a screen whose try-again button and back arrow both clear the activities beneath it and
 * start ActivitySCProducts afresh. The message text switches to the internet-connection wording
 * when the device type stored on BaseSC is DEVICE_COSA_4. Stored-user and push-token preference
 * changes are handled between onResume and onPause.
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
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;

public class ActivitySCCosa4OtherFourth extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // MARK: Variables
    private Button btnTryAgain;
    private ImageView ivBack;
    private TextView tvText;
    private final String TAG = ActivitySCCosa4OtherFourth.class.getSimpleName ();

    // MARK: View Controller Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_cosa_4_other_fourth);

        setupComponents();

        // setupComponents must run first so tvText is bound. For any other device type, the text
        // from the layout is kept.
        if (BaseSC.getInstance().device == BaseSC.DEVICE_COSA_4) {
            tvText.setText (getString (R.string.setup_internet_connection));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        new ModelLifeCycle().onResume(this);
        // Registers on the preferences obtained through the base context; onPause unregisters
        // through the same context, so the listener is detached again.
        new ModelLifeCycle ().getSharedPreferences (getBaseContext ()).registerOnSharedPreferenceChangeListener (this); // register on shared preferences change
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle().onPause(this);
        new ModelLifeCycle ().getSharedPreferences (getBaseContext ()).unregisterOnSharedPreferenceChangeListener (this); // unregister on shared preferences change
    }

    // MARK: Setup
    private void setupComponents() { // UI setup
        ivBack = findViewById (R.id.activity_sc_cosa_4_other_fourth_image_view_back);
        tvText = findViewById (R.id.activity_sc_cosa_4_other_fourth_text_view_text);
        btnTryAgain = findViewById (R.id.activity_sc_cosa_4_other_fourth_button_try_again);

        ivBack.setOnClickListener (this);
        btnTryAgain.setOnClickListener (this);
    }

    // MARK: Click Listeners
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_sc_cosa_4_other_fourth_button_try_again || v.getId() == R.id.activity_sc_cosa_4_other_fourth_image_view_back) {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity. The products screen is then started through ModelLifeCycle with
            // FLAG_ACTIVITY_CLEAR_TOP, so it becomes the starting point again with the earlier
            // steps gone.
            finishAffinity();

            Intent intent = new Intent(this, ActivitySCProducts.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            new ModelLifeCycle().startActivity(this, intent);
        }
    }

    // MARK: Data Changed Listeners
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        if (key.equals ("ModelUserClient")) { // condition - check if user has changed
            ModelUserClient mUserClient = DataManager.getUserClientFromLocal(this);

            // The locale is only changed when the stored user, its inner user and the language are
            // all present.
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

        // Recreating reloads the layout and re-runs the device check in onCreate under the new
        // configuration.
        recreate(); // recreate Activity to apply the configuration changes
    }
}
