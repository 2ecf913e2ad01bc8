/*
 * Sends the app's server requests over one shared socket.io connection and turns the replies into
 * models stored in SharedPreferences. Each request method first checks connectivity, then builds a
 * request body with UtilsJSON on a new background thread and emits it. It handles the
 * acknowledgment only when the reply's "body" carries "ok" equal to 1. getEndpoints chains into
 * getEndpointClients for each endpoint and into getEndpoint for the selected one, and getEndpoint
 * chains into getPlace. getEndpointClients keeps a static list of client groups per endpoint,
 * which setupGeofenceIds turns into stored geofences. The update methods apply one key/value
 * change to the matching field of an endpoint, user, place or nested model.
 */
package com.calridor.cosa.generators;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.reflect.TypeToken;
import com.calridor.cosa.Constants;
import com.calridor.cosa.activities.ActivityAutoControlSettings;
import com.calridor.cosa.activities.ActivityEndpoint2;
import com.calridor.cosa.activities.ActivityMain;
import com.calridor.cosa.activities.ActivitySCCosa3Fourth;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BaseGeofence;
import com.calridor.cosa.base.BaseSocket;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelAc;
import com.calridor.cosa.models.ModelAcSettings;
import com.calridor.cosa.models.ModelAutoSleep;
import com.calridor.cosa.models.ModelCombi;
import com.calridor.cosa.models.ModelCombiSettings;
import com.calridor.cosa.models.ModelCurrently;
import com.calridor.cosa.models.ModelDaily;
import com.calridor.cosa.models.ModelDay;
import com.calridor.cosa.models.ModelDetails;
import com.calridor.cosa.models.ModelDevice;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpointClient;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelFlags;
import com.calridor.cosa.models.ModelHourly;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelNamedGeofence;
import com.calridor.cosa.models.ModelPart;
import com.calridor.cosa.models.ModelPlace;
import com.calridor.cosa.models.ModelRollback;
import com.calridor.cosa.models.ModelSchedule;
import com.calridor.cosa.models.ModelSettings;
import com.calridor.cosa.models.ModelSubscription;
import com.calridor.cosa.models.ModelTemperature;
import com.calridor.cosa.models.ModelUser;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.models.requestModels.ForGetEndpointClients;
import com.calridor.cosa.models.requestModels.ForGetPlace;
import com.calridor.cosa.models.requestModels.ForRegisterUserClient;
import com.calridor.cosa.models.requestModels.ForReleaseUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsJSON;
import com.calridor.cosa.utilities.UtilsNetwork;
import com.calridor.cosa.utilities.UtilsText;

import io.socket.client.Ack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state except countToRequest, so callers that chain getEndpoints into
 * getEndpointClients and setupGeofenceIds must keep using one instance for that counter to add up.
 * The other fields are static and shared by every instance.
 */
public class SocketGenerator {

    /**
     * Tag for Logcat and Crashlytics log lines; each method prefixes its own name to failure
     * messages written under it.
     */
    public static String TAG = "SocketGenerator";

    /**
     * Nothing is initialised here; the static fields keep their values across instances, and
     * countToRequest starts at zero for each new instance.
     */
    public SocketGenerator() {

    }

    /**
     * Set to the thread most recently created by any request method, so a later request overwrites
     * it before an earlier thread reaches its log line; the isAlive value logged at the end of a
     * run may then describe another request's thread.
     */
    private static Thread thread;
    /**
     * Each map holds an "endpoint" id and a "clients" JSON array of ModelEndpointClient.
     * getEndpointClients resets and fills these lists, adding only this device's enabled clients.
     * setupGeofenceIds reads them to decide which endpoints get geofences. Both ack callbacks and
     * request callbacks touch the list.
     */
    private static ArrayList<HashMap<String, String>> clientsToGetLatLong = new ArrayList<>();
    /**
     * Raised by updatePlace when a latitude or longitude key is applied, and lowered by
     * setupGeofenceIds once it runs, so one place move forces exactly one geofence rebuild
     * regardless of the request count.
     */
    public static Boolean placeUpdated = false;
    /**
     * Incremented once per successful getEndpointClients reply that has an "endpointClients"
     * array, and never reset in this class. setupGeofenceIds proceeds when it equals the stored
     * endpoint count: with 3 endpoints the third reply matches, while a fourth reply gives 4 and
     * matches only when refresh is forced.
     */
    private int countToRequest = 0;

    /**
     * Registers this device's user client with the server. On success it tags Crashlytics with the
     * device UUID and name; a non-1 "ok" is logged to Logcat and Crashlytics; JSON errors are
     * swallowed with no dialog change.
     */
    public void registerUserClient(final Activity activity, final ForRegisterUserClient data) {
        // Offline case: with Wi-Fi switched off the Wi-Fi alert is shown, otherwise the general
        // network alert, and no request is sent or thread started.
        if (UtilsNetwork.getConnectivityStatus(activity) == UtilsNetwork.TYPE_NOT_CONNECTED) {
            if (!Base.getInstance(activity).wifiManager.isWifiEnabled()) DialogManager.getInstance().showAlertWifi(activity);
            else DialogManager.getInstance().showAlertNetwork(activity);
        } else {
            // The request is built and emitted inside this runnable so that serialising and
            // emitting happen off the calling thread; the reply is handled later in the Ack
            // callback, after run has returned.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payload is the Gson form of the request model, wrapped by
                        // generateRequestBody together with the API path and the GET method
                        // marker.
                        JSONObject json = UtilsJSON.generateRequestBody(activity, Constants.getBaseRequest()+"/api/userClients/register", Constants.Method.GET, Base.getInstance(activity).gson.toJson(data));
                        // Constants.getMethod turns the method constant into the socket event
                        // name; the Ack is invoked when the server acknowledges the event, not
                        // within emit itself.
                        BaseSocket.getInstance(activity).socket.emit(Constants.getMethod(Constants.Method.GET), json, new Ack() {
                            @Override
                            public void call(Object... args) {

                                // The first acknowledgment argument is read as the reply envelope;
                                // the result sits under "body", and a reply lacking "body" or "ok"
                                // falls through without any action.
                                JSONObject json = (JSONObject) args[0];
                                try {
                                    if (json.has("body")) {
                                        JSONObject jSonroot = json.getJSONObject("body");
                                        if (jSonroot.has("ok")) {
                                            int ok = jSonroot.getInt("ok");
                                            // Only an "ok" value of exactly 1 counts as success;
                                            // any other integer is treated as a server-side
                                            // refusal and the whole body is logged.
                                            if (ok == 1) {
                                                Log.i(TAG, "UserClient registered");

                                                // Init Crashlytics with user info
                                                Crashlytics.setUserIdentifier(UtilsDevice.getFormattedUuid(activity));
                                                // The Crashlytics user name is the device name and
                                                // OS name joined by " - ", while the identifier is
                                                // the formatted device UUID also sent in other
                                                // requests.
                                                Crashlytics.setUserName(UtilsDevice.getDeviceName() + " - " + UtilsDevice.getOsName());
                                                Crashlytics.log(Log.INFO, TAG, "registerUserClient(): Succeed!");
                                            } else {
                                                Log.w(TAG, "registerUserClient(): "+jSonroot);
                                                Crashlytics.log(Log.ERROR, TAG, "registerUserClient(): Error: "+jSonroot);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                }

                            }
                        });
                    } catch (JSONException e) {
                    }

                    // Reads the static thread field, which may already hold a newer request's
                    // thread by the time this runs.
                    Log.d(TAG, String.format("Thread registerUserClient: %s", thread.isAlive()));
                    // Setting this thread's own interrupt flag makes the following isInterrupted
                    // check true, so the run ends at the return below; it is the last step anyway,
                    // since the reply arrives through the Ack.
                    Thread.currentThread().interrupt();
                    if(Thread.currentThread().isInterrupted()){
                        Log.d("THREAD::", "Thread interupted at end!..");
                        return;
                    }
                }
            };
            // The thread is stored in the static field before starting so the runnable's log line
            // can read it; a freshly built thread is in state NEW, so the start call is reached
            // each time.
            Thread thread = SocketGenerator.thread = new Thread(runnable);
            if(thread.getState() == Thread.State.NEW) {
                // Not started yet, so start!
                thread.start();
            }
        }
    }

    /**
     * Releases this device's user client. On success it disconnects the socket, zeroes the device
     * count and blanks the stored user client; JSON errors dismiss the loading dialog, and a non-1
     * "ok" is only logged.
     */
    public void releaseUserClient(final Activity activity, final ForReleaseUserClient data) {
        if (UtilsNetwork.getConnectivityStatus(activity) == UtilsNetwork.TYPE_NOT_CONNECTED) {
            if (!Base.getInstance(activity).wifiManager.isWifiEnabled()) DialogManager.getInstance().showAlertWifi(activity);
            else DialogManager.getInstance().showAlertNetwork(activity);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same envelope as registration with a different path; the payload is the
                        // Gson form of the release request.
                        JSONObject json = UtilsJSON.generateRequestBody(activity, Constants.getBaseRequest()+"/api/userClients/release", Constants.Method.GET, Base.getInstance(activity).gson.toJson(data));
                        BaseSocket.getInstance(activity).socket.emit(Constants.getMethod(Constants.Method.GET), json, new Ack() {
                            @Override
                            public void call(Object... args) {

                                JSONObject json = (JSONObject) args[0];
                                try {
                                    if (json.has("body")) {
                                        JSONObject jSonroot = json.getJSONObject("body");
                                        if (jSonroot.has("ok")) {
                                            int ok = jSonroot.getInt("ok");
                                            if (ok == 1) {
                                                Log.i(TAG, "UserClient released");

                                                // Disconnect from server
                                                BaseSocket.getInstance(activity).socket.disconnect();

                                                // The next account counts its own devices
                                                Base.getInstance(activity).deviceCount = 0;

                                                // Remove UserClient from SharedPrefs
                                                SharedPreferences sp = new ModelLifeCycle().getSharedPreferences(activity);
                                                // The stored "ModelUserClient" entry is overwritten
                                                // with an empty string rather than removed, so later
                                                // reads of the key find "" instead of the default.
                                                SharedPreferences.Editor spe = sp.edit();
                                                spe.putString("ModelUserClient", "");
                                                // apply writes the preference change in the
                                                // background; the in-memory SharedPreferences
                                                // reflect it at once.
                                                spe.apply();
                                            } else {
                                                Log.w(TAG, "releaseUserClient(): "+jSonroot);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Failure to read the reply only dismisses the loading dialog;
                                    // the socket stays connected and the stored client is kept.
                                    DialogManager.getInstance().dismissLoading();
                                }

                            }
                        });
                    } catch (JSONException e) {
                        // Reached when building the request body fails, before anything is
                        // emitted.
                        DialogManager.getInstance().dismissLoading();
                    }

                    // Logged after emit returns, so it reports thread state before the release
                    // reply has arrived.
                    Log.d(TAG, String.format("Thread releaseUserClient: %s", thread.isAlive()));
                    Thread.currentThread().interrupt();
                    if(Thread.currentThread().isInterrupted()){
                        Log.d("THREAD::", "Thread interupted at end!..");
                        return;
                    }
                }
            };
            Thread thread = SocketGenerator.thread = new Thread(runnable);
            if(thread.getState() == Thread.State.NEW) {
                // Not started yet, so start!
                thread.start();
            }
        }
    }

