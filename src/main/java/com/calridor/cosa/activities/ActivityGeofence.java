/*
 * Lets the user pick a geofence radius around the stored endpoint's location on a map and save it
 * to the server. Each resume reads the stored endpoint and this device's endpoint-client entry to
 * get an existing client id and radius, which set the seek bar. Seek bar changes redraw the circle
 * and re-zoom the camera. Save sends one of three requests: it updates the known endpoint client,
 * creates one from the locally stored user client, or first fetches the user client by device uuid
 * and then creates. Every response goes through onResponse, which picks its branch by the response
 * url, while isSaveAction carries the in-progress save across those callbacks.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelDetails;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpointClient;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForCreateEndpointClient;
import com.calridor.cosa.models.requestModels.ForGetUserClient;
import com.calridor.cosa.models.requestModels.ForUpdateEndpointClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.xw.repo.BubbleSeekBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("MissingPermission")
public class ActivityGeofence extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback,
    GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
    SharedPreferences.OnSharedPreferenceChangeListener, BubbleSeekBar.OnProgressChangedListener {



  // CONFIGURATION VARIABLES
  private static final String TAG = "ActivityGeofence";



  // COMPONENT VARIABLES
  private ImageView ivBack;
  private Button btnSave;
  /**
   * Its progress value is used directly as the circle radius in metres.
   */
  private BubbleSeekBar seekBar;
  /**
   * Assigned in onMapReady, so it stays null until the map fragment delivers it.
   */
  private GoogleMap map;
  private SupportMapFragment mapFragment;



  // DATA VARIABLES
  private int radius = 250;
  /**
   * The one circle currently drawn; kept so showCircle can remove it before adding the next,
   * leaving a single circle on the map.
   */
  private Circle circle = null;
  /**
   * Reloaded from local storage in setValues and onMapLoaded, so it reflects the stored endpoint
   * at those moments.
   */
  private ModelEndpoint modelEndpoint;
  /**
   * Empty means no endpoint client for this device is known, which makes Save create instead of
   * update; setValues fills it from stored data.
   */
  private String uuidClientId = "";
  /**
   * True between a Save tap and the end of its request chain; onResponse reads it to chain a
   * create after getByUuid and to show the saved alert.
   */
  private Boolean isSaveAction = false;
  /**
   * Static and shared by all instances; showCircle replaces it with the endpoint position and
   * onCameraIdle overwrites it with the camera target.
   */
  public static Location location;



  // VALIDATION VARIABLES
  private final int REQUEST_PERMISSION = 32;



  //***********************************************************************************************
  // LIFE CYCLE METHODS
  //***********************************************************************************************
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_geofence);
    setupComponents();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered only while resumed and removed in onPause, so preference changes made while
    // paused are not delivered here.
    new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    new ModelLifeCycle().onResume(this);
    // Runs on every resume so the client id and radius follow the latest stored data.
    setValues();
  }

  @Override
  protected void onPause() {
    super.onPause();
    new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    new ModelLifeCycle().onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }



  //***********************************************************************************************
  // SETUP METHODS
  //***********************************************************************************************
  private void setupComponents() {
    ivBack = findViewById(R.id.activity_geofence_image_view_back);
    btnSave = findViewById(R.id.activity_geofence_button_save);
    seekBar = findViewById(R.id.activity_geofence_seek_bar);
    mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_geofence_fragment_map);
    ivBack.setOnClickListener(this);
    btnSave.setOnClickListener(this);
    // Starts the chain onMapReady, then onMapLoaded, where the endpoint marker and circle are
    // first drawn.
    mapFragment.getMapAsync(this);
    seekBar.setOnProgressChangedListener(this);
  }



  //***********************************************************************************************
  // PUBLIC OVERRIDE METHODS
  //***********************************************************************************************
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSION: {
        if (grantResults.length > 0) {
          int resultPermission = grantResults[0];
        }
      }
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.activity_geofence_button_save:
        // With no known client id, a new endpoint client must be created, which needs both a user
        // client id and an endpoint id.
        if (uuidClientId.equals("")) {
          ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
          // If either id is missing, the user client is fetched by this device's uuid, but only
          // when the endpoint id is present; onResponse then chains the create.
          if (modelUserClient == null || modelUserClient.getId() == null || modelEndpoint == null || modelEndpoint.getId() == null) {
            if (modelEndpoint != null && modelEndpoint.getId() != null) {
              DialogManager.getInstance().showLoading(this);
              RequestGenerator.getUserClientByUuid(this, new ForGetUserClient(modelEndpoint.getId(), UtilsDevice.getFormattedUuid(this)), new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                  onResponse(response);
                }

                @Override
                public void onError(String message) {
                  DialogManager.getInstance().dismissLoading();
                  isSaveAction = false;
                }
              });
            }
          } else {
            DialogManager.getInstance().showLoading(this);
            // Both ids are known locally, so the create is sent at once with the current radius
            // and a true flag.
            RequestGenerator.createEndpointClient(this, new ForCreateEndpointClient(modelEndpoint.getId(), modelUserClient.getId(), radius, true), new CallbackVolley() {
              @Override
              public void onSuccessResponse(JSONObject response) {
                onResponse(response);
              }

              @Override
              public void onError(String message) {
                DialogManager.getInstance().dismissLoading();
                isSaveAction = false;
              }
            });
          }
        } else {
          // A client id is known, so the existing endpoint client is updated with the current
          // radius.
          if (modelEndpoint != null && modelEndpoint.getId() != null) {
            DialogManager.getInstance().showLoading(this);
            RequestGenerator.updateEndpointClient(this, new ForUpdateEndpointClient(modelEndpoint.getId(), uuidClientId, radius, true), new CallbackVolley() {
              @Override
              public void onSuccessResponse(JSONObject response) {
                onResponse(response);
              }

              @Override
              public void onError(String message) {
                DialogManager.getInstance().dismissLoading();
                isSaveAction = false;
              }
            });
          }
        }
        // Set on every Save tap, whichever branch ran; the error callbacks clear it again.
        isSaveAction = true;
        break;
      case R.id.activity_geofence_image_view_back:
        finish();
        break;
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    map = googleMap;
    if (map != null) {
      map.setOnMapLoadedCallback(this);
      // Hides the built-in my-location button and compass controls.
      map.getUiSettings().setMyLocationButtonEnabled(false);
      map.getUiSettings().setCompassEnabled(false);
    }
  }

  @Override
  public void onMapLoaded() {
    // Camera listeners are attached only after the map has loaded.
    map.setOnCameraMoveStartedListener(this);
    map.setOnCameraIdleListener(this);
    // Without stored coordinates it returns early, so no marker, circle or camera move happens.
    modelEndpoint = DataManager.getEndpointFromLocal(this);
    if (modelEndpoint == null || !(modelEndpoint.getLatitude() != null && modelEndpoint.getLongitude() != null)) {
      return;
    }
    location = new Location("provider");
    location.setLatitude(modelEndpoint.getLatitude().floatValue());
    location.setLongitude(modelEndpoint.getLongitude().floatValue());
    LatLng centerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    // Moves first to a fixed zoom of 14; showCircle then animates again to a zoom derived from the
    // radius.
    CameraPosition cameraPosition = new CameraPosition.Builder().target(centerLatLng).zoom(14F).bearing(0F).build();
    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    addEndpointMarker();
    showCircle();
  }

  @Override
  public void onCameraMoveStarted(int reason) {
    Log.d(TAG, "onCameraMoveStarted: " + reason);
  }

  @Override
  public void onCameraIdle() {
    // Copies the camera target into the shared location only when that location already exists.
    LatLng latLng = map.getCameraPosition().target;
    if (latLng != null && location != null) {
      location.setLatitude(latLng.latitude);
      location.setLongitude(latLng.longitude);
    }
  }



  //***********************************************************************************************
  // ENGINE METHODS
  //***********************************************************************************************
  private void addEndpointMarker() {
    if (modelEndpoint == null || !(modelEndpoint.getLatitude() != null && modelEndpoint.getLongitude() != null)) {
      return;
    }
    // The marker title shows the raw latitude and longitude joined by a comma.
    String stringCoordinates = modelEndpoint.getLatitude() + ", " + modelEndpoint.getLongitude();
    MarkerOptions marker = new MarkerOptions()
        .position(new LatLng(modelEndpoint.getLatitude().floatValue(), modelEndpoint.getLongitude().floatValue()))
        .icon(BitmapDescriptorFactory.defaultMarker(30))
        .title(stringCoordinates);
    map.addMarker(marker);
  }

  private void showCircle() {
    // A new Location is made even when the method returns early, so the shared field is always
    // replaced.
    location = new Location("provider");
    if (modelEndpoint == null || !(modelEndpoint.getLatitude() != null && modelEndpoint.getLongitude() != null)) {
      return;
    }
    location.setLatitude(modelEndpoint.getLatitude().floatValue());
    location.setLongitude(modelEndpoint.getLongitude().floatValue());
    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
    // Removes the previous circle first; otherwise every seek bar change would leave another
    // circle behind.
    if (circle != null) {
      circle.remove();
    }
    if (map != null) {
      // The circle is only drawn once the map exists; before that, circle keeps its old value.
      circle = map.addCircle(new CircleOptions()
          .center(latLng)
          .radius(radius)
          .strokeColor(getResources().getColor(R.color.transparent))
          .fillColor(getResources().getColor(R.color.activity_geofence_circle)));
    }
    // Zooms using the circle just drawn, so the view fits the current radius.
    zoomTo(latLng);
  }

  private void zoomTo(LatLng latLng) {
    Log.d(TAG, String.valueOf(getZoomLevel(circle)));
    if (map != null) {
      CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(getZoomLevel(circle)).bearing(0F).build();
      map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
  }

  /**
   * Returns 16 minus the base-2 log of radius/500, truncated toward zero. Radius 500 gives 16, 250
   * gives 17, 1000 gives 15, and 700 gives 15.5 cut to 15. A null circle gives 0, and radius 0
   * makes the log negative infinity, which the int cast turns into Integer.MAX_VALUE.
   */
  public int getZoomLevel(Circle circle) {
    int zoomLevel = 0;
    if (circle != null) {
      double radius = circle.getRadius();
      double scale = radius / 500;
      zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
    }
    return zoomLevel;
  }

  private void setValues() {
    // Without a stored endpoint id it returns before touching the seek bar, keeping the current
    // radius.
    modelEndpoint = DataManager.getEndpointFromLocal(this);
    if (modelEndpoint == null || modelEndpoint.getId() == null) {
      return;
    }
    // Each entry holds an endpoint id under "endpoint" and that endpoint's clients as a JSON
    // string under "clients", parsed with Gson for the matching endpoint.
    ArrayList<HashMap<String, String>> hashMap = DataManager.getEndpointClientsFromLocal(this);
    for (HashMap<String, String> hash : hashMap) {
      if (hash.get("endpoint").equals(modelEndpoint.getId())) {
        Type type = new TypeToken<ArrayList<ModelEndpointClient>>() {}.getType();
        ArrayList<ModelEndpointClient> endpointClients = Base.getInstance(this).gson.fromJson(hash.get("clients"), type);
        for (int i = 0; i < endpointClients.size(); i++) {
          ModelEndpointClient modelEndpointClient = endpointClients.get(i);
          // Matches the client whose user client uuid equals this device's formatted uuid. The
          // loop does not stop, so the last match wins.
          if (modelEndpointClient.getModelUserClient() != null && modelEndpointClient.getModelUserClient().getUuid() != null &&
              modelEndpointClient.getModelUserClient().getUuid().equals(UtilsDevice.getFormattedUuid(this))) {
            uuidClientId = modelEndpointClient.getId();
            if (modelEndpointClient.getRadius() != null) {
              // A stored null radius keeps the previous value, 250 at first.
              radius = modelEndpointClient.getRadius();
            }
          }
        }
      }
    }
    // Shows the loaded radius on the seek bar.
    seekBar.setProgress(radius);
  }



  //***********************************************************************************************
  // LISTENERS
  //***********************************************************************************************
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Log.i(TAG, "SharedPreferences: Data has changed: " + key);
    // Each key is checked separately; a user client change applies the user's language as the app
    // locale.
    if (key.equals("ModelUserClient")) {
      ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
      if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
        UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
      }
    }
    if (key.equals("PushToken")) {
      new BasePushNotification().renewTokenOnService(this);
    }
    // With no endpoints left, the whole task is finished and the intro screen is started instead.
    if (key.equals("ModelEndpoints")) {
      ArrayList<ModelEndpoints> modelEndpoints = DataManager.getEndpointsFromLocal(this);
      if (modelEndpoints == null || modelEndpoints.size() < 1) {
        finishAffinity();
        Intent intent = new Intent(this, ActivityCosaIntro.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        new ModelLifeCycle().startActivity(this, intent);
      }
    }
    // The selected endpoint changed, so the client id and radius are reloaded.
    if (key.equals("ModelEndpoint")) {
      setValues();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebuilds the activity for the new configuration; onResume then runs setValues again.
    recreate();
  }



  //***********************************************************************************************
  // VOLLEY METHODS
  //***********************************************************************************************
  private void onResponse(JSONObject object) {
    try {
      // Every response is expected to have responseBody with url and data, plus a top-level
      // responseType; any missing key ends in the catch below.
      JSONObject responseBody = object.getJSONObject("responseBody");
      JSONObject data;
      // When responseType is "string", data arrives as JSON text that must be parsed; otherwise it
      // is already an object.
      if (object.getString("responseType").equals("string")) {
        String string = responseBody.getString("data");
        data = new JSONObject(string);
      } else {
        data = responseBody.getJSONObject("data");
      }

      // The url decides which request this answers; each url is compared with the base address
      // plus a fixed path.
      if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/userClients/getByUuid")) {
        if (data.getInt("ok") == 1) {
          if (data.has("userClient")) {
            JSONObject userClient = data.getJSONObject("userClient");
            ModelUserClient client = DataManager.getUserClientFromLocal(this);
            // The server's user client is stored, but keeps the locally stored user object when
            // one exists.
            ModelUserClient modelUserClient = Base.getInstance(this).gson.fromJson(String.valueOf(userClient), ModelUserClient.class);
            if (client != null && client.getModelUser() != null) {
              modelUserClient.setModelUser(client.getModelUser());
            }
            if (userClient.has("details")) {
              JSONObject modelDetails = userClient.getJSONObject("details");
              ModelDetails md = Base.getInstance(this).gson.fromJson(String.valueOf(modelDetails), ModelDetails.class);
              modelUserClient.setModelDetails(md);
            }
            DataManager.saveUserClientToLocal(this, modelUserClient);
            // Creates the endpoint client only for a Save in progress with no client id, using the
            // id the server returned; the loading dialog stays up until that create answers.
            if (isSaveAction && userClient != null && modelEndpoint != null && uuidClientId.equals("")) {
              RequestGenerator.createEndpointClient(this, new ForCreateEndpointClient(modelEndpoint.getId(), userClient.getString("id"), radius, true), new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                  onResponse(response);
                }

                @Override
                public void onError(String message) {
                  DialogManager.getInstance().dismissLoading();
                  isSaveAction = false;
                }
              });
            } else {
              DialogManager.getInstance().dismissLoading();
            }
          } else {
            DialogManager.getInstance().dismissLoading();
            isSaveAction = false;
          }
        } else {
          DialogManager.getInstance().dismissLoading();
          // A non-ok result is logged as a warning with the full response body.
          Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
        }
      }

      if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/endpointClients/create")) {
        if (data.getInt("ok") == 1) {
          Log.d(TAG, "ModelEndpointClient created.");
          // The alert appears only for a user-started save, not for responses arriving without
          // one.
          if (isSaveAction) {
            DialogManager.getInstance().showAlert(this, getString(R.string.popups_info), getString(R.string.popups_changes_saved), "", getString(R.string.buttons_ok), new CallbackAlert() {
              @Override
              public void onSuccessResponse(AlertDialog dialog, int option) {
                DialogManager.getInstance().dismissAlert(ActivityGeofence.this, dialog);
              }
            });
          }
          // Asks for the endpoints again so stored endpoint data picks up the new client.
          new SocketGenerator().getEndpoints(this);
        } else {
          Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
        }
        // Whatever the result, the loading dialog closes and the save ends here.
        DialogManager.getInstance().dismissLoading();
        isSaveAction = false;
      }

      if (responseBody.getString("url").equals(Constants.getBaseRequest() + "/api/endpointClients/update")) {
        if (data.getInt("ok") == 1) {
          Log.d(TAG, "ModelEndpointClient updated.");
          if (isSaveAction) {
            DialogManager.getInstance().showAlert(this, getString(R.string.popups_info), getString(R.string.popups_changes_saved), "", getString(R.string.buttons_ok), new CallbackAlert() {
              @Override
              public void onSuccessResponse(AlertDialog dialog, int option) {
                DialogManager.getInstance().dismissAlert(ActivityGeofence.this, dialog);
              }
            });
          }
          // Same refresh as after a create, so stored data matches the updated radius.
          new SocketGenerator().getEndpoints(this);
        } else {
          Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
        }
        DialogManager.getInstance().dismissLoading();
        isSaveAction = false;
      }

    } catch (JSONException ignored) {
      // A parse failure only closes the loading dialog; isSaveAction keeps its value.
      DialogManager.getInstance().dismissLoading();
    }
  }



  //***********************************************************************************************
  // OVERRIDABLE METHODS
  //***********************************************************************************************

  @Override
  public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
    int radiusKm = progress / 1000;
    // The raw progress becomes the radius in metres, so progress 1000 draws a 1000 m circle at
    // zoom 15.
    radius = progress;
    // Redraws on every progress change, each time animating the camera again.
    showCircle();
  }

  @Override
  public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {}

  @Override
  public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {}
}
