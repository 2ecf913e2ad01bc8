/*
 * Shows a menu of three rows for the Cosa 4 service centre and opens the matching guide screen
 * when a row is tapped. setupListView gives each row a private int tag, and onItemClick reads that
 * tag back from the adapter's row map to pick the activity to launch. Before launching, the first
 * two rows write BaseSC.getInstance().installation, a singleton value that the thermostat guide
 * reads when it builds its pages. ActivitySCCosa4StepsAC sets the same value to INSTALLATION_AC,
 * so the order in which these menus are visited decides which guide the user sees. While resumed,
 * the activity also reacts to changes in the stored user client and the stored push token.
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
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.HashMap;

/**
 * This activity shows first step of the service centre for the Cosa 4 product.
 */
public class ActivitySCCosa4Steps extends AppCompatActivity implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Key under which each row map holds its tag; the network launch reuses the same key as its
     * Intent extra name.
     */
    public static final String KEY_TAG = "Tag";
    /**
     * Public so other screens can send the same value; ActivitySCCosa4Thermostat passes the
     * literal 89 under KEY_TAG.
     */
    public static final int TAG_NETWORK = 89;
    /**
     * Row tags must differ from each other and from TAG_NETWORK, because onItemClick dispatches on
     * the value alone.
     */
    private final int TAG_COMBI_UNIT = 87;
    private final int TAG_THERMOSTAT = 88;
    private final String TAG = ActivitySCCosa4Steps.class.getSimpleName();

    private ImageView ivBack; // ImageView instance for back button

    private ListView listView; // ListView instance for list
    private AdapterList adapter; // AdapterList instance for adapter

    // LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_cosa_4_steps);

        setupComponents();
        setupListView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so only the screen in the foreground reacts
        // to preference changes.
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
    public void onBackPressed() {
        finish();
    }

    /**
     * This method setup and initialize components.
     */
    private void setupComponents() {
        ivBack = (ImageView) findViewById(R.id.activity_sc_cosa_4_steps_image_view_back);
        listView = (ListView) findViewById(R.id.activity_sc_cosa_4_steps_list_view);

        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * This method setup and initialize ListView.
     */
    private void setupListView() {
        // Rows are appended in display order, so positions 0, 1 and 2 carry tags 87, 88 and 89;
        // the last argument of each call is the tag that onItemClick dispatches on.
        adapter = new AdapterList(this, null);

        adapter.addRowSCProducts(false, R.mipmap.im_sc_cosa_4_steps_combi_unit,
                getString(R.string.sc_products_cosa), getString(R.string.setup_combi_unit_montage_title),
                "", true, TAG_COMBI_UNIT);
        adapter.addRowSCProducts(false, R.mipmap.im_sc_cosa_4_steps_thermostat,
                getString(R.string.sc_products_cosa), getString(R.string.setup_cosa_thermostat_installation_title),
                "", true, TAG_THERMOSTAT);
        adapter.addRowSCProducts(false, R.mipmap.im_sc_cosa_4_steps_network,
                getString(R.string.sc_products_cosa), getString(R.string.setup_cosa_connection_and_control_title),
                "", true, TAG_NETWORK);

        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_sc_cosa_4_steps_image_view_back:
                finish();
                break;

            default:
                break;
        }
    }

    // MARK: SharedPreferences Interface

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // New data accessed
        Log.i(this.TAG, "SharedPreferences: Data has changed: " + s);

        // Only two keys have an effect: a changed user client reapplies its language when user and
        // language are both present, and a changed push token is sent again; any other key is only
        // logged.
        if (s.equals("ModelUserClient")) {
            ModelUserClient userClient = DataManager.getUserClientFromLocal(this);

            if (userClient != null &&
                    userClient.getModelUser() != null &&
                    userClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(ActivitySCCosa4Steps.this, userClient.getModelUser().getLanguage());
            }
        }

        if (s.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    // MARK: Configuration Change Interface

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating runs onCreate again, so the layout and every getString text are reloaded
        // under the new configuration, for example a locale set by onSharedPreferenceChanged.
        this.recreate();
    }

    // ListView Item Click Implementation

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the adapter's own list, which matches the row order built in
        // setupListView; a row without a "Tag" entry is ignored, and a tag matching no case does
        // nothing.
        HashMap<String, Object> item = adapter.getList().get(i);

        if (item.containsKey(ActivitySCCosa4Steps.KEY_TAG)) {
            // Unboxing cast: the stored tag must be an Integer, or this throws ClassCastException.
            switch ((int) item.get(ActivitySCCosa4Steps.KEY_TAG)) {
                case TAG_COMBI_UNIT:
                    // ActivitySCCosa4Thermostat builds its pages from this value.
                    BaseSC.getInstance().installation = BaseSC.INSTALLATION_COMBI_UNIT;

                    Intent combi_unit_intent = new Intent(ActivitySCCosa4Steps.this, ActivitySCCosa4CombiUnit.class);
                    startActivity(combi_unit_intent);
                    UtilsTouch.blockTouchEvents(ActivitySCCosa4Steps.this, true);
                    break;

                case TAG_THERMOSTAT:
                    // The thermostat path keeps the value, unless the air conditioner steps left
                    // theirs, which would shorten the thermostat guide to the plug page.
                    if (BaseSC.getInstance().installation == BaseSC.INSTALLATION_AC) {
                        BaseSC.getInstance().installation = BaseSC.INSTALLATION_COMBI_UNIT;
                    }
                    Intent thermostat_intent = new Intent(ActivitySCCosa4Steps.this, ActivitySCCosa4Thermostat.class);
                    startActivity(thermostat_intent);
                    UtilsTouch.blockTouchEvents(ActivitySCCosa4Steps.this, true);
                    break;

                case TAG_NETWORK:
                    Intent network_intent = new Intent(ActivitySCCosa4Steps.this, ActivitySCCosa3First.class);
                    // ActivitySCCosa3First receives "Tag" = 89, the same extra that the thermostat
                    // guide's next and previous buttons send.
                    network_intent.putExtra(ActivitySCCosa4Steps.KEY_TAG, TAG_NETWORK);
                    startActivity(network_intent);
                    UtilsTouch.blockTouchEvents(ActivitySCCosa4Steps.this, true);
                    break;
            }
        }
    }
}
