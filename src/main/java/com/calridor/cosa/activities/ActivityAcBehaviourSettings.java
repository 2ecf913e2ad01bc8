/*
 * Lets the user pick one of three AC behaviours (auto, off, dry) for one mode chosen by the caller
 * through the "SelectedOption" extra: home, sleep, away or custom. onCreate reads that extra, sets
 * the heading, and preselects the list row whose index matches the behaviour stored for that mode
 * in the locally saved endpoint. Saving turns the static position back into a behaviour string. It
 * rebuilds the full AC settings from the stored endpoint with only that mode replaced, and sends
 * them. A reply for the settings url whose data has ok equal to 1 closes the screen. While
 * resumed, the activity also reacts to stored changes of the user client, the push token and the
 * endpoint list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelAcSettings;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetAcSettings;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the update and the selection of the behavior of the ac-system
 */
public class ActivityAcBehaviourSettings extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    // Debugging
    private static String TAG = "ActivityAcBehaviourSettings";

    // Components
    private ListView listView;
    /**
     * Close finishes without sending anything and Save runs setBehaviour. Both buttons use this
     * activity as their click listener, and onClick tells them apart by view id.
     */
    private Button btnClose, btnSave;
    /**
     * Heading text. setupTopBar sets it only for the four known mode names, so with any other
     * option it keeps whatever the layout gives it.
     */
    private TextView tvText;

    // Variables
    public static int position;
    /**
     * Mode being edited, taken from the "SelectedOption" extra. It defaults to the empty string,
     * so when the extra is absent no mode comparison matches: no heading is set, the list starts
     * on row 0 and Save sends nothing.
     */
    private String selectedOption = "";
    /**
     * Endpoint read from local storage. setupListView fills it, and setBehaviour reloads it before
     * building a request, so the request uses the settings stored at save time rather than those
     * present when the screen opened.
     */
    private ModelEndpoint modelEndpoint;

    // Behaviours
    private static final int BEHAVIOUR_AUTO = 0;
    /**
     * Row indexes of the three list entries, in the order addRowMultiCheck receives their labels:
     * auto 0, off 1, dry 2. getAcBehaviourPosition and getAcBehaviour translate between these
     * indexes and the strings "auto", "off" and "dry".
     */
    private static final int BEHAVIOUR_OFF = 1;
    private static final int BEHAVIOUR_DRY = 2;

    /**
     * The extra must be read before setupTopBar and setupListView, because both branch on
     * selectedOption. setupComponents must run before them too, because both write into the views
     * it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_behaviour_settings);

        // Extract data from intent
        Bundle data = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this check keeps
        // selectedOption at its empty default in that case.
        if (data != null) {
            if (data.containsKey("SelectedOption")) {
                selectedOption = data.getString("SelectedOption");
            }
        }

        setupComponents();
        setupTopBar();
        setupListView();
    }


    // On Resume - Resume Components and Data
    @Override
    protected void onResume() {
        // The listener registered below is removed again in onPause, so preference changes are
        // handled only between resume and pause. ModelLifeCycle is told about the resume after
        // registration.
        super.onResume();

        // SharedPreferences - Register OnChangeListener
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Life Cycle on Resume
        new ModelLifeCycle().onResume(this);
    }


    // On Pause
    @Override
    protected void onPause() {
        // Mirrors onResume: the same activity is unregistered as listener so a paused screen no
        // longer reacts to stored changes, and then the pause is reported to ModelLifeCycle.
        super.onPause();
        // SharedPreferences - Unregister OnChangeListener
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        // Life Cycle on Pause
        new ModelLifeCycle().onPause(this);
    }


    // SharedPreferences - On Changed - Callback, if one of the class-Model has been modified in the SharedPreferences-file
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key is compared on its own against three different strings, so one call runs at
        // most one of the branches below. Any other key is only logged.
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // When the stored user client changes, the language is applied only if the client, its
        // user and that user's language are all present. A null anywhere along that chain leaves
        // the locale as it is.
        if (key.equals("ModelUserClient")) {
            // UserClient - Check Language
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        // Renew Token - HTTP
        if (key.equals("PushToken")) {
            // Each change of the stored push token makes a fresh BasePushNotification renew the
            // token on the service.
            BasePushNotification base = new BasePushNotification();
            base.renewTokenOnService(this);
        }

        if (key.equals("ModelEndpoints")) {
            // Read again from local storage each time the endpoint list changes. The result may be
            // null or an empty list.
            ArrayList<ModelEndpoints> modelEndpoints = DataManager.getEndpointsFromLocal(this);
            // An absent list and an empty list are treated alike. The single | evaluates both
            // sides, but the right side's own && keeps size() from being called on null. Example:
            // a stored list of 0 entries gives 0 < 1, so every activity of this affinity is closed
            // and the intro screen is started; a list of 2 entries leaves this screen open.
            if (modelEndpoints == null | (modelEndpoints != null && modelEndpoints.size() < 1)) {
                // Reset the Activities
                finishAffinity();

                // The user has no endpoint -> go to the CosaIntro Activity
                Intent intent = new Intent(this, ActivityCosaIntro.class);
                // finishAffinity has already closed this activity and those below it in the task
                // that share its affinity. CLEAR_TOP makes an intro instance already in the task
                // receive the intent with the activities above it closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }
    }


    // On configuration changed - recreate the activity
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each configuration change delivered here rebuilds the activity, so onCreate runs again
        // with the same intent. setupListView then reloads position from storage, which drops any
        // row chosen but not yet saved.
        super.onConfigurationChanged(newConfig);
        recreate();
    }


    /**
     * Looks up the four views by id and routes both buttons' clicks to onClick. tvText and
     * listView must be set here before setupTopBar and setupListView use them.
     */
    private void setupComponents() {
        // Components
        tvText = (TextView) findViewById(R.id.activity_ac_behaviour_setting_text_view_text);
        btnClose = (Button) findViewById(R.id.activity_ac_behaviour_setting_button_close);
        listView = (ListView) findViewById(R.id.activity_ac_behaviour_setting_list_view);
        btnSave = (Button) findViewById(R.id.activity_ac_behaviour_setting_button_save);

        // Listener
        btnClose.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }


    /**
     * The mode strings are compared one after another. They all differ, so at most one text is
     * set, and an unknown or empty option sets none.
     */
    private void setupTopBar() {
        // Set text related on the selected option
        if (selectedOption.equals("home")) {
            tvText.setText(getString(R.string.ac_behaviour_settings_mode_home));
        }
        if (selectedOption.equals("sleep")) {
            tvText.setText(getString(R.string.ac_behaviour_settings_mode_sleep));
        }
        if (selectedOption.equals("away")) {
            tvText.setText(getString(R.string.ac_behaviour_settings_mode_away));
        }
        if (selectedOption.equals("custom")) {
            tvText.setText(getString(R.string.ac_behaviour_settings_mode_custom));
        }
    }


    // Android - OnBackPressed
    @Override
    public void onBackPressed() {
        // Back acts like the close button: the screen finishes and no request is sent, whatever
        // row is selected.
        finish();
    }


    // Android - OnClick
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Any id other than the two buttons falls through
        // with no action.
        switch (v.getId()) {
            case R.id.activity_ac_behaviour_setting_button_close:
                finish();
                break;
            // Save works with the static position as it is at this moment. setBehaviour compares
            // it with the stored value and sends nothing when they match.
            case R.id.activity_ac_behaviour_setting_button_save:
                // Save the selection
                Log.d(TAG, "position:" + position);
                setBehaviour();
                break;
        }
    }


    /**
     * Builds the three-row list and works out which row is selected at the start. position is
     * reset to 0 first, so auto is preselected when no endpoint, no AC settings, an unknown mode
     * or a null value for that mode is found.
     */
    private void setupListView() {
        // The adapter gets null as its second argument. Its rows are added only after position has
        // been worked out below.
        AdapterList adapterListAc = new AdapterList(this, null);

        position = 0;
        // Set the behaviour for the selected option
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        // The endpoint and its AC settings can both be missing from local storage. Either case
        // leaves position at 0.
        if (modelEndpoint != null) {
            if (modelEndpoint.getModelAcSettings() != null) {

                // Set the position for the selected mode
                if (selectedOption.equals("home") && modelEndpoint.getModelAcSettings().getHome() != null) {
                    // Each mode reads only its own stored behaviour and checks it for null first,
                    // because getAcBehaviourPosition calls equals on its argument. Example:
                    // selectedOption "sleep" with a stored sleep of "dry" gives position 2.
                    position = getAcBehaviourPosition(modelEndpoint.getModelAcSettings().getHome());
                }
                if (selectedOption.equals("sleep") && modelEndpoint.getModelAcSettings().getSleep() != null) {
                    position = getAcBehaviourPosition(modelEndpoint.getModelAcSettings().getSleep());
                }
                if (selectedOption.equals("away") && modelEndpoint.getModelAcSettings().getAway() != null) {
                    position = getAcBehaviourPosition(modelEndpoint.getModelAcSettings().getAway());
                }
                if (selectedOption.equals("custom") && modelEndpoint.getModelAcSettings().getCustom() != null) {
                    position = getAcBehaviourPosition(modelEndpoint.getModelAcSettings().getCustom());
                }
            }
        }

        // The different options to select
        adapterListAc.addRowMultiCheck(getString(R.string.ac_behaviour_settings_auto),
                getString(R.string.ac_behaviour_settings_off), getString(R.string.ac_behaviour_settings_dry), position);
        // The labels are handed over in index order (auto, off, dry), followed by position, so the
        // row indexes line up with the BEHAVIOUR constants.
        listView.setAdapter(adapterListAc);
    }


    /**
     * Maps a stored behaviour string to its row index. Only "off" and "dry" are recognised, and
     * every other non-null string, "auto" included, maps to 0. Example: "dry" gives 2 and "cool"
     * gives 0. The argument must not be null, because equals is called on it.
     */
    private int getAcBehaviourPosition(String stringBehaviour) {
        int getPosition = BEHAVIOUR_AUTO;
        if (stringBehaviour.equals("off")) {
            getPosition = BEHAVIOUR_OFF;
        }
        if (stringBehaviour.equals("dry")) {
            getPosition = BEHAVIOUR_DRY;
        }
        return getPosition;
    }


    /**
     * Inverse of getAcBehaviourPosition, reading the static position: 1 gives "off", 2 gives
     * "dry", and 0 or any other value, such as 5 or -1, gives "auto". A stored unknown string like
     * "cool" therefore comes back as "auto" if it is saved after its mode was changed.
     */
    private String getAcBehaviour() {
        String stringBehaviour = "auto";
        switch (position) {
            case BEHAVIOUR_OFF:
                stringBehaviour = "off";
                break;
            case BEHAVIOUR_DRY:
                stringBehaviour = "dry";
                break;
        }
        return stringBehaviour;
    }


    /**
     * Sends new AC settings for the mode in selectedOption, but only when the chosen row differs
     * from that mode's stored behaviour. Heating, fan speed, all four mode behaviours and both PID
     * window values must also be non-null. If not, it returns without a request, and since only
     * onResponse finishes the activity, the screen stays open. Each branch copies every stored
     * field except the edited mode, which comes from getAcBehaviour. statusAc is always sent as
     * true.
     */
    private void setBehaviour() {

        // Set the behaviour for the selected option
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        // Reloaded here rather than reusing the field from setupListView, so the fields copied
        // into the request are the ones stored now.
        if (modelEndpoint != null) {
            if (modelEndpoint.getModelAcSettings() != null) {

                // Mode - Home
                if (selectedOption.equals("home")) {
                    if (modelEndpoint.getModelAcSettings().getHeating() != null) {
                        if (modelEndpoint.getModelAcSettings().getFanSpeed() != null) {
                            if (modelEndpoint.getModelAcSettings().getHome() != null) {
                                // Skips the request when nothing changed. Example: a stored home
                                // of "off" and position 1 give equal indexes, so nothing is sent
                                // and the screen stays open; position 2 would send home "dry".
                                if (getAcBehaviourPosition(modelEndpoint.getModelAcSettings().getHome()) != position) { // behaviour
                                    if (modelEndpoint.getModelAcSettings().getSleep() != null) {
                                        if (modelEndpoint.getModelAcSettings().getAway() != null) {
                                            if (modelEndpoint.getModelAcSettings().getCustom() != null) {
                                                if (modelEndpoint.getModelAcSettings().getPidWindowLow() != null) {
                                                    if (modelEndpoint.getModelAcSettings().getPidWindowHigh() != null) {

                                                        // Build the ModelAcSettings model
                                                        // needs remoteBrand
                                                        String remoteBrand = "";

                                                        // needs remote
                                                        String remote = "";
                                                        // A missing remote brand or remote is sent as an
                                                        // empty string rather than null. Neither field is
                                                        // part of the null checks above, so neither can stop
                                                        // the request.
                                                        if (modelEndpoint.getModelAcSettings().getRemoteBrand() != null) {
                                                            remoteBrand = modelEndpoint.getModelAcSettings().getRemoteBrand();
                                                        }
                                                        if (modelEndpoint.getModelAcSettings().getRemote() != null) {
                                                            remote = modelEndpoint.getModelAcSettings().getRemote();
                                                        }

                                                        // needs heating
                                                        // has heating

                                                        // needs statusAc
                                                        Boolean statusAc = true;

                                                        // needs fanSpeed
                                                        // has fanSpeed

                                                        // needs home
                                                        String home = getAcBehaviour();

                                                        // needs sleep
                                                        // has sleep

                                                        // needs away
                                                        // has away

                                                        // needs custom
                                                        // has custom

                                                        // needs pidWindowLow
                                                        // has pidWindowLow

                                                        // needs pidWindowHigh
                                                        // has pidWindowHigh

                                                        // needs useMinMaxTemperatures
                                                        // has useMinMaxTemperatures

                                                        // Build Model
                                                        ModelAcSettings modelAcSettings = new ModelAcSettings(remote, remoteBrand, modelEndpoint.getModelAcSettings().getHeating(), statusAc,
                                                                modelEndpoint.getModelAcSettings().getFanSpeed(), home, modelEndpoint.getModelAcSettings().getSleep(),
                                                                modelEndpoint.getModelAcSettings().getAway(), modelEndpoint.getModelAcSettings().getCustom(),
                                                                modelEndpoint.getModelAcSettings().getPidWindowLow(), modelEndpoint.getModelAcSettings().getPidWindowHigh(),
                                                                modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures() != null ? modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures() : Boolean.FALSE);
                                                        // Build request
                                                        ForSetAcSettings forSetAcSettings = new ForSetAcSettings(modelEndpoint.getId(), modelAcSettings);

                                                        // Show Loading - Dialog
                                                        DialogManager.getInstance().showLoading(this);

                                                        // HTTP - Ac - Request - set ac settings
                                                        RequestGenerator.setAcSettings(this, forSetAcSettings, new CallbackVolley() {
                                                            // On success the shared onResponse parses the reply,
                                                            // hides the loading dialog shown above, and closes
                                                            // the screen if the server reported ok.
                                                            @Override
                                                            public void onSuccessResponse(JSONObject response) {
                                                                onResponse(response);
                                                            }

                                                            @Override
                                                            public void onError(String msg) {
                                                                // A failed request only hides the loading dialog
                                                                // shown just before it. The screen stays open with
                                                                // the same selection.
                                                                DialogManager.getInstance().dismissLoading();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Mode - Sleep
                if (selectedOption.equals("sleep")) {
                    // Same gate as the home branch, except that the change test compares position
                    // with the stored sleep behaviour and home is copied unchanged. Unlike the
                    // home branch, no loading dialog is shown before this request is sent.
                    if (modelEndpoint.getModelAcSettings().getHeating() != null) {
                        if (modelEndpoint.getModelAcSettings().getFanSpeed() != null) {
                            if (modelEndpoint.getModelAcSettings().getHome() != null) {
                                if (modelEndpoint.getModelAcSettings().getSleep() != null) {
                                    // Example: a stored sleep of "auto" with position 0 matches,
                                    // so nothing is sent; position 1 sends sleep "off" with the
                                    // other modes as stored.
                                    if (getAcBehaviourPosition(modelEndpoint.getModelAcSettings().getSleep()) != position) { // behaviour
                                        if (modelEndpoint.getModelAcSettings().getAway() != null) {
                                            if (modelEndpoint.getModelAcSettings().getCustom() != null) {
                                                if (modelEndpoint.getModelAcSettings().getPidWindowLow() != null) {
                                                    if (modelEndpoint.getModelAcSettings().getPidWindowHigh() != null) {

                                                        // Build the ModelAcSettings model
                                                        // needs remote
                                                        String remote = "";
                                                        // Remote and remote brand default to empty strings
                                                        // here just as in the home branch.
                                                        if (modelEndpoint.getModelAcSettings().getRemote() != null) {
                                                            remote = modelEndpoint.getModelAcSettings().getRemote();
                                                        }

                                                        // needs remoteBrand
                                                        String remoteBrand = "";
                                                        if (modelEndpoint.getModelAcSettings().getRemoteBrand() != null) {
                                                            remoteBrand = modelEndpoint.getModelAcSettings().getRemoteBrand();
                                                        }

                                                        // needs heating
                                                        // has heating

                                                        // needs statusAc
                                                        Boolean statusAc = true;

                                                        // needs fanSpeed
                                                        // has fanSpeed

                                                        // needs home
                                                        // has home

                                                        // needs sleep
                                                        String sleep = getAcBehaviour();

                                                        // needs away
                                                        // has away

                                                        // needs custom
                                                        // has custom

                                                        // needs pidWindowLow
                                                        // has pidWindowLow

                                                        // needs pidWindowHigh
                                                        // has pidWindowHigh

                                                        // needs useMinMaxTemperatures
                                                        Boolean useMinMaxTemperatures = false;
                                                        // A missing useMinMaxTemperatures flag is sent as
                                                        // false. The home branch does the same inline in its
                                                        // constructor call.
                                                        if (modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures() != null) {
                                                            useMinMaxTemperatures = modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures();
                                                        }

                                                        // Build Model
                                                        ModelAcSettings modelAcSettings = new ModelAcSettings(remote, remoteBrand, modelEndpoint.getModelAcSettings().getHeating(), statusAc,
                                                                modelEndpoint.getModelAcSettings().getFanSpeed(), modelEndpoint.getModelAcSettings().getHome(), sleep,
                                                                modelEndpoint.getModelAcSettings().getAway(), modelEndpoint.getModelAcSettings().getCustom(),
                                                                modelEndpoint.getModelAcSettings().getPidWindowLow(), modelEndpoint.getModelAcSettings().getPidWindowHigh(),
                                                                useMinMaxTemperatures);
                                                        // Build request
                                                        ForSetAcSettings forSetAcSettings = new ForSetAcSettings(modelEndpoint.getId(), modelAcSettings);

                                                        // HTTP - Ac - Request - set ac settings
                                                        RequestGenerator.setAcSettings(this, forSetAcSettings, new CallbackVolley() {
                                                            // Success goes through the same onResponse as the
                                                            // home branch, which finishes the screen only when
                                                            // ok is 1.
                                                            @Override
                                                            public void onSuccessResponse(JSONObject response) {
                                                                onResponse(response);
                                                            }

                                                            @Override
                                                            public void onError(String error) {
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Mode - Away
                if (selectedOption.equals("away")) {
                    // Away branch: the same checks, with the change test on the stored away value.
                    // The new away string goes between the stored sleep and custom values in the
                    // constructor call.
                    if (modelEndpoint.getModelAcSettings().getHeating() != null) {
                        if (modelEndpoint.getModelAcSettings().getFanSpeed() != null) {
                            if (modelEndpoint.getModelAcSettings().getHome() != null) {
                                if (modelEndpoint.getModelAcSettings().getSleep() != null) {
                                    if (modelEndpoint.getModelAcSettings().getAway() != null) {
                                        // Example: a stored away of "dry" with position 2 sends
                                        // nothing; position 0 sends away "auto".
                                        if (getAcBehaviourPosition(modelEndpoint.getModelAcSettings().getAway()) != position) { // behaviour
                                            if (modelEndpoint.getModelAcSettings().getCustom() != null) {
                                                if (modelEndpoint.getModelAcSettings().getPidWindowLow() != null) {
                                                    if (modelEndpoint.getModelAcSettings().getPidWindowHigh() != null) {


                                                        // Build the ModelAcSettings model
                                                        // needs remote
                                                        String remote = "";
                                                        // Remote and remote brand default to empty strings,
                                                        // as in the other branches.
                                                        if (modelEndpoint.getModelAcSettings().getRemote() != null) {
                                                            remote = modelEndpoint.getModelAcSettings().getRemote();
                                                        }

                                                        // needs remoteBrand
                                                        String remoteBrand = "";
                                                        if (modelEndpoint.getModelAcSettings().getRemoteBrand() != null) {
                                                            remoteBrand = modelEndpoint.getModelAcSettings().getRemoteBrand();
                                                        }

                                                        // needs heating
                                                        // has heating

                                                        // needs statusAc
                                                        Boolean statusAc = true;

                                                        // needs fanSpeed
                                                        // has fanSpeed

                                                        // needs home
                                                        // has home

                                                        // needs sleep
                                                        // has sleep

                                                        // needs away
                                                        String away = getAcBehaviour();

                                                        // needs custom
                                                        // has custom

                                                        // needs pidWindowLow
                                                        // has pidWindowLow

                                                        // needs pidWindowHigh
                                                        // has pidWindowHigh

                                                        // needs useMinMaxTemperatures
                                                        Boolean useMinMaxTemperatures = false;
                                                        // A missing useMinMaxTemperatures flag is sent as
                                                        // false.
                                                        if (modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures() != null) {
                                                            useMinMaxTemperatures = modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures();
                                                        }


                                                        // Build Model
                                                        ModelAcSettings modelAcSettings = new ModelAcSettings(remote, remoteBrand, modelEndpoint.getModelAcSettings().getHeating(), statusAc,
                                                                modelEndpoint.getModelAcSettings().getFanSpeed(), modelEndpoint.getModelAcSettings().getHome(),
                                                                modelEndpoint.getModelAcSettings().getSleep(), away, modelEndpoint.getModelAcSettings().getCustom(),
                                                                modelEndpoint.getModelAcSettings().getPidWindowLow(), modelEndpoint.getModelAcSettings().getPidWindowHigh(),
                                                                useMinMaxTemperatures);
                                                        // Build request
                                                        ForSetAcSettings forSetAcSettings = new ForSetAcSettings(modelEndpoint.getId(), modelAcSettings);

                                                        // HTTP - Ac - Request - set ac settings
                                                        RequestGenerator.setAcSettings(this, forSetAcSettings, new CallbackVolley() {
                                                            // Success goes through the shared onResponse.
                                                            @Override
                                                            public void onSuccessResponse(JSONObject response) {
                                                                onResponse(response);
                                                            }

                                                            @Override
                                                            public void onError(String error) {
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Mode - Custom
                if (selectedOption.equals("custom")) {
                    // Custom branch: the same checks, with the change test on the stored custom
                    // value placed after the away check. The new custom string replaces only the
                    // custom argument.
                    if (modelEndpoint.getModelAcSettings().getHeating() != null) {
                        if (modelEndpoint.getModelAcSettings().getFanSpeed() != null) {
                            if (modelEndpoint.getModelAcSettings().getHome() != null) {
                                if (modelEndpoint.getModelAcSettings().getSleep() != null) {
                                    if (modelEndpoint.getModelAcSettings().getAway() != null) {
                                        if (modelEndpoint.getModelAcSettings().getCustom() != null) {
                                            // Example: a stored custom of "cool" maps to 0, so
                                            // position 0 counts as unchanged and nothing is sent,
                                            // while position 1 sends custom "off".
                                            if (getAcBehaviourPosition(modelEndpoint.getModelAcSettings().getCustom()) != position) { // behaviour
                                                if (modelEndpoint.getModelAcSettings().getPidWindowLow() != null) {
                                                    if (modelEndpoint.getModelAcSettings().getPidWindowHigh() != null) {


                                                        // Build the ModelAcSettings model
                                                        // needs remote
                                                        String remote = "";
                                                        // Remote and remote brand default to empty strings,
                                                        // as in the other branches.
                                                        if (modelEndpoint.getModelAcSettings().getRemote() != null) {
                                                            remote = modelEndpoint.getModelAcSettings().getRemote();
                                                        }

                                                        // needs remoteBrand
                                                        String remoteBrand = "";
                                                        if (modelEndpoint.getModelAcSettings().getRemoteBrand() != null) {
                                                            remoteBrand = modelEndpoint.getModelAcSettings().getRemoteBrand();
                                                        }

                                                        // needs heating
                                                        // has heating

                                                        // needs statusAc
                                                        Boolean statusAc = true;

                                                        // needs fanSpeed
                                                        // has fanSpeed

                                                        // needs home
                                                        // has home

                                                        // needs sleep
                                                        // has sleep

                                                        // needs away
                                                        // has away

                                                        // needs custom
                                                        String custom = getAcBehaviour();

                                                        // needs pidWindowLow
                                                        // has pidWindowLow

                                                        // needs pidWindowHigh
                                                        // has pidWindowHigh

                                                        // needs useMinMaxTemperatures
                                                        Boolean useMinMaxTemperatures = false;
                                                        // A missing useMinMaxTemperatures flag is sent as
                                                        // false.
                                                        if (modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures() != null) {
                                                            useMinMaxTemperatures = modelEndpoint.getModelAcSettings().getUseMinMaxTemperatures();
                                                        }


                                                        // Build Model
                                                        ModelAcSettings modelAcSettings = new ModelAcSettings(remote, remoteBrand, modelEndpoint.getModelAcSettings().getHeating(), statusAc,
                                                                modelEndpoint.getModelAcSettings().getFanSpeed(), modelEndpoint.getModelAcSettings().getHome(),
                                                                modelEndpoint.getModelAcSettings().getSleep(), modelEndpoint.getModelAcSettings().getAway(), custom,
                                                                modelEndpoint.getModelAcSettings().getPidWindowLow(), modelEndpoint.getModelAcSettings().getPidWindowHigh(),
                                                                useMinMaxTemperatures);
                                                        // Build request
                                                        ForSetAcSettings forSetAcSettings = new ForSetAcSettings(modelEndpoint.getId(), modelAcSettings);

                                                        // HTTP - Ac - Request - set ac settings
                                                        RequestGenerator.setAcSettings(this, forSetAcSettings, new CallbackVolley() {
                                                            // Success goes through the shared onResponse.
                                                            @Override
                                                            public void onSuccessResponse(JSONObject response) {
                                                                onResponse(response);
                                                            }

                                                            @Override
                                                            public void onError(String error) {
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles a reply to any of the four settings requests. The loading dialog is dismissed before
     * any parsing, so it is hidden whether or not the JSON is valid. data is parsed from a string
     * when responseType is "string" and read as a nested object otherwise. Either way it must hold
     * an integer ok for the url check to have any effect.
     */
    private void onResponse(JSONObject response) {
        // A missing key or wrong type anywhere below throws JSONException. The catch block only
        // dismisses the dialog again, so the activity stays open and nothing is logged.
        try {
            String url = "", responseType = "";
            JSONObject data = null, responseBody;

            // Hide Process - Dialog
            DialogManager.getInstance().dismissLoading();

            // The reply must hold both responseBody and responseType; without either, the parse
            // stops here and goes to the catch block.
            responseBody = response.getJSONObject("responseBody");
            responseType = response.getString("responseType");

            // Data & Url
            if (responseType.equals("string")) {
                // Example: responseType "string" with data "{\"ok\":1}" is parsed into an object
                // holding ok 1. Any other responseType expects data already nested as an object.
                data = new JSONObject(responseBody.getString("data"));
            } else {
                data = responseBody.getJSONObject("data");
            }
            // url is read only after data, so a reply whose data cannot be parsed never reaches
            // the url check.
            url = responseBody.getString("url");

            // Only replies whose url is the setCombiSettings or setAcSettings endpoint under the
            // configured base are acted on. A reply for any other url is ignored after the dialog
            // has been dismissed.
            if (url.equals(Constants.getBaseRequest() + "/api/endpoints/setCombiSettings") ||
                    url.equals(Constants.getBaseRequest() + "/api/endpoints/setAcSettings")) {

                // Get the Data
                int ok = data.getInt("ok");

                // ok of 1 closes the screen. Any other value, such as 0, keeps it open and logs
                // the whole responseBody to Crashlytics at warning level. A missing ok throws and
                // ends in the catch block.
                if (ok != 1) {
                    // Send data to Crashlytics
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
                } else {
                    // Close the activity
                    finish();
                }
            }
        } catch (JSONException e) {
            // Hide Process - Dialog
            DialogManager.getInstance().dismissLoading();
        }
    }
}
