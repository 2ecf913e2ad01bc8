/*
 * Shows a fixed agreement text on a screen that closes through the back key or the close button.
 * While the screen is in the foreground it also listens for shared-preference changes. A stored
 * user language there reapplies the locale, and a changed push token is renewed on the service.
 * onCreate inflates the layout and binds the views through setupComponents before filling the
 * text, because tvText is null until it is bound.
 */
package com.calridor.cosa.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;

public class ActivityAgreement extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener{

    private String TAG = ActivityAgreement.class.getSimpleName();

    private TextView tvTitle, tvText;
    private Button btnClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);

        setupComponents();

        // Each literal "/n" sequence in the string resource becomes the platform line separator,
        // so a resource holding "a/nb" shows as two lines.
        String text = getString(R.string.agreement_text).replace("/n", System.getProperty("line.separator"));
        tvText.setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the listener active only while the
        // screen is in the foreground.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // Each key has its own branch, so one change runs only the code for that key. The locale
        // is applied only when the stored user client, its user and its language are all present.
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating on any configuration change rebuilds the layout and reloads the text from
        // resources under the new configuration.
        this.recreate();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setupComponents() {
        tvTitle = findViewById(R.id.activity_agreement_text_view_title);
        tvText = findViewById(R.id.activity_agreement_text_view_text);
        btnClose = findViewById(R.id.activity_agreement_button_close);

        btnClose.setOnClickListener(ActivityAgreement.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The tapped view is matched by id, so only the close button ends the screen.
        if (id == btnClose.getId()) {
            finish();

        }
    }
}
