/*
 * Shows the settings for four modes: home, sleep, away and custom. Each mode has a target
 * temperature row, plus an AC behaviour row when the endpoint's AC subscription has a non-empty
 * start value. The list is rebuilt from locally stored endpoint data on every resume, and again
 * whenever the stored "ModelEndpoint" preference changes, through a preference listener that is
 * registered in onResume and removed in onPause. Tapping a row reads its integer tag and opens the
 * temperature or behaviour screen, passing the mode name under KEY_SELECTED_OPTION. Other
 * preference keys switch the locale, renew the push token, or send the user to the intro screen
 * when no endpoints remain.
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
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Mode Settings Screen
 */

public class ActivityModeSettings extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // Keys
    public static final String KEY_SELECTED_OPTION = "SelectedOption";

    // Rows
    private static final int ROW_HOME_TARGET = 2;
    /**
     * Like ROW_HOME_TARGET above, each row constant is given to addRow as the row's tag in
     * setupListView and matched again in onItemClick, so navigation depends on these tags and not
     * on the tapped position, which shifts when behaviour rows are left out.
     */
    private static final int ROW_HOME_BEHAVIOUR = 3;
    private static final int ROW_SLEEP_TARGET = 6;
    private static final int ROW_SLEEP_BEHAVIOUR = 7;
    private static final int ROW_AWAY_TARGET = 10;
    private static final int ROW_AWAY_BEHAVIOUR = 11;
    private static final int ROW_CUSTOM_TARGET = 14;
    private static final int ROW_CUSTOM_BEHAVIOUR = 15;

    // Tags
    private static String TAG = "ActivityModeSettings";

    // Variables
    private ModelEndpoint modelEndpoint;

    // Components
    private AdapterList adapter;
    /**
     * These views are bound once in setupComponents, while the adapter field is replaced by a
     * fresh one each time setupListView runs.
     */
    private ImageView ivBack;
    private TextView tvTitle;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mode_settings);
        // Must follow setContentView, since setupComponents looks its views up in the inflated
        // layout.
        setupComponents();

        //Answers logging
        Answers.getInstance().logCustom(new CustomEvent("PageViews")
                .putCustomAttribute("Page", ActivityModeSettings.class.getSimpleName())
                .putCustomAttribute("Name", "Mod Ayarları Sayfası"));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set SharedPreferences Listener
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        // Rebuilding on every resume means values stored while another screen was in front, such
        // as the target or behaviour editors, show up on return.
        setupListView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Remove SharedPreferences Listener
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        // Unregistering here mirrors onResume, so preference changes made while paused do not
        // touch this screen; the rebuild in onResume catches up afterwards.
        new ModelLifeCycle().onPause(this);
    }

    //#region Setup Methods

    private void setupComponents() {
        // Components
        ivBack = (ImageView) findViewById(R.id.activity_mode_settings_image_view_back);
        tvTitle = (TextView) findViewById(R.id.activity_mode_settings_text_view_title);
        listView = (ListView) findViewById(R.id.activity_mode_settings_list_view);

        // Listeners
        ivBack.setOnClickListener(this);
        // One listener serves both the back image and row taps, dispatched in onClick and
        // onItemClick.
        listView.setOnItemClickListener(this);
    }

    //#endregion

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // Each key is checked independently, so a single change runs at most the one matching
        // branch.
        if (key.equals("ModelUserClient")) {

            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);

            // The language is applied only when the stored client, its user and the user's
            // language are all present; otherwise the current locale stays.
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                // Apply the user's language
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        if (key.equals("PushToken")) {
            // Renew push token on service
            new BasePushNotification().renewTokenOnService(this);
        }

        if (key.equals("ModelEndpoints")) {

            ArrayList<ModelEndpoints> arrModelEndpoints = DataManager.getEndpointsFromLocal(this);

            if (arrModelEndpoints == null || (arrModelEndpoints != null && arrModelEndpoints.size() < 1)) {
                // A missing or empty endpoint list closes this activity and those below it in the
                // task, then opens the intro screen with CLEAR_TOP.
                finishAffinity();

                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }

        if (key.equals("ModelEndpoint")) {
            // The endpoint changed, so the rows are rebuilt from the newly stored copy.
            setupListView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recreating reloads the layout and resources for the new configuration, and the following
        // onResume rebuilds the list.
        super.onConfigurationChanged(newConfig);

        // Recreate activity on configuration change
        recreate();
    }

    //#region Listeners

    @Override
    public void onClick(View view) {

        // Only the back image is wired to this handler; it closes the screen just like the back
        // key.
        if (view.getId() == R.id.activity_mode_settings_image_view_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The row map at the tapped position; space, section and tip rows carry no tag in
        // practice, so they fall through without action.
        HashMap<String, Object> hmRow = adapter.getList().get(i);

        if (hmRow.containsKey(AdapterList.KEY_TAG)) {
            // The stored tag is unboxed as an Integer. For example, tapping the sleep behaviour
            // row (tag 7) opens ActivityAcBehaviourSettings with "sleep", while unknown tags do
            // nothing.
            switch ((Integer) hmRow.get(AdapterList.KEY_TAG)) {
                case ROW_HOME_TARGET: {
                    Intent intent = new Intent(this, ActivityTargetTemperatureSettings.class);
                    intent.putExtra(KEY_SELECTED_OPTION, "home");
                    startActivity(intent);
                    break;
                }
                case ROW_HOME_BEHAVIOUR: {
                    Intent intent = new Intent(this, ActivityAcBehaviourSettings.class);
                    intent.putExtra(KEY_SELECTED_OPTION, "home");
                    startActivity(intent);
                    break;
                }
                case ROW_SLEEP_TARGET: {
                    Intent intent = new Intent(this, ActivityTargetTemperatureSettings.class);
                    intent.putExtra(KEY_SELECTED_OPTION, "sleep");
                    startActivity(intent);
                    break;
                }
                case ROW_SLEEP_BEHAVIOUR: {
                    Intent intent = new Intent(this, ActivityAcBehaviourSettings.class);
                    intent.putExtra(KEY_SELECTED_OPTION, "sleep");
                    startActivity(intent);
                    break;
                }
                case ROW_AWAY_TARGET: {
                    Intent intent = new Intent(this, ActivityTargetTemperatureSettings.class);
                    intent.putExtra(KEY_SELECTED_OPTION, "away");
                    startActivity(intent);
                    break;
                }
                case ROW_AWAY_BEHAVIOUR: {
                    Intent intent = new Intent(this, ActivityAcBehaviourSettings.class);
                    intent.putExtra(KEY_SELECTED_OPTION, "away");
                    startActivity(intent);
                    break;
                }
                case ROW_CUSTOM_TARGET: {
                    Intent intent = new Intent(this, ActivityTargetTemperatureSettings.class);
                    intent.putExtra(KEY_SELECTED_OPTION, "custom");
                    startActivity(intent);
                    break;
                }
                case ROW_CUSTOM_BEHAVIOUR: {
                    Intent intent = new Intent(this, ActivityAcBehaviourSettings.class);
                    intent.putExtra(KEY_SELECTED_OPTION, "custom");
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    //#endregion

    //#region Utility Methods

    private void setupListView() {

        // Endpoint Model
        modelEndpoint = DataManager.getEndpointFromLocal(this);

        // Temperatures default to "NA" when the endpoint or a value is missing.
        String homeTemperature = "NA";
        String sleepTemperature = "NA";
        String awayTemperature = "NA";
        String customTemperature = "NA";

        // Behaviours default to an empty string, which matches none of auto, dry or off, so
        // getAcBehaviour shows "NA" for them.
        String homeAcBehaviour = "";
        String sleepAcBehaviour = "";
        String awayAcBehaviour = "";
        String customAcBehaviour = "";

        if (modelEndpoint != null) {
            if (modelEndpoint.getModelTemperature() != null) {
                if (modelEndpoint.getModelTemperature().getHomeTemperature() != null) {
                    // Formatting with Locale.CANADA keeps a period as the decimal separator
                    // whatever the device locale; for example 21 becomes "21.0°" and 23.25 becomes
                    // "23.3°".
                    homeTemperature = String.format(Locale.CANADA, "%.1f°", modelEndpoint.getModelTemperature().getHomeTemperature());
                }
                if (modelEndpoint.getModelTemperature().getSleepTemperature() != null) {
                    sleepTemperature = String.format(Locale.CANADA, "%.1f°", modelEndpoint.getModelTemperature().getSleepTemperature());
                }
                if (modelEndpoint.getModelTemperature().getAwayTemperature() != null) {
                    awayTemperature = String.format(Locale.CANADA, "%.1f°", modelEndpoint.getModelTemperature().getAwayTemperature());
                }
                if (modelEndpoint.getModelTemperature().getCustomTemperature() != null) {
                    customTemperature = String.format(Locale.CANADA, "%.1f°", modelEndpoint.getModelTemperature().getCustomTemperature());
                }
            }
            if (modelEndpoint.getModelAcSettings() != null) {
                if (modelEndpoint.getModelAcSettings().getHome() != null) {
                    homeAcBehaviour = modelEndpoint.getModelAcSettings().getHome();
                }
                if (modelEndpoint.getModelAcSettings().getSleep() != null) {
                    sleepAcBehaviour = modelEndpoint.getModelAcSettings().getSleep();
                }
                if (modelEndpoint.getModelAcSettings().getAway() != null) {
                    awayAcBehaviour = modelEndpoint.getModelAcSettings().getAway();
                }
                if (modelEndpoint.getModelAcSettings().getCustom() != null) {
                    customAcBehaviour = modelEndpoint.getModelAcSettings().getCustom();
                }
            }
        }

        Boolean hasAcBehaviour = false;

        // Behaviour rows appear only when the endpoint has a subscription with an AC entry whose
        // start value is a non-empty string; otherwise every mode shows just its temperature row.
        if (modelEndpoint != null && modelEndpoint.getModelSubscription() != null && modelEndpoint.getModelSubscription().getModelAc() != null && modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null && modelEndpoint.getModelSubscription().getModelAc().getStartsAt().length() > 0) {
            hasAcBehaviour = true;
        }

        // Adapter
        adapter = new AdapterList(this, null);
        // Each mode block is a spacer, a section header, the temperature row and the optional
        // behaviour row, all in the same order for every mode.
        adapter.addSpace();

        adapter.addSection(getString(R.string.ac_behaviour_settings_mode_home));
        adapter.addRow(getString(R.string.target_temperature), homeTemperature, false, ROW_HOME_TARGET);
        if (hasAcBehaviour) {
            adapter.addRow(getString(R.string.ac_behaviour_settings_title), getAcBehaviour(homeAcBehaviour), false, ROW_HOME_BEHAVIOUR);
        }

        adapter.addSpace();

        adapter.addSection(getString(R.string.ac_behaviour_settings_mode_sleep));
        adapter.addRow(getString(R.string.target_temperature), sleepTemperature, false, ROW_SLEEP_TARGET);
        if (hasAcBehaviour) {
            adapter.addRow(getString(R.string.ac_behaviour_settings_title), getAcBehaviour(sleepAcBehaviour), false, ROW_SLEEP_BEHAVIOUR);
        }

        adapter.addSpace();

        adapter.addSection(getString(R.string.ac_behaviour_settings_mode_away));
        adapter.addRow(getString(R.string.target_temperature), awayTemperature, false, ROW_AWAY_TARGET);
        if (hasAcBehaviour) {
            adapter.addRow(getString(R.string.ac_behaviour_settings_title), getAcBehaviour(awayAcBehaviour), false, ROW_AWAY_BEHAVIOUR);
        }

        adapter.addSpace();

        adapter.addSection(getString(R.string.ac_behaviour_settings_mode_custom));
        adapter.addRow(getString(R.string.target_temperature), customTemperature, false, ROW_CUSTOM_TARGET);
        if (hasAcBehaviour) {
            adapter.addRow(getString(R.string.ac_behaviour_settings_title), getAcBehaviour(customAcBehaviour), false, ROW_CUSTOM_BEHAVIOUR);
        }

        // The tip text follows the custom block, and two trailing spacers pad the end of the list.
        adapter.addRowDetail(getString(R.string.mode_settings_tip));

        adapter.addSpace();
        adapter.addSpace();

        listView.setAdapter(adapter);
    }

    /**
     * Maps a stored behaviour code to its localized label, with any other value, including an
     * empty one, shown as "NA". The callers always pass a non-null string because of their
     * defaults.
     */
    private String getAcBehaviour(String type) {

        if (type.equals("auto")) {
            return getString(R.string.ac_behaviour_settings_auto);
        } else if (type.equals("dry")) {
            return getString(R.string.ac_behaviour_settings_dry);
        } else if (type.equals("off")) {
            return getString(R.string.ac_behaviour_settings_off);
        } else {
            return "NA";
        }
    }

    //#endregion
}
