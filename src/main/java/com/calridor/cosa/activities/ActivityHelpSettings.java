/*
 * Shows a fixed list of help topics and opens ActivityHelpGuide for the tapped topic, passing the
 * topic's row constant as an extra under KEY_TAG. The row constants double as list positions, so
 * they hold only while setupListView adds a space and a section before the five topic rows in the
 * same order. The list is built once in onCreate; preference changes while in the foreground only
 * update the locale or renew the push token.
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

//------------------------------------------------------------------------------
//==============================================================================
// Activity Class
//------------------------------------------------------------------------------
public class ActivityHelpSettings extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {


    //==============================================================================
    // Interface for Row Tag Values
    //------------------------------------------------------------------------------
    public static final String KEY_TAG = "Tag";
    /**
     * Each value equals the list position of its row: space at 0, section at 1, topics at 2 to 6,
     * in the order setupListView adds them.
     */
    public static final int ROW_HOME_INFO = 2;
    public static final int ROW_AUTO_CONTROL = 3;
    public static final int ROW_SCHEDULE = 4;
    public static final int ROW_MANUAL_CONTROL = 5;
    public static final int ROW_REMOTE = 6;


    //==============================================================================
    // Object Values
    //------------------------------------------------------------------------------
    private String TAG = ActivityHelpSettings.class.getSimpleName();


    //==============================================================================
    // Class Values
    //------------------------------------------------------------------------------
    private ImageView ivBack;
    private ListView listView;
    private AdapterList adapter;


    //==============================================================================
    // Initialization Methods
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        setupComponents();
        // Runs after setupComponents because it sets the adapter on the list view found there;
        // unlike other settings screens, the rows are not rebuilt on resume.
        setupListView();

    }


    //==============================================================================
    // LifeCircle Methods
    //------------------------------------------------------------------------------
    @Override
    protected void onResume() {

        super.onResume();

        // The listener is active only between onResume and onPause, so changes made while paused
        // are not handled here.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

    }

    @Override
    protected void onPause() {

        super.onPause();

        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);

    }


    //==============================================================================
    // SharedPreferences.OnSharedPreferenceChangeListener Methods
    //------------------------------------------------------------------------------
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

        Log.i(TAG, "SharedPreferences: Data has changed: " + s);

        // A stored user change may carry a new language, applied only when the client, user and
        // language are all non-null.
        if (s.equals("ModelUserClient")) {

            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);

            if (modelUserClient != null) {

                if (modelUserClient.getModelUser() != null) {

                    if (modelUserClient.getModelUser().getLanguage() != null) {

                        UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());

                    }

                }

            }

        }

        if (s.equals("PushToken")) {

            new BasePushNotification().renewTokenOnService(this);

        }

    }


    //==============================================================================
    // Configuration Methods
    //------------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Recreating reloads the layout and the topic strings for the new configuration, since the
        // list is built in onCreate.
        recreate();

    }


    //==============================================================================
    // Overridden Methods
    //------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        finish();

    }


    //==============================================================================
    // Screen Events Methods
    //------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {

        if (view.getId() == ivBack.getId()) {

            // The back icon goes through onBackPressed so both ways out of the screen take the
            // same path.
            onBackPressed();

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Spaces and the section header sit at positions 0, 1, 7 and 8 and match no case, so
        // tapping them does nothing.
        switch (position) {

            case ROW_HOME_INFO:

                Intent intentHomeInfo = new Intent(this, ActivityHelpGuide.class);
                // The guide receives the row constant itself, e.g. 4 for the schedule topic, so
                // these values are shared with ActivityHelpGuide.
                intentHomeInfo.putExtra(KEY_TAG, ROW_HOME_INFO);
                new ModelLifeCycle().startActivity(this, intentHomeInfo);

                break;

            case ROW_AUTO_CONTROL:

                Intent intentAutoControl = new Intent(this, ActivityHelpGuide.class);
                intentAutoControl.putExtra(KEY_TAG, ROW_AUTO_CONTROL);
                new ModelLifeCycle().startActivity(this, intentAutoControl);

                break;

            case ROW_SCHEDULE:

                Intent intentSchedule = new Intent(this, ActivityHelpGuide.class);
                intentSchedule.putExtra(KEY_TAG, ROW_SCHEDULE);
                new ModelLifeCycle().startActivity(this, intentSchedule);

                break;

            case ROW_MANUAL_CONTROL:

                Intent intentManualControl = new Intent(this, ActivityHelpGuide.class);
                intentManualControl.putExtra(KEY_TAG, ROW_MANUAL_CONTROL);
                new ModelLifeCycle().startActivity(this, intentManualControl);

                break;

            case ROW_REMOTE:

                Intent intentRemote = new Intent(this, ActivityHelpGuide.class);
                intentRemote.putExtra(KEY_TAG, ROW_REMOTE);
                new ModelLifeCycle().startActivity(this, intentRemote);

                break;

        }

    }


    //==============================================================================
    // Class Methods
    //------------------------------------------------------------------------------
    private void setupComponents() {

        ivBack = (ImageView)findViewById(R.id.activity_help_image_view_back);
        listView = (ListView)findViewById(R.id.activity_help_list_view);

        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);

    }

    private void setupListView() {

        // Adding, removing or reordering any row before or among the topics shifts positions and
        // breaks the mapping to the ROW_ constants.
        adapter = new AdapterList(this, null);
        adapter.addSpace();
        adapter.addSection(getString(R.string.help_topics));
        adapter.addRow(getString(R.string.endpoint_sidebar_screen), "", true);
        adapter.addRow(getString(R.string.modes_auto), "", true);
        adapter.addRow(getString(R.string.endpoint_sidebar_schedule), "", true);
        adapter.addRow(getString(R.string.help_manual_control_title), "", true);
        adapter.addRow(getString(R.string.modes_remote), "", true);
        adapter.addSpace();
        adapter.addSpace();

        listView.setAdapter(adapter);

    }


}
