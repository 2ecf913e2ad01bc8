/*
 * Lists the seven weekdays and a schedule mode entry, and opens the matching editor when a row is
 * tapped. A day row opens ActivityScheduleDaily with its lowercase English key under KEY_DAY, and
 * the mode row opens ActivityScheduleWizard. The list is rebuilt on each resume and when stored
 * endpoint data changes, and onItemClick depends on the row order that setupListView creates. When
 * the stored endpoint list becomes null or empty, the affined activities close and the intro
 * screen opens.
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
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.ArrayList;

public class ActivityScheduleSettings extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static String TAG = "ActivityScheduleSettings";
    
    /**
     * Intent extra key under which the day key is passed; ActivityScheduleDaily reads the extra
     * with this same constant.
     */
    public static String KEY_DAY = "Day";
    
    //Local
    private ModelEndpoint modelEndpoint;
    
    //Components
    private ImageView ivBack;
    private ListView listView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_settings);
    
        setupComponents();
    }
    
    /**
     * Back clicks go to onClick and list taps go to onItemClick.
     */
    private void setupComponents(){
        ivBack = findViewById(R.id.activity_schedule_settings_image_view_back);
        listView = findViewById(R.id.activity_schedule_settings_list_view);
        
        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }
    
    /**
     * onItemClick chooses rows by position, so this order is a contract. With one row per add
     * call, the space and section take 0 and 1, Monday to Sunday take 2 to 8, the tip, space and
     * section take 9 to 11, and the mode row takes 12. Inserting or removing a row here shifts
     * those positions.
     */
    private void setupListView(){
        AdapterList listAdapter = new AdapterList(ActivityScheduleSettings.this, null);
        listAdapter.addSpace();
    
        listAdapter.addSection(getString(R.string.schedule_settings_days_title));
        listAdapter.addRow(false, null, getString(R.string.days_monday), "", true);
        listAdapter.addRow(false, null, getString(R.string.days_tuesday), "", true);
        listAdapter.addRow(false, null, getString(R.string.days_wednesday), "", true);
        listAdapter.addRow(false, null, getString(R.string.days_thursday), "", true);
        listAdapter.addRow(false, null, getString(R.string.days_friday), "", true);
        listAdapter.addRow(false, null, getString(R.string.days_saturday), "", true);
        listAdapter.addRow(false, null, getString(R.string.days_sunday), "", true);
        listAdapter.addRowDetail(getString(R.string.schedule_settings_days_tip));
    
        listAdapter.addSpace();
    
        listAdapter.addSection(getString(R.string.schedule_mode_title));
        listAdapter.addRow(false, null, getString(R.string.schedule_mode_title), "", true);
        listAdapter.addRowDetail(getString(R.string.schedule_settings_wizard_tip));
    
        listAdapter.addSpace();
        listAdapter.addSpace();
    
        listView.setAdapter(listAdapter);
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
    
    /**
     * Registers the preference listener, then reloads the endpoint and rebuilds the list, so
     * returning from a day or wizard screen shows a freshly built list.
     */
    @Override
    protected void onResume() {
        super.onResume();
    
        //Preference listeners
        new ModelLifeCycle().onResume(ActivityScheduleSettings.this);
        new ModelLifeCycle().getSharedPreferences(ActivityScheduleSettings.this).registerOnSharedPreferenceChangeListener(this);
    
        //Local
        modelEndpoint = DataManager.getEndpointFromLocal(ActivityScheduleSettings.this);
        setupListView();
    }
    
    /**
     * Unregistering here pairs with the registration in onResume, so no preference callback runs
     * while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //Preference listeners
        new ModelLifeCycle().getSharedPreferences(ActivityScheduleSettings.this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(ActivityScheduleSettings.this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.activity_schedule_settings_image_view_back){
            finish();
        }
    }
    
    /**
     * Handles the same keys as the daily screen, except that an "EndpointClients" change also
     * triggers the endpoint check. After that check the list is rebuilt whatever its outcome.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        if(key.equals("ModelUserClient")){
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(ActivityScheduleSettings.this);
            //Language
            if(modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null){
                UtilsDevice.setLocale(ActivityScheduleSettings.this, modelUserClient.getModelUser().getLanguage());
            }
        }
        if(key.equals("PushToken")){
            new BasePushNotification().renewTokenOnService(ActivityScheduleSettings.this);
        }
        if(key.equals("ModelEndpoints") || key.equals("EndpointClients")){
            ArrayList<ModelEndpoints> alModelEndpoints = DataManager.getEndpointsFromLocal(ActivityScheduleSettings.this);
            // A null list and an empty list both count as ended; one or more endpoints keeps the
            // screen open.
            boolean isRegisterEnded = (alModelEndpoints == null);
            isRegisterEnded |= (alModelEndpoints != null) && alModelEndpoints.size() < 1;
            if(isRegisterEnded){
                finishAffinity();
                Intent cosaIntro = new Intent(ActivityScheduleSettings.this, ActivityCosaIntro.class);
                cosaIntro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(ActivityScheduleSettings.this, cosaIntro);
            }
            setupListView();
        }
    }
    
    /**
     * A configuration change delivered here recreates the activity, and onResume then rebuilds the
     * list with the new resources.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreate();
    }
    
    /**
     * Positions follow setupListView's row order, and the header, tip and space rows match no
     * case, so tapping them does nothing. Each launch is followed by blockTouchEvents with true
     * for this activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent dailyIntent = new Intent(ActivityScheduleSettings.this, ActivityScheduleDaily.class);
        switch (position){
            case 2:
                //Monday
                Intent intent = new Intent(ActivityScheduleSettings.this, ActivityScheduleDaily.class);
                intent.putExtra(KEY_DAY, "monday");
                startActivity(intent);
                UtilsTouch.blockTouchEvents(ActivityScheduleSettings.this, true);
                break;
            case 3:
                //Tuesday
                dailyIntent.putExtra(KEY_DAY, "tuesday");
                startActivity(dailyIntent);
                UtilsTouch.blockTouchEvents(ActivityScheduleSettings.this, true);
                break;
            case 4:
                //Wednesday
                dailyIntent.putExtra(KEY_DAY, "wednesday");
                startActivity(dailyIntent);
                UtilsTouch.blockTouchEvents(ActivityScheduleSettings.this, true);
                break;
            case 5:
                //Thursday
                dailyIntent.putExtra(KEY_DAY, "thursday");
                startActivity(dailyIntent);
                UtilsTouch.blockTouchEvents(ActivityScheduleSettings.this, true);
                break;
            case 6:
                //Friday
                dailyIntent.putExtra(KEY_DAY, "friday");
                startActivity(dailyIntent);
                UtilsTouch.blockTouchEvents(ActivityScheduleSettings.this, true);
                break;
            case 7:
                //Saturday
                dailyIntent.putExtra(KEY_DAY, "saturday");
                startActivity(dailyIntent);
                UtilsTouch.blockTouchEvents(ActivityScheduleSettings.this, true);
                break;
            case 8:
                //Sunday
                dailyIntent.putExtra(KEY_DAY, "sunday");
                startActivity(dailyIntent);
                UtilsTouch.blockTouchEvents(ActivityScheduleSettings.this, true);
                break;
            // Position 12 is the schedule mode row, which opens the wizard without a day extra.
            case 12:
                //Wizard
                Intent wizardIntent = new Intent(ActivityScheduleSettings.this, ActivityScheduleWizard.class);
                startActivity(wizardIntent);
                UtilsTouch.blockTouchEvents(ActivityScheduleSettings.this, true);
                break;
        }
    }
}
