/*
 * Shows a fixed settings menu for the current endpoint and opens one settings screen per row.
 * onCreate wires the close button and list, logs a page view and titles the screen with the
 * endpoint name. onResume rebuilds the list and starts watching shared preferences, which onPause
 * stops. A tap is routed by its list position alone, and a stored endpoint list that becomes null
 * or empty closes the task and opens the intro screen.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySettings extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private Button btnClose;
    private TextView tvTitle;
    private ListView listView;

    /**
     * Rows of the most recently built adapter, replaced on each setupListView.
     */
    ArrayList<HashMap<String, Object>> list = new ArrayList<>();

    /**
     * List positions of the six menu rows; counting one position per add call in setupListView,
     * the space is 0 and the section header 1, so these rows sit at 2 to 7, and adding a row above
     * them shifts every value.
     */
    private static final int ROW_MODE_SETTINGS = 2;
    private static final int ROW_AUTO_CONTROL = 3;
    private static final int ROW_SCHEDULE = 4;
    private static final int ROW_HEATING_AND_COOLING_SETTINGS = 5;
    private static final int ROW_DEVICE_SETTINGS = 6;
    private static final int ROW_ENDPOINT_INFO = 7;
    private String TAG = ActivitySettings.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupComponents();

        // Logged once per creation with this class name and a fixed display name, not on each
        // resume.
        Answers.getInstance().logCustom(new CustomEvent("PageViews")
                .putCustomAttribute("Page", ActivitySettings.class.getSimpleName())
                .putCustomAttribute("Name", "Ayarlar Sayfası")
        );

        // The title keeps its layout text when no endpoint is stored or it has no name; it is set
        // only here, so a later rename shows only after the activity is created again.
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null) {
            if (modelEndpoint.getName() != null) {
                tvTitle.setText(modelEndpoint.getName());
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        new ModelLifeCycle().onResume(this);
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Rebuilt on each resume so returning from a settings screen shows a fresh list.
        setupListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().onPause(this);
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    private void setupComponents() {
        btnClose = (Button) findViewById(R.id.activity_settings_button_close);
        tvTitle = (TextView) findViewById(R.id.activity_settings_text_view_title);
        listView = (ListView) findViewById(R.id.activity_settings_list_view);
        btnClose.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void setupListView() {
        AdapterList adapterList = new AdapterList(this, null);
        adapterList.addSpace();
        adapterList.addSection(getString(R.string.general_settings));

        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(ActivitySettings.this);

        // All six rows share the same flags and an empty value, so only their labels and positions
        // tell them apart.
        adapterList.addRow(false, null, getResources().getString(R.string.settings_mode), "", true);
        adapterList.addRow(false, null, getResources().getString(R.string.modes_auto), "", true);
        adapterList.addRow(false, null, getResources().getString(R.string.modes_schedule), "", true);
        adapterList.addRow(false, null, getResources().getString(R.string.settings_heating_and_cooling), "", true);
        adapterList.addRow(false, null, getResources().getString(R.string.device_settings_title), "", true);
        adapterList.addRow(false, null, getResources().getString(R.string.endpoint_info), "", true);
        
        adapterList.addRowDetail(getString(R.string.settings_tip));
        adapterList.addSpace();
        listView.setAdapter(adapterList);
        list = adapterList.getList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        HashMap<String, Object> hmData = list.get(position);

        Intent startActivity;
        // Positions outside 2 to 7, such as the space, header and tip rows, match no case and do
        // nothing.
        switch (position) {
            case ROW_MODE_SETTINGS:
                startActivity = new Intent(ActivitySettings.this, ActivityModeSettings.class);
                new ModelLifeCycle().startActivity(this, startActivity);
                break;

            case ROW_AUTO_CONTROL:
                startActivity = new Intent(ActivitySettings.this, ActivityAutoControlSettings.class);
                new ModelLifeCycle().startActivity(this, startActivity);
                break;

            case ROW_SCHEDULE:
                startActivity = new Intent(ActivitySettings.this, ActivityScheduleSettings.class);
                new ModelLifeCycle().startActivity(this, startActivity);
                break;

            case ROW_HEATING_AND_COOLING_SETTINGS:
                startActivity = new Intent(ActivitySettings.this, ActivityHeatingAndCoolingSettings.class);
                new ModelLifeCycle().startActivity(this, startActivity);
                break;

            case ROW_DEVICE_SETTINGS:
                startActivity = new Intent(ActivitySettings.this, ActivityDeviceSettings.class);
                new ModelLifeCycle().startActivity(this, startActivity);
                break;

            case ROW_ENDPOINT_INFO:
                startActivity = new Intent(ActivitySettings.this, ActivityEndpointInfo.class);
                new ModelLifeCycle().startActivity(this, startActivity);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.activity_settings_button_close) {
            finish();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

        Log.i(TAG, "SharedPreferences: Data has changed: " + s);

        // Only the endpoint list key is acted on; a null or empty list ends the task and starts
        // the intro with FLAG_ACTIVITY_CLEAR_TOP, so back does not return to these screens.
        if (s.equals("ModelEndpoints")) {

            ArrayList<ModelEndpoints> alModelEndpoints = DataManager.getEndpointsFromLocal(this);
            boolean getOut = false;
            if (alModelEndpoints == null) {
                getOut = true;
            } else if (alModelEndpoints.size() < 1) {
                getOut = true;
            }

            if (getOut) {
                finishAffinity();
                Intent startActivity = new Intent(this, ActivityCosaIntro.class);
                startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, startActivity);
            }
        }
    }
}