    /**
     * Fetches the signed-in user's profile, merges it into the locally stored user client and
     * saves that back. If the profile carries a language, the app locale is switched to it. Non-1
     * replies and JSON errors dismiss the loading dialog.
     */
    public void getUser(final Activity activity) {
        if (UtilsNetwork.getConnectivityStatus(activity) == UtilsNetwork.TYPE_NOT_CONNECTED) {
            if (!Base.getInstance(activity).wifiManager.isWifiEnabled()) DialogManager.getInstance().showAlertWifi(activity);
            else DialogManager.getInstance().showAlertNetwork(activity);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payload is an empty string because the request identifies the user
                        // through the envelope that generateRequestBody builds.
                        JSONObject json = UtilsJSON.generateRequestBody(activity, Constants.getBaseRequest()+"/api/users/getInfo/", Constants.Method.GET, "");
                        BaseSocket.getInstance(activity).socket.emit(Constants.getMethod(Constants.Method.GET), json, new Ack() {
                            @Override
                            public void call(Object... args) {

                                JSONObject json = (JSONObject) args[0];
                                try {
                                    if (json.has("body")) {
                                        JSONObject jSonroot = json.getJSONObject("body");
                                        if (jSonroot.has("ok")) {
                                            int ok = jSonroot.getInt("ok");
                                            if (ok == 1) {
                                                if (jSonroot.has("user")) {
                                                    JSONObject jSonLevelUser = jSonroot.getJSONObject("user");

                                                    //* USER *\\
                                                    ModelUser userItem = Base.getInstance(activity).gson.fromJson(String.valueOf(jSonLevelUser), ModelUser.class);

                                                    // Without a "settings" key the user keeps whatever
                                                    // settings Gson produced from the JSON.
                                                    if (jSonLevelUser.has("settings")) {

                                                        //* SETTINGS *\\
                                                        JSONObject jsonObjectSettings = jSonLevelUser.getJSONObject("settings");
                                                        // A fresh ModelSettings replaces Gson's, and only
                                                        // keys present in the reply are set, so missing
                                                        // preferences stay at ModelSettings defaults.
                                                        ModelSettings msItem = new ModelSettings();

                                                        // These six keys contain hyphens and are read one by
                                                        // one with getBoolean; a non-boolean value throws
                                                        // JSONException and ends the whole handler in the
                                                        // catch below.
                                                        if (jsonObjectSettings.has("invitations-email")) msItem.setInvitationsEmail(jsonObjectSettings.getBoolean("invitations-email"));
                                                        if (jsonObjectSettings.has("invitations-push")) msItem.setInvitationsPush(jsonObjectSettings.getBoolean("invitations-push"));
                                                        if (jsonObjectSettings.has("alarms-email")) msItem.setAlarmsEmail(jsonObjectSettings.getBoolean("alarms-email"));
                                                        if (jsonObjectSettings.has("alarms-push")) msItem.setAlarmsPush(jsonObjectSettings.getBoolean("alarms-push"));
                                                        if (jsonObjectSettings.has("profileUpdates-email")) msItem.setProfileUpdatesEmail(jsonObjectSettings.getBoolean("profileUpdates-email"));
                                                        if (jsonObjectSettings.has("profileUpdates-push")) msItem.setProfileUpdatesPush(jsonObjectSettings.getBoolean("profileUpdates-push"));

                                                        // Add ModelSettings to ModelUser
                                                        userItem.setModelSettings(msItem);
                                                    }

                                                    //* USER CLIENT *\\
                                                    // Retrieve existing ModelUserClient from SharedPrefs
                                                    ModelUserClient muItem = DataManager.getUserClientFromLocal(activity);

                                                    // Add new ModelUser to ModelUserClient object
                                                    muItem.setModelUser(userItem);

                                                    // Save ModelUserClient to SharedPrefs
                                                    String toUserClient = Base.getInstance(activity).gson.toJson(muItem);
                                                    // Written under the same "ModelUserClient" key that
                                                    // releaseUserClient blanks.
                                                    SharedPreferences sp = new ModelLifeCycle().getSharedPreferences(activity);
                                                    SharedPreferences.Editor spe = sp.edit();
                                                    spe.putString("ModelUserClient", toUserClient);
                                                    spe.apply();

                                                    // Change Language to one from User
                                                    if (muItem != null && muItem.getModelUser() != null && muItem.getModelUser().getLanguage() != null) {
                                                        UtilsDevice.setLocale(activity, muItem.getModelUser().getLanguage());
                                                    }
                                                }
                                            } else {
                                                // A refused request is logged and the loading dialog
                                                // dismissed, leaving the stored user client
                                                // untouched.
                                                Log.w(TAG, "getUser(): "+jSonroot);
                                                DialogManager.getInstance().dismissLoading();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Any malformed field anywhere in the user reply lands here,
                                    // so a partial parse is never saved.
                                    DialogManager.getInstance().dismissLoading();
                                }

                            }
                        });
                    } catch (JSONException e) {
                        DialogManager.getInstance().dismissLoading();
                    }

                    Log.d(TAG, String.format("Thread getUser: %s", thread.isAlive()));
                    Thread.currentThread().interrupt();
                    if(Thread.currentThread().isInterrupted()){
                        Log.d("THREAD::", "Thread interupted at end!..");
                        return;
                    }
                }
            };
            Thread thread = SocketGenerator.thread = new Thread(runnable);
            if(thread.getState() == Thread.State.NEW) {
                // Not started yet, so start!
                thread.start();
            }
        }
    }

