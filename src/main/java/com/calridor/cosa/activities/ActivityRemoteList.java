/*
 * Shows the remotes of one brand as a tappable list and opens the define screen for the one
 * chosen. onCreate reads the brand object and the remotes array from the intent extras as JSON
 * strings. setupListView then builds one adapter row per array element in array order, so a list
 * position is also an index into jaRemotes. A swipe-down calls onRefresh, which fetches the
 * brand's remotes again, and onResponse replaces jaRemotes and rebuilds the list. While resumed,
 * the activity follows shared preference changes to language, push token and stored endpoints.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetRemotes;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRemoteList extends AppCompatActivity
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    //region [ Variables ]
    private String TAG = ActivityBrands.class.getSimpleName();
    /**
     * Starts as an empty object so the has() checks below still work when the Brand extra is
     * missing or cannot be parsed.
     */
    private JSONObject joBrand = new JSONObject();
    /**
     * Must stay in step with the list rows, because onItemClick reads the element at the clicked
     * position.
     */
    private JSONArray jaRemotes = new JSONArray();

    private Button btnClose;
    private TextView tvText;
    private ListView listView;
    /**
     * Assigned in setupComponents for this instance. onResponse stops this instance's layout.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    //endregion

    //region [ Life cycle ]
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_list);

        // Get extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Check if extras have brand
            try {
                // Both extras share one try block, so a malformed Brand throws before Remotes is
                // read and leaves jaRemotes empty as well.
                String brand = extras.getString("Brand");
                if (brand != null) joBrand = new JSONObject(brand);
                String remotes = extras.getString("Remotes");
                if (remotes != null) jaRemotes = new JSONArray(remotes);
            } catch (JSONException ignore) {
            }
        }

        // Views must be bound first, because setupListView uses listView and the text below uses
        // tvText.
        setupComponents();
        setupListView();

        // Set text
        try {
            if (joBrand != null && joBrand.has("name")) tvText.setText(joBrand.getString("name"));
        } catch (JSONException ignore) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so only the resumed activity reacts to
        // preference changes; the two calls must stay paired.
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
        // A changed user record may carry a new language, which is then applied as this activity's
        // locale.
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }
        if (key.equals("PushToken")) new BasePushNotification().renewTokenOnService(this);

        if (key.equals("ModelEndpoints")) {
            ArrayList<ModelEndpoints> modelEndpointsArrayList = DataManager.getEndpointsFromLocal(this);
            // Having no stored endpoints, whether the list is null or empty, closes every activity
            // of this task and returns to the intro screen.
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
        // Rebuilds the activity, so onCreate runs again and reloads the brand and remotes from the
        // original extras.
        recreate();
    }
    //endregion

    //region [ Private methods ]
    private void setupComponents() {
        this.btnClose = (Button) findViewById(R.id.activity_remote_list_button_close);
        this.tvText = (TextView) findViewById(R.id.activity_remote_list_text_view_text);
        this.listView = (ListView) findViewById(R.id.activity_remote_list_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_remote_list_swipe_refresh_layout);

        // Set refresh indicator colour
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));

        // Set listeners
        this.btnClose.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }
    //endregion

    //region [ Callbacks ]
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_remote_list_button_close:
                finish();
                break;
        }
    }
    //endregion

    //region [ List view ]
    private void setupListView() {
        // A JSONException, such as an element without a name, stops before setAdapter and leaves
        // the previous adapter in place; onResponse relies on this.
        try {
            // Initialize adapter
            AdapterList adapterList = new AdapterList(this, null);
            for (int i = 0; i < jaRemotes.length(); i++) {
                JSONObject jo = jaRemotes.getJSONObject(i);
                // Only the upper-cased name is shown, e.g. "tv remote" becomes "TV REMOTE"; the
                // other arguments are the same for every row.
                adapterList.addRow(false, null, jo.getString("name").toUpperCase(), "", true);
            }
            this.listView.setAdapter(adapterList);
        } catch (JSONException ignore) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            Intent intent = new Intent(this, ActivityRemoteDefine.class);
            intent.putExtra("Brand", joBrand.toString());
            // Sends the clicked remote alone under the Remote key, which is correct only while
            // position i matches its index in jaRemotes.
            intent.putExtra("Remote", jaRemotes.getJSONObject(i).toString());
            startActivity(intent);
            UtilsTouch.blockTouchEvents(this, true);
        } catch (JSONException ignore) {
        }
    }
    //endregion

    //region [ Getters ]
    @Override
    public void onRefresh() {
        try {
            // Without a brand id no request is sent.
            if (joBrand != null && joBrand.has("id")) {
                RequestGenerator.getRemotes(this, new ForGetRemotes(joBrand.getString("id")), new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject jObject) {
                        onResponse(jObject);
                    }

                    @Override
                    public void onError(String error) {
                        Log.w(TAG, "getRemotes failed: " + error);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        } catch (JSONException ignore) {
        }
    }

    /**
     * Handles the getRemotes callback payload: responseBody holds the url and the data, and
     * responseType tells whether data is a JSON object or a JSON-encoded string. Responses for any
     * other url only stop the refresh indicator.
     */
    private void onResponse(JSONObject jObject) {
        try {
            // Get json object for response
            JSONObject joResponseBody = jObject.getJSONObject("responseBody");

            // Get response body object
            JSONObject joData;
            if (jObject.getString("responseType").equals("string")) {
                String string = joResponseBody.getString("data");
                // A string data field is parsed a second time, e.g. the text {"ok":1} becomes an
                // object with ok equal to 1.
                joData = new JSONObject(string);
            } else {
                joData = joResponseBody.getJSONObject("data");
            }

            // Check response url
            if (joResponseBody.getString("url").equals(Constants.getBaseRequest() + "/api/remotes/getRemotes")) {
                // Check if request has data array
                if (joData.getInt("ok") == 1) {
                    // An ok response without a remotes array leaves the list as it is.
                    if (joData.has("remotes")) {
                        JSONArray jaPrevious = jaRemotes;
                        Object previousAdapter = listView.getAdapter();
                        jaRemotes = joData.getJSONArray("remotes");
                        setupListView();
                        // If setupListView failed before setAdapter, the adapter is still the same
                        // object, so the previous array is restored to keep jaRemotes matching the
                        // rows on screen.
                        if (listView.getAdapter() == previousAdapter) jaRemotes = jaPrevious;
                    }
                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(joResponseBody));
                    DialogManager.getInstance().dismissLoading();
                    // The code goes through String.valueOf, so a numeric 3 and a string "3" both
                    // give 3 before Constants.getApiError maps it to a message.
                    DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), Constants.getApiError(this, Integer.parseInt(String.valueOf(joData.get("code")))), "", getString(R.string.buttons_ok), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(final android.support.v7.app.AlertDialog alertDialog, int s) {
                            DialogManager.getInstance().dismissAlert(ActivityRemoteList.this, alertDialog);
                        }
                    });
                }
            }

            // Stop refreshing animation
            swipeRefreshLayout.setRefreshing(false);
        } catch (JSONException ignore) {
            // On a JSON error the loading dialog is dismissed and the refresh indicator is stopped.
            DialogManager.getInstance().dismissLoading();
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    //endregion
}
