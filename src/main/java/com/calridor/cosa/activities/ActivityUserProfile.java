/*
 * Shows a profile menu list and opens the edit-info or password-change screen when one of those
 * rows is tapped. The list is rebuilt on every onResume through setupListView, after the lifecycle
 * hook runs and the preference listener is registered; the listener is removed again in onPause. A
 * change to the stored user client applies the user's language again, and a push token change
 * renews the token.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;

public class ActivityUserProfile extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static String TAG = "ActivityUserProfile";

    private ImageView ivBack;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        setupComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ModelLifeCycle().onResume(this);
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        setupListView();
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
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null)
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
        }
        if (key.equals("PushToken"))
            new BasePushNotification().renewTokenOnService(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreate();
    }

    private void setupComponents() {
        ivBack = (ImageView) findViewById(R.id.activity_user_profile_image_view_back);
        listView = (ListView) findViewById(R.id.activity_user_profile_list_view);
        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * onItemClick expects the edit-info row at position 2 and password change at position 3, which
     * matches this order when each add call makes one row; reordering rows here needs matching
     * changes there.
     */
    private void setupListView() {
        AdapterList adapterList = new AdapterList(this, null);
        adapterList.addSpace();
        adapterList.addSpace();
        adapterList.addRow(getString(R.string.user_profile_edit_user_info), "", true);
        adapterList.addRow(getString(R.string.password_change_title), "", true);
        adapterList.addRowDetail(getString(R.string.user_profile_tip));
        adapterList.addSpace();
        adapterList.addSpace();
        listView.setAdapter(adapterList);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back image finishes directly instead of going through onBackPressed.
        if (v.getId() == R.id.activity_user_profile_image_view_back)
            finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Touches are blocked after the next screen starts; ActivityUserInfo turns them back on in
        // its onResume. Taps on any other position, such as the spaces or the tip, do nothing.
        switch (position) {
            case 2:
                startActivity(new Intent(this, ActivityUserInfo.class));
                UtilsTouch.blockTouchEvents(this, true);
                break;
            case 3:
                startActivity(new Intent(this, ActivityPasswordChange.class));
                UtilsTouch.blockTouchEvents(this, true);
                break;
        }
    }

}