    /**
     * Loads all endpoints, stores them and the device count, and then chains further requests.
     * Client lists are requested for every endpoint when the calling screen needs them. Then the
     * previously selected endpoint is reloaded if it still exists, or else the first one. An empty
     * list clears the stored endpoints, the selection and the count.
     */
    public void getEndpoints(final Activity activity) {
        if (UtilsNetwork.getConnectivityStatus(activity) == UtilsNetwork.TYPE_NOT_CONNECTED) {
            if (!Base.getInstance(activity).wifiManager.isWifiEnabled()) DialogManager.getInstance().showAlertWifi(activity);
            else DialogManager.getInstance().showAlertNetwork(activity);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payload is empty because the endpoint list belongs to the user
                        // carried in the envelope.
                        JSONObject json = UtilsJSON.generateRequestBody(activity, Constants.getBaseRequest()+"/api/endpoints/getEndpoints/", Constants.Method.GET, "");
                        BaseSocket.getInstance(activity).socket.emit(Constants.getMethod(Constants.Method.GET), json, new Ack() {
                            @Override
                            public void call(Object... args) {

                                JSONObject json = (JSONObject) args[0];
                                try {
                                    if (json.has("body")) {
                                        JSONObject jSonroot = json.getJSONObject("body");
                                        if (jSonroot.has("ok")) {
                                            int ok = jSonroot.getInt("ok");
                                            if (ok == 1) {
                                                if (jSonroot.has("endpoints")) {

                                                    //* ENDPOINTS *\\
                                                    ArrayList<ModelEndpoints> meItems = new ArrayList<>();
                                                    // Each array element is converted by Gson into a
                                                    // ModelEndpoints summary; the full endpoint comes
                                                    // later from getEndpoint.
                                                    JSONArray arrEndpoints = jSonroot.getJSONArray("endpoints");

                                                    // The non-empty branch is needed because the
                                                    // fallback below reads the first element; an empty
                                                    // array takes the clearing branch instead.
                                                    if (arrEndpoints.length() > 0) {
                                                        for (int a = 0; a < arrEndpoints.length(); a++) {
                                                            // Fill up array of ModelEndpoints objects
                                                            JSONObject joEndpoint = arrEndpoints.getJSONObject(a);
                                                            meItems.add(Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint), ModelEndpoints.class));
                                                        }

                                                        // Save the amount of Devices
                                                        Base.getInstance(activity).deviceCount = 0;
                                                        for (ModelEndpoints itemEndpoint : meItems)
                                                            if (itemEndpoint.getDevice() != null && itemEndpoint.getDevice().length() > 0)
                                                                Base.getInstance(activity).deviceCount += 1;

                                                        // Save ArrayList<ModelEndpoints> to SharedPrefs
                                                        DataManager.saveEndpointsToLocal(activity, meItems);

                                                        // Client lists are fetched on the auto-control
                                                        // settings screen, on ActivityEndpoint2, or on the
                                                        // main screen only while firstRun is set; |
                                                        // evaluates every operand, with the same result as
                                                        // || here.
                                                        if (activity instanceof ActivityAutoControlSettings |
                                                            (activity instanceof ActivityMain && ActivityMain.firstRun) |
                                                            activity instanceof ActivityEndpoint2) {

                                                            /**** ENDPOINT CLIENTS ****/

                                                            ActivityMain.firstRun = false;

                                                            // One getEndpointClients call per endpoint, each on
                                                            // its own thread; every reply raises countToRequest
                                                            // on this instance, so setupGeofenceIds proceeds
                                                            // after the last endpoint's reply.
                                                            for (ModelEndpoints me : meItems) {
                                                                ForGetEndpointClients forGetEndpointClients = new ForGetEndpointClients(me.getId());
                                                                getEndpointClients(activity, forGetEndpointClients);
                                                            }
                                                        }

                                                        /**** SELECTED ENDPOINT ****/

                                                        SharedPreferences sp = new ModelLifeCycle().getSharedPreferences(activity);
                                                        // The previously selected endpoint is stored as a
                                                        // full ModelEndpoint JSON; only its id is used here.
                                                        String endpointIdString = sp.getString("ModelEndpoint", "");

                                                        // Check for if there was a previously selected Endpoint
                                                        if (endpointIdString != "") {
                                                            // Get endpoint
                                                            ModelEndpoint modelEndpointPrevious = Base.getInstance(activity).gson.fromJson(endpointIdString, ModelEndpoint.class);
                                                            // Loop through every ModelEndpoints
                                                            for (ModelEndpoints itemEndpoint : meItems) {
                                                                // A match by id reloads that endpoint, and the
                                                                // return leaves the Ack callback so the
                                                                // first-endpoint fallback below is skipped.
                                                                if (modelEndpointPrevious != null && modelEndpointPrevious.getId() != null && modelEndpointPrevious.getId().equals(itemEndpoint.getId())) {
                                                                    ForGetEndpoint forGetEndpoint = new ForGetEndpoint(modelEndpointPrevious.getId());
                                                                    getEndpoint(activity, forGetEndpoint);
                                                                    return;
                                                                }
                                                            }
                                                        }

                                                        // Set first Endpoint as Selected
                                                        ForGetEndpoint forGetEndpoint = new ForGetEndpoint(meItems.get(0).getId());
                                                        getEndpoint(activity, forGetEndpoint);
                                                    } else {
                                                        // No endpoints: the list is blanked, the selected
                                                        // endpoint removed and no device counted, so no stale
                                                        // selection or count survives.
                                                        Base.getInstance(activity).deviceCount = 0;
                                                        SharedPreferences sp = new ModelLifeCycle().getSharedPreferences(activity);
                                                        SharedPreferences.Editor spe = sp.edit();
                                                        // The list key is blanked while the selection key is
                                                        // removed, so later reads of "ModelEndpoint" fall
                                                        // back to their default.
                                                        spe.putString("ModelEndpoints", "");
                                                        spe.remove("ModelEndpoint");
                                                        spe.apply();
                                                    }
                                                }
                                            } else {
                                                // A refused list request keeps the previously stored
                                                // endpoints and selection.
                                                Log.w(TAG, "getEndpoints(): "+jSonroot);
                                                DialogManager.getInstance().dismissLoading();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    DialogManager.getInstance().dismissLoading();
                                }

                            }
                        });
                    } catch (JSONException e) {
                        DialogManager.getInstance().dismissLoading();
                    }

                    Log.d(TAG, String.format("Thread getEndpoints: %s", thread.isAlive()));
                    Thread.currentThread().interrupt();
                    if(Thread.currentThread().isInterrupted()){
                        Log.d("THREAD::", "Thread interupted at end!..");
                        return;
                    }
                }
            };
            Thread thread = SocketGenerator.thread = new Thread(runnable);
            if(thread.getState() == Thread.State.NEW) {
                // Not started yet, so start!
                thread.start();
            }
        }
    }

    /**
     * Loads one endpoint in full and stores it as the selected endpoint. Nested parts that the
     * server may send as bare ids or full objects are rebuilt: owner, place, schedule, auto sleep,
     * device, rollback, AC and combi settings, and subscriptions. Missing parts become empty
     * models, so every nested model is set. A place present triggers getPlace.
     */
    public void getEndpoint(final Activity activity, final ForGetEndpoint data) {
        Log.d(TAG, "getEndpoint called");
        if (UtilsNetwork.getConnectivityStatus(activity) == UtilsNetwork.TYPE_NOT_CONNECTED) {
            if (!Base.getInstance(activity).wifiManager.isWifiEnabled()) DialogManager.getInstance().showAlertWifi(activity);
            else DialogManager.getInstance().showAlertNetwork(activity);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = UtilsJSON.generateRequestBody(activity, Constants.getBaseRequest()+"/api/endpoints/getEndpoint/", Constants.Method.GET, Base.getInstance(activity).gson.toJson(data));
                        // The body is marked GET while the event name comes from the POST
                        // constant; getPlace is built the same way.
                        BaseSocket.getInstance(activity).socket.emit(Constants.getMethod(Constants.Method.POST), json, new Ack() {
                            @Override
                            public void call(Object... args) {

                                JSONObject json = (JSONObject) args[0];

                                try {
                                    if (json.has("body")) {
                                        JSONObject jSonroot = json.getJSONObject("body");
                                        if (jSonroot.has("ok")) {
                                            int ok = jSonroot.getInt("ok");
                                            if (ok == 1) {
                                                if (jSonroot.has("endpoint")) {

                                                    //* ENDPOINT *\\
                                                    JSONObject joEndpoint = jSonroot.getJSONObject("endpoint");
                                                    // Gson maps the top-level fields; each nested model
                                                    // is then replaced through its setter, so Gson's
                                                    // nested values are discarded.
                                                    ModelEndpoint meItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint), ModelEndpoint.class);

                                                    if (meItem != null && meItem.getId() != null) {
                                                        Log.d(TAG, "endpoint id: "+meItem.getId());
                                                    }

                                                    //* USER *\\
                                                    ModelUser userItem = new ModelUser();

                                                    // The owner may arrive as an id string or a
                                                    // populated object; isString picks the branch.
                                                    // Without an owner the empty ModelUser is kept, and
                                                    // the Answers event below then reports a null id.
                                                    if (joEndpoint.has("owner")) {
                                                        // Check for if we got ID instead of full user info object
                                                        if (UtilsText.isString(joEndpoint.get("owner"))) {
                                                            userItem.setId(joEndpoint.getString("owner"));
                                                        } else {
                                                            userItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint.get("owner")), ModelUser.class);
                                                        }
                                                    }

                                                    // Add user to result endpoint
                                                    meItem.setOwnerModel(userItem);

                                                    //* TEMPERATURE *\\
                                                    ModelTemperature mtItem = Base.getInstance(activity).gson.fromJson(joEndpoint.toString(), ModelTemperature.class);

                                                    // Add temperature to result endpoint
                                                    meItem.setModelTemperature(mtItem);

                                                    //* PLACE *\\
                                                    ModelPlace placeItem = new ModelPlace();

                                                    // For a string place only the id is known, for an
                                                    // object Gson fills it; either way getPlace is
                                                    // requested for that id. Its reply writes into
                                                    // whatever ModelEndpoint is stored when it arrives.
                                                    if (joEndpoint.has("place")) {
                                                        // Check for if we got ID instead of full place info object
                                                        if (UtilsText.isString(joEndpoint.get("place"))) {
                                                            placeItem.setId(joEndpoint.getString("place"));
                                                        } else {
                                                            placeItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint.get("place")), ModelPlace.class);
                                                        }

                                                        // Get Place
                                                        ForGetPlace forGetPlace = new ForGetPlace(placeItem.getId());
                                                        getPlace(activity, forGetPlace);
                                                    }

                                                    // Add place to result endpoint
                                                    meItem.setModelPlace(placeItem);

                                                    //* SCHEDULE *\\
                                                    ModelSchedule scheduleItem = new ModelSchedule();

                                                    // Schedule shape is day name to an object of
                                                    // numbered parts, for example
                                                    // {"mon":{"0":"home","1":"away"}}, which yields day
                                                    // "mon" with part 0 "home" and part 1 "away".
                                                    if (joEndpoint.has("schedule")) {
                                                        // Loop through days
                                                        JSONObject joDays = joEndpoint.getJSONObject("schedule");
                                                        // JSONToHashMap returns string values, so each day's
                                                        // nested object comes back as JSON text and is
                                                        // converted again for its parts.
                                                        HashMap<String, String> hmDays = UtilsJSON.JSONToHashMap(String.valueOf(joDays));
                                                        ArrayList<ModelDay> arrDays = new ArrayList<>();
                                                        // Days and parts follow HashMap iteration order, not
                                                        // the order in the reply, so consumers must not rely
                                                        // on list position.
                                                        for (String key : hmDays.keySet()) {
                                                            ModelDay dayItem = new ModelDay();
                                                            dayItem.setDay(key);

                                                            // Loop through parts
                                                            HashMap<String, String> hmParts = UtilsJSON.JSONToHashMap(hmDays.get(key));
                                                            ArrayList<ModelPart> arrParts = new ArrayList<>();
                                                            for (String key2 : hmParts.keySet()) {
                                                                ModelPart partItem = new ModelPart();
                                                                // Part keys are parsed as integers; the option
                                                                // string is kept as sent.
                                                                partItem.setPart(Integer.parseInt(key2));
                                                                partItem.setOption(hmParts.get(key2));
                                                                arrParts.add(partItem);
                                                            }

                                                            // Add parts to antity
                                                            dayItem.setAlModelPart(arrParts);
                                                            arrDays.add(dayItem);
                                                        }

                                                        // Add schedule days array from main to result endpoint
                                                        scheduleItem.setAlModelDay(arrDays);
                                                    }

                                                    // Add schedule from main to result endpoint
                                                    meItem.setModelSchedule(scheduleItem);

                                                    //* AUTO SLEEP *\\
                                                    ModelAutoSleep masItem = new ModelAutoSleep();

                                                    // With no "autoSleep" key the fresh empty model is
                                                    // kept, so the endpoint never carries a null
                                                    // auto-sleep object from this path.
                                                    masItem = joEndpoint.has("autoSleep") ? Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint.get("autoSleep")), ModelAutoSleep.class) : masItem;

                                                    // Add autosleep from main to result endpoint
                                                    meItem.setModelAutoSleep(masItem);

                                                    //* DEVICE *\\
                                                    ModelDevice mdItem = new ModelDevice();

                                                    // Same default rule for the device: missing means an
                                                    // empty ModelDevice, present means Gson's conversion
                                                    // of the nested object.
                                                    mdItem = joEndpoint.has("device") ? Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint.get("device")), ModelDevice.class) : mdItem;

                                                    // Add device from main to result endpoint
                                                    meItem.setModelDevice(mdItem);

                                                    //* Rollback *\\
                                                    ModelRollback mrItem = new ModelRollback();

                                                    // Rollback follows the owner pattern: an id string
                                                    // sets only the id, an object is converted whole.
                                                    if (joEndpoint.has("rollback")) {
                                                        // Check for if we got ID instead of full rollback info object
                                                        if (UtilsText.isString(joEndpoint.get("rollback"))) {
                                                            mrItem.setId(joEndpoint.getString("rollback"));
                                                        } else {
                                                            mrItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint.get("rollback")), ModelRollback.class);
                                                        }
                                                    }

                                                    // Add Rollback from main to result endpoint
                                                    meItem.setModelRollback(mrItem);

                                                    //* AcSettings *\\
                                                    ModelAcSettings macsItem = new ModelAcSettings();

                                                    // AC settings default to an empty ModelAcSettings
                                                    // when the key is absent.
                                                    macsItem = joEndpoint.has("acSettings") ? Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint.get("acSettings")), ModelAcSettings.class) : macsItem;

                                                    // Add AcSettings from main to result endpoint
                                                    meItem.setModelAcSettings(macsItem);

                                                    //* CombiSettings *\\
                                                    ModelCombiSettings mcsItem = new ModelCombiSettings();

                                                    // Combi settings follow the same default rule.
                                                    mcsItem = joEndpoint.has("combiSettings") ? Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint.get("combiSettings")), ModelCombiSettings.class) : mcsItem;

                                                    // Add CombiSettings from main to result endpoint
                                                    meItem.setModelCombiSettings(mcsItem);

                                                    //* SUBSCRIPTION *\\
                                                    ModelSubscription msItem = new ModelSubscription();
                                                    ModelCombi mcItem = new ModelCombi();
                                                    ModelAc maItem = new ModelAc();

                                                    // Both subscription kinds default to empty models,
                                                    // so ModelSubscription receives a combi and an AC
                                                    // model whether or not "subscriptions" or its keys
                                                    // exist.
                                                    if (joEndpoint.has("subscriptions")) {
                                                        JSONObject joSubscription = joEndpoint.getJSONObject("subscriptions");

                                                        //* COMBI *\\
                                                        if (joSubscription.has("combi")) {
                                                            JSONObject joCombi = joSubscription.getJSONObject("combi");

                                                            mcItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joCombi), ModelCombi.class);
                                                        }

                                                        //* AIRCONDITIONER *\\
                                                        if (joSubscription.has("airConditioner")) {
                                                            JSONObject joAirConditioner = joSubscription.getJSONObject("airConditioner");

                                                            maItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joAirConditioner), ModelAc.class);
                                                        }
                                                    }

                                                    // Add subscriptions from main to result endpoint
                                                    msItem.setModelCombi(mcItem);
                                                    msItem.setModelAc(maItem);
                                                    meItem.setModelSubscription(msItem);

                                                    // Save ModelEndpoint to SharedPrefs
                                                    String toEndpoint = Base.getInstance(activity).gson.toJson(meItem);
                                                    // Stored as the selection that getEndpoints reads
                                                    // back, and that getPlace later reads and overwrites
                                                    // with the place it fetches.
                                                    SharedPreferences sp = new ModelLifeCycle().getSharedPreferences(activity);
                                                    SharedPreferences.Editor spe = sp.edit();
                                                    spe.putString("ModelEndpoint", toEndpoint);
                                                    spe.apply();

                                                    // User Action
                                                    Answers.getInstance().logCustom(new CustomEvent("UserAction")
                                                            .putCustomAttribute("Id", userItem.getId())
                                                            .putCustomAttribute("Uuid", UtilsDevice.getFormattedUuid(activity)));
                                                }
                                            } else {
                                                // A refused request leaves the previously stored
                                                // endpoint in place.
                                                Log.w(TAG, "getEndpoint(): "+jSonroot);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Error handling depends on ActivitySCCosa3Fourth.willGo: null
                                    // dismisses the loading dialog, false shows it on the main
                                    // thread, and true leaves the dialog unchanged.
                                    if (ActivitySCCosa3Fourth.willGo == null) {
                                        DialogManager.getInstance().dismissLoading();
                                    }
                                    if (ActivitySCCosa3Fourth.willGo != null && !ActivitySCCosa3Fourth.willGo) {
                                        // showLoading is posted to the main looper because this
                                        // callback runs on the socket's thread.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogManager.getInstance().showLoading(activity);
                                            }
                                        });
                                    }
                                }

                            }
                        });
                    } catch (JSONException e) {
                        // Same willGo rule for a failure while building the request, but
                        // showLoading is called directly on this request thread rather than
                        // posted.
                        if (ActivitySCCosa3Fourth.willGo == null) {
                            DialogManager.getInstance().dismissLoading();
                        }
                        if (ActivitySCCosa3Fourth.willGo != null && !ActivitySCCosa3Fourth.willGo) {
                            DialogManager.getInstance().showLoading(activity);
                        }
                    }

                    Log.d(TAG, String.format("Thread getEndpoint: %s", thread.isAlive()));
                    Thread.currentThread().interrupt();
                    if(Thread.currentThread().isInterrupted()){
                        Log.d("THREAD::", "Thread interupted at end!..");
                        return;
                    }
                }
            };
            Thread thread = SocketGenerator.thread = new Thread(runnable);
            if(thread.getState() == Thread.State.NEW) {
                // Not started yet, so start!
                thread.start();
            }
        }
    }

    /**
     * Fetches the client list of one endpoint and updates three stores. It refreshes the
     * geofencing group in clientsToGetLatLong, merges the list into the stored endpoint clients,
     * and rebuilds or clears the stored geofences. It then calls setupGeofenceIds when this device
     * has an enabled client, or otherwise clears geofences and refreshes geofencing.
     */
    public void getEndpointClients(final Activity activity, final ForGetEndpointClients data) {
        if (UtilsNetwork.getConnectivityStatus(activity) == UtilsNetwork.TYPE_NOT_CONNECTED) {
            if (!Base.getInstance(activity).wifiManager.isWifiEnabled()) DialogManager.getInstance().showAlertWifi(activity);
            else DialogManager.getInstance().showAlertNetwork(activity);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payload names the endpoint whose clients are requested; the reply is
                        // matched back to it through data.getEndpoint().
                        JSONObject ROOT = UtilsJSON.generateRequestBody(activity, Constants.getBaseRequest()+"/api/endpointClients/getEndpointClients", Constants.Method.GET, Base.getInstance(activity).gson.toJson(data));
                        BaseSocket.getInstance(activity).socket.emit(Constants.getMethod(Constants.Method.GET), ROOT, new Ack() {
                            @Override
                            public void call(Object... args) {

                                JSONObject ROOT = (JSONObject) args[0];

                                try {
                                    if (ROOT.has("body")) {
                                        JSONObject jSonroot = ROOT.getJSONObject("body");
                                        if (jSonroot.has("ok")) {
                                            int ok = jSonroot.getInt("ok");
                                            if (ok == 1) {
                                                if (jSonroot.has("endpointClients")) {

                                                    //* ENDPOINT CLIENTS *\\
                                                    JSONArray arrEndpointClients = jSonroot.getJSONArray("endpointClients");
                                                    // Collects the parsed clients of this endpoint in
                                                    // reply order.
                                                    ArrayList<ModelEndpointClient> decItems = new ArrayList<>();

                                                    // Increment countToRequest
                                                    countToRequest++;

                                                    // Used only when no group exists yet for this
                                                    // endpoint.
                                                    HashMap<String, String> newClient = new HashMap<>();

                                                    // Then clear client list
                                                    int index = 0;
                                                    // Matching groups get their list reset to "[]", and
                                                    // index counts the others. With groups A and B, a
                                                    // reply for C gives index 2, equal to the size, so C
                                                    // is appended; a reply for B gives 1, so B is only
                                                    // reset.
                                                    if (clientsToGetLatLong.size() > 0) {
                                                        for (HashMap<String, String> item : clientsToGetLatLong) {
                                                            if (item.containsKey("endpoint") && item.get("endpoint").equals(data.getEndpoint())) {
                                                                item.put("clients", Base.getInstance(activity).gson.toJson(new ArrayList<>()));
                                                            } else {
                                                                index++;
                                                            }
                                                        }
                                                    }
                                                    if (index == clientsToGetLatLong.size()) {
                                                        newClient.put("endpoint", data.getEndpoint());
                                                        newClient.put("clients", Base.getInstance(activity).gson.toJson(new ArrayList<>()));
                                                        clientsToGetLatLong.add(newClient);
                                                    }

                                                    // The non-empty branch parses clients and may call
                                                    // setupGeofenceIds; the empty branch only clears
                                                    // stored data and geofences.
                                                    if (arrEndpointClients.length() > 0) {
                                                        //* ENDPOINT CLIENT *\\
                                                        for (int b = 0; b < arrEndpointClients.length(); b++) {
                                                            // Gson fills the client, then its user and user
                                                            // client are replaced by rebuilt objects so that
                                                            // hyphenated settings and details are set
                                                            // explicitly.
                                                            JSONObject joEndpointClient = (JSONObject) arrEndpointClients.get(b);

                                                            ModelEndpointClient decItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpointClient), ModelEndpointClient.class);

                                                            //* USER *\\
                                                            if (joEndpointClient.has("user")) {
                                                                JSONObject joUser = joEndpointClient.getJSONObject("user");

                                                                // The user is attached at once, so a user without
                                                                // "settings" still ends up on the client.
                                                                ModelUser userItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joUser), ModelUser.class);

                                                                // Add user to ModelEndpointClient.java
                                                                decItem.setModelUser(userItem);

                                                                //* SETTINGS *\\
                                                                if (joUser.has("settings")) {
                                                                    JSONObject joSettings = joUser.getJSONObject("settings");

                                                                    // Only keys present in the reply are set, as in
                                                                    // getUser; a non-boolean value aborts the whole
                                                                    // reply handling through the catch.
                                                                    ModelSettings ms = new ModelSettings();

                                                                    if (joSettings.has("invitations-email")) ms.setInvitationsEmail(joSettings.getBoolean("invitations-email"));
                                                                    if (joSettings.has("invitations-push")) ms.setInvitationsPush(joSettings.getBoolean("invitations-push"));
                                                                    if (joSettings.has("alarms-email")) ms.setAlarmsEmail(joSettings.getBoolean("alarms-email"));
                                                                    if (joSettings.has("alarms-push")) ms.setAlarmsPush(joSettings.getBoolean("alarms-push"));
                                                                    if (joSettings.has("profileUpdates-email")) ms.setProfileUpdatesEmail(joSettings.getBoolean("profileUpdates-email"));
                                                                    if (joSettings.has("profileUpdates-push")) ms.setProfileUpdatesPush(joSettings.getBoolean("profileUpdates-push"));

                                                                    userItem.setModelSettings(ms);

                                                                    // Add user to ModelEndpointClient.java
                                                                    decItem.setModelUser(userItem);
                                                                }
                                                            }

                                                            //* USERCLIENT *\\
                                                            if (joEndpointClient.has("userClient")) {
                                                                JSONObject joUserClient = joEndpointClient.getJSONObject("userClient");

                                                                // The user client is attached before details are
                                                                // parsed, so it is kept even when "details" is
                                                                // absent.
                                                                ModelUserClient ucItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joUserClient), ModelUserClient.class);

                                                                // Add userClient to ModelEndpointClient.java
                                                                decItem.setModelUserClient(ucItem);

                                                                //* DETAILS *\\
                                                                if (joUserClient.has("details")) {
                                                                    JSONObject joDetails = joUserClient.getJSONObject("details");

                                                                    // Details are converted by Gson and attached to the
                                                                    // same user client object already set on the client.
                                                                    ModelDetails mdItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joDetails), ModelDetails.class);

                                                                    ucItem.setModelDetails(mdItem);

                                                                    // Add userClient to ModelEndpointClient.java
                                                                    decItem.setModelUserClient(ucItem);
                                                                }
                                                            }

                                                            // Each client is added after all its nested parts
                                                            // are set.
                                                            decItems.add(decItem);
                                                        }

                                                        // Row in the stored endpoint-clients format, used
                                                        // when this endpoint has no stored row yet.
                                                        HashMap<String, String> map = new HashMap<>();
                                                        map.put("endpoint", data.getEndpoint());
                                                        map.put("clients", Base.getInstance(activity).gson.toJson(decItems));

                                                        // Merged the same way as the static groups: a
                                                        // matching row gets the new list, and
                                                        // targetEndpointIndex counting every row means no
                                                        // match, so the new row is appended.
                                                        ArrayList<HashMap<String, String>> clients = DataManager.getEndpointClientsFromLocal(activity);
                                                        int targetEndpointIndex = 0;
                                                        for (HashMap<String, String> row : clients) {
                                                            if (row.get("endpoint").equals(data.getEndpoint())) {
                                                                row.put("clients", Base.getInstance(activity).gson.toJson(decItems));
                                                            } else {
                                                                targetEndpointIndex++;
                                                            }
                                                        }
                                                        if (targetEndpointIndex == clients.size()) {
                                                            clients.add(map);
                                                        }

                                                        // Save ArrayList<HashMap<String, String>> to SharedPrefs
                                                        DataManager.saveEndpointClientsToLocal(activity, clients);

                                                        // Counts enabled clients across all stored endpoints
                                                        // whose user client UUID equals this device's
                                                        // formatted UUID. Two matching clients, one enabled
                                                        // and one disabled, give 1.
                                                        int countActiveInsideClients = 0;
                                                        for (HashMap<String, String> client : clients) {
                                                            // Each stored row's client list is converted back
                                                            // from JSON with a TypeToken for ArrayList of
                                                            // ModelEndpointClient.
                                                            Type type = new TypeToken<ArrayList<ModelEndpointClient>>() {}.getType();
                                                            ArrayList<ModelEndpointClient> alClients = Base.getInstance(activity).gson.fromJson(client.get("clients"), type);
                                                            for (int i = 0; i < alClients.size(); i++) {
                                                                ModelEndpointClient ec = alClients.get(i);
                                                                // Only clients belonging to this device take part in
                                                                // geofencing; other users' clients are skipped.
                                                                if (ec.getModelUserClient() != null && ec.getModelUserClient().getUuid().equals(UtilsDevice.getFormattedUuid(activity))) {
                                                                    // Enabled clients are added to their endpoint's
                                                                    // geofencing group unless an entry with the same id
                                                                    // is there; disabled ones are taken out of it.
                                                                    if (ec.getEnabled() != null && ec.getEnabled()) {
                                                                        countActiveInsideClients += 1;
                                                                        for (HashMap<String, String> c : clientsToGetLatLong) {
                                                                            if (c.get("endpoint").equals(ec.getEndpoint())) {
                                                                                type = new TypeToken<ArrayList<ModelEndpointClient>>() {}.getType();
                                                                                ArrayList<ModelEndpointClient> clientsForGeofencing = Base.getInstance(activity).gson.fromJson(c.get("clients"), type);
                                                                                if (clientsForGeofencing.size() > 0) {
                                                                                    // Presence is judged by id, so a client whose other
                                                                                    // fields changed keeps its older copy in the group.
                                                                                    boolean alreadyAdded = false;
                                                                                    for (ModelEndpointClient clientForGeofence : clientsForGeofencing) {
                                                                                        if (clientForGeofence.getId().equals(ec.getId())) {
                                                                                            alreadyAdded = true;
                                                                                        }
                                                                                    }
                                                                                    if (!alreadyAdded) {
                                                                                        clientsForGeofencing.add(ec);
                                                                                        c.put("clients", Base.getInstance(activity).gson.toJson(clientsForGeofencing));
                                                                                    }
                                                                                } else {
                                                                                    // An empty group receives the client without the id
                                                                                    // check, since nothing can match.
                                                                                    clientsForGeofencing.add(ec);
                                                                                    c.put("clients", Base.getInstance(activity).gson.toJson(clientsForGeofencing));
                                                                                }
                                                                            }
                                                                        }
                                                                    } else {
                                                                        for (HashMap<String, String> c : clientsToGetLatLong) {
                                                                            if (c.get("endpoint").equals(ec.getEndpoint())) {
                                                                                type = new TypeToken<ArrayList<ModelEndpointClient>>() {}.getType();
                                                                                ArrayList<ModelEndpointClient> clientsForGeofencing = Base.getInstance(activity).gson.fromJson(c.get("clients"), type);
                                                                                // remove relies on ModelEndpointClient equality with
                                                                                // the parsed copy; the group is written back below
                                                                                // whether or not anything was removed.
                                                                                if (clientsForGeofencing.size() > 0) {
                                                                                    // Remove on the first entry with another id
                                                                                    for (ModelEndpointClient clientForGeofence : clientsForGeofencing) {
                                                                                        if (!clientForGeofence.getId().equals(ec.getId())) {
                                                                                            clientsForGeofencing.remove(ec);
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                c.put("clients", Base.getInstance(activity).gson.toJson(clientsForGeofencing));
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (client.get("endpoint").equals(data.getEndpoint())) {
                                                                map.put("clients", Base.getInstance(activity).gson.toJson(decItems));
                                                            }
                                                        }

                                                        // Refresh Geofencing
                                                        ArrayList<ModelNamedGeofence> alGeofences = new ArrayList<>();
                                                        // Stored geofences are a JSON list of
                                                        // ModelNamedGeofence under "Geofences"; an empty
                                                        // string means none are stored.
                                                        SharedPreferences sp = new ModelLifeCycle().getSharedPreferences(activity);
                                                        String alGeofencesString = sp.getString("Geofences", "");
                                                        if (!alGeofencesString.equals("")) {
                                                            Type type = new TypeToken<ArrayList<ModelNamedGeofence>>() {}.getType();
                                                            alGeofences = Base.getInstance(activity).gson.fromJson(alGeofencesString, type);
                                                        }
                                                        // Despite its name this is the count of stored
                                                        // endpoints; no location field is checked.
                                                        int countEndpointsWithLocation = DataManager.getEndpointsFromLocal(activity).size();

                                                        // With stored endpoints, only this endpoint's
                                                        // geofences are dropped, and setupGeofenceIds adds
                                                        // them back from the refreshed groups. With none,
                                                        // every geofence is cleared and geofencing
                                                        // refreshed.
                                                        if (countEndpointsWithLocation > 0) {
                                                            ArrayList<ModelNamedGeofence> alEndpointGeofences = new ArrayList<>();
                                                            // Matching geofences are collected first and removed
                                                            // in a second loop, since removing from a list
                                                            // inside its own for-each throws
                                                            // ConcurrentModificationException.
                                                            for (ModelNamedGeofence geofence : alGeofences) if (geofence.endpoint.equals(data.getEndpoint())) alEndpointGeofences.add(geofence);
                                                            for (ModelNamedGeofence geofence : alEndpointGeofences) alGeofences.remove(geofence);
                                                            SharedPreferences.Editor spe = sp.edit();
                                                            spe.putString("Geofences", Base.getInstance(activity).gson.toJson(alGeofences));
                                                            spe.apply();
                                                        } else { // Clear geofences
                                                            SharedPreferences.Editor spe = sp.edit();
                                                            spe.putString("Geofences", "");
                                                            spe.apply();
                                                            BaseGeofence bg = new BaseGeofence();
                                                            bg.handleGeofence(activity);
                                                        }

                                                        // With at least one enabled client for this device,
                                                        // setupGeofenceIds rebuilds geofences once all
                                                        // replies are counted; otherwise every stored
                                                        // geofence is cleared.
                                                        if (countActiveInsideClients > 0) {
                                                            setupGeofenceIds(activity);
                                                        } else {
                                                            SharedPreferences.Editor spe = sp.edit();
                                                            spe.putString("Geofences", "");
                                                            spe.apply();
                                                            BaseGeofence bg = new BaseGeofence();
                                                            bg.handleGeofence(activity);
                                                        }
                                                    } else {
                                                        // Reset clients in SharedPrefs
                                                        ArrayList<HashMap<String, String>> clients = DataManager.getEndpointClientsFromLocal(activity);
                                                        // An empty client array for one endpoint empties
                                                        // only that endpoint's stored list.
                                                        for (HashMap<String, String> row : clients) {
                                                            // Unlike the non-empty branch, no row is added when
                                                            // the endpoint has none stored; the static group for
                                                            // it was already reset to "[]" above.
                                                            if (row.get("endpoint").equals(data.getEndpoint())) {
                                                                row.put("clients", Base.getInstance(activity).gson.toJson(new ArrayList<>()));
                                                            }
                                                        }
                                                        // Saved before the geofence refresh, which reads
                                                        // only the stored endpoints and geofences.
                                                        DataManager.saveEndpointClientsToLocal(activity, clients);

                                                        // Refresh Geofencing
                                                        ArrayList<ModelNamedGeofence> alGeofences = new ArrayList<>();
                                                        SharedPreferences sp = new ModelLifeCycle().getSharedPreferences(activity);
                                                        String alGeofencesString = sp.getString("Geofences", "");
                                                        if (!alGeofencesString.equals("")) {
                                                            Type type = new TypeToken<ArrayList<ModelNamedGeofence>>() {}.getType();
                                                            alGeofences = Base.getInstance(activity).gson.fromJson(alGeofencesString, type);
                                                        }
                                                        // This branch never calls setupGeofenceIds, so the
                                                        // endpoint's geofences stay removed until a later
                                                        // reply or forced refresh adds them.
                                                        int countEndpointsWithLocation = DataManager.getEndpointsFromLocal(activity).size();

                                                        if (countEndpointsWithLocation > 0) {
                                                            ArrayList<ModelNamedGeofence> alEndpointGeofences = new ArrayList<>();
                                                            for (ModelNamedGeofence geofence : alGeofences) if (geofence.endpoint.equals(data.getEndpoint())) alEndpointGeofences.add(geofence);
                                                            for (ModelNamedGeofence geofence : alEndpointGeofences) alGeofences.remove(geofence);
                                                            SharedPreferences.Editor spe = sp.edit();
                                                            spe.putString("Geofences", Base.getInstance(activity).gson.toJson(alGeofences));
                                                            spe.apply();
                                                        } else { // Clear geofences
                                                            SharedPreferences.Editor spe = sp.edit();
                                                            spe.putString("Geofences", "");
                                                            spe.apply();
                                                            BaseGeofence bg = new BaseGeofence();
                                                            bg.handleGeofence(activity);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A refused client request leaves the stored clients
                                                // and geofences as they were, while the static group
                                                // has not been touched either.
                                                Log.w(TAG, "getEndpointClients(): "+jSonroot);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Raised by any missing or mistyped field while parsing, after
                                    // which later steps such as saving and geofence refresh do not
                                    // run.
                                    DialogManager.getInstance().dismissLoading();
                                }

                            }
                        });
                    } catch (JSONException e) {
                        DialogManager.getInstance().dismissLoading();
                    }

                    Log.d(TAG, String.format("Thread getEndpointClients: %s", thread.isAlive()));
                    Thread.currentThread().interrupt();
                    if(Thread.currentThread().isInterrupted()){
                        Log.d("THREAD::", "Thread interupted at end!..");
                        return;
                    }
                }
            };
            Thread thread = SocketGenerator.thread = new Thread(runnable);
            if(thread.getState() == Thread.State.NEW) {
                // Not started yet, so start!
                thread.start();
            }
        }
    }

    /**
     * Loads one place with its current weather and writes it into the stored selected endpoint. A
     * refusal is only logged, and JSON errors dismiss the loading dialog.
     */
    public void getPlace(final Activity activity, final ForGetPlace data) {
        if (UtilsNetwork.getConnectivityStatus(activity) == UtilsNetwork.TYPE_NOT_CONNECTED) {
            if (!Base.getInstance(activity).wifiManager.isWifiEnabled()) DialogManager.getInstance().showAlertWifi(activity);
            else DialogManager.getInstance().showAlertNetwork(activity);
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payload carries the place id taken from the endpoint reply in
                        // getEndpoint.
                        JSONObject json = UtilsJSON.generateRequestBody(activity, Constants.getBaseRequest()+"/api/places/getPlace/", Constants.Method.GET, Base.getInstance(activity).gson.toJson(data));
                        BaseSocket.getInstance(activity).socket.emit(Constants.getMethod(Constants.Method.POST), json, new Ack() {
                            @Override
                            public void call(Object... args) {

                                JSONObject json = (JSONObject) args[0];

                                try {
                                    if (json.has("body")) {
                                        JSONObject jSonroot = json.getJSONObject("body");
                                        if (jSonroot.has("ok")) {
                                            int ok = jSonroot.getInt("ok");
                                            if (ok == 1) {
                                                if (jSonroot.has("place")) {

                                                    //* PLACE *\\
                                                    JSONObject joPlace = jSonroot.getJSONObject("place");
                                                    // Gson fills the place; its current conditions are
                                                    // then replaced explicitly.
                                                    ModelPlace meItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joPlace), ModelPlace.class);

                                                    //* CURRENTLY *\\
                                                    ModelCurrently mcItem = new ModelCurrently();

                                                    // With no "currently" key an empty ModelCurrently is
                                                    // attached, so the place never holds a null
                                                    // current-weather object from this path.
                                                    if (joPlace.has("currently")) {
                                                        JSONObject joCurrently = joPlace.getJSONObject("currently");
                                                        mcItem = Base.getInstance(activity).gson.fromJson(String.valueOf(joCurrently), ModelCurrently.class);
                                                    }

                                                    // Add currently from main to result place
                                                    meItem.setModelCurrently(mcItem);

                                                    // Add place to ModelEndpoint
                                                    ModelEndpoint meChild = DataManager.getEndpointFromLocal(activity);
                                                    // The place is written into whichever endpoint is
                                                    // stored at reply time, not necessarily the endpoint
                                                    // that asked for it.
                                                    meChild.setModelPlace(meItem);

                                                    // Save ModelEndpoint to SharedPrefs
                                                    String toEndpoint = Base.getInstance(activity).gson.toJson(meChild);
                                                    // Overwrites the selected endpoint entry, the same
                                                    // key getEndpoint writes.
                                                    SharedPreferences sp = new ModelLifeCycle().getSharedPreferences(activity);
                                                    SharedPreferences.Editor spe = sp.edit();
                                                    spe.putString("ModelEndpoint", toEndpoint);
                                                    spe.apply();
                                                }
                                            } else {
                                                Log.w(TAG, "getPlace(): "+jSonroot);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    DialogManager.getInstance().dismissLoading();
                                }

                            }
                        });
                    } catch (JSONException e) {
                        DialogManager.getInstance().dismissLoading();
                    }

                    Log.d(TAG, String.format("Thread getPlace: %s", thread.isAlive()));
                    Thread.currentThread().interrupt();
                    if(Thread.currentThread().isInterrupted()){
                        Log.d("THREAD::", "Thread interupted at end!..");
                        return;
                    }
                }
            };
            Thread thread = SocketGenerator.thread = new Thread(runnable);
            if(thread.getState() == Thread.State.NEW) {
                // Not started yet, so start!
                thread.start();
            }
        }
    }

    /**
     * Applies one key/value change to a user. Strings go through String.valueOf, flags are cast to
     * Boolean, and notifications to Integer; unknown keys change nothing. v must be non-null
     * because equals is called on it. The org.json null marker JSONObject.NULL reports
     * equals(null) as true, so it selects the null branch.
     */
    public void updateUser(String k, ModelUser mu, Object v) {
        // Settings keys write into this object, so the user must already carry settings when one
        // of those keys is applied.
        ModelSettings ms = mu.getModelSettings();
        switch (k) {
            case "name": mu.setName(!v.equals(null) ? String.valueOf(v) : null); break;
            case "email": mu.setEmail(!v.equals(null) ? String.valueOf(v) : null); break;
            case "phoneNumber": mu.setPhoneNumber(!v.equals(null) ? String.valueOf(v) : null); break;
            case "provider": mu.setProvider(!v.equals(null) ? String.valueOf(v) : null); break;
            case "language": mu.setLanguage(!v.equals(null) ? String.valueOf(v) : null); break;
            case "invitations-email": ms.setInvitationsEmail(!v.equals(null) ? (Boolean) v : null); break;
            case "invitations-push": ms.setInvitationsPush(!v.equals(null) ? (Boolean) v : null); break;
            case "alarms-email": ms.setAlarmsEmail(!v.equals(null) ? (Boolean) v : null); break;
            case "alarms-push": ms.setAlarmsPush(!v.equals(null) ? (Boolean) v : null); break;
            case "profileUpdates-email": ms.setProfileUpdatesEmail(!v.equals(null) ? (Boolean) v : null); break;
            case "profileUpdates-push": ms.setProfileUpdatesPush(!v.equals(null) ? (Boolean) v : null); break;
            case "createdAt": mu.setCreatedAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "updatedAt": mu.setUpdatedAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "city": mu.setCity(!v.equals(null) ? String.valueOf(v) : null); break;
            case "district": mu.setDistrict(!v.equals(null) ? String.valueOf(v) : null); break;
            case "address": mu.setAddress(!v.equals(null) ? String.valueOf(v) : null); break;
            case "timeZone": mu.setTimeZone(!v.equals(null) ? String.valueOf(v) : null); break;
            case "notifications": mu.setNotifications(!v.equals(null) ? (Integer) v : null); break;
        }
        // The same settings object is set back, keeping the user consistent after a settings
        // change.
        mu.setModelSettings(ms);
    }

    /**
     * Static variant for the endpoint list summaries. Numbers are turned into floats through their
     * string form, so 21 becomes "21" and then 21.0f, and "21.5" stays 21.5f.
     */
    public static void updateEndpoints(String k, ModelEndpoints me, Object v) {
        switch (k) {
            case "name": me.setName(!v.equals(null) ? String.valueOf(v) : null); break;
            case "active": me.setActive(!v.equals(null) ? (Boolean) v : null); break;
            case "device": me.setDevice(!v.equals(null) ? String.valueOf(v) : null); break;
            case "option": me.setOption(!v.equals(null) ? String.valueOf(v) : null); break;
            case "mode": me.setMode(!v.equals(null) ? String.valueOf(v) : null); break;
            case "targetTemperature": me.setTargetTemperature(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "temperature": me.setTemperature(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "createdAt": me.setCreatedAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "updatedAt": me.setUpdatedAt(!v.equals(null) ? String.valueOf(v) : null); break;
        }
    }

    /**
     * Every nested updater receives the key, and missing nested models are created first, so after
     * a call all of them are non-null. One key can change several models. "name" sets the owner
     * and the endpoint. "latitude" sets the place, raising placeUpdated, and the endpoint. "mode"
     * sets rollback and the endpoint.
     */
    public void updateEndpoint(String k, ModelEndpoint me, Object v) {
        ModelUser mu = me.getOwnerModel() == null ? new ModelUser() : me.getOwnerModel();
        // The owner is updated with the same key, so user keys such as "email" reach the owner
        // through this call.
        updateUser(k, mu, v);
        me.setOwnerModel(mu);
        ModelTemperature mt = me.getModelTemperature() == null ? new ModelTemperature() : me.getModelTemperature();
        updateTemperature(k, mt, v);
        me.setModelTemperature(mt);
        ModelPlace mp = me.getModelPlace() == null ? new ModelPlace() : me.getModelPlace();
        updatePlace(k, mp, v);
        me.setModelPlace(mp);
        ModelSchedule ms = me.getModelSchedule() == null ? new ModelSchedule() : me.getModelSchedule();
        updateSchedule(k, ms, v);
        me.setModelSchedule(ms);
        ModelAutoSleep mas = me.getModelAutoSleep() == null ? new ModelAutoSleep() : me.getModelAutoSleep();
        updateAutoSleep(k, mas, v);
        me.setModelAutoSleep(mas);
        ModelRollback mr = me.getModelRollback() == null ? new ModelRollback() : me.getModelRollback();
        updateRollback(k, mr, v);
        me.setModelRollback(mr);
        ModelDevice md = me.getModelDevice() == null ? new ModelDevice() : me.getModelDevice();
        updateDevice(k, md, v);
        me.setModelDevice(md);
        ModelAcSettings mas2 = me.getModelAcSettings() == null ? new ModelAcSettings() : me.getModelAcSettings();
        updateAcSettings(k, mas2, v);
        me.setModelAcSettings(mas2);
        ModelCombiSettings mcs = me.getModelCombiSettings() == null ? new ModelCombiSettings() : me.getModelCombiSettings();
        updateCombiSettings(k, mcs, v);
        me.setModelCombiSettings(mcs);
        ModelSubscription ms2 = me.getModelSubscription() == null ? new ModelSubscription() : me.getModelSubscription();
        updateSubscription(k, ms2, v);
        me.setModelSubscription(ms2);
        // The endpoint's own fields are applied last, after every nested model has seen the key.
        switch (k) {
            case "name": me.setName(!v.equals(null) ? String.valueOf(v) : null); break;
            case "latitude": me.setLatitude(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "longitude": me.setLongitude(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "timeZone": me.setTimeZone(!v.equals(null) ? String.valueOf(v) : null); break;
            case "option": me.setOption(!v.equals(null) ? String.valueOf(v) : null); break;
            case "mode": me.setMode(!v.equals(null) ? String.valueOf(v) : null); break;
            case "combiState": me.setCombiState(!v.equals(null) ? String.valueOf(v) : null); break;
            case "humidity": me.setHumidity(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "calibration": me.setCalibration(!v.equals(null) ? String.valueOf(v) : null); break;
            case "pidWindowLow": me.setPidWindowLow(!v.equals(null) ? String.valueOf(v) : null); break;
            case "pidWindowHigh": me.setPidWindowHigh(!v.equals(null) ? String.valueOf(v) : null); break;
            case "active": me.setActive(!v.equals(null) ? (Boolean) v : null); break;
            case "createdAt": me.setCreatedAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "updatedAt": me.setUpdatedAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "rollbackAt": me.setRollbackAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "operationMode": me.setOperationMode(!v.equals(null) ? String.valueOf(v) : null); break;
            case "acState": me.setAcState(!v.equals(null) ? String.valueOf(v) : null); break;
            // The count must arrive as an Integer; another numeric type fails the cast.
            case "insideClientCount": me.setInsideClientCount(!v.equals(null) ? (Integer) v : null); break;
            case "provider": me.setProvider(!v.equals(null) ? String.valueOf(v) : null); break;
        }
    }

    /**
     * Updates temperature setpoints; a "temperature" key also reaches the place's current
     * conditions through updatePlace when called from updateEndpoint.
     */
    public void updateTemperature(String k, ModelTemperature me, Object v) {
        switch (k) {
            case "temperature": me.setTemperature(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "homeTemperature": me.setHomeTemperature(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "awayTemperature": me.setAwayTemperature(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "sleepTemperature": me.setSleepTemperature(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "customTemperature": me.setCustomTemperature(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "lastTemperatureUpdate": me.setLastTemperatureUpdate(!v.equals(null) ? String.valueOf(v) : null); break;
            case "targetTemperature": me.setTargetTemperature(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
        }
    }

    /**
     * Passes the key to each weather sub-model, creating missing ones, then sets the place's own
     * fields.
     */
    public void updatePlace(String k, ModelPlace me, Object v) {
        ModelCurrently mc = me.getModelCurrently() == null ? new ModelCurrently() : me.getModelCurrently();
        updateCurrently(k, mc, v);
        me.setModelCurrently(mc);
        ModelHourly mh = me.getModelHourly() == null ? new ModelHourly() : me.getModelHourly();
        updateHourly(k, mh, v);
        me.setModelHourly(mh);
        ModelDaily md = me.getModelDaily() == null ? new ModelDaily() : me.getModelDaily();
        updateDaily(k, md, v);
        me.setModelDaily(md);
        ModelFlags mf = me.getModelFlags() == null ? new ModelFlags() : me.getModelFlags();
        updateFlags(k, mf, v);
        me.setModelFlags(mf);
        switch (k) {
            // Latitude and longitude raise placeUpdated so the next setupGeofenceIds rebuilds
            // geofences at the new position.
            case "latitude":me.setLatitude(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); placeUpdated = true; break;
            case "longitude":me.setLongitude(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); placeUpdated = true; break;
            case "googlePlaceId":me.setGooglePlaceId(!v.equals(null) ? String.valueOf(v) : null); break;
            case "city":me.setCity(!v.equals(null) ? String.valueOf(v) : null); break;
            case "district":me.setDistrict(!v.equals(null) ? String.valueOf(v) : null); break;
            case "country":me.setCountry(!v.equals(null) ? String.valueOf(v) : null); break;
            case "countryCode": me.setCountryCode(!v.equals(null) ? String.valueOf(v) : null); break;
            case "zipCode":me.setZipCode(!v.equals(null) ? String.valueOf(v) : null); break;
            case "dataExpires":me.setDataExpires(!v.equals(null) ? String.valueOf(v) : null); break;
            case "timeZone":me.setTimeZone(!v.equals(null) ? String.valueOf(v) : null); break;
        }
    }

    /**
     * Current conditions: icon as text, temperature and humidity as floats from their string form.
     */
    public void updateCurrently(String k, ModelCurrently me, Object v) {
        switch (k) {
            case "icon": me.setIcon(!v.equals(null) ? String.valueOf(v) : null); break;
            case "temperature": me.setTemperature(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "humidity": me.setHumidity(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
        }
    }

    /**
     * No hourly keys are handled; the model is still created by updatePlace when absent.
     */
    public void updateHourly(String k, ModelHourly me, Object v) {
        switch (k) {

        }
    }

    /**
     * No daily keys are handled; the call only leaves the model in place.
     */
    public void updateDaily(String k, ModelDaily me, Object v) {
        switch (k) {

        }
    }

    /**
     * No flag keys are handled; the call only leaves the model in place.
     */
    public void updateFlags(String k, ModelFlags me, Object v) {
        switch (k) {

        }
    }

    /**
     * Rebuilds all schedule days from a JSON string on the "schedule" key, replacing the previous
     * days. Unparseable input is swallowed and leaves the schedule unchanged. JSONObject.NULL
     * becomes "null", which is not an object, so the schedule also stays as it was.
     */
    public void updateSchedule(String k, ModelSchedule me, Object v) {
        try {
            v = String.valueOf(v);
            switch (k) {
                case "schedule":
                    // The value is already a string; appending "" leaves it unchanged.
                    JSONObject jo = new JSONObject(v + "");

                    // Loop through days
                    HashMap<String, String> hmDays = UtilsJSON.JSONToHashMap(String.valueOf(jo));
                    ArrayList<ModelDay> arrDays = new ArrayList<>();
                    for (String key : hmDays.keySet()) {
                        ModelDay dayItem = new ModelDay();
                        dayItem.setDay(key);

                        // Loop through parts
                        HashMap<String, String> hmParts = UtilsJSON.JSONToHashMap(hmDays.get(key));
                        ArrayList<ModelPart> arrParts = new ArrayList<>();
                        for (String key2 : hmParts.keySet()) {
                            ModelPart partItem = new ModelPart();
                            // Part keys are numbered slots, parsed as integers just as in
                            // getEndpoint.
                            partItem.setPart(Integer.parseInt(key2));
                            partItem.setOption(hmParts.get(key2));
                            arrParts.add(partItem);
                        }

                        // Add parts to antity
                        dayItem.setAlModelPart(arrParts);
                        arrDays.add(dayItem);
                    }

                    me.setAlModelDay(arrDays);
                    break;
            }
        } catch (JSONException e) {}
    }

    /**
     * Start and end accept any Number, so both integer and decimal JSON values pass the cast.
     */
    public void updateAutoSleep(String k, ModelAutoSleep me, Object v) {
        switch (k) {
            case "start": me.setStart(!v.equals(null) ? (Number) v : null); break;
            case "end": me.setEnd(!v.equals(null) ? (Number) v : null); break;
        }
    }

    /**
     * Rollback keys "mode" and "option" are also endpoint keys, so updateEndpoint sets both models
     * from one change.
     */
    public void updateRollback(String k, ModelRollback me, Object v) {
        switch (k) {
            case "mode": me.setMode(!v.equals(null) ? String.valueOf(v) : null); break;
            case "option": me.setOption(!v.equals(null) ? String.valueOf(v) : null); break;
        }
    }

    /**
     * Device fields; "calibration" is stored as a float here while the endpoint stores it as text,
     * and updateEndpoint applies both.
     */
    public void updateDevice(String k, ModelDevice me, Object v) {
        switch (k) {
            case "id": me.setId(!v.equals(null) ? String.valueOf(v) : null); break;
            case "macAddress": me.setMacAddress(!v.equals(null) ? String.valueOf(v) : null); break;
            case "isConnected": me.setIsConnected(!v.equals(null) ? (Boolean) v : null); break;
            case "socketId": me.setSocketId(!v.equals(null) ? String.valueOf(v) : null); break;
            case "calibration": me.setCalibration(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "createdAt": me.setCreatedAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "updatedAt": me.setUpdatedAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "endpoint": me.setEndpoint(!v.equals(null) ? String.valueOf(v) : null); break;
            case "version": me.setVersion(!v.equals(null) ? String.valueOf(v) : null); break;
            case "hardwareVersion": me.setHardwareVersion(!v.equals(null) ? String.valueOf(v) : null); break;
            case "provider": me.setProvider(!v.equals(null) ? String.valueOf(v) : null); break;
            // The setup count is kept as text, so numeric values arrive through String.valueOf.
            case "setupCount": me.setSetupCount(!v.equals(null) ? String.valueOf(v) : null); break;
            case "isUpdating": me.setIsUpdating(!v.equals(null) ? (Boolean) v : null); break;
        }
    }

    /**
     * AC settings; PID window bounds are floats here, while updateEndpoint also writes them as
     * text onto the endpoint.
     */
    public void updateAcSettings(String k, ModelAcSettings me, Object v) {
        switch (k) {
            case "remote": me.setRemote(!v.equals(null) ? String.valueOf(v) : null); break;
            case "remoteBrand": me.setRemoteBrand(!v.equals(null) ? String.valueOf(v) : null); break;
            case "heating": me.setHeating(!v.equals(null) ? (Boolean) v : null); break;
            case "cooling": me.setCooling(!v.equals(null) ? (Boolean) v : null); break;
            case "fanSpeed": me.setFanSpeed(!v.equals(null) ? String.valueOf(v) : null); break;
            case "sleep": me.setSleep(!v.equals(null) ? String.valueOf(v) : null); break;
            case "away": me.setAway(!v.equals(null) ? String.valueOf(v) : null); break;
            case "home": me.setHome(!v.equals(null) ? String.valueOf(v) : null); break;
            case "custom": me.setCustom(!v.equals(null) ? String.valueOf(v) : null); break;
            case "pidWindowLow": me.setPidWindowLow(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "pidWindowHigh": me.setPidWindowHigh(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "useMinMaxTemperatures": me.setUseMinMaxTemperatures(!v.equals(null) ? (Boolean) v : null); break;
        }
    }

    /**
     * Combi heating flag and PID window, with the same float parsing as the AC settings.
     */
    public void updateCombiSettings(String k, ModelCombiSettings me, Object v) {
        switch (k) {
            case "heating": me.setHeating(!v.equals(null) ? (Boolean) v : null); break;
            case "pidWindowLow": me.setPidWindowLow(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
            case "pidWindowHigh": me.setPidWindowHigh(!v.equals(null) ? Float.parseFloat(String.valueOf(v)) : null); break;
        }
    }

    /**
     * Both subscription kinds receive the key, so "startsAt" or "subscriptionLength" changes the
     * combi and the AC subscription together.
     */
    public void updateSubscription(String k, ModelSubscription me, Object v) {
        ModelCombi mc = me.getModelCombi() == null ? new ModelCombi() : me.getModelCombi();
        updateCombi(k, mc, v);
        me.setModelCombi(mc);
        ModelAc ma = me.getModelAc() == null ? new ModelAc() : me.getModelAc();
        updateAc(k, ma, v);
        me.setModelAc(ma);
    }

    /**
     * Combi subscription dates and lengths stored as text; the setter name is used as declared.
     */
    public void updateCombi(String k, ModelCombi me, Object v) {
        switch (k) {
            case "startsAt": me.setStartsAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "subscriptionLength": me.setSubscriptionLenght(!v.equals(null) ? String.valueOf(v) : null); break;
        }
    }

    /**
     * AC subscription fields, mirroring updateCombi.
     */
    public void updateAc(String k, ModelAc me, Object v) {
        switch (k) {
            case "startsAt": me.setStartsAt(!v.equals(null) ? String.valueOf(v) : null); break;
            case "subscriptionLength": me.setSubscriptionLenght(!v.equals(null) ? String.valueOf(v) : null); break;
        }
    }

    /**
     * Builds stored geofences from the static client groups. It runs when every endpoint's clients
     * have been received or when refresh is forced. For each non-empty group the endpoint is
     * requested, and each of its clients is inserted into or replaced in the "Geofences" list.
     * Geofencing is refreshed after every parsed reply.
     */
    public void setupGeofenceIds(final Activity activity) {
        ArrayList<ModelEndpoints> alEndpoints = DataManager.getEndpointsFromLocal(activity);
        // The check below uses |, so both sides are always evaluated. Refresh is forced when
        // called from ActivityAutoControlSettings or ActivityEndpoint2, or after a place latitude
        // or longitude change.
        boolean forceRefresh = activity instanceof ActivityAutoControlSettings | activity instanceof ActivityEndpoint2 | placeUpdated;

        // Proceed once clients of all Endpoints were requested, or when forced
        if (countToRequest == alEndpoints.size() | forceRefresh) {
            // Cleared before the requests, so a place change made while they are in flight forces
            // another rebuild.
            placeUpdated = false;

            // Groups without a "clients" key are skipped, as are groups whose list is empty.
            for (HashMap<String, String> client : clientsToGetLatLong) {
                if (client.containsKey("clients")) {
                    Type type = new TypeToken<ArrayList<ModelEndpointClient>>() {
                    }.getType();
                    ArrayList<ModelEndpointClient> alClients = Base.getInstance(activity).gson.fromJson(client.get("clients"), type);
                    if (alClients.size() > 0) {
                        // Get Endpoint
                        final ForGetEndpoint forGetEndpoint = new ForGetEndpoint(client.get("endpoint"));
                        // The endpoint is requested through RequestGenerator instead of the
                        // socket, so the coordinates come from a separate reply.
                        RequestGenerator.getEndpoint(activity, forGetEndpoint, new CallbackVolley() {
                            @Override
                            public void onSuccessResponse(org.json.JSONObject json) {
                                try {
                                    JSONObject joData;

                                    // The reply data may arrive as JSON text or as an object;
                                    // responseType "string" means it must be parsed again.
                                    joData = json.getJSONObject("responseBody");
                                    if (json.getString("responseType").equals("string")) {
                                        String strData = joData.getString("data");
                                        joData = new JSONObject(strData);
                                    } else {
                                        joData = joData.getJSONObject("data");
                                    }
                                    // Check for error
                                    if (joData.getInt(RequestManager.KEY_OK) == 1) {
                                        // Without an "endpoint" key no geofence is written, but
                                        // geofencing is still refreshed below.
                                        if (joData.has("endpoint")) {
                                            JSONObject joEndpoint = joData.getJSONObject("endpoint");
                                            ModelEndpoint meEndpoint = Base.getInstance(activity).gson.fromJson(String.valueOf(joEndpoint), ModelEndpoint.class);
                                            // A geofence needs the endpoint id, name and both
                                            // coordinates; missing any of them skips this
                                            // endpoint.
                                            if (meEndpoint != null && meEndpoint.getId() != null && meEndpoint.getName() != null && meEndpoint.getLatitude() != null && meEndpoint.getLongitude() != null) {
                                                // Get alGeofences
                                                ArrayList<ModelNamedGeofence> alGeofences = new ArrayList<>();
                                                // Reloaded at reply time so geofences saved by
                                                // earlier replies are kept.
                                                SharedPreferences sp = new ModelLifeCycle().getSharedPreferences(activity);
                                                String alGeofencesString = sp.getString("Geofences", "");
                                                if (!alGeofencesString.equals("")) {
                                                    Type type = new TypeToken<ArrayList<ModelNamedGeofence>>() {
                                                    }.getType();
                                                    alGeofences = Base.getInstance(activity).gson.fromJson(alGeofencesString, type);
                                                }

                                                // The group is looked up again at reply time, so it
                                                // reflects changes made by getEndpointClients since
                                                // the request was sent.
                                                for (HashMap<String, String> client : clientsToGetLatLong) {
                                                    if (client.containsKey("endpoint") && client.get("endpoint").equals(forGetEndpoint.getEndpoint()) && client.containsKey("clients")) {
                                                        // Parse model
                                                        Type type = new TypeToken<ArrayList<ModelEndpointClient>>() {
                                                        }.getType();
                                                        ArrayList<ModelEndpointClient> clients = Base.getInstance(activity).gson.fromJson(client.get("clients"), type);
                                                        if (clients.size() > 0) {
                                                            // Save their ids to SharedPrefs
                                                            for (ModelEndpointClient item : clients) {
                                                                // Only clients of the replied endpoint are turned
                                                                // into geofences.
                                                                if (item.getEndpoint().equals(meEndpoint.getId())) {
                                                                    // Create ModelNamedGeofence to get all of the DEC needed data
                                                                    ModelNamedGeofence geofence = new ModelNamedGeofence();
                                                                    // The client id identifies the geofence; coordinates
                                                                    // come from the endpoint, and radius and inside
                                                                    // state from the client.
                                                                    geofence.id = item.getId();
                                                                    geofence.endpoint = meEndpoint.getId();
                                                                    geofence.endpointName = meEndpoint.getName();
                                                                    geofence.isInside = item.getInsideGeofence();
                                                                    geofence.uuid = item.getModelUserClient().getUuid();
                                                                    geofence.latitude = meEndpoint.getLatitude().doubleValue();
                                                                    geofence.longitude = meEndpoint.getLongitude().doubleValue();
                                                                    geofence.radius = item.getRadius().floatValue();

                                                                    // Add new Geofences
                                                                    int d = 0;
                                                                    // Upserts by id: d counts entries with other ids.
                                                                    // For ids [x, y], a geofence y gives d = 1 and
                                                                    // replaces index 1, while z gives d = 2, equal to
                                                                    // the size, and is appended.
                                                                    for (int index = 0; index < alGeofences.size(); index++) {
                                                                        if (!alGeofences.get(index).id.equals(geofence.id)) {
                                                                            d += 1;
                                                                        } else {
                                                                            alGeofences.set(index, geofence);
                                                                        }
                                                                    }
                                                                    Log.e(TAG, "alGeofences: " + alGeofences.size());
                                                                    if (d == alGeofences.size()) {
                                                                        alGeofences.add(geofence);
                                                                        Log.e(TAG, "alGeofences ADDED: " + alGeofences.size());
                                                                    }

                                                                    // Save to SharedPrefs
                                                                    String geofencesString = Base.getInstance(activity).gson.toJson(alGeofences);
                                                                    // Saved after each client so the next client's
                                                                    // upsert starts from the updated list.
                                                                    SharedPreferences.Editor spe = sp.edit();
                                                                    spe.putString("Geofences", geofencesString);
                                                                    spe.apply();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Refresh geofences
                                    BaseGeofence baseGeofence = new BaseGeofence();
                                    // Runs after every reply parsed without JSONException,
                                    // including refusals, so geofencing reflects the stored list
                                    // each time.
                                    baseGeofence.handleGeofence(activity);
                                } catch (JSONException e) {
                                }

                            }

                            // A failed request leaves the stored geofences and the group as they
                            // were, and geofencing is not refreshed.
                            @Override
                            public void onError(String message) {
                            }
                        });
                    }
                }
            }
        }
    }

}
