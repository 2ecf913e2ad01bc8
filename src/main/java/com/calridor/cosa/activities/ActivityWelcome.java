/*
 * Shows the welcome screen with a background image, the app version and two buttons, one opening
 * registration in demo mode and the other opening login. Views are bound once in onCreate, the
 * version label is refreshed on every resume, and lifecycle events and navigation go through
 * ModelLifeCycle.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.utilities.UtilsApp;

import java.util.Locale;

public class ActivityWelcome extends AppCompatActivity implements View.OnClickListener {
    //Activity
    private final String TAG = ActivityWelcome.class.getSimpleName();

    //Interface
    private ImageView ivBackground;
    private Button btnDiscover;
    private Button btnLogin;
    private TextView tvAppVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //Setup
        setupComponents();

        //Background
        ivBackground.setImageResource(R.mipmap.im_welcome);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version text is rebuilt on each resume with Locale.US as the localized label, a
        // space, then the version name from UtilsApp.
        new ModelLifeCycle().onResume(this);

        //App Version
        tvAppVersion.setText(String.format(Locale.US, "%s %s", getString(R.string.app_version), UtilsApp.getAppVersionName(this)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().onPause(this);
    }

    // MARK: Setup

    private void setupComponents() {
        //Assign
        ivBackground = findViewById(R.id.activity_welcome_image_view_background);
        btnDiscover = findViewById(R.id.activity_welcome_button_discover);
        btnLogin = findViewById(R.id.activity_welcome_button_login);
        tvAppVersion = findViewById(R.id.activity_welcome_text_view_app_version);

        //Listeners
        btnDiscover.setOnClickListener(this);
        // Both buttons use this activity as their listener, and onClick tells them apart by view
        // id.
        btnLogin.setOnClickListener(this);
    }


    // MARK: Components listeners

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_welcome_button_discover:
                //Intent
                Intent intent = new Intent(this, ActivityRegister.class);
                // The discover path passes isDemo set to true to the registration screen, while
                // the login path opens its screen with no extras.
                intent.putExtra("isDemo", true);

                //Start activity
                new ModelLifeCycle().startActivity(this, intent);
                break;
            case R.id.activity_welcome_button_login:
                //Intent
                Intent intent2 = new Intent(this, ActivityLogin.class);

                //Start activity
                new ModelLifeCycle().startActivity(this, intent2);
                break;
            default:
                break;
        }
    }

}
