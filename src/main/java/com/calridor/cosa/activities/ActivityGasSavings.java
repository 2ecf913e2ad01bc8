/*
 * Explains the gas savings figure passed in from the reports screen by showing one of three
 * panels. The none panel shows when no figure was passed, a filled-in text when the figure is 50
 * or less, and a separate panel when it is above 50. The figure is read once in onCreate, and
 * setupViews picks the panel using the locally stored endpoint, whose home temperature the text
 * needs. While in the foreground, the screen also listens to stored preferences to reapply the
 * language, renew the push token, or return to the intro screen when no endpoints remain.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;
import java.util.Locale;

public class ActivityGasSavings extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
  //region PRIVATE VARIABLES ***********************************************************************
  private Double gasSavings = null;
  private ImageView ivBack;
  private ModelEndpoint modelEndpoint;
  private String TAG = ActivityGasSavings.class.getSimpleName();
  private TextView tvText;
  private TextView tvBelowOrEqual50Text;
  private View vNone;
  private View vAbove50;
  private View vBelowOrEqual50;
  private View vRateCalculation;
  //endregion ==============================================================================================

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gas_savings);
    setupComponents();

    // containsKey is checked because getDouble returns 0.0 for a missing key, which would show the
    // 50-or-less panel instead of the none panel. When the key is absent, gasSavings stays null.
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey(ActivityReports.KEY_GAS_SAVINGS))
      gasSavings = extras.getDouble(ActivityReports.KEY_GAS_SAVINGS);
    // setupViews must run after setupComponents because it uses the views found there.
    setupViews();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The listener is registered here and removed in onPause, so preference changes are handled
    // only while the screen is in the foreground.
    new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    new ModelLifeCycle().onResume(this);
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

    // The panels are not rebuilt on this change; only the case with no endpoints left is handled.
    if (key.equals("ModelEndpoints"))
    {
      ArrayList<ModelEndpoints> arrayList = DataManager.getEndpointsFromLocal(this);
      // A null list and an empty list both count as having no endpoints; the right side rechecks
      // null because the single | evaluates both operands.
      if (arrayList == null | (arrayList != null && arrayList.size() < 1))
      {
        finishAffinity();
        Intent intLogin = new Intent(this, ActivityCosaIntro.class);
        intLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        new ModelLifeCycle().startActivity(this, intLogin);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Recreating reruns onCreate, so the layout, strings and chosen panel are rebuilt for the new
    // configuration.
    recreate();
  }

  //region PRIVATE METHODS *************************************************************************
  private void setupComponents()
  {
    ivBack = findViewById(R.id.activity_gas_savings_image_view_back);
    tvText = findViewById(R.id.activity_gas_savings_text_view_text);
    vNone = findViewById(R.id.activity_gas_savings_constraint_layout_none);
    vAbove50 = findViewById(R.id.activity_gas_savings_constraint_layout_above_50);
    vBelowOrEqual50 = findViewById(R.id.activity_gas_savings_constraint_layout_below_or_equal_50);
    vRateCalculation = findViewById(R.id.activity_gas_savings_constraint_layout_rate_calculation);
    tvBelowOrEqual50Text = findViewById(R.id.activity_gas_savings_text_view_below_or_equal_50_text);
    ivBack.setOnClickListener(this);
  }

  private void setupViews()
  {
    // The endpoint is read fresh from local storage on each call, and the home temperature for the
    // text comes from it.
    modelEndpoint = DataManager.getEndpointFromLocal(this);

    // All three panels are hidden first, so an early return below leaves none of them visible.
    vNone.setVisibility(View.GONE);
    vAbove50.setVisibility(View.GONE);
    vBelowOrEqual50.setVisibility(View.GONE);

    // By operator precedence, this returns when the endpoint is null, else when its temperature
    // model is null, else when its home temperature is null. Each later check runs only after the
    // earlier ones pass.
    if (modelEndpoint == null || modelEndpoint != null
        && modelEndpoint.getModelTemperature() == null || modelEndpoint.getModelTemperature().getHomeTemperature() == null)
      return;

    if (gasSavings != null)
    {
      // Exactly 50 falls here. A NaN value passes neither this test nor the one below, so no panel
      // is shown.
      if (gasSavings <= 50)
      {
        vBelowOrEqual50.setVisibility(View.VISIBLE);
        // Both placeholders get whole numbers truncated by intValue: savings of 42.7 and a home
        // temperature of 21.5 give "42" and "20". Locale.US keeps Western digits whatever the
        // device locale.
        String text = getString(R.string.gas_savings_cosa_saving_reports_text_below_or_equal_50).replace("{{report.summary.gasSavings}}", String.format(Locale.US, "%d", gasSavings.intValue())).replace("{{endpoint.homeTemperature-1}}", String.format(Locale.US, "%d", modelEndpoint.getModelTemperature().getHomeTemperature().intValue() - 1));
        tvBelowOrEqual50Text.setText(text);
      }
      // A value such as 50.5 shows this panel, and no text is filled in for it.
      if (gasSavings > 50)
        vAbove50.setVisibility(View.VISIBLE);
    }
    else
      vNone.setVisibility(View.VISIBLE);
  }
  //endregion ==============================================================================================

  //region PUBLIC METHODS **************************************************************************
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      // The back image closes the screen the same way the system back button does.
      case R.id.activity_gas_savings_image_view_back:
      {
        finish();
        break;
      }
    }
  }
  //endregion ==============================================================================================
}
