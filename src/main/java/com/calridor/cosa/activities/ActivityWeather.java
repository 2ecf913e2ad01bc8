/*
 * Shows a weather forecast for the locally stored endpoint's place as one scrolling list of hourly
 * and daily rows. onCreate and pull-to-refresh both send the same forecast request. onResponse
 * parses the reply, stores the hourly and daily arrays in static fields and calls setupListView,
 * which rebuilds the whole adapter from those arrays. Because the arrays and the list and refresh
 * views are static, every instance of the screen shares them, and the arrays keep the last
 * forecast for later instances. While resumed, the screen also listens for shared-preference
 * changes so it can reapply the user's language or renew the push token.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetForecast;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsEndpoint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWeather extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SharedPreferences.OnSharedPreferenceChangeListener {
    //Activity
    private static String TAG = ActivityWeather.class.getSimpleName();

    //Interface
    private ImageView ivBack;
    /**
     * Static so that the static setupListView and the request callbacks can reach it; onDestroy
     * clears it together with listView.
     */
    private static SwipeRefreshLayout swipeRefreshLayout;
    private static ListView listView;

    //Data
    private static ModelEndpoint modelEndpoint;
    /**
     * Holds the last hourly forecast entries from the server and is replaced on each successful
     * response. It starts empty, so the first build shows only spacing and section headers.
     */
    private static JSONArray jaHourly = new JSONArray();
    /**
     * Holds the last daily forecast entries, kept and replaced the same way as jaHourly.
     */
    private static JSONArray jaDaily = new JSONArray();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        //Data
        modelEndpoint = DataManager.getEndpointFromLocal(this);

        //Setup
        setupComponents();
        // Builds the list from whatever forecast the static arrays already hold, so a later
        // instance shows the previous forecast until the new request answers.
        setupListView(this);

        // No request is sent without a stored place id, and the list then keeps its cached or
        // empty rows.
        if (modelEndpoint != null && modelEndpoint.getModelPlace() != null && modelEndpoint.getModelPlace().getId() != null) {
            //Show loading
            DialogManager.getInstance().showLoading(this);

            //Request
            RequestGenerator.getForecast(this, new ForGetForecast(modelEndpoint.getModelPlace().getId()), new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject object) {
                    // onResponse dismisses the loading dialog and stops the refresh spinner
                    // itself.
                    onResponse(object);
                }

                @Override
                public void onError(String error) {
                    DialogManager.getInstance().dismissLoading();
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference listener is attached only between onResume and onPause, so this screen
        // does not see changes made while it is in the background.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(ActivityWeather.this);
        new ModelLifeCycle().onResume(ActivityWeather.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(ActivityWeather.this);
        new ModelLifeCycle().onPause(ActivityWeather.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared static views are cleared only while they still hold this instance's layout
        // view, so another instance that has since assigned its own views keeps them.
        if (swipeRefreshLayout == findViewById(R.id.activity_weather_swipe_refresh_layout)) {
            swipeRefreshLayout = null;
            listView = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        //User
        if (key.equals(ModelUserClient.class.getSimpleName())) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        //Push notifications
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating runs onCreate again, which rebuilds the list from the static arrays and sends
        // a new forecast request.
        recreate();
    }


    // MARK: Setup

    private void setupComponents() {
        //Assign
        ivBack = findViewById(R.id.activity_weather_image_view_back);
        swipeRefreshLayout = findViewById(R.id.activity_weather_swipe_refresh_layout);
        listView = findViewById(R.id.activity_weather_list_view);

        //Refresh layout
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));

        //Listeners
        ivBack.setOnClickListener(this);

        //Listeners
        swipeRefreshLayout.setOnRefreshListener(this);
    }


    // MARK: Components listeners

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_weather_image_view_back:
                finish();
                break;
            default:
                break;
        }
    }


    // MARK: ListView adapter

    private static void setupListView(Activity activity) {
        // Each call builds a fresh adapter: a space and the hourly header, up to 12 hourly rows, a
        // space and the daily header, up to 7 daily rows, then two spaces. A JSONException stops
        // the build before the adapter is set and only dismisses the loading dialog.
        try {
            //List adapter
            AdapterList adapterList = new AdapterList(activity, null);

            //Add space
            adapterList.addSpace();

            //Add section
            adapterList.addSection(activity.getResources().getString(R.string.weather_hourly));

            //Endpoint
            ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);

            //Hourly
            if (jaHourly.length() > 0 && modelEndpoint != null && modelEndpoint.getTimeZone() != null) {
                //Declare
                int items = 0;

                //Iterate
                for (int i = 0; i < jaHourly.length(); i++) {
                    //Object
                    JSONObject object = jaHourly.getJSONObject(i);

                    //Declare
                    long time = Long.parseLong(object.getString("time"));

                    //Current time
                    Date currentDate = new Date();
                    DateTime dateTime = new DateTime(currentDate);
                    dateTime.withZone(DateTimeZone.getDefault());

                    //Time
                    DateTimeZone timeZone = DateTimeZone.forID(modelEndpoint.getTimeZone());
                    // The server's time field is read as text and parsed as seconds, then scaled
                    // to milliseconds and placed in the endpoint's time zone, so the HH:mm label
                    // shows local time for the place.
                    DateTime dt = new DateTime(time * 1000L, timeZone);

                    //Time formatter
                    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("HH:mm");

                    //Validate timestamp
                    Boolean later = dt.isAfter(dateTime);
                    // Also keeps an entry that has already started if its hour matches the current
                    // one. Both hours are read in the endpoint zone.
                    Boolean earlier = dt.isBefore(dateTime) && dt.getHourOfDay() == dateTime.withZone(timeZone).getHourOfDay();

                    //Validate timestamp
                    if (earlier | later) {
                        //Add row
                        adapterList.addRow(true, UtilsEndpoint.getWeatherIconGray(object.getString("icon")), String.format(Locale.US, "%.1f°C", object.getDouble("temperature")), dateTimeFormatter.print(dt), false);
                        // Rows count only when kept. With now at 14:20 in the endpoint zone, a
                        // 13:00 entry is skipped, 14:00 is kept as the current hour, and 15:00
                        // onward are kept. Locale.US fixes the decimal point, so 21.46 prints as
                        // 21.5°C.
                        items++;
                    }

                    //Validate items
                    if (items == 12) {
                        // The check runs after each entry, so the loop stops as soon as the 12th
                        // row is added.
                        break;
                    }
                }
            }

            //Add space
            adapterList.addSpace();

            //Add section
            adapterList.addSection(activity.getResources().getString(R.string.weather_daily));

            //Daily
            if (jaDaily.length() > 0) {
                //Declare
                int items = 0;

                //Iterate
                for (int i = 0; i < jaDaily.length(); i++) {
                    //Object
                    JSONObject object = jaDaily.getJSONObject(i);

                    //Declare
                    long time = Long.parseLong(object.getString("time"));

                    //Date
                    Date date = new Date(time * 1000L);
                    // Daily timestamps are read as UTC instants, and a day is kept only if its
                    // instant is still after now, so an entry whose time has already passed is
                    // skipped.
                    DateTime dt = new DateTime(date, DateTimeZone.UTC);
                    dt.withZone(DateTimeZone.getDefault());

                    //Time formatter
                    DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("MMMM dd, yyyy");

                    //Validate timestamp
                    if (dt.isAfterNow()) {
                        //Temperatures
                        BigDecimal temperatureMin = new BigDecimal(object.getDouble("temperatureMin")).setScale(0, RoundingMode.HALF_UP);
                        // HALF_UP rounds halves away from zero, so 12.5 becomes 13 and -2.5
                        // becomes -3 before %.0f prints them.
                        BigDecimal temperatureMax = new BigDecimal(object.getDouble("temperatureMax")).setScale(0, RoundingMode.HALF_UP);

                        //Add row
                        adapterList.addRow(true, UtilsEndpoint.getWeatherIconGray(object.getString("icon")), String.format("↓%.0f - ↑%.0f°C", temperatureMin, temperatureMax), dateTimeFormatter.print(dt), false);
                        // At most seven future days are listed, each labelled with the month name,
                        // two-digit day and year.
                        items++;
                    }

                    //Validate items
                    if (items == 7) {
                        break;
                    }
                }

            }

            //Add space
            adapterList.addSpace();
            // Two trailing spaces pad the end of the list.
            adapterList.addSpace();

            //Initialise list adapter
            if (listView != null) listView.setAdapter(adapterList);
        } catch (JSONException e) {
            DialogManager.getInstance().dismissLoading();
        }
    }


    // MARK: Refresh

    @Override
    public void onRefresh() {
        // Uses the same guard and request as onCreate, so pulling down without a stored place id
        // sends nothing.
        if (modelEndpoint != null && modelEndpoint.getModelPlace() != null && modelEndpoint.getModelPlace().getId() != null) {
            //Show loading
            DialogManager.getInstance().showLoading(this);

            //Request
            RequestGenerator.getForecast(this, new ForGetForecast(modelEndpoint.getModelPlace().getId()), new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject object) {
                    onResponse(object);
                }

                @Override
                public void onError(String error) {
                    DialogManager.getInstance().dismissLoading();
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }


    // MARK: API

    private void onResponse(JSONObject object) {
        try {
            //Response
            JSONObject responseBody = object.getJSONObject("responseBody");
            JSONObject data;

            // responseType tells whether data arrived as JSON text that must be parsed or as a
            // ready JSON object.
            if (object.getString("responseType").equals("string")) {
                //Transform string into JSON
                String string = responseBody.getString("data");
                data = new JSONObject(string);
            } else {
                data = responseBody.getJSONObject("data");
            }

            // An ok value of 1 marks success; any other value leads to the error alert.
            if (data.getInt("ok") == 1) {
                //Declare
                String url = responseBody.getString("url");

                //Validate request
                if (url.equals(Constants.getBaseRequest() + "/api/places/getForecast")) {
                    //Refresh
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);

                    //Hide loading
                    DialogManager.getInstance().dismissLoading();

                    //Data
                    if (data.has("hourly")) {
                        // Only a reply whose url matches the forecast endpoint is applied, and
                        // each array is replaced only when its key is present.
                        jaHourly = data.getJSONArray("hourly");
                        setupListView(this);
                    }

                    //Data
                    if (data.has("daily")) {
                        jaDaily = data.getJSONArray("daily");
                        // When both arrays arrive the list is built twice, and only the second
                        // build shows both new arrays.
                        setupListView(this);
                    }
                }
            } else {
                //Crashlytics
                Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));

                //Hide loading
                DialogManager.getInstance().dismissLoading();
                // The error code may arrive as a number or as numeric text. String.valueOf
                // followed by parseInt accepts both, for example 404 or "404", and the result
                // picks the message shown in the alert.
                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);

                //Alert
                DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), Constants.getApiError(this, Integer.parseInt(String.valueOf(data.get("code")))), "", getString(R.string.buttons_ok), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog alertDialog, int id) {
                        //Dismiss
                        DialogManager.getInstance().dismissAlert(ActivityWeather.this, alertDialog);
                    }
                });
            }
        } catch (JSONException e) {
            //Hide loading
            DialogManager.getInstance().dismissLoading();
            // A malformed reply only stops the loading indicators, and the list keeps its previous
            // rows.
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
        }
    }

}
