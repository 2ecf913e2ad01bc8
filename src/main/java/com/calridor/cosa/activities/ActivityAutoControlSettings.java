/*
 * Builds the auto-control settings list for the current endpoint. The list holds this device's
 * auto switch and radius row, the auto-sleep start and end times, and the enabled clients of that
 * endpoint. Most state is static (endpoint, this device's client model and id, hour strings, row
 * list), so the static setupListView, onResponse and activateIfNeeded work with any Activity
 * passed in and read what onResume last stored. onResume asks the socket for endpoint and client
 * data, then draws the list from local storage, and some preference changes redraw it.
 * activateIfNeeded creates an endpoint client for this device, fetching the user client by UUID
 * first if needed, and onResponse routes each server reply by its URL.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.reflect.TypeToken;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BaseGeofence;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelDetails;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpointClient;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForCreateEndpointClient;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.models.requestModels.ForGetEndpointClients;
import com.calridor.cosa.models.requestModels.ForGetUserClient;
import com.calridor.cosa.models.requestModels.ForUpdateEndpointClient;
import com.calridor.cosa.utilities.UtilsDevice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAutoControlSettings extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static String TAG = ActivityAutoControlSettings.class.getSimpleName();

    private ImageView ivBack;
    /**
     * Static so the static setupListView can set its adapter; it holds the view of the most
     * recently set up instance.
     */
    private static ListView listView;

    private static ModelEndpoint modelEndpoint;
    /**
     * Public and static. setupListView sets it to the client entry carrying this device's UUID,
     * and it stays null when the current endpoint has no such entry.
     */
    public static ModelEndpointClient thisDevicesClientModel;
    /**
     * Empty means no client entry for this device is known. activateIfNeeded fills it, and
     * onResponse creates a new endpoint client only while it is still empty.
     */
    private static String thisDevicesClientId = "";

    /**
     * Row maps of the current adapter, which onItemClick uses to look up a row's type by its
     * position.
     */
    private static ArrayList<HashMap<String, Object>> list;

    /**
     * When this is true as a granted permission result arrives, onRequestPermissionsResult clears
     * it and runs activateIfNeeded.
     */
    public static Boolean isSwitchAction = false;
    public static ArrayList<ModelEndpointClient> alClients = new ArrayList<>();

    /**
     * Auto-sleep times as H:MM text, set in onResume. startHour stays null until an endpoint with
     * both times is seen, while endHour starts empty.
     */
    public static String startHour;
    public static String endHour = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_control_settings);
        // Records a page-view event in Answers with this class name as the page.
        Answers.getInstance().logCustom(new CustomEvent("PageViews").putCustomAttribute("Page", ActivityAutoControlSettings.class.getSimpleName()).putCustomAttribute("Name", "Otomatik Kontrol Ayarları Sayfası"));

        setupComponents();

        // Initiate
        thisDevicesClientModel = null;
        // Resets static state so a previous instance's device client does not carry over before
        // onResume and setupListView look again.
        thisDevicesClientId = "";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        // Reloaded on every resume so the static endpoint that onResponse and setupListView rely
        // on matches the stored one.
        modelEndpoint = DataManager.getEndpointFromLocal(this);

        // Socket: Endpoint
        if (modelEndpoint != null && modelEndpoint.getId() != null) {
            ForGetEndpoint forGetEndpoint = new ForGetEndpoint(modelEndpoint.getId());
            // The socket reply is not awaited; the list below is drawn from whatever is stored at
            // this moment.
            new SocketGenerator().getEndpoint(this, forGetEndpoint);
        }

        if (modelEndpoint != null && modelEndpoint.getModelAutoSleep() != null && modelEndpoint.getModelAutoSleep().getStart() != null && modelEndpoint.getModelAutoSleep().getEnd() != null) {
            // Start and end are split by 60 into hours and zero-padded remainders, so 450 gives
            // 450/60 = 7 and 450%60 = 30, shown as "7:30", and 1305 gives "21:45".
            startHour = String.format("%d:%02d", (modelEndpoint.getModelAutoSleep().getStart() / 60), (modelEndpoint.getModelAutoSleep().getStart() % 60));
            endHour = String.format("%d:%02d",( modelEndpoint.getModelAutoSleep().getEnd() / 60), (modelEndpoint.getModelAutoSleep().getEnd() % 60));
        }

        // Socket: EndpointClients
        if (modelEndpoint != null && modelEndpoint.getId() != null) {
            ForGetEndpointClients forGetEndpointClients = new ForGetEndpointClients(modelEndpoint.getId());
            new SocketGenerator().getEndpointClients(this, forGetEndpointClients);
        }

        // Draws the list at once from local data; later preference changes for endpoints or
        // clients redraw it.
        setupListView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    private void setupComponents() {
        ivBack = findViewById(R.id.activity_auto_control_settings_image_view_back);
        listView = findViewById(R.id.activity_auto_control_settings_list_view);

        ivBack.setOnClickListener(ActivityAutoControlSettings.this);
        listView.setOnItemClickListener(ActivityAutoControlSettings.this);
    }

    /**
     * Rebuilds the whole adapter from stored endpoint clients on each call. It adds a section for
     * this device, a section with the two auto-sleep time rows, and a section listing enabled
     * clients. As side effects it replaces alClients and thisDevicesClientModel. Row order matters
     * because onItemClick tests the row position.
     */
    private static void setupListView(final Activity activity) {
        AdapterList adapter = new AdapterList(activity, null);

        // Stays false when no client of the current endpoint carries this device's UUID, which
        // adds a default switch row set to off.
        boolean alreadyInList = false;

        ArrayList<HashMap<String, String>> allEndpoints = DataManager.getEndpointClientsFromLocal(activity);
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);

        for (HashMap<String, String> map : allEndpoints) {
            // Each stored entry pairs an endpoint id under "endpoint" with a JSON array of its
            // clients under "clients".
            String endpointKey = map.get("endpoint");

            // Check if "endpointKey" is current Endpoint
            if (endpointKey.equals(modelEndpoint.getId())) {
                Type type = new TypeToken<ArrayList<ModelEndpointClient>>(){}.getType();
                // Gson turns the stored JSON array into client models, and the static alClients is
                // replaced by the current endpoint's list.
                alClients = Base.getInstance(activity).gson.fromJson(map.get("clients"), type);

                // ModelEndpointClient of this device
                thisDevicesClientModel = null;

                for (int i = 0; i < alClients.size(); ++i) {
                    ModelEndpointClient modelEndpointClient = alClients.get(i);
                    // This device is recognised by comparing the client's user-client UUID with
                    // the formatted device UUID.
                    if (modelEndpointClient.getModelUserClient() != null && modelEndpointClient.getModelUserClient().getUuid() != null && modelEndpointClient.getModelUserClient().getUuid().equals(UtilsDevice.getFormattedUuid(activity))) {
                        alreadyInList = true;

                        thisDevicesClientModel = modelEndpointClient;

                        adapter.addSpace();
                        adapter.addSection(activity.getResources().getString(R.string.auto_control_current_client_title));
                        // The switch starts from this client's enabled flag.
                        adapter.addRowSwitch(false, null, activity.getResources().getString(R.string.modes_auto), modelEndpointClient.getEnabled(), true, 0, false);

                        String cosaRadius= "";
                        // A client with no radius gets a request that sets it to 250 and keeps its
                        // enabled flag. This time the location row shows empty text.
                        if (modelEndpointClient.getRadius() == null) {
                            ForUpdateEndpointClient forUpdateEndpointClient = new ForUpdateEndpointClient(modelEndpoint.getId(), modelEndpointClient.getId(), 250, modelEndpointClient.getEnabled());
                            RequestGenerator.updateEndpointClient(activity, forUpdateEndpointClient, new CallbackVolley() {
                                @Override
                                public void onSuccessResponse(JSONObject response) {
                                    onResponse(activity, response);
                                }

                                @Override
                                public void onError(String message) {

                                }
                            });
                        } else {
                            // Below 1000 the radius is shown with "M"; otherwise it is divided by
                            // 1000 and shown with "KM", so 250 becomes "250 M".
                            if (modelEndpointClient.getRadius() < 1000) {
                                cosaRadius = modelEndpointClient.getRadius() + " M";
                            } else {
                                cosaRadius = modelEndpointClient.getRadius() / 1000 + " KM";
                            }
                        }
                        // The location settings row comes right after the switch, inside this
                        // device's section near the top of the list.
                        adapter.addRow(false, null, activity.getResources().getString(R.string.auto_control_location_settings), cosaRadius, true);
                    }
                }
            }
        }
        // Without a matching client the section still appears, with the switch off, so the top of
        // the list keeps the same shape.
        if (alreadyInList == false) {
            adapter.addSpace();
            adapter.addSection(activity.getResources().getString(R.string.auto_control_current_client_title));
            adapter.addRowSwitch(false, null, activity.getResources().getString(R.string.modes_auto), false, true, 0, false);
        }

        adapter.addSpace();
        adapter.addSection(activity.getResources().getString(R.string.auto_sleep_input_text));
        // startHour and endHour are passed as they are, so a start time never read from an
        // endpoint is passed as null.
        adapter.addRowTime(activity.getResources().getString(R.string.buttons_start), startHour, activity.getResources().getDrawable(R.drawable.ic_rounded_option_sleep_box, null), 0);
        adapter.addRowTime(activity.getResources().getString(R.string.auto_sleep_end), endHour, activity.getResources().getDrawable(R.drawable.ic_rounded_option_home_box, null), 1);
        adapter.addRowDetail(activity.getResources().getString(R.string.auto_control_settings_auto_sleep_tip));

        adapter.addSpace();
        adapter.addSection(activity.getResources().getString(R.string.auto_control_settings_clients));
        for (HashMap<String, String> map : allEndpoints) {
            String endpointKey = map.get("endpoint");

            // Check if "endpointKey" is current Endpoint
            if (endpointKey.equals(modelEndpoint.getId())) {
                Type type = new TypeToken<ArrayList<ModelEndpointClient>>(){}.getType();
                ArrayList<ModelEndpointClient> listClients = Base.getInstance(activity).gson.fromJson(map.get("clients"), type);
                Boolean hideIfNotActive = true;
                for (int i = 0; i < listClients.size(); ++i) {
                    ModelEndpointClient modelEndpointClient = listClients.get(i);

                    if (modelEndpointClient.getModelUserClient() != null && modelEndpointClient.getModelUserClient().getUuid() != null && modelEndpointClient.getModelUserClient().getUuid().equals(UtilsDevice.getFormattedUuid(activity))) {
                        hideIfNotActive = false;
                    }
                    String platform = "";
                    if (modelEndpointClient != null && modelEndpointClient.getModelUserClient() != null) {
                        platform = modelEndpointClient.getModelUserClient().getPlatform();
                    }
                    String name = "";
                    if (modelEndpointClient != null && modelEndpointClient.getModelUser() != null && modelEndpointClient.getModelUser().getName() != null) name += modelEndpointClient.getModelUser().getName();
                    // Only clients whose endpoint equals the current one and whose enabled flag is
                    // true get a row, labelled with the user name, or empty when there is none.
                    if (modelEndpoint != null && modelEndpoint.getId() != null && modelEndpointClient.getEndpoint().equals(modelEndpoint.getId())) {
                        if (modelEndpointClient.getEnabled() != null && modelEndpointClient.getEnabled()) {
                            adapter.addRow(name, "", false);
                        }
                    }

                }
            }
        }
        adapter.addRowDetail(activity.getResources().getString(R.string.auto_control_settings_clients_tip));
        adapter.addSpace();
        adapter.addSpace();
        listView.setAdapter(adapter);

        list = new ArrayList<>();
        // The adapter's own row maps are kept so onItemClick can read each row's type by position.
        list = adapter.getList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ivBack.getId()) {
            finish();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row type stored under AdapterList.KEY_TYPE for the tapped position.
        int type = (int) list.get(position).get(AdapterList.KEY_TYPE);

        // Only a type-7 row among the first five positions opens the geofence screen, which limits
        // taps to the top of the list where this device's section is built.
        if (type == 7 && position < 5) {
            Intent intent = new Intent(this, ActivityGeofence.class);
            new ModelLifeCycle().startActivity(this, intent);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }

        // Eğer yeni endpoint eklendi ise, bu değişiklikleri bildir
        if (key.equals("ModelEndpoints") || key.equals("ModelEndpoint") || key.equals("EndpointClients")) {
            // A null or empty endpoint list ends every activity in the task and restarts from the
            // intro screen; the list is still redrawn after that.
            ArrayList<ModelEndpoints> alEndpoints = DataManager.getEndpointsFromLocal(this);
            if (alEndpoints == null || (alEndpoints != null && alEndpoints.size() < 1)) {

                // No endpoints left, restart app from the intro
                finishAffinity();

                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);

            }
            // Redraws from the updated local data, which also refreshes alClients and
            // thisDevicesClientModel.
            setupListView(this);
            ArrayList<HashMap<String, String>> allEndpoints = DataManager.getEndpointClientsFromLocal(this);
            for (HashMap<String, String> map : allEndpoints) {
                Type type = new TypeToken<ArrayList<ModelEndpointClient>>(){}.getType();
                ArrayList<ModelEndpointClient> listClients = Base.getInstance(this).gson.fromJson(map.get("clients"), type);
                for (int i = 0; i < listClients.size(); ++i) {
                    ModelEndpointClient modelEndpointClient = listClients.get(i);
                    if (modelEndpointClient.getModelUserClient() != null && modelEndpointClient.getEnabled() != null && modelEndpointClient.getEnabled()) {
                        if (modelEndpointClient.getModelUserClient().getUuid() != null && modelEndpointClient.getModelUserClient().getUuid().equals(UtilsDevice.getFormattedUuid(this))) {
                            // This device is an active client
                        }
                    }
                }
            }
        }

        if (key.equals("Geofences")) {
            // Stored geofence changes are passed on to BaseGeofence.
            new BaseGeofence().handleGeofence(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating reloads layout and strings under the new configuration, such as a locale set
        // by the listener above.
        this.recreate();
    }

    /**
     * Shared handler for replies to this class's requests. The body carries the request URL, and
     * the data arrives either as a JSON string or as an object, depending on responseType.
     * Branches are chosen by comparing the URL with the base request plus a path. Any JSON error
     * only closes the loading dialog.
     */
    public static void onResponse(final Activity activity, JSONObject response) {
        try {
            JSONObject body = response.getJSONObject("responseBody");
            JSONObject jsonObject;

            // A string reply holds the data as text, which is parsed again into an object so every
            // branch reads the same shape.
            if (response.getString("responseType").equals("string")) {
                String data = body.getString("data");
                jsonObject = new JSONObject(data);

            } else {
                jsonObject = body.getJSONObject("data");
            }

            // Log whether this runs on the main thread
            final String isMainThread = Looper.getMainLooper() == Looper.myLooper() ? "true" : "false";
            Log.d(TAG, isMainThread);

            if (body.getString(RequestManager.KEY_URL).equals(Constants.getBaseRequest() + "/api/userClients/getByUuid")) {
                if (jsonObject.getInt(RequestManager.KEY_OK) == 1) {
                    if (jsonObject.has("userClient")) {
                        JSONObject jsonUserClient = jsonObject.getJSONObject("userClient");

                        ModelUserClient localModelUserClient = DataManager.getUserClientFromLocal(activity);
                        ModelUserClient newModelUserClient = Base.getInstance(activity).gson.fromJson(String.valueOf(jsonUserClient), ModelUserClient.class);

                        if (localModelUserClient != null && localModelUserClient.getModelUser() != null) {
                            // When a locally stored user exists, it replaces the user read from
                            // the reply, so the save below keeps it.
                            newModelUserClient.setModelUser(localModelUserClient.getModelUser());
                        }

                        // Details are read separately into ModelDetails when the reply includes
                        // them.
                        if (jsonUserClient.has("details")) {
                            JSONObject jsonDetails = jsonUserClient.getJSONObject("details");
                            newModelUserClient.setModelDetails(Base.getInstance(activity).gson.fromJson(String.valueOf(jsonDetails), ModelDetails.class));
                        }

                        DataManager.saveUserClientToLocal(activity, newModelUserClient);

                        // With no client entry known for this device, the fetched user client id
                        // is used to create one with radius 250 and enabled true. Its reply comes
                        // back here through the create branch below.
                        if (jsonUserClient != null && modelEndpoint != null && thisDevicesClientId.equals("")) {
                            ForCreateEndpointClient forCreateEndpointClient = new ForCreateEndpointClient(modelEndpoint.getId(), jsonUserClient.getString("id"), 250, true);
                            RequestGenerator.createEndpointClient(activity, forCreateEndpointClient, new CallbackVolley() {
                                @Override
                                public void onSuccessResponse(JSONObject response) {
                                    onResponse(activity, response);
                                }

                                @Override
                                public void onError(String message) {
                                    DialogManager.getInstance().dismissLoading();
                                }
                            });
                        } else {
                            DialogManager.getInstance().dismissLoading();
                        }
                    }

                } else {
                    // A reply whose ok is not 1 closes the loading dialog and logs the body to
                    // Crashlytics.
                    DialogManager.getInstance().dismissLoading();
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(body));
                }
            }

            if (body.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/setAutoControl")) {
                String alertTitle, alertMessage, negativeText;
                // The alert shows a saved message on success; otherwise it shows an error text
                // looked up from the reply's code.
                if (jsonObject.getInt("ok") == 1) {
                    alertTitle = activity.getResources().getString(R.string.popups_info);
                    alertMessage = activity.getResources().getString(R.string.popups_changes_saved);
                    negativeText = activity.getResources().getString(R.string.buttons_ok);

                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(body));
                    DialogManager.getInstance().dismissLoading();

                    alertTitle = activity.getResources().getString(R.string.popups_error);
                    alertMessage = Constants.getApiError(activity, jsonObject.getInt("code"));
                    negativeText = activity.getResources().getString(R.string.buttons_ok);
                }
                DialogManager.getInstance().showAlert(activity, alertTitle, alertMessage, "", negativeText, new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog alertDialog, int which) {
                        DialogManager.getInstance().dismissAlert(activity, alertDialog);
                    }
                });
            }

            // After a successful create, delete or status update, the endpoint's clients are
            // requested again over the socket to refresh the stored list.
            if (body.getString("url").equals(Constants.getBaseRequest() + "/api/endpointClients/updateStatus")
                    | body.getString("url").equals(Constants.getBaseRequest() + "/api/endpointClients/delete")
                    | body.getString(RequestManager.KEY_URL).equals(Constants.getBaseRequest() + "/api/endpointClients/create")) {
                if (jsonObject.getInt("ok") == 1) {
                    DialogManager.getInstance().dismissLoading();
                    ForGetEndpointClients forGetEndpointClients = new ForGetEndpointClients(modelEndpoint.getId());
                    new SocketGenerator().getEndpointClients(activity, forGetEndpointClients);
                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(body));
                    DialogManager.getInstance().dismissLoading();
                }
            }

        } catch (JSONException e) {
            DialogManager.getInstance().dismissLoading();
        }
    }

    /**
     * Makes sure this device has a client entry on the current endpoint by scanning the stored
     * clients for its UUID. If none matches, it creates the entry with the stored user client id.
     * Lacking that id, it first fetches the user client by UUID and lets onResponse create the
     * entry. A found entry sends no request and shows no loading dialog.
     */
    public static void activateIfNeeded(final Activity activity) {
        // Refreshes the static endpoint that onResponse later uses to build the create request.
        modelEndpoint = DataManager.getEndpointFromLocal(activity);

        if (modelEndpoint != null && modelEndpoint.getId() != null) {
            ArrayList<HashMap<String, String>> allEndpoints = DataManager.getEndpointClientsFromLocal(activity);
            for (HashMap<String, String> map : allEndpoints) {
                String endpointKey = map.get("endpoint");

                // Check if "endpointKey" is current Endpoint
                if (endpointKey.equals(modelEndpoint.getId())) {
                    Type type = new TypeToken<ArrayList<ModelEndpointClient>>(){}.getType();
                    ArrayList<ModelEndpointClient> listClients = Base.getInstance(activity).gson.fromJson(map.get("clients"), type);

                    for (int i = 0; i < listClients.size(); ++i) {
                        ModelEndpointClient modelEndpointClient = listClients.get(i);

                        if (modelEndpointClient.getModelUserClient() != null && modelEndpointClient.getModelUserClient().getUuid() != null && modelEndpointClient.getModelUserClient().getUuid().equals(UtilsDevice.getFormattedUuid(activity))) {
                            // When several entries match this device, the last one in the list
                            // sets the id.
                            thisDevicesClientId = modelEndpointClient.getId();
                        }
                    }
                }
            }
            if (thisDevicesClientId.equals("")) {
                ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(activity);

                // Request: CreateEndpointClient
                if (modelUserClient != null && modelUserClient.getId() != null && modelEndpoint != null && modelEndpoint.getId() != null) {
                    // The loading dialog opened here is closed by the error callback or by the
                    // matching branch in onResponse.
                    DialogManager.getInstance().showLoading(activity);
                    ForCreateEndpointClient forCreateEndpointClient = new ForCreateEndpointClient(modelEndpoint.getId(), modelUserClient.getId(), 250, true);
                    RequestGenerator.createEndpointClient(activity, forCreateEndpointClient, new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            onResponse(activity, response);
                        }

                        @Override
                        public void onError(String message) {
                            DialogManager.getInstance().dismissLoading();
                        }
                    });
                    // Request: GetUserClientByUuid
                } else if (modelEndpoint != null && modelEndpoint.getId() != null) {
                    // Without a stored user client id, the user client is looked up by endpoint
                    // and device UUID first.
                    DialogManager.getInstance().showLoading(activity);
                    ForGetUserClient forGetUserClient = new ForGetUserClient(modelEndpoint.getId(), UtilsDevice.getFormattedUuid(activity));
                    RequestGenerator.getUserClientByUuid(activity, forGetUserClient, new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            onResponse(activity, response);
                        }

                        @Override
                        public void onError(String message) {
                            DialogManager.getInstance().dismissLoading();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Base.REQUEST_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Activation runs only when a switch action was waiting for this permission,
                    // while geofences are handled on every grant.
                    if (isSwitchAction) {
                        isSwitchAction = false;
                        activateIfNeeded(this);
                    }
                    new BaseGeofence().handleGeofence(this);
                }

                break;
            }
        }
    }
}
