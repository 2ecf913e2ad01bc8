/*
 * Looks up the remotes known for a brand and lets the user either test them in order or pick one
 * from a list. onCreate reads the brand from the Brand extra, hides both action buttons and asks
 * the server for that brand's remotes. It uses a device-specific request when a locally stored
 * endpoint has an id and a device serial number, and a brand-only request otherwise. onResponse
 * stores the returned array, writes the brand name and count into the subtitle and shows Continue,
 * plus Select from list when there is more than one remote. Both buttons forward the brand and the
 * whole remotes array as JSON strings.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetRemotes;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRemotes extends AppCompatActivity
        implements
        View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    //region [ Variables ]
    private static String TAG = "ActivityRemotes";
    /**
     * Read from local storage in onCreate; it decides which of the two requests is sent.
     */
    private ModelEndpoint modelEndpoint;
    private JSONObject joBrand = new JSONObject();
    /**
     * Replaced by the server's array in onResponse; until then the buttons that forward it stay
     * hidden.
     */
    private JSONArray jaRemotes = new JSONArray();

    private TextView tvText;
    private ImageView ivBack;
    private TextView tvSubTitle;
    private Button btnSelectFromList;
    private Button btnContinue;
    //endregion

    //region [ Life cycle ]
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remotes);

        // Get extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Check if extras have brand
            try {
                String brand = extras.getString("Brand");
                if (brand != null) joBrand = new JSONObject(brand);
            } catch (JSONException ignore) {
            }
        }

        // Set setup
        setupComponents();

        // Set text
        try {
            if (joBrand != null && joBrand.has("name")) tvText.setText(joBrand.getString("name"));
        } catch (JSONException ignore) {
        }

        // Hidden until a successful response, so neither button can forward the empty initial
        // array while the request is pending.
        btnSelectFromList.setVisibility(View.GONE);
        btnContinue.setVisibility(View.GONE);

        // Get remotes
        try {
            if (joBrand != null && joBrand.has("id")) {
                // Shown before the request. It is dismissed in onResponse, in onRequestError or in
                // the catch below.
                DialogManager.getInstance().showLoading(this);

                // Brand-only request body, used when no usable endpoint is stored.
                ForGetRemotes mGetRemotes = new ForGetRemotes(joBrand.getString("id"));

                modelEndpoint = DataManager.getEndpointFromLocal(this);
                // The endpoint counts as usable only with an id, a device and a non-empty serial
                // number; an empty serial string falls back to the brand-only request.
                if (modelEndpoint != null && modelEndpoint.getId() != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getSerialNo() != null && modelEndpoint.getModelDevice().getSerialNo().length() > 0) {
                    // Sends the endpoint id together with the brand id.
                    RequestGenerator.getRemotesFromApi(this, new ForGetRemotes(modelEndpoint.getId(), joBrand.getString("id")), new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject jObject) {
                            onResponse(jObject);
                        }

                        @Override
                        public void onError(String error) {
                            onRequestError(error);
                        }
                    });
                } else RequestGenerator.getRemotes(this, mGetRemotes, new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject jObject) {
                        onResponse(jObject);
                    }

                    @Override
                    public void onError(String error) {
                        onRequestError(error);
                    }
                });
            }
        } catch (JSONException ignore) {
            // Without this, a JSON failure after showLoading would leave the loading dialog on
            // screen.
            DialogManager.getInstance().dismissLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so only the resumed activity reacts to
        // preference changes.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }
    //endregion

    //region [ Preferences ]
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }
        if (key.equals("PushToken")) new BasePushNotification().renewTokenOnService(this);

        if (key.equals("ModelEndpoints")) {
            ArrayList<ModelEndpoints> modelEndpointsArrayList = DataManager.getEndpointsFromLocal(this);
            // No stored endpoints, whether the list is null or empty, closes every activity of
            // this task and returns to the intro screen.
            if (modelEndpointsArrayList == null | (modelEndpointsArrayList != null && modelEndpointsArrayList.size() < 1)) {
                finishAffinity();
                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Because onCreate runs again, the remotes request is sent anew and the loading dialog is
        // shown again.
        recreate();
    }
    //endregion

    //region [ Private methods ]
    private void setupComponents() {
        this.tvText = (TextView) findViewById(R.id.activity_remotes_text_view_text);
        this.ivBack = (ImageView) findViewById(R.id.activity_remotes_image_view_back);
        this.tvSubTitle = (TextView) findViewById(R.id.activity_remotes_text_view_sub_title);
        this.btnSelectFromList = (Button) findViewById(R.id.activity_remotes_button_select_from_list);
        this.btnContinue = (Button) findViewById(R.id.activity_remotes_button_continue);

        // Set listeners
        this.ivBack.setOnClickListener(this);
        this.btnContinue.setOnClickListener(this);
        this.btnSelectFromList.setOnClickListener(this);
    }

    /**
     * Shared error path of both requests: closes the loading dialog, then shows the raw error
     * string in an alert whose OK button only dismisses it.
     */
    private void onRequestError(String error) {
        DialogManager.getInstance().dismissLoading();
        DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), error, "", getString(R.string.buttons_ok), new CallbackAlert() {
            @Override
            public void onSuccessResponse(final AlertDialog alertDialog, int s) {
                DialogManager.getInstance().dismissAlert(ActivityRemotes.this, alertDialog);
            }
        });
    }
    //endregion

    //region [ Callbacks ]
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_remotes_image_view_back:
                finish();
                break;
            case R.id.activity_remotes_button_select_from_list:
                // ActivityRemoteList reads these same Brand and Remotes keys and lists every
                // remote for a manual choice.
                Intent activityRemoteList = new Intent(this, ActivityRemoteList.class);
                activityRemoteList.putExtra("Brand", joBrand.toString());
                activityRemoteList.putExtra("Remotes", jaRemotes.toString());
                startActivity(activityRemoteList);
                break;
            case R.id.activity_remotes_button_continue:
                // Testing starts again at the first remote, whatever an earlier visit left.
                ActivityRemoteDefine.index = 0;
                // ActivityRemoteDefine receives the full array here, unlike the single Remote
                // extra sent from ActivityRemoteList.
                Intent activityRemoteDefine = new Intent(this, ActivityRemoteDefine.class);
                activityRemoteDefine.putExtra("Brand", joBrand.toString());
                activityRemoteDefine.putExtra("Remotes", jaRemotes.toString());
                startActivity(activityRemoteDefine);
                break;
        }
    }
    //endregion

    //region [ Getters ]
    private void onResponse(JSONObject jObject) {
        // Unlike ActivityRemoteList, the ok flag is checked before the url, and results from
        // either the getRemotes or the getRemotesFromApi endpoint are accepted.
        try {
            // Get json object for response
            JSONObject joResponseBody = jObject.getJSONObject("responseBody");

            JSONObject joData;
            if (jObject.getString("responseType").equals("string")) {
                String string = joResponseBody.getString("data");
                // A string data field is parsed a second time into an object.
                joData = new JSONObject(string);
            } else {
                joData = joResponseBody.getJSONObject("data");
            }

            // Check response code
            if (joData.getInt("ok") == 1) {
                // Check response url
                boolean isSuccessFromCloud = joResponseBody.getString("url").equals(Constants.getBaseRequest() + "/api/remotes/getRemotes");
                boolean isSuccessFromApi = joResponseBody.getString("url").equals(Constants.getBaseRequest() + "/api/remotes/getRemotesFromApi");
                if (isSuccessFromCloud | isSuccessFromApi) {
                    DialogManager.getInstance().dismissLoading();

                    // Check if request has data array
                    if (joData.has("remotes")) {
                        jaRemotes = joData.getJSONArray("remotes");
                        // Fills the template placeholders, e.g. a brand named X with three remotes
                        // has {{brand.name}} replaced by X and {{remotes.count}} replaced by 3.
                        String text = getString(R.string.remote_define_found_title).replace("{{brand.name}}", joBrand.getString("name")).replace("{{remotes.count}}", String.valueOf(jaRemotes.length()));
                        tvSubTitle.setText(text);
                        btnContinue.setVisibility(View.VISIBLE);
                        // Hidden first and shown again only for more than one remote, so with
                        // exactly one only Continue is visible, and with zero Continue is still
                        // shown.
                        btnSelectFromList.setVisibility(View.GONE);
                        if (jaRemotes.length() > 1)
                            btnSelectFromList.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Crashlytics.log(Log.WARN, TAG, String.valueOf(joResponseBody));
                DialogManager.getInstance().dismissLoading();
                // The code goes through String.valueOf, so a numeric 3 and a string "3" both give
                // 3 before Constants.getApiError maps it to a message.
                DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), Constants.getApiError(this, Integer.parseInt(String.valueOf(joData.get("code")))), "", getString(R.string.buttons_ok), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(final android.support.v7.app.AlertDialog alertDialog, int s) {
                        DialogManager.getInstance().dismissAlert(ActivityRemotes.this, alertDialog);
                    }
                });
            }
        } catch (JSONException ignore) {
            DialogManager.getInstance().dismissLoading();
        }
    }
    //endregion
}
