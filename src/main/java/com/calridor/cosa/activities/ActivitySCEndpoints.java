/*
 * Lists the endpoints stored on the device and, when one is tapped, fetches it from the server to
 * decide which screen comes next. onResume and preference changes reload the list from DataManager
 * and rebuild the adapter. onItemClick maps a row back to an endpoint through getShownEndpoints
 * and sends a getEndpoint request, and onResponse then branches on the URL the response answers.
 * An endpoint that is inactive or has no connected device opens ActivitySCProducts, with its id
 * stored in BaseSC; an endpoint whose device is connected gets an alert instead. The removed flag
 * carries a successful device removal over to the later "ModelEndpoint" preference change, which
 * returns to ActivityMain with the task cleared.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelDevice;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class: ActivitySCEndpoints
 * Base Class: AppCompatActivity
 * Implementations: OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener
 */
public class ActivitySCEndpoints extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    //region Variable(s)
    private static String TAG = ActivityEndpointSettings.class.getSimpleName();
    public static String KEY_POSITION = "Position";

    /**
     * Id of the most recently tapped endpoint. onResponse compares ids against it, so a response
     * for another endpoint neither shows the alert nor counts as the selected removal.
     */
    private String selectedEndpoint;
    /**
     * Endpoints as read from local storage, including entries without a name; only named entries
     * get rows.
     */
    private ArrayList<ModelEndpoints> alEndpoints;

    /**
     * Set when a removeDevice response succeeds. If the removed endpoint was not the connected
     * one, the flag stays set until the next "ModelEndpoint" preference change consumes it and
     * redirects.
     */
    private Boolean removed = false;
    /**
     * Keeps the "config has device" alert from opening again while one is already shown; its
     * button resets it.
     */
    private Boolean alertShown = false;

    private ImageView ivBack;
    private ListView listView;
    //endregion

    //region Override(s)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_endpoints);

        setupComponents();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Default
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        // Reloaded on every resume, not only on creation, so changes made on other screens appear
        // on return; the listener registered above covers changes made while this screen is in
        // front.
        alEndpoints = DataManager.getEndpointsFromLocal(this);
        setupListView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Default
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        //Language
        if (key.equals("ModelUserClient")) {

            // The language is applied only when the stored user client, its user and the language
            // are all present.
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        //Push Token
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }

        //Endpoints
        if (key.equals("ModelEndpoints")) {
            // The endpoint list was rewritten elsewhere; rebuilding the rows keeps the positions
            // in onItemClick in step with getShownEndpoints.
            alEndpoints = DataManager.getEndpointsFromLocal(this);
            setupListView();
        }

        //Endpoint removed
        if (key.equals("ModelEndpoint") && removed) {

            // Cleared first so that later writes of the same key do not redirect again; CLEAR_TOP
            // plus finishAffinity drops this activity and those below it in the task.
            removed = false;

            Intent intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            new ModelLifeCycle().startActivity(this, intent);
            finishAffinity();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating the activity rebuilds its views with the new configuration's resources, such
        // as a locale set through UtilsDevice.setLocale.
        recreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    //endregion

    //region Class(es)
    /**
     * Method for setting up components
     */
    private void setupComponents() {

        ivBack = (ImageView) findViewById(R.id.activity_endpoints_image_view_back);
        listView = (ListView) findViewById(R.id.activity_endpoints_list_view);

        //Set on click listener(s)
        ivBack.setOnClickListener(this);

        //Set on item click listener(s)
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.activity_endpoints_image_view_back):
                finish();
                break;
        }
    }

    //region ListView
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DialogManager.getInstance().showLoading(this);

        // Built with the same filter as setupListView, so list index and row line up: space (0),
        // section header (1), endpoints (2 to n+1), add row (n+2), then two spaces.
        ArrayList<ModelEndpoints> shownEndpoints = getShownEndpoints();

        //Add endpoint
        if (position - 1 > shownEndpoints.size()) {
            Intent intent = new Intent(this, ActivitySCConfigHelp.class);
            new ModelLifeCycle().startActivity(this, intent);
            return;
        }

        //Selected endpoint
        if (position > 1 && shownEndpoints.size() > 0) {
            ModelEndpoints modelEndpoint = shownEndpoints.get(position - 2);
            selectedEndpoint = modelEndpoint.getId();
            if (selectedEndpoint != null) {

                ForGetEndpoint forGetEndpoint = new ForGetEndpoint(selectedEndpoint);
                // A success goes to onResponse; an error closes the loading dialog and shows the
                // error text as a toast.
                RequestGenerator.getEndpoint(this, forGetEndpoint, new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObject) {
                        ActivitySCEndpoints.this.onResponse(jsonObject);
                    }

                    @Override
                    public void onError(String error) {
                        DialogManager.getInstance().dismissLoading();
                        Toast.makeText(ActivitySCEndpoints.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void setupListView() {
        // The row order built here defines the p - 2 offset in onItemClick; adding or removing
        // rows above the endpoints shifts it.
        AdapterList adapterList = new AdapterList(this, null);

        adapterList.addSpace();
        adapterList.addSection(getString(R.string.endpoint_settings_endpoints));

        //Endpoints
        if (alEndpoints.size() > 0) {
            for (ModelEndpoints modelEndpoints : alEndpoints) {
                if (modelEndpoints != null && modelEndpoints.getName() != null) {
                    // Names are shown upper-cased; null entries and entries without a name are
                    // skipped, as in getShownEndpoints.
                    adapterList.addRow(modelEndpoints.getName().toUpperCase(), "", true);
                }
            }
        }

        // The add row is always present, even with no endpoints, at position n + 2.
        adapterList.addRow(getString(R.string.endpoint_settings_add_endpoint), "", true);

        adapterList.addSpace();
        adapterList.addSpace();

        listView.setAdapter(adapterList);
    }

    /**
     * Endpoints that get a row in setupListView, in row order.
     */
    private ArrayList<ModelEndpoints> getShownEndpoints() {
        ArrayList<ModelEndpoints> shown = new ArrayList<>();
        for (ModelEndpoints modelEndpoints : alEndpoints) {
            if (modelEndpoints != null && modelEndpoints.getName() != null) {
                shown.add(modelEndpoints);
            }
        }
        return shown;
    }
    //endregion

    private void onResponse(JSONObject jsonObject) {
        try {
            // The wrapper's body holds data that is either a JSON string (type "string") to parse
            // again or an already nested object; KEY_OK equal to 1 marks success, and KEY_URL
            // tells which request is being answered.
            JSONObject jsonResponse = jsonObject.getJSONObject(RequestManager.KEY_RESPONSE_BODY);
            JSONObject body;
            if (jsonObject.getString(RequestManager.KEY_RESPONSE_TYPE).equals("string")) {
                String string = jsonResponse.getString(RequestManager.KEY_DATA);
                body = new JSONObject(string);
            } else {
                body = jsonResponse.getJSONObject(RequestManager.KEY_DATA);
            }
            if (body.getInt(RequestManager.KEY_OK) == 1) {

                // If the removed endpoint is the one stored as the current connection, the app
                // goes to ActivityMain at once. Otherwise the endpoint is requested again over the
                // socket and removed stays true, so the resulting "ModelEndpoint" preference write
                // triggers the redirect in onSharedPreferenceChanged.
                if (jsonResponse.getString(RequestManager.KEY_URL).equals(Constants.getBaseRequest() + "/api/endpoints/removeDevice")) {

                    removed = true;
                    ModelEndpoint connection = DataManager.getEndpointFromLocal(this);

                    if (connection != null && connection.getId() != null && connection.getId().equals(selectedEndpoint)) {
                        if (removed) {

                            removed = false;

                            Intent intent = new Intent(this, ActivityMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            new ModelLifeCycle().startActivity(this, intent);
                            finishAffinity();
                        }
                    }
                    //This is not your current connected device!
                    else {
                        if (selectedEndpoint != null) {

                            ForGetEndpoint forGetEndpoint = new ForGetEndpoint(selectedEndpoint);
                            new SocketGenerator().getEndpoint(this, forGetEndpoint);
                        }
                    }
                }

                // The URL is matched exactly, including the trailing slash.
                if (jsonResponse.getString(RequestManager.KEY_URL).equals(Constants.getBaseRequest() + "/api/endpoints/getEndpoint/")) {
                    if (body.has("endpoint")) {

                        JSONObject jsonEndpoint = body.getJSONObject("endpoint");

                        ModelEndpoint modelEndpoint = Base.getInstance(this).gson.fromJson(String.valueOf(jsonEndpoint), ModelEndpoint.class);
                        ModelDevice modelDevice = new ModelDevice();
                        // A missing "device" field yields an empty ModelDevice, whose null id
                        // sends the endpoint into the products branch below.
                        modelEndpoint.setModelDevice(jsonEndpoint.has("device") ? Base.getInstance(this).gson.fromJson(String.valueOf(jsonEndpoint.get("device")), ModelDevice.class) : modelDevice);

                        // The products branch is taken when the endpoint is inactive, has a null
                        // or empty device id, or its device is not reported as connected; a null
                        // connection flag counts as not connected.
                        if (!modelEndpoint.getActive() || modelEndpoint.getModelDevice() == null || modelEndpoint.getModelDevice().getId() == null || !(modelEndpoint.getModelDevice().getId().length() > 0) || modelEndpoint.getModelDevice().getIsConnected() == null || !modelEndpoint.getModelDevice().getIsConnected())
                        {
                            // The endpoint id is stored in the BaseSC singleton before the next
                            // screen starts, and ActivitySCProducts also receives this class's
                            // name under "From".
                            com.calridor.cosa.base.BaseSC.getInstance().endpoint = modelEndpoint.getId();
                            Intent intent = new Intent(this, ActivitySCProducts.class);
                            intent.putExtra("From", ActivitySCEndpoints.class.getSimpleName());

                            new ModelLifeCycle().startActivity(this, intent);
                        }
                        else if (modelEndpoint.getId().equals(selectedEndpoint) && !alertShown) {

                            alertShown = true;
                            DialogManager.getInstance().dismissLoading();

                            DialogManager.getInstance().showAlert(this, getString(R.string.popups_confirm), getString(R.string.config_has_device), "", getString(R.string.buttons_ok), new CallbackAlert() {
                                public void onSuccessResponse(AlertDialog alertDialog, int type) {
                                    DialogManager.getInstance().dismissAlert(ActivitySCEndpoints.this, alertDialog);
                                    alertShown = false;
                                }
                            });
                        }
                        else {
                            // The response is for another endpoint, or an alert is already open,
                            // so only the loading dialog is closed.
                            DialogManager.getInstance().dismissLoading();
                        }
                    }
                }

            } else {
                // The server reported a failure: the raw response is logged to Crashlytics, and
                // the error code is turned into a toast through Constants.getApiError.
                Crashlytics.log(Log.WARN, TAG, String.valueOf(jsonResponse));
                DialogManager.getInstance().dismissLoading();

                Toast.makeText(this, Constants.getApiError(this, body.getInt(RequestManager.KEY_ERROR_CODE)), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A missing or mistyped field ends here, and only the loading dialog is closed.
            DialogManager.getInstance().dismissLoading();
        }
    }
    //endregion
}
