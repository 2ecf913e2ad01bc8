/*
 * Runs the step of device setup where the phone is joined to the device's own Wi-Fi and the user
 * hands it a home network. A scan request fills macAddress and jaNetwork in onResponse, and
 * setupListView turns them into a MAC row plus one radio row per network, each tagged with its
 * index in jaNetwork. setupAction reads the selected row's tag back to pick the network and sends
 * it with the typed password in a configure request. On success or request error,
 * tryToDisconnectCosa keeps dropping the device hotspot, then moves on. The static doWork sets
 * willGo after a delay, and the next "ModelEndpoint" preference change then routes to the main
 * screen or another setup screen.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.base.BaseSocket;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.managers.RequestManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForConfigure;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsKeyboard;
import com.calridor.cosa.utilities.UtilsText;
import com.calridor.cosa.views.EditTextCustom;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySCCosa3Fourth extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener {
    private static String TAG = "ActivitySCCosa3Fourth";

    /**
     * Components
     */
    private Button btnClose;
    private NestedScrollView scrollView;
    private ListView listView;
    private Button btnRefreshWirelessNetworks;
    private Button btnManualSetup;
    private EditTextCustom etPassword;
    private Button btnFinishSetup;

    /**
     * Variables
     */
    private String macAddress = "";
    /**
     * Key names read from each network object in the scan response's "networks" array.
     */
    private final String KEY_SSID = "ssid";
    private final String KEY_SIGNAL = "signal";
    /**
     * Networks from the last scan; null until one succeeds. setupAction indexes it with the tag
     * stored on the selected radio row, so it must match the rows currently in the adapter.
     */
    private JSONArray jaNetwork;

    private AdapterList adapter;

    /**
     * Height of the scroll view's content, taken in onWindowFocusChanged and used as the scroll
     * target when the password field gains focus.
     */
    private int scrollHeight = 0;
    int count = 0;

    /**
     * Static flag set to true once tryToDisconnectCosa has started; nothing in this class resets
     * it.
     */
    public static Boolean succeded = false;
    /**
     * Static handshake: doWork sets it after its delay, and onSharedPreferenceChanged acts on an
     * endpoint update only while it is true, then clears it.
     */
    public static Boolean willGo = false;
    /**
     * Milliseconds doWork waits, set on each onResume; until an onResume has run it keeps the int
     * default of 0.
     */
    private static int delay;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_cosa_3_fourth);

        this.setupComponents();
        // The scan answers asynchronously, so the list is first built below with an empty MAC and
        // no networks; onResponse rebuilds it once scan data arrives.
        this.scanForNetworks();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        UtilsKeyboard.setTouchListenerToHideKeyboard(this, findViewById(R.id.constraint_layout_root));

        setupListView();
    }

    @Override
    public void onWindowFocusChanged(boolean value) {
        super.onWindowFocusChanged(value);
        // The content's height is read here rather than in onCreate, because by the time the
        // window has focus the views have been laid out.
        this.scrollHeight = scrollView.getChildAt(0).getHeight();
    }

    /**
     * Shared Preferences Listener
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so only the visible screen reacts to
        // preference changes.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
        // Example: a device type of DEVICE_COSA_3_OR_LESS gives 30000, so doWork waits 30 s; any
        // other type waits 20 s.
        delay = 20000;

        if(BaseSC.getInstance().device == BaseSC.DEVICE_COSA_3_OR_LESS)
        delay = 30000;
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    /**
     * Key Down
     */

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A stored user change reapplies that user's language as the app locale, when one is set.
        if (key.equals("ModelUserClient")) {
            ModelUserClient userClient = DataManager.getUserClientFromLocal(this);
            if (userClient != null && userClient.getModelUser() != null && userClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, userClient.getModelUser().getLanguage());
            }
        }

        if (key.equals("PushToken")) {
            BasePushNotification basePushNotification = new BasePushNotification();
            basePushNotification.renewTokenOnService(this);
        }

        // Only acts after doWork has set willGo. If the stored endpoint has the id being set up
        // and a device with a non-empty id, setup is done and the main screen opens; otherwise the
        // other setup screen opens. finishAffinity drops this task's activities before either
        // start.
        if (key.equals("ModelEndpoint") && willGo) {
            ModelEndpoint endPointObj = DataManager.getEndpointFromLocal(this);

            if(endPointObj != null && endPointObj.getId() != null && endPointObj.getId().equals(BaseSC.getInstance().endpoint) && endPointObj.getModelDevice() != null && endPointObj.getModelDevice().getId() != null && endPointObj.getModelDevice().getId().length() > 0) {
                finishAffinity();
                Intent intent = new Intent(this, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
            else {
                finishAffinity();
                Intent intent = new Intent(this, ActivitySCCosa4OtherFourth.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }

            // Cleared so a later endpoint write does not navigate a second time.
            willGo = false;
        }
    }

    /**
     * Configuration Listener
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change rebuilds the activity from scratch, which re-runs onCreate and so
        // starts a fresh scan.
        this.recreate();
    }

    /**
     * Setup
     */

    private void setupComponents() {
        btnClose = findViewById(R.id.activity_sc_cosa_3_fourth_button_close);
        scrollView = findViewById(R.id.activity_sc_cosa_3_fourth_scroll_view);
        listView = findViewById(R.id.activity_sc_cosa_3_fourth_list_view);
        etPassword = findViewById(R.id.activity_sc_cosa_3_fourth_row_password_edit_text);
        btnRefreshWirelessNetworks = findViewById(R.id.activity_sc_cosa_3_fourth_button_refresh_wireless_networks);
        btnManualSetup = findViewById(R.id.activity_sc_cosa_3_fourth_button_manual_setup);
        btnFinishSetup = findViewById(R.id.activity_sc_cosa_3_fourth_button_finish_setup);

        btnClose.setOnClickListener(this);
        btnRefreshWirelessNetworks.setOnClickListener(this);
        btnManualSetup.setOnClickListener(this);
        btnFinishSetup.setOnClickListener(this);

        etPassword.setOnFocusChangeListener(this);
        etPassword.addTextChangedListener(this);
        etPassword.setOnEditorActionListener(this);
    }



    private void setupListView() {
        // A new adapter on every call, so rows from an earlier scan are dropped. Row order: a
        // spacer, the MAC section and its row, then the networks section.
        adapter = new AdapterList(this, null);
        adapter.addSpace();
        adapter.addSection(getString(R.string.setup_mac_address));
        adapter.addRow(getString(R.string.device_settings_mac_address), this.macAddress, false);
        adapter.addSection(getString(R.string.setup_wireless_networks));
        try {
            if (jaNetwork != null && jaNetwork.length() > 0) {
                for (int i = 0; i < jaNetwork.length(); i++) {
                    JSONObject jo = jaNetwork.getJSONObject(i);
                    String ssid = "", signal = "";
                    if (jo.has(KEY_SSID)) {
                        ssid = jo.getString(KEY_SSID);
                    }
                    if (jo.has(KEY_SIGNAL)) {
                        // Map RSSI to a quality value clamped between 10 and 95
                        int nQual = jo.getInt(KEY_SIGNAL) + 100;
                        // Example: a signal of -70 gives 30, kept at 30; -110 gives -10, raised to
                        // 10; -2 gives 98, lowered to 95.
                        if (nQual < 50) {
                            nQual = Math.max(10, nQual);
                        } else {
                            nQual = Math.min(95, nQual);
                        }
                        signal = String.format("%s %s", getString(R.string.setup_signal_quality), UtilsText.integerToPercentText(nQual));
                    }
                    // The tag i links the row to jaNetwork's index i for setupAction; the first
                    // network is preselected.
                    adapter.addRowRadio(ssid, signal, i == 0, i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listView.setAdapter(adapter);
        // The list sits inside a NestedScrollView, so it is given a fixed height that fits every
        // row instead of scrolling by itself.
        setTotalHeightOfListView(listView);
    }

    private void setTotalHeightOfListView(ListView listView) {
        int totalHeight = 0;
        // Each row is inflated and measured without limits, and the heights are summed. Example: 6
        // rows of 48 px and a 1 px divider give 288 + 5 = 293. setupListView always adds at least
        // four rows, so the count is never zero here.
        for (int i = 0; i < adapter.getCount(); i++) {
            View mView = adapter.getView(i, null, listView);
            mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Click Listener
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sc_cosa_3_fourth_button_close: {
                finish();
                break;
            }
            case R.id.activity_sc_cosa_3_fourth_button_refresh_wireless_networks: {
                scanForNetworks();
                break;
            }
            case R.id.activity_sc_cosa_3_fourth_button_manual_setup: {
                // Manual setup is pushed on top without finishing this screen, so going back
                // returns here.
                startActivity(new Intent(this, ActivitySCCosa3Third.class));
                break;
            }
            case R.id.activity_sc_cosa_3_fourth_button_finish_setup: {
                setupAction();
                break;
            }
        }
    }


    /**
     * Focus Change Listener
     */

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The hint is hidden while typing and returns on blur; the underline color follows focus
        // the same way.
        etPassword.setHint(hasFocus ? "" : getString(R.string.inputs_password_label));
        etPassword.setLineColor(this, hasFocus ? R.color.register_edit_text_line_focused : R.color.register_edit_text_line_default);
        // On focus, scrolls to the measured content height so the password field is in view,
        // unless the scroll position already equals getMaxScrollAmount.
        if (hasFocus && scrollView.getScrollY() != scrollView.getMaxScrollAmount()) {
            scrollView.setScrollY(scrollHeight);
            etPassword.requestFocus();
        }
    }

    /**
     * Text Change Listener
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Treats the change as coming from the password field when the two texts' hash codes
        // match, and then keeps the underline in its focused color.
        if (etPassword.getText().hashCode() == s.hashCode()) {
            etPassword.setLineColor(this, R.color.register_edit_text_line_focused);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Editor Action Listener
     */

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either a hardware Enter key or the keyboard's Done action submits. Returning false
        // leaves the event unconsumed, so default handling still runs.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            setupAction();
        }
        return false;
    }

    /**
     * Request On Response
     */

    private void onResponse(JSONObject response) {
        try {
            // Responses are wrapped: responseType, plus responseBody holding the request url and
            // the payload under KEY_DATA. When responseType is "string", the payload is JSON text
            // and is parsed here.
            JSONObject responseBody = response.getJSONObject("responseBody");
            JSONObject data;
            if (response.getString("responseType").equals("string")) {
                data = new JSONObject(responseBody.getString(RequestManager.KEY_DATA));
            } else {
                data = responseBody.getJSONObject(RequestManager.KEY_DATA);
            }
            // The scan result is matched on the exact url; the configure result below uses
            // contains.
            if (responseBody.getString("url").equals("https://thermostat.example/scan")) {
                if (data.has("address")) {
                    macAddress = data.getString("address");
                }
                if (data.has("networks")) {
                    jaNetwork = data.getJSONArray("networks");
                }
                setupListView();
                DialogManager.getInstance().dismissSearching(false);
            }
            if (responseBody.getString("url").contains("https://thermostat.example/configure")) {
                // KEY_OK of 1 means the device accepted the network, so the phone leaves the
                // device hotspot. Any other value logs the body to Crashlytics and shows the API
                // error text for the returned code.
                if (data.getInt(RequestManager.KEY_OK) == 1) {

                    tryToDisconnectCosa();
                } else {
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
                    DialogManager.getInstance().dismissLoading();
                    // String.valueOf lets the code parse whether the payload holds it as a number
                    // or as text.
                    int code = Integer.parseInt(String.valueOf(data.get("code")));
                    DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), Constants.getApiError(this, code), "", getString(R.string.buttons_ok), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog alertDialog, int response) {
                            DialogManager.getInstance().dismissAlert(ActivitySCCosa3Fourth.this, alertDialog);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DialogManager.getInstance().dismissLoading();
            finishAffinity();
            Intent intent = new Intent(this, ActivitySCCosa4OtherFourth.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            new ModelLifeCycle().startActivity(this, intent);
        }
    }

    /**
     * Connects the socket and requests the endpoint after a delay
     */
    public static void doWork(final Activity activity) {
        // The Handler is bound to the calling thread's looper, so this must be called from a
        // thread that has one, such as the main thread. After the delay it connects the socket,
        // asks for the endpoint being set up, and sets willGo so the resulting endpoint write
        // triggers navigation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseSocket.getInstance(activity).connect();
                ForGetEndpoint forGetEndpoint = new ForGetEndpoint(BaseSC.getInstance().endpoint);
                new SocketGenerator().getEndpoint(activity, forGetEndpoint);
                willGo = true;
            }
        }, delay);
    }

    /**
     * Any exception while clearing the cache is swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes depth-first, since a directory must be empty before File.delete can remove it.
     * Returns false at the first failure, leaving the remaining entries in place, and also for
     * null or a path that is neither file nor directory. The directory passed in is removed too.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private void tryToDisconnectCosa() {
        Log.d(TAG, "tryToDisconnectCosa called");
        // Clears the cache, then stores the system WifiManager, obtained from the application
        // context, in the shared Base instance; setupAction reads the SSID from that same field.
        deleteCache(this);
        WifiManager wifi = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Base.getInstance(this).wifiManager = wifi;



        Base.getInstance(this).wifiManager.disconnect();
        // A one-element array, because the anonymous Runnable can only capture effectively final
        // locals but must still count.
        final int[] count = {0};
        final Handler handler = new Handler();
        // The first check runs at once. While the SSID still contains the device hotspot marker,
        // it disconnects again, reposts itself 5 s later and counts. The 12th check comes about 55
        // s in, and either device type then stops polling and opens the other setup screen. Once
        // the SSID no longer matches, nothing is reposted and polling ends.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Base.getInstance(ActivitySCCosa3Fourth.this).wifiManager.getConnectionInfo().getSSID().contains("COSA_")) {
                    Log.d(TAG, "tryToDisconnectCosa() counter: " + count[0]);
                    deleteCache(ActivitySCCosa3Fourth.this);
                    WifiManager wifi = (WifiManager) ActivitySCCosa3Fourth.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    Base.getInstance(ActivitySCCosa3Fourth.this).wifiManager = wifi;
                    Base.getInstance(ActivitySCCosa3Fourth.this).wifiManager.disconnect();
                    handler.postDelayed(this, 5000);
                    count[0]++;

                    if(count[0] == 12 && BaseSC.getInstance().device == BaseSC.DEVICE_COSA_4) {
                        handler.removeCallbacks(this);
                        DialogManager.getInstance().dismissLoading();
                        finishAffinity();
                        Intent intent = new Intent(ActivitySCCosa3Fourth.this, ActivitySCCosa4OtherFourth.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        new ModelLifeCycle().startActivity(ActivitySCCosa3Fourth.this, intent);
                    }

                    if(count[0] == 12 && BaseSC.getInstance().device == BaseSC.DEVICE_COSA_3_OR_LESS) {
                        handler.removeCallbacks(this);
                        DialogManager.getInstance().dismissLoading();
                        finishAffinity();
                        Intent intent = new Intent(ActivitySCCosa3Fourth.this, ActivitySCCosa4OtherFourth.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        new ModelLifeCycle().startActivity(ActivitySCCosa3Fourth.this, intent);
                    }
                } else {
                    handler.postDelayed(null, 0);
                }
            }
        });

        // The flag and the endless loading dialog are set right after the first poll is posted;
        // the timeout branch above dismisses that dialog.
        succeded = true;
        DialogManager.getInstance().showLoadingInfinitive(this);
    }

    /**
     * Actions
     */
    private void scanForNetworks() {
        // The searching dialog stays up until the scan either fails or its result has rebuilt the
        // list.
        DialogManager.getInstance().showSearching(this, getString(R.string.setup_cosa_waiting_for_a_while));
        RequestGenerator.scan(this, new CallbackVolley() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                ActivitySCCosa3Fourth.this.onResponse(response);
            }

            @Override
            public void onError(String message) {
                DialogManager.getInstance().dismissSearching();
            }
        });
    }

    private void setupAction() {
        // Submitting requires the phone to still be on the device hotspot, since the configure
        // request goes to the device itself.
        boolean isCorrectNetwork = Base.getInstance(this).wifiManager.getConnectionInfo().getSSID().contains("COSA_");
        if(!isCorrectNetwork) {
            DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), getString(R.string.setup_search_text), "", getString(R.string.buttons_ok), new CallbackAlert() {
                @Override
                public void onSuccessResponse(AlertDialog alertDialog, int response) {
                    DialogManager.getInstance().dismissAlert(ActivitySCCosa3Fourth.this, alertDialog);
                }
            });
        }
        else if (etPassword.getText().length() == 0) {
            DialogManager.getInstance().showAlert(this, getString(R.string.popups_error), getString(R.string.setup_password_required), "", getString(R.string.buttons_ok), new CallbackAlert() {
                @Override
                public void onSuccessResponse(AlertDialog alertDialog, int response) {
                    DialogManager.getInstance().dismissAlert(ActivitySCCosa3Fourth.this, alertDialog);
                }
            });
        } else {
            try {
                // Walks the adapter rows to find the selected radio row; its tag indexes jaNetwork
                // for the chosen network's details.
                ArrayList<HashMap<String, Object>> al = adapter.getList();
                for (int i = 0; i < al.size(); i++) {
                    HashMap<String, Object> h = al.get(i);
                    if (h.containsKey(AdapterList.KEY_TYPE) && (Integer) (h.get(AdapterList.KEY_TYPE)) == AdapterList.TYPE_ROW_RADIO) {
                        if (h.containsKey(AdapterList.KEY_SELECTED) && (Boolean) (h.get(AdapterList.KEY_SELECTED))) {
                            if (h.containsKey(AdapterList.KEY_TAG)) {
                                JSONObject chosenNetwork = jaNetwork.getJSONObject((Integer) (h.get(AdapterList.KEY_TAG)));


                                String domainComplement;
                                // Picks the API base by build environment and passes it to the
                                // device in the configure request; any other environment uses the
                                // production address.
                                switch(Constants.COSA_ENVIRONMENT){
                                    case DEVELOPMENT:
                                        domainComplement = "https://api-dev.service.example";
                                        break;
                                    case STAGING:
                                        domainComplement = "https://api-staging.service.example";
                                        break;

                                    default:
                                        domainComplement = "https://api.service.example";
                                }
                                DialogManager.getInstance().showLoadingInfinitive(this);
                                // The ssid and security values come from the chosen scan entry. If
                                // either is missing, getString throws, and the catch below drops
                                // the loading dialog.
                                ForConfigure forConfigure = new ForConfigure(chosenNetwork.getString("ssid"), String.valueOf(etPassword.getText()), chosenNetwork.getString("security"), BaseSC.getInstance().endpoint, domainComplement);
                                Log.d(TAG, "Configure called");
                                RequestGenerator.configure(this, forConfigure, new CallbackVolley() {
                                    @Override
                                    public void onSuccessResponse(JSONObject response) {
                                        ActivitySCCosa3Fourth.this.onResponse(response);

                                        Log.d(TAG, "Configure on success response");
                                    }

                                    @Override
                                    public void onError(String message) {
                                        Log.d(TAG, "Configure on error response");
                                        // A failed configure request is followed by the same
                                        // disconnect step as a successful one.
                                        tryToDisconnectCosa();
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DialogManager.getInstance().dismissLoading();
            }
        }
    }
}
