/*
 * Builds and shows the operation-mode settings list for the locally stored endpoint: a heating
 * radio row, a cooling radio row and combi or AC settings rows that appear only when the matching
 * subscription has a non-empty start date. The adapter, list view and endpoint are static so the
 * static setupListView and setOperationMode can rebuild the list from any Activity, and onDestroy
 * drops them only when they still belong to this instance. The list is rebuilt from local storage
 * on every resume and on endpoint preference changes while the screen is in the foreground.
 * Preference changes also update the locale, renew the push token, or return to the intro when no
 * endpoints remain.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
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

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetOperationMode;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

//------------------------------------------------------------------------
//==============================================================================
// Activity Class
//------------------------------------------------------------------------------
public class ActivityHeatingAndCoolingSettings extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {


    //==============================================================================
    // Object Values
    //------------------------------------------------------------------------------
    public static String TAG = ActivityHeatingAndCoolingSettings.class.getSimpleName();

    /**
     * Row tags stored in each adapter row and read back through AdapterList.KEY_TAG in
     * onItemClick; only TAG_COMBI and TAG_AC lead anywhere from this class.
     */
    public static final int TAG_HEATING = 0;
    public static final int TAG_COOLING = 1;
    private static final int TAG_COMBI = 7;
    private static final int TAG_AC = 8;

    //==============================================================================
    // Class Values
    //------------------------------------------------------------------------------
    private static AdapterList adapter;
    /**
     * Static, so it outlives this instance until onDestroy clears it; setupListView needs it
     * assigned by setupComponents first or setAdapter has nothing to call on.
     */
    private static ListView listView;
    /**
     * Overwritten by both setupListView and setOperationMode with the latest endpoint read from
     * local storage.
     */
    private static ModelEndpoint modelEndpoint;
    /**
     * Replaced with the adapter's current rows on each item click, so the index passed to
     * onItemClick matches what is shown.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
    private ImageView ivBack;


    //==============================================================================
    // Initialization Methods
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heating_and_cooling_settings);

        // Logs a page-view analytics event carrying this class name and a readable page name.
        Answers.getInstance().logCustom(new CustomEvent("PageViews").putCustomAttribute("Page", ActivityHeatingAndCoolingSettings.class.getSimpleName()).putCustomAttribute("Name", "Isıtma Soğutma Ayarları Sayfası"));

        setupComponents();

    }

    /**
     * Must run before setupListView, which writes into the static list view assigned here.
     */
    private void setupComponents() {

        ivBack = (ImageView)findViewById(R.id.activity_heating_and_cooling_settings_image_view_back);
        listView = (ListView)findViewById(R.id.activity_heating_and_cooling_settings_list_view);

        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);

    }

    /**
     * Builds a fresh adapter every call and replaces the list view's adapter, so earlier rows
     * never pile up.
     */
    public static void setupListView(Activity activity) {

        // Both flags stay false unless the mode is exactly "heating" or "cooling"; a null
        // endpoint, null mode or any other string leaves both radios unselected.
        Boolean heatingSelected = false;
        Boolean coolingSelected = false;

        modelEndpoint = DataManager.getEndpointFromLocal(activity);

        if (modelEndpoint != null) {

            if (modelEndpoint.getOperationMode() != null) {

                if (modelEndpoint.getOperationMode().equals("heating"))
                    heatingSelected = true;

                if (modelEndpoint.getOperationMode().equals("cooling"))
                    coolingSelected = true;

            }

        }

        // Row order: space, section, heating radio, optional cooling radio, tip detail, space,
        // section, optional combi row, optional AC row, two spaces.
        adapter = new AdapterList(activity, null);
        adapter.addSpace();
        adapter.addSection(activity.getResources().getString(R.string.pid_window_high));
        adapter.addRowRadio(activity.getResources().getString(R.string.operation_modes_heating), heatingSelected, TAG_HEATING);

        // The cooling radio appears only when the device, subscription, AC model and its start
        // date are all present and the date string is non-empty; for example, mode "cooling" with
        // no AC start date shows only an unselected heating radio.
        if (modelEndpoint != null) {

            if (modelEndpoint.getModelDevice() != null) {

                if (modelEndpoint.getModelSubscription() != null) {

                    if (modelEndpoint.getModelSubscription().getModelAc() != null) {

                        if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null) {

                            if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt().length() > 0) {

                                adapter.addRowRadio(activity.getResources().getString(R.string.operation_modes_cooling), coolingSelected, TAG_COOLING);

                            }

                        }

                    }

                }

            }

        }

        adapter.addRowDetail(activity.getResources().getString(R.string.heating_and_cooling_settings_tip));
        adapter.addSpace();
        adapter.addSection(activity.getResources().getString(R.string.settings_heating_and_cooling));

        // The combi settings row uses the same chain of checks as cooling, but on the combi
        // model's start date.
        if (modelEndpoint != null) {

            if (modelEndpoint.getModelDevice() != null) {

                if (modelEndpoint.getModelSubscription() != null) {

                    if (modelEndpoint.getModelSubscription().getModelCombi() != null) {

                        if (modelEndpoint.getModelSubscription().getModelCombi().getStartsAt() != null) {

                            if (modelEndpoint.getModelSubscription().getModelCombi().getStartsAt().length() > 0) {

                                adapter.addRow(activity.getResources().getString(R.string.combi_settings_title), "", true, TAG_COMBI);

                            }

                        }

                    }

                }

            }

        }

        // Same test as the cooling radio, so the AC settings row and the cooling radio always
        // appear together or not at all.
        if (modelEndpoint != null) {

            if (modelEndpoint.getModelDevice() != null) {

                if (modelEndpoint.getModelSubscription() != null) {

                    if (modelEndpoint.getModelSubscription().getModelAc() != null) {

                        if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null) {

                            if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt().length() > 0) {

                                adapter.addRow(activity.getResources().getString(R.string.ac_settings_title), "", true, TAG_AC);

                            }

                        }

                    }

                }

            }

        }

        adapter.addSpace();
        adapter.addSpace();

        // Rows show only once this runs, so every branch above must finish before the adapter is
        // attached.
        listView.setAdapter(adapter);

    }


    //==============================================================================
    // Overridden Methods
    //------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {

        // Ends the screen directly instead of calling super, with the same result as the back icon
        // in onClick.
        finish();

    }

    //==============================================================================
    // Lifecycle Methods
    //------------------------------------------------------------------------------
    @Override
    protected void onResume() {

        super.onResume();

        // Listening only between onResume and onPause means changes made while paused are not
        // seen, which the rebuild below covers.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        // Rebuilding on each resume picks up an endpoint changed on another screen, such as after
        // returning from combi or AC settings.
        setupListView(this);

    }

    @Override
    protected void onPause() {

        super.onPause();

        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Clears the statics only if they still point at this instance's list view, so a newer
        // instance that has since run setupComponents keeps its own.
        if (listView == findViewById(R.id.activity_heating_and_cooling_settings_list_view)) {

            listView = null;
            adapter = null;

        }

    }


    //==============================================================================
    // Screen Events Methods
    //------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {

        if (v.getId() == ivBack.getId()) {

            finish();

        }

    }

    /**
     * Positions map to rows through the tag stored in each row map; rows without a tag, like
     * spaces and sections, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (adapter != null) {

            list = adapter.getList();

            HashMap<String, Object> map = list.get(position);

            if (map.containsKey(AdapterList.KEY_TAG)) {

                // The tag is stored as an Object and unboxed here; the heating and cooling tags
                // match no case, so tapping those radios starts nothing from this method.
                switch ((int) map.get(AdapterList.KEY_TAG)) {

                    case TAG_COMBI: {

                        Intent i = new Intent(this, ActivityCombiSettings.class);
                        new ModelLifeCycle().startActivity(this, i);

                        break;

                    }

                    case TAG_AC: {

                        Intent i = new Intent(this, ActivityAcSettings.class);
                        new ModelLifeCycle().startActivity(this, i);

                        break;

                    }

                }

            }

        }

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

        if (s.equals("PushToken"))
            new BasePushNotification().renewTokenOnService(this);

        // Both key checks run because of the non-short-circuit "|", which is harmless here since
        // equals has no side effects.
        if (s.equals("ModelEndpoint") | s.equals("ModelEndpoints")) {

            ArrayList<ModelEndpoints> list = DataManager.getEndpointsFromLocal(this);

            // A null or empty endpoint list means nothing is left to control, so all activities in
            // the task are closed and the intro screen is started.
            if (list == null | (list != null && list.size() < 1)) {

                finishAffinity();

                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);

            }

            // Runs even after the intro is launched, rebuilding from whatever endpoint is stored;
            // with none, only the heating radio, tip and sections appear.
            setupListView(this);

        }

    }


    //==============================================================================
    // Configuration Methods
    //------------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Recreating reloads the layout and resources, including strings for a new locale, and
        // onResume then rebuilds the list.
        recreate();

    }


    //==============================================================================
    // API Services Methods
    //------------------------------------------------------------------------------
    public static void setOperationMode(Activity activity, String operationMode) {

        // This overwrites the shared modelEndpoint, and nothing is sent if there is no endpoint or
        // id. On success the list refreshes through the endpoint preference listener; on error it
        // is rebuilt from the stored endpoint.
        modelEndpoint = DataManager.getEndpointFromLocal(activity);

        if (modelEndpoint != null) {

            if (modelEndpoint.getId() != null) {

                // The request is built from the stored endpoint id and the given mode string, such
                // as "heating" or "cooling".
                RequestGenerator.setOperationMode(activity, new ForSetOperationMode(modelEndpoint.getId(), operationMode), new CallbackVolley() {

                    @Override
                    public void onSuccessResponse(JSONObject response) {

                        // Success only logs the response body; nothing in this callback touches
                        // the list.
                        Log.d(TAG, response.toString());

                    }

                    @Override
                    public void onError(String code) {

                        Log.e(TAG, "setOperationMode failed: " + code);

                        // Skipped once onDestroy has cleared listView; otherwise the rebuild
                        // resets the radio selection to the mode still held in local storage.
                        if (listView != null)
                            setupListView(activity);

                    }

                });

            }

        }

    }


}
