/*
 * Shows the user's stored endpoints as a settings list and sends taps either to the info screen
 * for one endpoint or to the create screen. The list is read from local storage on each resume,
 * and again whenever the "ModelEndpoints" preference changes while the screen is in the
 * foreground. Each reload rebuilds the adapter from scratch. List rows map to indices in
 * alEndpoints by a fixed offset of two, so the row order in setupListView and the arithmetic in
 * onItemClick must change together. If the stored list becomes empty, the task's activities are
 * closed and the intro screen is started.
 */
package com.calridor.cosa.activities;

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

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;

public class ActivityEndpointSettings extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
  //region PRIVATE VARIABLES ***********************************************************************
  private static String TAG = ActivityEndpointSettings.class.getSimpleName();
  /**
   * Holds the endpoints in the same order as their list rows, so row position p maps to index p -
   * 2. It is replaced on each resume and on a "ModelEndpoints" change, but is kept as it is when
   * storage returns null on a change.
   */
  private ArrayList<ModelEndpoints> alEndpoints;
  private ImageView ivBack;
  private ListView listView;
  //endregion ==============================================================================================

  //region PUBLIC STATIC VARIABLES *****************************************************************
  public static String KEY_POSITION = "Position";
  //endregion ==============================================================================================

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_endpoint_settings);
    setupComponents();
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The listener is registered here and removed in onPause, so preference changes are handled
    // only while this screen is in the foreground.
    new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    new ModelLifeCycle().onResume(this);
    alEndpoints = DataManager.getEndpointsFromLocal(this);
    setupListView();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    new ModelLifeCycle().onPause(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    Log.i(TAG, "SharedPreferences: Data has changed: " + key);
    if (key.equals("ModelUserClient"))
    {
      ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
      if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null)
        UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
    }

    if (key.equals("PushToken"))
      new BasePushNotification().renewTokenOnService(this);

    if (key.equals("ModelEndpoints"))
    {
      ArrayList<ModelEndpoints> arrayList = DataManager.getEndpointsFromLocal(this);
      // A null list and an empty list both count as having no endpoints left. The right side
      // rechecks null because the single | evaluates both operands.
      if (arrayList == null | (arrayList != null && arrayList.size() < 1))
      {
        // finishAffinity closes this activity and those below it with the same affinity before the
        // intro screen is started.
        finishAffinity();
        Intent intLogin = new Intent(this, ActivityCosaIntro.class);
        intLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        new ModelLifeCycle().startActivity(this, intLogin);
      }
      if (arrayList != null)
        alEndpoints = arrayList;
      // The list is rebuilt even after leaving for the intro screen, using the previous
      // alEndpoints when storage returned null.
      setupListView();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Recreating reloads the layout and strings for the new configuration, such as a changed
    // locale.
    recreate();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  //region PRIVATE METHODS *************************************************************************
  private void setupComponents()
  {
    ivBack = findViewById(R.id.activity_endpoint_settings_image_view_back);
    listView = findViewById(R.id.activity_endpoint_settings_list_view);

    ivBack.setOnClickListener(this);
    listView.setOnItemClickListener(this);
  }
  //endregion ==============================================================================================

  //region PUBLIC METHODS **************************************************************************
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.activity_endpoint_settings_image_view_back:
      {
        finish();
        break;
      }
    }
  }
  //endregion ==============================================================================================

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    // Take three endpoints, with one position per adapter add call: the space is at 0, the section
    // at 1, the endpoints at 2 to 4 and the add row at 5. Position 5 gives 4 > 3 and opens the
    // create screen, as does any later row. Position 4 gives 3 > 3, which is false, so it opens
    // index 2. Positions 0 and 1 match neither branch and do nothing.
    if (position - 1 > alEndpoints.size())
    {
      Intent intent = new Intent(this, ActivityCreate.class);
      new ModelLifeCycle().startActivity(this, intent);
    }
    else
      if (position > 1 && alEndpoints.get(position - 2) != null)
      {
        // The tapped house is fetched and stored as the selected one, as Main's page tap does;
        // the info screen shows the stored house.
        new SocketGenerator().getEndpoint(this, new ForGetEndpoint(alEndpoints.get(position - 2).getId()));
        Intent intent = new Intent(this, ActivityEndpointInfo.class);
        // The extra carries the index into the stored endpoint list, not the list row.
        intent.putExtra(KEY_POSITION, position - 2);
        new ModelLifeCycle().startActivity(this, intent);
      }
  }

  private void setupListView()
  {
    // The row order here defines the positions that onItemClick decodes: one space, the section
    // header, one row per endpoint, then the add row, the tip and two spaces.
    AdapterList adapterList = new AdapterList(this, null);
    adapterList.addSpace();
    adapterList.addSection(getString(R.string.endpoint_settings_endpoints));

    // A null endpoint or name still gets a row with an empty label, so later rows keep their
    // offset from the list indices.
    if (alEndpoints.size() > 0)
      for (ModelEndpoints modelEndpoint : alEndpoints)
        adapterList.addRow(modelEndpoint != null && modelEndpoint.getName() != null ? modelEndpoint.getName().toUpperCase() : "", "", true);

    adapterList.addRow(getString(R.string.endpoint_settings_add_endpoint), "", true);

    adapterList.addRowDetail(getString(R.string.endpoint_settings_endpoints_tip));

    adapterList.addSpace();
    adapterList.addSpace();

    listView.setAdapter(adapterList);
  }
}
