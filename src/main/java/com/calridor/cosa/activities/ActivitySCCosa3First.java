/*
 * Guides the user through joining a Wi-Fi network whose SSID contains "COSA_" and then opens
 * ActivitySCCosa3Fourth. The connect button waits one second and then either proceeds at once, if
 * the phone is already on such a network, or calls searchForCOSA. searchForCOSA runs in two
 * passes. The first pass checks Wi-Fi and permissions, starts a scan and registers scanReceiver;
 * the broadcast then calls it again to read the results. One match is joined automatically,
 * several open a chooser, and each outcome is confirmed by re-reading the SSID 15 seconds later.
 * Every failure sets the static failed flag and shows the retry state through onConnectionFailed,
 * and onWindowFocusChanged also reads and clears the static flags.
 */
package com.calridor.cosa.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsNetwork;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.ArrayList;
import java.util.List;

public class ActivitySCCosa3First extends AppCompatActivity implements
	View.OnClickListener,
	SharedPreferences.OnSharedPreferenceChangeListener,
	AdapterView.OnItemClickListener {

    /**
     * Static, so the values outlive this instance and any code can set them before this screen
     * regains focus. onWindowFocusChanged reads them once and then resets both to false.
     */
    public static Boolean timedOut = false;
    public static Boolean failed = false;
    /**
     * Extra key for the ScanResult handed to ActivitySCCosa3Fourth; only the single-match path in
     * searchForCOSA adds it, while the chooser path in onItemClick starts the activity without it.
     */
    private static String KEY_SCAN_RESULT = "ScanResult";

    /**
     * Matched in onRequestPermissionsResult to know that the grant answer belongs to
     * searchForCOSA.
     */
    private final int REQUEST_PERMISSION = 32;

    private ImageView ivBack;
    private TextView tvText;
    private TextView tvSubTitle;
    private TextView tvSubText;
    private Button btnConnect;
    private View vInfo;
    private TextView tvInfo;
    private Button btnInfo;

    int count = 0;

    /**
     * True while the results of the scan that searchForCOSA started are awaited. scanReceiver then
     * calls searchForCOSA again to read them.
     */
    private boolean scanning = false;
    /**
     * Registered only while scanning is true; because scanning is still true when this callback
     * fires, searchForCOSA takes its second branch and reads the results instead of starting
     * another scan.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    searchForCOSA();
	}
    };

    private AlertDialog chooseDeviceDialog;
    /**
     * Matches from the latest read of scan results; the chooser rows are added in this list's
     * order, so a row position in onItemClick indexes it directly.
     */
    private ArrayList<ScanResult> alCosaWifi = new ArrayList<>();

    private final String TAG = ActivitySCCosa3First.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_sc_cosa_3_first);

	setupComponents();
    }

    @Override
    protected void onResume() {
	super.onResume();

	// Registered here and unregistered in onPause, so preference changes are handled only while
	// the screen is in the foreground.
	new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	new ModelLifeCycle().onResume(this);

	// Clears a searching dialog that may still be shown from an attempt made before the screen was
	// left.
	DialogManager.getInstance().dismissSearching(false);

	vInfo.setVisibility(View.GONE);

	if (BaseSC.getInstance().device == BaseSC.DEVICE_COSA_4) {
	    tvText.setText(getString(R.string.setup_internet_connection));
	}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);

	// Losing focus changes nothing; the state below is applied only when focus comes back.
	if (!hasFocus) {
	    return;
	}

	// Either flag means the last attempt, here or on a screen opened from here, ended without a
	// connection, so the retry state is shown instead of the start texts.
	if (timedOut | failed) {
	    onConnectionFailed();
	} else if (BaseSC.getInstance().device == BaseSC.DEVICE_COSA_4) {
	    tvSubTitle.setText(getString(R.string.setup_cosa_network_connection_title));
	    tvSubText.setText(getString(R.string.setup_cosa_internet_connection_tip));
	    btnConnect.setText(getString(R.string.button_connect_to_device));
	    btnConnect.setBackground(ContextCompat.getDrawable(this, R.drawable.pt_button_orange));
	    btnConnect.setTextColor(ContextCompat.getColor(this, R.color.white));
	} else {
	    tvSubTitle.setText(getString(R.string.setup_cosa_station_installation_title));
	    tvSubText.setText(getString(R.string.setup_start_text));
	    btnConnect.setText(getString(R.string.button_connect_to_device));
	    btnConnect.setBackground(ContextCompat.getDrawable(this, R.drawable.pt_button_orange));
	    btnConnect.setTextColor(ContextCompat.getColor(this, R.color.white));
	}

	// Cleared after being acted on, so a later focus gain shows the start texts again unless a new
	// failure sets a flag.
	timedOut = false;
	failed = false;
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

	// A scan still awaited when the screen closes has no one left to read it.
	if (scanning) {
	    unregisterReceiver(scanReceiver);
	}
    }

    //----------------------------------------------------------------------------------------------
    // setups
    //----------------------------------------------------------------------------------------------

    private void setupComponents() {
	ivBack = findViewById(R.id.activity_sc_cosa_3_first_image_view_back);
	tvText = findViewById(R.id.activity_sc_cosa_3_first_text_view_text);
	tvSubTitle = findViewById(R.id.activity_sc_cosa_3_first_text_view_sub_title);
	tvSubText = findViewById(R.id.activity_sc_cosa_3_first_text_view_sub_text);
	btnConnect = findViewById(R.id.activity_sc_cosa_3_first_button_connect);
	vInfo = findViewById(R.id.activity_sc_cosa_3_first_constraint_layout_info);
	tvInfo = findViewById(R.id.activity_sc_cosa_3_first_text_view_info);
	btnInfo = findViewById(R.id.activity_sc_cosa_3_first_button_info);

	ivBack.setOnClickListener(this);
	btnConnect.setOnClickListener(this);
	vInfo.setOnClickListener(this);
	tvInfo.setOnClickListener(this);
	btnInfo.setOnClickListener(this);
    }

    //----------------------------------------------------------------------------------------------
    // clicks
    //----------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
	// Returns to ActivitySCProducts and finishes this activity together with those below it of the
	// same affinity, so back does not lead into earlier setup steps.
	new ModelLifeCycle().startActivity(this, new Intent(this, ActivitySCProducts.class));
	finishAffinity();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.activity_sc_cosa_3_first_image_view_back:
		new ModelLifeCycle().startActivity(this, new Intent(this, ActivitySCProducts.class));
		finishAffinity();
		break;
	    case R.id.activity_sc_cosa_3_first_button_connect:
		// The searching dialog stays up through the whole search; each outcome in searchForCOSA
		// and onConnectionFailed dismisses it.
		DialogManager.getInstance().showSearching(ActivitySCCosa3First.this, getString(R.string.setup_cosa_waiting_for_a_while));
		Handler h1 = new Handler(Looper.getMainLooper());
		h1.postDelayed(new Runnable() {
		    @Override
		    public void run() {
			DialogManager.getInstance().dismissLoading();

			WifiManager wifiManager = Base.getInstance(ActivitySCCosa3First.this).wifiManager;
			String ssid = wifiManager.getConnectionInfo().getSSID();
			// getSSID usually returns the name in quotes, for example "\"COSA_12\"", and the
			// contains test matches with or without them.
			if (ssid.contains("COSA_")) {
			    new ModelLifeCycle().startActivity(ActivitySCCosa3First.this, new Intent(ActivitySCCosa3First.this, ActivitySCCosa3Fourth.class));
			} else {
			    searchForCOSA();
			}
		    }
		}, 1000);
		break;
	    case R.id.activity_sc_cosa_3_first_button_info:
	    case R.id.activity_sc_cosa_3_first_constraint_layout_info:
	    case R.id.activity_sc_cosa_3_first_text_view_info:
		// The info entries act only for these two installation types; either way failed is set, so
		// on return this screen shows the retry state.
		if (BaseSC.getInstance().installation == BaseSC.INSTALLATION_COMBI_UNIT) {
		    new ModelLifeCycle().startActivity(this, new Intent(this, ActivitySCCosa4OtherFirst.class));
		    failed = true;
		} else if (BaseSC.getInstance().installation == BaseSC.INSTALLATION_THERMOSTAT) {
		    Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0850 000 00 00", null));
		    startActivity(intentCall);
		    // Touches are blocked while the dialer opens.
		    UtilsTouch.blockTouchEvents(this, true);
		    failed = true;
		}
		break;
	    default:
		break;
	}
    }

    //----------------------------------------------------------------------------------------------
    // SharedPreferences
    //----------------------------------------------------------------------------------------------

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	Log.i(TAG, "SharedPreferences: Data has changed: " + key);

	// Keys are the preference names written elsewhere; the nested checks skip the locale update
	// when the stored user or its language is null.
	if (key.equals("ModelUserClient")) {
	    // Update new user language
	    ModelUserClient userClient = DataManager.getUserClientFromLocal(this);
	    if (userClient != null) {
		if (userClient.getModelUser() != null) {
		    if (userClient.getModelUser().getLanguage() != null) {
			UtilsDevice.setLocale(this, userClient.getModelUser().getLanguage());
		    }
		}
	    }
	}

	if (key.equals("PushToken")) {
	    new BasePushNotification().renewTokenOnService(this);
	}
    }

    //----------------------------------------------------------------------------------------------
    // functions
    //----------------------------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Recreating rebuilds the views from resources for the new configuration, which also reruns
	// setupComponents.
	recreate();
    }

    private void searchForCOSA() {
	// Check Wi-Fi
	if (!Base.getInstance(this).wifiManager.isWifiEnabled()) {
	    DialogManager.getInstance().showAlertWifi(this);
	    DialogManager.getInstance().dismissSearching(false);
	    return;
	}

	// Permission
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
		    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
		    || ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
		// Returns without scanning; onRequestPermissionsResult calls this again after the answer,
		// and since scanning is still false a new scan starts then.
		ActivityCompat.requestPermissions(this, new String[]{
			    Manifest.permission.ACCESS_FINE_LOCATION,
			    Manifest.permission.ACCESS_COARSE_LOCATION,
			    Manifest.permission.INTERNET
		    }, REQUEST_PERMISSION);
		return;
	    }
	}

	// Start scan. Its results are read once the system reports them, through scanReceiver.
	if (!scanning) {
	    // A refused scan request fails at once without registering the receiver, so scanning stays
	    // false and onDestroy has nothing to unregister.
	    if (!Base.getInstance(this).wifiManager.startScan()) {
		failed = true;
		onConnectionFailed();
		return;
	    }
	    // Set before registering so that onDestroy, which checks this flag, unregisters any
	    // receiver left waiting.
	    scanning = true;
	    registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	    return;
	}
	// Unregistered before reading, so a further results broadcast cannot re-enter this method.
	scanning = false;
	unregisterReceiver(scanReceiver);

	// Get scan results
	List<ScanResult> alScanResults = Base.getInstance(this).wifiManager.getScanResults();
	// Replaced before the empty check, so stale matches from an earlier search never reach the
	// chooser.
	alCosaWifi = new ArrayList<>();
	if (alScanResults == null || alScanResults.isEmpty()) {
	    failed = true;
	    onConnectionFailed();
	    return;
	}

	// Search for COSA
	for (ScanResult scanResult : alScanResults) {
	    // Quotes the name like getSSID does; for SSID COSA_12 this gives "\"COSA_12\"", which
	    // contains the marker.
	    String newSSID = "\"" + scanResult.SSID + "\"";
	    if (newSSID.contains("COSA_")) {
		alCosaWifi.add(scanResult);
	    }
	}
	// Zero matches fail, one is joined directly, and two or more are offered in the chooser.
	if (alCosaWifi.size() > 0) {
	    if (alCosaWifi.size() == 1) {
		final ScanResult scanResult = alCosaWifi.get(0);
		boolean success = UtilsNetwork.connectToCOSA(this, scanResult);
		if (success) {
		    // Runs on the main looper, since this method is reached from click, broadcast and
		    // permission callbacks; the 15-second wait gives the connection time before the SSID
		    // is checked again.
		    new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			    DialogManager.getInstance().dismissSearching(false);
			    WifiManager wifiManager = Base.getInstance(ActivitySCCosa3First.this).wifiManager;
			    String ssid = wifiManager.getConnectionInfo().getSSID();
			    if (ssid.contains("COSA_")) {
				Intent intent = new Intent(ActivitySCCosa3First.this, ActivitySCCosa3Fourth.class);
				intent.putExtra(KEY_SCAN_RESULT, scanResult);
				new ModelLifeCycle().startActivity(ActivitySCCosa3First.this, intent);
				DialogManager.getInstance().dismissSearching(false);
			    } else {
				failed = true;
				onConnectionFailed();
			    }
			}
		    }, 15000);
		} else {
		    failed = true;
		    onConnectionFailed();
		}
	    } else {
		DialogManager.getInstance().dismissSearching(false);
		showDialogChooseDevice();
	    }
	} else {
	    failed = true;
	    onConnectionFailed();
	}
    }

    /**
     * Switches the screen to the retry state: not-found texts and a gray try-again button, which
     * runs the same connect flow again.
     */
    private void onConnectionFailed() {
	DialogManager.getInstance().dismissSearching(false);

	tvSubTitle.setText(getString(R.string.cosa_not_found_title));
	tvSubText.setText(getString(R.string.setup_search_text));
	btnConnect.setText(getString(R.string.buttons_try_again));
	btnConnect.setBackground(ContextCompat.getDrawable(this, R.drawable.pt_button_gray));
	btnConnect.setTextColor(ContextCompat.getColor(this, R.color.black));

	vInfo.setVisibility(View.GONE);
    }

    public void showDialogChooseDevice() {
	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	// Inflated with no parent because the builder's setView supplies the container.
	View dialogView = inflater.inflate(R.layout.view_choose_device_dialog, null);

	ListView listView = dialogView.findViewById(R.id.view_choose_device_dialog_list_view);
	AdapterList adapter = new AdapterList(this, null);
	for (int i = 0; i < alCosaWifi.size(); i++) {
	    adapter.addRow(alCosaWifi.get(i).SSID, "", true);
	}
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(this);

	dialogBuilder.setView(dialogView);
	chooseDeviceDialog = dialogBuilder.create();
	// Must be called before show, since the window feature cannot be changed once the dialog is
	// displayed.
	chooseDeviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	chooseDeviceDialog.show();
	// Applied after show so the dialog window's default frame does not draw behind the custom
	// layout.
	chooseDeviceDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Position maps to alCosaWifi because the rows were added in the same order.
	final ScanResult scanResult = alCosaWifi.get(position);
	DialogManager.getInstance().showSearching(this, getString(R.string.setup_cosa_waiting_for_a_while));
	boolean success = UtilsNetwork.connectToCOSA(this, scanResult);
	if (success) {
	    // Same 15-second SSID check as the single-match path in searchForCOSA.
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    WifiManager wifiManager = Base.getInstance(ActivitySCCosa3First.this).wifiManager;
		    String ssid = wifiManager.getConnectionInfo().getSSID();
		    if (ssid.contains("COSA_")) {
			Intent intent = new Intent(ActivitySCCosa3First.this, ActivitySCCosa3Fourth.class);
			new ModelLifeCycle().startActivity(ActivitySCCosa3First.this, intent);
			DialogManager.getInstance().dismissSearching(false);
			DialogManager.getInstance().dismissLoading();
		    } else {
			failed = true;
			onConnectionFailed();
		    }
		}
	    }, 15000);
	} else {
	    failed = true;
	    onConnectionFailed();
	}
	// The chooser closes whatever the outcome; a failure leaves the retry state behind it.
	chooseDeviceDialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	if (requestCode == REQUEST_PERMISSION) {
	    // Only the first requested permission, fine location, decides between searching again and
	    // the failure state.
	    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		searchForCOSA();
	    } else {
		failed = true;
		onConnectionFailed();
	    }
	}
    }
}
