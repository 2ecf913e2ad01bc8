/*
 * Shows a list screen with two slider rows for the combi low and high PID window values, read from
 * the locally stored endpoint. onResume registers for shared-preference changes, loads the stored
 * values into static fields and rebuilds the list. A change to the stored endpoint repeats that
 * load and rebuild. The static setCombiSettingsAction compares those static values with the stored
 * endpoint's and sends a setCombiSettings request only when one of them differs. Because the
 * fields are static, every instance and the static method share whichever values were written
 * last.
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

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelCombiSettings;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetCombiSettings;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCombiSettings extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{

    private static String TAG = ActivityCombiSettings.class.getSimpleName();

    private ImageView      ivBack;
    private ListView       listView;

    /**
     * Passed as the last argument of addSectionRowBar for the low row; TAG_PID_HIGH plays the same
     * part for the high row.
     */
    public static final int TAG_PID_LOW     = 43;
    public static final int TAG_PID_HIGH 	= 76;
    /**
     * Public and static, so setCombiSettingsAction reads the same values without an instance. The
     * 0.1f default survives until setupTempValues finds a non-null stored value.
     */
    public static Float tempCombiPidWindowLow = 0.1f;
    public static Float tempCombiPidWindowHigh = 0.1f;

    /**
     * Snapshot of the stored endpoint taken by setupTempValues. setCombiSettingsAction compares
     * the temp values against it and uses its id for the request.
     */
    private static ModelEndpoint modelEndpoint;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combi_settings);
        setupComponents();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // SP
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
        // Must run before setupListView, because the list rows are built from the temp values.
        setupTempValues();
        setupListView();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // SP
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    private void setupComponents()
    {
        // Init
        ivBack       = findViewById(R.id.activity_combi_settings_image_view_back);
        listView     = findViewById(R.id.activity_combi_settings_list_view);
        // Listeners
        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        if(key.equals("ModelUserClient"))
        {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if(modelUserClient != null && modelUserClient.getModelUser() != null
                    && modelUserClient.getModelUser().getLanguage() != null)
            {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        // PushToken
        if (key.equals("PushToken"))
            new BasePushNotification().renewTokenOnService(this);

        // ModelEndpoints
        if (key.equals("ModelEndpoints"))
        {
            ArrayList<ModelEndpoints> tempEndpoints = DataManager.getEndpointsFromLocal(this);
            // A null or empty stored endpoint list leaves nothing to configure. The whole task is
            // closed and the intro screen is started instead.
            if (tempEndpoints == null | (tempEndpoints != null && tempEndpoints.size() < 1))
            {
                finishAffinity();
                Intent intent = new Intent(this, ActivityCosaIntro.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }

        // Reloading here overwrites the temp values with the stored ones, then rebuilds the rows
        // so the sliders match.
        if (key.equals("ModelEndpoint"))
        {
            setupTempValues();
            setupListView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Recreating the activity rebuilds the views and list under the new configuration, for
        // example after a locale change.
        recreate();
    }

    @Override
    public void onClick(View view) {

        switch(view.getId())
        {
            case R.id.activity_combi_settings_image_view_back:
                finish();
                break;
            default:
                break;
        }
    }

    /*
    SETUP LISTVIEW
     */
    private void setupListView() {
        // A fresh adapter is built on every call. Rows in order: spacer, low bar, high bar, tip
        // text, two spacers.
        AdapterList adapter = new AdapterList(this, null);
        adapter.addSpace();
        adapter.addSectionRowBar(getString(R.string.pid_window_low), tempCombiPidWindowLow, 0, 5, TAG_PID_LOW);
        adapter.addSectionRowBar(getString(R.string.pid_window_high), tempCombiPidWindowHigh, 1, 5, TAG_PID_HIGH);
        adapter.addRowDetail(getString(R.string.combi_settings_tip));
        adapter.addSpace();
        adapter.addSpace();
        listView.setAdapter(adapter);
    }

    /*
   UPDATE TEMP VALUES
    */
    private void setupTempValues() {
        // Each value is replaced only when the stored one is non-null. Example: stored low is null
        // and the temp low is 0.3, so it stays 0.3 from the earlier load rather than returning to
        // 0.1.
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null && modelEndpoint.getModelCombiSettings() != null)
        {
            if(modelEndpoint.getModelCombiSettings().getPidWindowLow() != null)
                tempCombiPidWindowLow = modelEndpoint.getModelCombiSettings().getPidWindowLow();
            if(modelEndpoint.getModelCombiSettings().getPidWindowHigh() != null)
                tempCombiPidWindowHigh = modelEndpoint.getModelCombiSettings().getPidWindowHigh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {

    }

    public static void setCombiSettingsAction(Activity activity)
    {
        // A request goes out only when a stored value is non-null and differs from its temp value.
        // Example: stored low 0.1, temp low 0.3, so the values differ and the request is sent.
        // Float.equals compares exact values, so 0.1f against 0.1f counts as no change. A null
        // stored value never counts as a change, even if its temp value was edited.
        if (modelEndpoint != null && modelEndpoint.getModelCombiSettings() != null && (
                /*
                if the endpoint's low value is not null and differs from the temp value,
                there's a change...
                 */
                (modelEndpoint.getModelCombiSettings().getPidWindowLow() != null
                        && !modelEndpoint.getModelCombiSettings().getPidWindowLow()
                        .equals(tempCombiPidWindowLow))

                        ||
                /*
                if the endpoint's high value is not null and differs from the temp value,
                there's a change...
                 */
                (modelEndpoint.getModelCombiSettings().getPidWindowHigh() != null
                        && !modelEndpoint.getModelCombiSettings().getPidWindowHigh()
                        .equals(tempCombiPidWindowHigh))))
        {
            // The constructor takes the high value before the low value.
            ModelCombiSettings modelCombiSettings = new
                    ModelCombiSettings(true, tempCombiPidWindowHigh,
                    tempCombiPidWindowLow);

            // Sent with the stored endpoint's id. Both callbacks are empty, so neither success nor
            // failure is handled here.
            RequestGenerator.setCombiSettings(activity, new ForSetCombiSettings(
                    modelEndpoint.getId(), modelCombiSettings), new CallbackVolley()
            {

                @Override
                public void onSuccessResponse(JSONObject response)
                {
                }

                @Override
                public void onError(String error)
                {
                }
            });
        }
    }

    /**
     * Parses a response wrapper. responseType "string" means responseBody.data holds JSON text
     * that must be parsed a second time; otherwise data is already an object.
     */
    private void onResponse(JSONObject response)
    {
        try
        {
            JSONObject responseBody = response.getJSONObject("responseBody");
            JSONObject data;
            String status = response.getString("responseType");
            if(status.equals("string"))
            {
                String dataString	   = responseBody.getString("data");
                data 			= new JSONObject(dataString);
            }
            else
                data = responseBody.getJSONObject("data");

            // Only the setCombiSettings and setAcSettings URLs under the base request path are
            // handled; any other URL falls through.
            if(responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/setCombiSettings")
                    || responseBody.getString("url").equals(Constants.getBaseRequest() +
                    "/api/endpoints/setAcSettings"))
            {
                if(data.getInt("ok") == 1)
                {
                    return;
                }
                else
                {
                    // A result whose ok field is not 1 is logged to Crashlytics as a warning with
                    // the full response body.
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
                    return;
                }
            }
        }
        catch (JSONException e)
        {
            // Any missing key or malformed JSON only dismisses the loading dialog.
            DialogManager.getInstance().dismissLoading();
        }
    }
}
