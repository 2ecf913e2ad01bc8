/*
 * Shows a searchable, pull-to-refresh list of brands fetched from the server and opens the remotes
 * screen for the chosen brand. onCreate and onRefresh choose between two brand requests depending
 * on whether a stored endpoint has an id and a serial number, and both requests feed onResponse,
 * which stores the brand array and rebuilds the list through setupListView. Typing in the search
 * field narrows jaBrands from the full jaBrandsAll by name prefix, and item clicks index into
 * jaBrands. While resumed, the activity also reacts to shared preference changes for language,
 * push token and endpoint removal.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetBrandsFromApi;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.views.EditTextCustom;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the widgets wired in setupComponents, so each callback
 * below is registered on one view.
 */
public class ActivityBrands extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        SharedPreferences.OnSharedPreferenceChangeListener, TextView.OnEditorActionListener, TextWatcher, View.OnTouchListener, View.OnFocusChangeListener {

    private Button btnClose;

    private EditTextCustom etSearch;
    private ListView listView;

    private AdapterList adapter;

    /**
     * jaBrandsAll keeps the last full server list; jaBrands is what the list shows and what
     * onItemClick indexes, either the same array or a filtered one.
     */
    private JSONArray jaBrandsAll = new JSONArray();
    private JSONArray jaBrands = new JSONArray();

    private ModelEndpoint modelEndpoint;

    /**
     * Set in setupComponents and told to stop refreshing in onResponse once a reply has been
     * parsed.
     */
    private static SwipeRefreshLayout swipeRefreshLayout;

    private String TAG = ActivityBrands.class.getSimpleName();

    /**
     * JSON key used both for the displayed row text and for prefix search.
     */
    private final String KEY_NAME = "name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brands);
        setupComponents();

        // The loading dialog stays up until onResponse sees a reply for one of the two brand urls
        // or hits a JSON error.
        DialogManager.getInstance().showLoading(this);

        modelEndpoint = DataManager.getEndpointFromLocal(this);

