/*
 * Lets a signed-in user create a named endpoint at a spot picked by centring the map, and also
 * hosts the side drawer menu. Saving posts the name and the map centre. A successful reply gives
 * the new endpoint id, which is kept in createdEndpoint while the endpoint is fetched over the
 * socket. The hand-off happens in onSharedPreferenceChanged: when the stored "ModelEndpoint"
 * carries that id, the loading dialog closes and ActivitySCProducts opens. The same preference
 * listener, registered between onResume and onPause, also drives locale changes, the logout
 * redirect and menu refreshes, while location permission requests all use code 32.
 */
package com.calridor.cosa.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BaseGeofence;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForCreateEndpoint;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.models.requestModels.ForReleaseUserClient;
import com.calridor.cosa.models.requestModels.UserClient;
import com.calridor.cosa.utilities.UtilsApp;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.utilities.UtilsTouch;
import com.calridor.cosa.views.EditTextCustom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the handler passed for clicks, map callbacks, location updates,
 * preference changes and drawer list taps, so each interface method below is reached through
 * "this" registrations.
 */
public class ActivityCreate extends AppCompatActivity implements
        View.OnClickListener, OnMapReadyCallback, LocationListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMapLoadedCallback, View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener,
        AdapterView.OnItemClickListener {

  /**
   * Drawer row positions as built by setupMenu; the order of its addRowMenu calls must match these
   * values, and position 2 only exists when the campaigns row is added.
   */
  private static final int MENU_NOTIFICATIONS = 0;
  private static final int MENU_SETUP = 1;
  private static final int MENU_GIFT = 2;

  private static String TAG = ActivityCreate.class.getSimpleName();

  private DrawerLayout drawerLayout;
  private FrameLayout flBadge;
  private ImageView ivBack, ivMenu, vMenuIvEdit;
  private TextView tvBadge, vMenuTvNameSurname, vMenuTvEmail, vMenuTvCurrentLanguage, tvMenuAppVersion;
  private View vMenu, vMenuHelp, vMenuLanguage, vMenuLogOut;

  private ListView vMenuListView;
  private AdapterList adapter;
  /**
   * Points at the adapter's own row list after setupMenu, so onItemClick can read the row type of
   * the tapped position.
   */
  private ArrayList<HashMap<String, Object>> listMenu;

  private GoogleMap map;
  private LocationManager locationManager;

  private EditTextCustom etEndpointName;
  private SupportMapFragment mapFragment;
  private Button btnSave;

  /**
   * Holds the last result of getLastKnownLocation, written in navigateMap; it may be null when no
   * provider has a cached fix.
   */
  private Location location;

  /**
   * Reloaded from local storage each time the "ModelEndpoint" preference changes.
   */
  private ModelEndpoint modelEndpoint;
  /**
   * Loaded in onResume; its size decides whether the back arrow or the menu and badge are shown.
   */
  private ArrayList<ModelEndpoints> alEndpoints = new ArrayList<>();
  private ModelUserClient modelUserClient;

  /**
   * Id of an endpoint whose creation is still waiting to be confirmed; an empty string means
   * nothing is pending, and it is reset to empty once the confirmation is handled.
   */
  private String createdEndpoint = "";
  int count = 0;

  // region ACTIVITY METHODS
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create);
    // Fetched before onLocation runs, because onLocation uses this manager to register for
    // updates.
    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

    setupComponents();
    // Keeps the soft keyboard closed when the screen opens, even though it has an edit text.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    UtilsKeyboard.setTouchListenerToHideKeyboard(this, findViewById(R.id.constraint_layout_root));
    // Either registers for GPS and network updates or, without permission, asks for it with
    // request code 32.
    onLocation();
  }

  @Override
  public void onBackPressed() {
    // Closes this screen directly instead of using the default back handling.
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with the unregister in onPause, so preference changes only reach this activity while
    // it is in the foreground.
    new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    new ModelLifeCycle().onResume(this);

    // All three header controls are hidden first, and then exactly one layout is shown. For
    // example, with zero stored endpoints the menu and badge appear; with one or more endpoints
    // only the back arrow appears.
    ivMenu.setVisibility(View.GONE);
    flBadge.setVisibility(View.GONE);
    ivBack.setVisibility(View.GONE);

    alEndpoints = DataManager.getEndpointsFromLocal(this);
    if (alEndpoints.size() > 0) {
      ivBack.setVisibility(View.VISIBLE);
    } else {
      ivMenu.setVisibility(View.VISIBLE);
      flBadge.setVisibility(View.VISIBLE);
    }

    // Rebuilt on every resume so the name, email, notification count and campaigns row match what
    // is stored now.
    setupMenu();
    updateBadge();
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

    // A change to the stored user can mean a new language, a logout or new menu data, so all three
    // are handled here.
    if (key.equals("ModelUserClient")) {
      // -> Language
      ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
      if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null)
        UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());

      // -> Logout
      if (sharedPreferences.getString("ModelUserClient", "").equals("")) {
        new ModelLifeCycle().getSharedPreferences(this).edit().clear().apply();
        DialogManager.getInstance().dismissLoading();
        Intent nextPage = new Intent(this, ActivityWelcome.class);
        nextPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finishAffinity();
        new ModelLifeCycle().startActivity(this, nextPage);
      }

      setupMenu();
      updateBadge();
    }

    // A new push token is sent again to the service.
    if (key.equals("PushToken"))
      new BasePushNotification().renewTokenOnService(this);

    if (key.equals("ModelEndpoints")) {
      setupMenu();
    }

    // This is the second half of createAction: onResponse stores the new id in createdEndpoint and
    // fetches the endpoint, and the write of that endpoint to local storage lands here.
    if (key.equals("ModelEndpoint")) {
      Log.i(TAG, "onSharedPreferenceChanged() SHARED_PREFERENCES_ENDPOINT");
      modelEndpoint = DataManager.getEndpointFromLocal(this);
      // -> Handle New Created Endpoint
      if (modelEndpoint != null && modelEndpoint.getId() != null && createdEndpoint.equals(modelEndpoint.getId())) {
        Log.i(TAG, "createdEndpoint.equals(modelEndpoint.getId())");
        DialogManager.getInstance().dismissLoading();
        BaseSC.getInstance().endpoint = createdEndpoint;
        createdEndpoint = "";
        finish();
        Intent nextPage = new Intent(this, ActivitySCProducts.class);
        nextPage.putExtra("From", ActivityCreate.class.getSimpleName());
        new ModelLifeCycle().startActivity(this, nextPage);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebuilds the activity so the layout and strings reload after any configuration change, such
    // as a new locale.
    recreate();
  }

  @Override
  protected void onDestroy() {
    ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    super.onDestroy();
  }
  // endregion

  // region SETUP
  private void setupComponents() {
    drawerLayout = findViewById(R.id.drawer_layout);
    ivMenu = findViewById(R.id.activity_create_image_view_menu);
    ivBack = findViewById(R.id.activity_create_image_view_back);
    flBadge = findViewById(R.id.activity_create_frame_layout_menu);
    tvBadge = findViewById(R.id.activity_create_text_view_badge);

    vMenu = findViewById(R.id.view_menu);

    // Header and footer views live inside the included drawer view, so they are looked up through
    // vMenu rather than the activity.
    vMenuTvNameSurname = vMenu.findViewById(R.id.view_menu_header_text_view_name_surname);
    vMenuTvEmail = vMenu.findViewById(R.id.view_menu_header_text_view_email);
    vMenuIvEdit = vMenu.findViewById(R.id.view_menu_header_image_view_edit);

    vMenuListView = vMenu.findViewById(R.id.view_menu_list_view);
    vMenuHelp = vMenu.findViewById(R.id.view_menu_constraint_layout_footer_help);
    vMenuLanguage = vMenu.findViewById(R.id.view_menu_constraint_layout_footer_language);
    vMenuTvCurrentLanguage = vMenu.findViewById(R.id.view_menu_text_view_language_current);
    vMenuLogOut = vMenu.findViewById(R.id.view_menu_constraint_layout_footer_logout);
    tvMenuAppVersion = vMenu.findViewById(R.id.view_menu_text_view_app_version);

    btnSave = findViewById(R.id.activity_create_button_save);
    etEndpointName = findViewById(R.id.activity_create_edit_text_endpoint_name);
    mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_create_fragment_map);

    ivMenu.setOnClickListener(this);
    ivBack.setOnClickListener(this);
    vMenuIvEdit.setOnClickListener(this);
    vMenuListView.setOnItemClickListener(this);

    vMenuHelp.setOnClickListener(this);
    vMenuLanguage.setOnClickListener(this);
    vMenuLogOut.setOnClickListener(this);
    btnSave.setOnClickListener(this);

    // The map arrives later through onMapReady, so map stays null until then and createAction does
    // nothing in that window.
    mapFragment.getMapAsync(this);
    // No toolbar is passed; syncState aligns the toggle with the drawer's current open or closed
    // state.
    ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.buttons_open, R.string.buttons_close);
    drawerLayout.addDrawerListener(actionBarDrawerToggle);
    actionBarDrawerToggle.syncState();
  }

  private void setupMenu() {
    // Also stored in the field so later code can reuse the user loaded here.
    modelUserClient = DataManager.getUserClientFromLocal(this);
    if (modelUserClient != null && modelUserClient.getModelUser() != null) {
      if (modelUserClient.getModelUser().getName() != null) vMenuTvNameSurname.setText(modelUserClient.getModelUser().getName());
      if (modelUserClient.getModelUser().getEmail() != null) vMenuTvEmail.setText(modelUserClient.getModelUser().getEmail());
    }

    tvMenuAppVersion.setText(String.format(Locale.US, "%s %s", getString(R.string.app_version), UtilsApp.getAppVersionName(this)));

    adapter = new AdapterList(this, null);
    // The count passed to the notifications row falls back to 0 when the user, its model or the
    // count is null.
    Integer notifications = modelUserClient != null && modelUserClient.getModelUser() != null &&
            modelUserClient.getModelUser().getNotifications() != null &&
            !modelUserClient.getModelUser().getNotifications().equals("null") &&
            !modelUserClient.getModelUser().getNotifications().equals("0") ?
            modelUserClient.getModelUser().getNotifications() : 0;

    adapter.addRowMenu(ContextCompat.getDrawable(this, R.drawable.ic_menu_notifications), getString(R.string.notifications_title), notifications);
    adapter.addRowMenu(ContextCompat.getDrawable(this, R.drawable.ic_menu_home_settings), getString(R.string.endpoint_settings_title), null);
    // The campaigns row is added only when deviceCount is above zero, so the list has two or three
    // rows.
    if (Base.getInstance(this).deviceCount > 0)
      adapter.addRowMenu(ContextCompat.getDrawable(this, R.drawable.ic_menu_gift), getString(R.string.campaigns_page_title), null);

    vMenuListView.setAdapter(adapter);
    listMenu = new ArrayList<>();
    listMenu = adapter.getList();

    // Shows the language code of the current default locale, for example "en".
    vMenuTvCurrentLanguage.setText(Locale.getDefault().getLanguage());
  }

  private void updateBadge() {
    ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);

    // Hidden by default with INVISIBLE, which keeps its space in the layout. It is shown only for
    // a non-zero count, e.g. a count of 3 displays "3".
    tvBadge.setVisibility(View.INVISIBLE);
    if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getNotifications() != null &&
            !modelUserClient.getModelUser().getNotifications().equals("null") && modelUserClient.getModelUser().getNotifications() != 0) {
      tvBadge.setVisibility(View.VISIBLE);
      tvBadge.setText(String.valueOf(modelUserClient.getModelUser().getNotifications()));
    }
  }
  // endregion

  // region EVENTS
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Code 32 is the one used by all three permission requests in this class. Only the first
    // result, fine location in the requested array, is checked, and a grant moves the camera
    // through navigateMap.
    if (requestCode == 32 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      navigateMap();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.activity_create_button_save:
        createAction();
        break;

      case R.id.activity_create_image_view_back:
        finish();
        break;

      case R.id.activity_create_image_view_menu:
        drawerLayout.openDrawer(Gravity.START);
        break;

      case R.id.view_menu_constraint_layout_footer_help:
        drawerLayout.closeDrawer(Gravity.START);
        startActivity(new Intent(this, ActivityHelpSettings.class));
        UtilsTouch.blockTouchEvents(this, true);
        break;

      case R.id.view_menu_constraint_layout_footer_language:
        drawerLayout.closeDrawer(Gravity.START);
        startActivity(new Intent(this, ActivityLanguageSettings.class));
        UtilsTouch.blockTouchEvents(this, true);
        break;

      case R.id.view_menu_constraint_layout_footer_logout:
        // A non-empty "Geofences" value means geofences are set up, so the user must confirm
        // first. Otherwise logout starts right away.
        if (!new ModelLifeCycle().getSharedPreferences(this).getString("Geofences", "").equals(""))
          DialogManager.getInstance().showAlert(this, getString(R.string.setup_old_device_warning_title),
                  getString(R.string.popups_confirm_logout_geofence), getString(R.string.buttons_cancel),
                  getString(R.string.general_logout), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(final AlertDialog alertDialog, int which) {
                      // Button index 1 is the logout button; the alert is dismissed whichever
                      // button was pressed.
                      if (which == 1) // -> Logout
                        logoutAction();
                      DialogManager.getInstance().dismissAlert(ActivityCreate.this, alertDialog);
                    }
                  });
        else
          logoutAction();
        break;

      case R.id.view_menu_header_image_view_edit:
        drawerLayout.closeDrawer(Gravity.START);
        startActivity(new Intent(this, ActivityUserProfile.class));
        UtilsTouch.blockTouchEvents(this, true);
        break;

      default:
        break;
    }
  }
  // endregion

  // region METHODS
  private void createAction() {
    Log.d(TAG, "createAction() called");
    // -> Name validation
    if (String.valueOf(etEndpointName.getText()).trim().length() == 0) {
      DialogManager.getInstance().showAlert(this, getString(R.string.popups_error),
              getString(R.string.errors_create_endpoint_name), "",
              getString(R.string.buttons_ok), new CallbackAlert() {
                @Override
                public void onSuccessResponse(final AlertDialog alertDialog, int which) {
                  DialogManager.getInstance().dismissAlert(ActivityCreate.this, alertDialog);
                }
              });
      etEndpointName.requestFocus();
    }

    else if (map != null) {
      // The endpoint position is the centre of the visible map region, not the device location, so
      // the user places it by panning the map under the screen centre.
      LatLng position = map.getProjection().getVisibleRegion().latLngBounds.getCenter();
      // This loading dialog stays open until onError, a failed reply or a parse error in
      // onResponse, or the matching preference change, dismisses it.
      DialogManager.getInstance().showLoading(this);
      // The name is sent as typed, without the trimming used in the check above.
      RequestGenerator.createEndpoint(this, new ForCreateEndpoint(
              String.valueOf(etEndpointName.getText()), position.latitude, position.longitude),
              new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject jsonObject) {
                  ActivityCreate.this.onResponse(jsonObject);
                }

                @Override
                public void onError(String error) {
                  DialogManager.getInstance().dismissLoading();
                  Toast.makeText(ActivityCreate.this, getString(R.string.popups_error), Toast.LENGTH_SHORT).show();
                }
              });
      Log.d(TAG, "createEndpoint() called");
    }
  }

  private void logoutAction() {
    drawerLayout.closeDrawer(Gravity.START);

    DialogManager.getInstance().showLoading(this);
    // Identifies this device to the server by platform name and formatted UUID.
    UserClient userClient = new UserClient(
            "Android",
            UtilsDevice.getFormattedUuid(this)
    );

    ForReleaseUserClient releaseUserClient = new ForReleaseUserClient(userClient);

    // The release goes over the socket. The redirect to the welcome screen is done in
    // onSharedPreferenceChanged once the stored user becomes empty.
    new SocketGenerator().releaseUserClient(this, releaseUserClient);

    SharedPreferences.Editor editor = new ModelLifeCycle().getSharedPreferences(this).edit();
    // Geofences are emptied before handleGeofence runs, so the geofence handler sees the cleared
    // value.
    editor.putString("Geofences", "");
    editor.apply();
    new BaseGeofence().handleGeofence(this);

    ActivityMain.firstRun = true; // set this value like at first open
  }

  private void navigateMap() {
    // Needs fine location, coarse location and INTERNET. If any is missing, all three are
    // requested with code 32, and a grant calls back into this method.
    if (ActivityCompat.checkSelfPermission(ActivityCreate.this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(ActivityCreate.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(ActivityCreate.this,
                    Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {

      if (map != null) {
        // Shows the device dot on the map; the my-location button itself was turned off in
        // onMapReady.
        map.setMyLocationEnabled(true);

        LocationManager locManager = (LocationManager) getSystemService(ActivityCreate.this.LOCATION_SERVICE);

        // With a fix, the camera animates to it at zoom 17, facing north. With no cached fix, the
        // camera stays where it is.
        location = getLastKnownLocation();
        if (location != null) {
          CameraPosition cameraPosition = new CameraPosition.Builder()
                  .target(new LatLng(location.getLatitude(), location.getLongitude()))
                  .zoom(17)
                  .bearing(0)
                  .build();
          map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

      }
    } else // -> Permission has not been granted yet. Request it directly
      ActivityCompat.requestPermissions(this, new String[]{
              Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_COARSE_LOCATION,
              Manifest.permission.INTERNET}, 32);
  }

  private Location getLastKnownLocation() {
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {

      // Replaces the field with the application context's manager before asking for providers.
      locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
      // Only enabled providers are returned, because of the true argument.
      List<String> providers = locationManager.getProviders(true);
      Location bestLocation = null;
      for (String provider : providers) {
        Location l = locationManager.getLastKnownLocation(provider);
        if (l == null) {
          continue;
        }
        // Keep the most accurate location
        if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
          bestLocation = l;
        }
      }
      return bestLocation;

    } else { // -> Permission has not been granted yet. Request it directly
      ActivityCompat.requestPermissions(this, new String[]{
              Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_COARSE_LOCATION,
              Manifest.permission.INTERNET}, 32);
      return null;
    }
  }

  private void onLocation() {
    if (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {

      // Each enabled provider, GPS and network, is registered with zero minimum time and distance,
      // so every fix is delivered to onLocationChanged until onDestroy removes them.
      if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
      if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
    } else // -> Permission has not been granted yet. Request it directly
      ActivityCompat.requestPermissions(this, new String[]{
              Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_COARSE_LOCATION,
              Manifest.permission.INTERNET}, 32);
  }

  public void searchOnMap() { }

  /**
   * Reverse-geocodes one result into a comma-joined line in this order: feature, address line,
   * locality, admin area, country, postal code. Null or empty parts are skipped, e.g. "12", "Main
   * St" gives "12, Main St".
   */
  private String getAddress(double latitude, double longitude) {
    Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
    StringBuilder builder = new StringBuilder();
    try {
      List<Address> address = geoCoder.getFromLocation(latitude, longitude, 1);
      if (address.size() > 0) {
        String addressIndex0 = address.get(0).getAddressLine(0);
        String addressIndex1 = address.get(0).getLocality();
        String addressIndex2 = address.get(0).getAdminArea();
        String addressIndex3 = address.get(0).getCountryName();
        String addressIndex4 = address.get(0).getPostalCode();
        String addressIndex5 = address.get(0).getFeatureName();
        String addressSeparator = ", ";

        String[] addressArr = new String[]{addressIndex5, addressIndex0, addressIndex1, addressIndex2, addressIndex3, addressIndex4};

        for (int i = 0; i < addressArr.length; i++) {
          if (addressArr[i] != null && !addressArr[i].isEmpty()) {
            if (i != 0)
              builder.append(addressSeparator);
            builder.append(addressArr[i]);
          }
        }
      }
    } catch (IOException e) {
    }
    // No geocoder result or an IOException gives an empty string.
    return builder.toString();
  }
  // endregion

  // region GOOGLE MAPS
  @Override
  public void onLocationChanged(Location loc) { }

  @Override
  public void onProviderDisabled(String provider) { }

  @Override
  public void onProviderEnabled(String provider) {
    Log.i(TAG, "onProviderEnabled");
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    Log.i("MAP", "onStatusChanged");
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    // The compass and my-location button are turned off, and the camera listeners wait for
    // onMapLoaded.
    map = googleMap;
    if (map != null) {
      map.setOnMapLoadedCallback(this);
      map.getUiSettings().setMyLocationButtonEnabled(false);
      //---> for disable compass
      map.getUiSettings().setCompassEnabled(false);
    }
  }

  @Override
  public void onMapLoaded() {
    //---> Enabled map event
    map.setOnCameraMoveStartedListener(this);
    map.setOnCameraIdleListener(this);

    // The camera only moves here if permissions are already granted, so the map loading never
    // triggers a permission prompt itself.
    if (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
      navigateMap();
    }
  }

  // -> called by Google Map interface
  @Override
  public void onCameraMoveStarted(int reason) {
    Log.d(TAG, "onCameraMoveStarted: " + reason);
  }

  // -> called by Google Map interface
  @Override
  public void onCameraIdle() {
    // Removes everything drawn on the map each time the camera comes to rest.
    if (map != null)
      map.clear();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning false leaves the touch event unconsumed, so normal handling goes on.
    return false;
  }
  // endregion

  // region SERVER RESPONSE
  private void onResponse(JSONObject response) {
    Log.d(TAG, "onResponse() called");
    try {
      // RESPONSE
      JSONObject responseBody = response.getJSONObject("responseBody");
      JSONObject data;
      if (response.getString("responseType").equals("string"))
        data = new JSONObject(responseBody.getString("data"));
      else
        data = responseBody.getJSONObject("data");

      // REQUESTS_CREATE_ENDPOINT
      if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/createEndpoint")) {
        // Successful
        if (data.getInt("ok") == 1) {
          Log.d(TAG, "REQUESTS_CREATE_ENDPOINT ok = 1");
          // The id is kept and the endpoint is requested over the socket; the loading dialog stays
          // until the stored endpoint with this id shows up in onSharedPreferenceChanged.
          if (data.has("endpoint")) {
            createdEndpoint = data.getString("endpoint");
            ForGetEndpoint forGetEndpoint = new ForGetEndpoint(createdEndpoint);
            new SocketGenerator().getEndpoint(this, forGetEndpoint);
          }
        }

        // Failed
        else {
          // The body is logged to Crashlytics, and the toast text comes from mapping the returned
          // error code.
          Log.d(TAG, "REQUESTS_CREATE_ENDPOINT ok = 0");
          Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
          DialogManager.getInstance().dismissLoading();
          Toast.makeText(this, Constants.getApiError(this, data.getInt(RequestManager.KEY_ERROR_CODE)),
                  Toast.LENGTH_SHORT).show();
        }
      }
    }
    // JSONException
    catch (JSONException e) {
      // A missing key or unparsable data closes the loading dialog without any message to the
      // user.
      DialogManager.getInstance().dismissLoading();
    }
  }
  // endregion

  // region ADAPTIVE LIST
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // -> 23 is the menu row type
    if ((int) listMenu.get(position).get(AdapterList.KEY_TYPE) == AdapterList.TYPE_ROW_MENU) {
      // Positions are compared with the MENU constants, so the rows added in setupMenu must stay
      // in that order. The drawer is closed after any menu row is tapped.
      if (position == MENU_NOTIFICATIONS) {
        startActivity(new Intent(this, ActivityNotifications.class));
        UtilsTouch.blockTouchEvents(this, true);
      }
      if (position == MENU_SETUP) {
        new ModelLifeCycle().startActivity(this, new Intent(this, ActivitySCEndpoints.class));
      }
      if (position == MENU_GIFT) {
        startActivity(new Intent(this, ActivityCampaigns.class));
        UtilsTouch.blockTouchEvents(this, true);
      }
      drawerLayout.closeDrawer(Gravity.START);
    }
  }
  // endregion
}