        // A stored endpoint with an id and a non-empty serial number selects the endpoint-specific
        // request; anything else, including no stored endpoint at all, falls back to the plain
        // brand list.
        if (modelEndpoint != null
                && modelEndpoint.getId() != null
                && modelEndpoint.getModelDevice() != null
                && modelEndpoint.getModelDevice().getSerialNo() != null
                && modelEndpoint.getModelDevice().getSerialNo().length() > 0) {

            RequestGenerator.getBrandsFromApi(ActivityBrands.this, new ForGetBrandsFromApi(modelEndpoint.getId()), new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(response);
                }

                @Override
                public void onError(String error) {

                }
            });
        } else {
            RequestGenerator.getBrands(this, new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(response);
                }

                @Override
                public void onError(String error) {

                }
            });
        }

        // Runs before any reply arrives, so the list first shows only the two spacer rows;
        // onResponse calls it again once brands are loaded.
        setupListView();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        UtilsKeyboard.setTouchListenerToHideKeyboard(this, findViewById(R.id.root_view));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is registered only while resumed and removed in onPause, so preference
        // changes made while this screen is in the background are not handled here.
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
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);

            if (modelUserClient != null
                    && modelUserClient.getModelUser() != null
                    && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }

        if (key.equals("ModelEndpoints")) {
            ArrayList<ModelEndpoints> endpoint = DataManager.getEndpointsFromLocal(this);

            // A null or empty endpoint list clears this task's activities and restarts at the
            // intro screen.
            if (endpoint == null | (endpoint != null && endpoint.size() < 1)) {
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

        // Recreating reruns onCreate, so a configuration change shows the loading dialog and
        // requests the brands again.
        this.recreate();
    }

    private void setupComponents() {
        btnClose = (Button) findViewById(R.id.activity_brands_button_close);
        etSearch = (EditTextCustom) findViewById(R.id.activity_brands_edit_text_search);
        listView = (ListView) findViewById(R.id.activity_brands_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_brands_swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));

        btnClose.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
        etSearch.setOnFocusChangeListener(this);
        etSearch.setOnTouchListener(this);
        listView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_brands_button_close:
                finish();
                break;
        }
    }

    /**
     * Builds a fresh adapter from jaBrands on every call, with upper-cased names and the row index
     * i, so row positions line up with jaBrands. Two spacer rows follow the brands. A brand
     * without a name throws JSONException, which ends the loop before setAdapter and leaves the
     * previous adapter in place.
     */
    private void setupListView() {
        try {
            adapter = new AdapterList(this, null);

            for (int i = 0; i < jaBrands.length(); i++) {
                JSONObject jsonBrand = jaBrands.getJSONObject(i);

                adapter.addRow(jsonBrand.getString(KEY_NAME).toUpperCase(), "", true, i);
            }

            adapter.addSpace();
            adapter.addSpace();

            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            ActivityRemoteDefine.index = 0;

            Intent intent = new Intent(this, ActivityRemotes.class);
            // The position indexes the currently shown jaBrands, which may be filtered, matching
            // the row order from setupListView; the whole brand object is passed as JSON text
            // under Brand.
            intent.putExtra("Brand", jaBrands.getJSONObject(position).toString());
            new ModelLifeCycle().startActivity(this, intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Same request choice as onCreate but without the loading dialog; the pull-to-refresh
        // spinner is stopped in onResponse.
        modelEndpoint = DataManager.getEndpointFromLocal(this);

        if (modelEndpoint != null
                && modelEndpoint.getId() != null
                && modelEndpoint.getModelDevice() != null
                && modelEndpoint.getModelDevice().getSerialNo() != null
                && modelEndpoint.getModelDevice().getSerialNo().length() > 0) {

            RequestGenerator.getBrandsFromApi(ActivityBrands.this, new ForGetBrandsFromApi(modelEndpoint.getId()), new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(response);
                }

                @Override
                public void onError(String error) {

                }
            });
        } else {
            RequestGenerator.getBrands(this, new CallbackVolley() {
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

    private void onResponse(JSONObject response) {
        JSONObject jsonResponseBody;
        JSONObject jsonBody;

        try {
            // Replies wrap the payload: a responseType of string means responseBody.data holds
            // JSON text that must be parsed, otherwise data is already a JSON object.
            jsonResponseBody = response.getJSONObject("responseBody");

            if (response.getString("responseType").equals("string")) {
                String responseData = jsonResponseBody.getString("data");
                jsonBody = new JSONObject(responseData);
            } else {
                jsonBody = jsonResponseBody.getJSONObject("data");
            }

            // Only replies whose url is one of the two brand endpoints are handled, which lets
            // both request variants share this method.
            if (jsonResponseBody.getString("url").equals(Constants.getBaseRequest() + "/api/brands/getBrands")
                    | jsonResponseBody.getString("url").equals(Constants.getBaseRequest() + "/api/brands/getBrandsFromApi")) {
                DialogManager.getInstance().dismissLoading();

                if (jsonBody.getInt("ok") == 1) {
                    if (jsonBody.has("brands")) {
                        // Both fields take the same array from the response; searchItem assigns
                        // jaBrands a new array instead of editing it, so jaBrandsAll keeps the
                        // full list.
                        jaBrandsAll = jsonBody.getJSONArray("brands");
                        jaBrands = jsonBody.getJSONArray("brands");

                        setupListView();
                    }
                } else {
                    // Any ok value other than 1 is logged at priority 5, Android's warning level,
                    // and shown as an alert whose text is looked up from the numeric code field.
                    Crashlytics.log(5, TAG, String.valueOf(jsonResponseBody));
                    DialogManager.getInstance().showAlert(
                            this,
                            getString(R.string.popups_error),
                            Constants.getApiError(this, Integer.parseInt(String.valueOf(jsonBody.get("code")))),
                            "",
                            getString(R.string.buttons_ok),
                            new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog alert, int which) {
                                    DialogManager.getInstance().dismissAlert(ActivityBrands.this, alert);
                                }
                            });
                }
            }

            // Runs for any reply that parses, whatever its url, so the refresh spinner stops even
            // when the reply is not a brand list.
            swipeRefreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            e.printStackTrace();
            DialogManager.getInstance().dismissLoading();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks the keyboard search key as handled; other editor actions fall
        // through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();

            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Empty text restores the full list as a separate copy parsed from jaBrandsAll's text;
            // any other text is filtered by searchItem on every change.
            if (s.toString().equals("")) {
                jaBrands = new JSONArray(jaBrandsAll.toString());

                setupListView();
            } else {
                searchItem(s.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps brands whose name starts with the search text, case-folded in the default locale:
     * searching ab keeps Abc (indexOf 0) but drops Cab (indexOf 1). Entries without a name are
     * skipped, and the list is rebuilt from the result.
     */
    private void searchItem(String search) {
        try {
            jaBrands = new JSONArray();

            for (int i = 0; i < jaBrandsAll.length(); i++) {
                JSONObject jsonBrand = jaBrandsAll.getJSONObject(i);

                if (jsonBrand != null
                        && jsonBrand.has(KEY_NAME)
                        && jsonBrand.getString(KEY_NAME).toLowerCase(Locale.getDefault()).indexOf(search.toLowerCase(Locale.getDefault())) == 0) {
                    jaBrands.put(jaBrandsAll.get(i));
                }
            }

            setupListView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.activity_brands_edit_text_search) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Tap on the right compound drawable clears the search text
                if (motionEvent.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                    // Clearing the text fires onTextChanged with an empty string, which restores
                    // the full brand list; returning true consumes this touch.
                    etSearch.setText("");

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        // While focused, the hint is hidden and the underline takes the focused colour; losing
        // focus restores both.
        etSearch.setHint(isFocused ? "" : getString(R.string.inputs_search_label));
        etSearch.setLineColor(this, isFocused ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
    }

    private void performSearch() {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

}
