/*
 * Main screen: a side drawer with the user's name, email and menu rows, and a pager of the
 * endpoints stored locally. Views are rebuilt from DataManager's local data in onResume and again
 * whenever a watched SharedPreferences key changes; the listener is registered only between
 * onResume and onPause. When no endpoints are stored, notifications are fetched and onResponse
 * dispatches on the request URL, offering the newest invitation for approval or sending the user
 * to ActivityCosaIntro. The static flags nextPage and accepted, together with alInvitation, carry
 * that flow across chained request callbacks.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.adapters.AdapterPagerEndpoints;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BaseGeofence;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelNotification;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.ModelWarning;
import com.calridor.cosa.models.requestModels.ForAcceptInvitation;
import com.calridor.cosa.models.requestModels.ForDeleteNotification;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.models.requestModels.ForReleaseUserClient;
import com.calridor.cosa.models.requestModels.UserClient;
import com.calridor.cosa.utilities.UtilsApp;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsJSON;
import com.calridor.cosa.utilities.UtilsTouch;
import com.calridor.cosa.views.ViewPagerCustom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for drawer and menu clicks, pager page changes, menu row taps
 * and preference changes, so all of these arrive on the main thread through the methods below.
 */
public class ActivityMain extends AppCompatActivity implements  View.OnClickListener,
                                                                ViewPager.OnPageChangeListener,
                                                                AdapterView.OnItemClickListener,
                                                                SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Tag for both Log output and the Crashlytics warning logged in onResponse.
     */
    private static String TAG = "ActivityMain";

    private DrawerLayout    drawerLayout;
    private TextView        tvBadge;
    private ImageView       ivMenu;
    private ViewPagerCustom vpEndpoints;
    private CircleIndicator circleIndicator;
    private View            vMenu;

    private View        vMenuHelp, vMenuLanguage, vMenuLogOut;
    private ListView    vMenuListView;
    private TextView    vMenuTvNameSurname, vMenuTvEmail;
    private TextView    vMenuTvCurrentLanguage;
    private TextView    tvMenuAppVersion;
    private ImageView   vMenuIvEdit;
    private View        vRoot;

    /**
     * Rows of the adapter currently set on vMenuListView, replaced in setupMenu; onItemClick
     * indexes it by the tapped position, so it must always come from the same adapter that is on
     * screen.
     */
    private ArrayList<HashMap<String, Object>> list;

    /**
     Objects
     */

    private ModelEndpoint       modelEndpoint;
    /**
     * Set from local storage on every setupMenu call; null when no user is stored.
     */
    private ModelUserClient     modelUserClient;
    /**
     * Reloaded from local storage in onPageSelected, setupEndpointsViewPager and the
     * empty-notifications branch of onResponse; it can be null when nothing is stored.
     */
    private ArrayList<ModelEndpoints> alEndpoints;

    /**
     * These positions follow the order in which setupMenu adds rows: notifications first, setup
     * second, and gift third only when Base's deviceCount is above zero. Reordering those rows
     * means changing these values too.
     */
    private final static int    MENU_NOTIFICATIONS  = 0;
    private final static int    MENU_SETUP          = 1;
    private final static int    MENU_GIFT           = 2;

    int count = 0;
    private int totalClients = 0;

    private int deviceClientCount = 0;
    private int activeDevices = 0;

    private int endpointsClients = 0;
    private int endpointsClientsInside = 0;
    private String endpointName = "Endpoint's";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);



        // setupComponents must run first, since setupWarnings uses vRoot and setupMenu writes into
        // the drawer views it looks up.
        setupComponents();
        setupWarnings();
        setupMenu();

    }





    @Override
    public void onBackPressed() {
        // Back always closes this screen, even when the drawer is open, because the drawer state
        // is not checked.
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is added here and removed in onPause, so preference changes are handled
        // only while this screen is in front; anything changed meanwhile is picked up by the
        // rebuild calls below.
        new ModelLifeCycle().getSharedPreferences(ActivityMain.this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        // Both requests are only started here; this method does not wait for their results and
        // builds the views from what is already stored.
        new SocketGenerator().getUser(this);
        new SocketGenerator().getEndpoints(this);

        // Built on every resume, because the stored user and endpoint list may have changed while
        // another screen was in front.
        setupMenu();
        setupEndpointsViewPager();
        updateBadge();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors the registration in onResume so a paused screen never rebuilds its views.
        new ModelLifeCycle().getSharedPreferences(ActivityMain.this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     Setup
     */

    // @ Init Views

    private void setupComponents() {

        // Lookups must happen after setContentView in onCreate, or every view here is null.
        drawerLayout    = (DrawerLayout) findViewById(R.id.drawer_layout);
        vRoot           = findViewById(R.id.constraint_layout_root);
        ivMenu          = (ImageView) findViewById(R.id.activity_main_image_view_menu);
        tvBadge         = (TextView) findViewById(R.id.activity_main_text_view_badge);
        vpEndpoints     = (ViewPagerCustom) findViewById(R.id.activity_main_view_pager_endpoints);
        circleIndicator = (CircleIndicator) findViewById(R.id.activity_main_circle_indicator);

        vMenu           = findViewById(R.id.view_menu);

        // Drawer widgets are looked up under vMenu rather than the whole layout, since they belong
        // to the menu's own layout.
        vMenuTvNameSurname      = (TextView) vMenu.findViewById(R.id.view_menu_header_text_view_name_surname);
        vMenuTvEmail            = (TextView) vMenu.findViewById(R.id.view_menu_header_text_view_email);
        vMenuIvEdit             = (ImageView) vMenu.findViewById(R.id.view_menu_header_image_view_edit);
        vMenuListView           = (ListView) vMenu.findViewById(R.id.view_menu_list_view);
        vMenuHelp               = vMenu.findViewById(R.id.view_menu_constraint_layout_footer_help);
        vMenuLanguage           = vMenu.findViewById(R.id.view_menu_constraint_layout_footer_language);
        vMenuTvCurrentLanguage  = (TextView) vMenu.findViewById(R.id.view_menu_text_view_language_current);
        vMenuLogOut             = vMenu.findViewById(R.id.view_menu_constraint_layout_footer_logout);
        tvMenuAppVersion        = (TextView) vMenu.findViewById(R.id.view_menu_text_view_app_version);

        ivMenu.setOnClickListener(this);
        vMenuIvEdit.setOnClickListener(this);
        vMenuListView.setOnItemClickListener(this);
        vMenuHelp.setOnClickListener(this);
        vMenuLanguage.setOnClickListener(this);
        vMenuLogOut.setOnClickListener(this);

        vpEndpoints.addOnPageChangeListener(this);

        // No toolbar is passed, so the toggle only acts as a drawer listener; the drawer is opened
        // by ivMenu in onClick.
        ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.buttons_open, R.string.buttons_close);
        drawerLayout.addDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();

    }

    /**
     * Decides the root background: plain by default, warning pattern only when the stored endpoint
     * has a device with an id and ModelWarning reports a Wi-Fi problem. It reads the stored
     * endpoint, not the pager page, and runs again after each ModelEndpoint change.
     */
    private void setupWarnings() {

        // Reset first so an earlier warning background is cleared when the condition no longer
        // holds.
        vRoot.setBackground(ContextCompat.getDrawable(this, R.drawable.pt_main));

        modelEndpoint = DataManager.getEndpointFromLocal(this);

        // The checks short-circuit left to right, so getId is reached only when both the endpoint
        // and its device exist, and the Wi-Fi check runs last.
        if (modelEndpoint == null || modelEndpoint.getModelDevice() == null || modelEndpoint.getModelDevice().getId() == null ||
                new ModelWarning().hasWifiProblem(this) == false)
        return;

        vRoot.setBackground(ContextCompat.getDrawable(this, R.drawable.pt_warning));
    }

    /**
     Action Listeners
     */

    @Override
    public void onClick(View v) {

        // Ids are the views given this listener in setupComponents; any other id falls to default
        // and does nothing.
        switch ( v.getId() ) {
            case R.id.activity_main_image_view_menu:
                drawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.view_menu_header_image_view_edit:



                // The drawer is closed before leaving so it is shut when the user comes back.
                drawerLayout.closeDrawer(GravityCompat.START);
                // Redirect to ActivityUserProfile

                startActivity(new Intent(this, ActivityUserProfile.class));
                UtilsTouch.blockTouchEvents(this, true);
                break;

            case R.id.view_menu_constraint_layout_footer_help:

                drawerLayout.closeDrawer(GravityCompat.START);
                // Go To Help Page

                startActivity(new Intent(this, ActivityHelpSettings.class));
                UtilsTouch.blockTouchEvents(this, true);
                break;

            case R.id.view_menu_constraint_layout_footer_language:

                drawerLayout.closeDrawer(GravityCompat.START);
                // Go To Language Page

                startActivity(new Intent(this, ActivityLanguageSettings.class));
                UtilsTouch.blockTouchEvents(this, true);
                break;

            case R.id.view_menu_constraint_layout_footer_logout:

                // Log Out

                String raw = new ModelLifeCycle().getSharedPreferences(ActivityMain.this).getString("Geofences", "");

                // A non-empty Geofences string means geofences are stored, so logout first asks
                // for confirmation; an empty one logs out at once.
                if (raw.equals("") == false) {

                    DialogManager.getInstance().showAlert(this,
                            getString(R.string.setup_old_device_warning_title),
                            getString(R.string.popups_confirm_logout_geofence),
                            getString(R.string.buttons_cancel),
                            getString(R.string.general_logout),
                            new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog dialog, int option) {

                                    // Option 1 is taken as the logout choice; any other option
                                    // only closes the dialog.
                                    if (option == 1) {
                                        logoutAction();
                                    }

                                    // Dismissed on every option, including after logoutAction has
                                    // started.
                                    DialogManager.getInstance().dismissAlert(ActivityMain.this, dialog);

                                }
                            });

                } else {
                    logoutAction();
                }



                break;

            default:
                break;

        }

    }

    /**
     * Closes the drawer, shows loading, asks the server to release this device's user client, then
     * clears the stored geofences. The loading dialog is dismissed in onSharedPreferenceChanged
     * once the stored ModelUserClient is empty.
     */
    private void logoutAction() {

        drawerLayout.closeDrawer(GravityCompat.START);
        DialogManager.getInstance().showLoading(this);

        // The client is identified by the platform string "Android" and this device's formatted
        // UUID.
        UserClient userClient = new UserClient("Android", UtilsDevice.getFormattedUuid(this));
        ForReleaseUserClient forReleaseUserClient = new ForReleaseUserClient(userClient);
        new SocketGenerator().releaseUserClient(this, forReleaseUserClient);

        SharedPreferences.Editor editor = new ModelLifeCycle().getSharedPreferences(ActivityMain.this).edit();

        // Emptying Geofences before handleGeofence runs means that call sees no stored geofences,
        // and a later logout asks no confirmation.
        editor.putString("Geofences", "");
        editor.apply();

        new BaseGeofence().handleGeofence(this);
        // Static, so the reset holds for any later instance of this activity.
        firstRun = true;

    }

    /**
     * Requests the selected endpoint only when it differs from the stored one. Example: three
     * endpoints, stored endpoint at index 1; swiping to page 2 sends a request for the id at index
     * 2 and shows loading, while swiping back to 1 sends nothing. The loading ends when the
     * ModelEndpoint key changes.
     */
    @Override
    public void onPageSelected(int position) {

        alEndpoints = DataManager.getEndpointsFromLocal(this);

        // The position must lie inside the list and the list must be non-empty before get is
        // called.
        if (position <= alEndpoints.size() - 1 && alEndpoints.size() > 0 && position != getEndpointState()) {

            ForGetEndpoint forGetEndpoint = new ForGetEndpoint(alEndpoints.get(position).getId());
            new SocketGenerator().getEndpoint(this, forGetEndpoint);

            DialogManager.getInstance().showLoading(this);
        }

        // A page past the last endpoint gets the plain background; for other pages the warning
        // check reruns against the stored endpoint, which may still be the old one until the new
        // one is saved.
        if (position > alEndpoints.size() - 1) {
            vRoot.setBackground(ContextCompat.getDrawable(this, R.drawable.pt_main));
        } else {
            setupWarnings();
        }

    }

    /**
     * The tapped position doubles as the menu index, so it maps directly onto the MENU_ constants.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only menu rows (type 23) open a page
        if ((int) list.get(position).get(AdapterList.KEY_TYPE) == AdapterList.TYPE_ROW_MENU) {

            // @ Notifications
            if (position == MENU_NOTIFICATIONS) {
                // Go To Notification Page
                new ModelLifeCycle().startActivity(this, new Intent(this, ActivityNotifications.class));
            }

            // @ Setup Endpoints
            if (position == MENU_SETUP) {
                // Go To Stand Alone Page
                new ModelLifeCycle().startActivity(this, new Intent(this, ActivitySCEndpoints.class));
            }

            // @ Gift
            if (position == MENU_GIFT) {
                // Go To Gift Page
                new ModelLifeCycle().startActivity(this, new Intent(this, ActivityCampaigns.class));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     View Pager
     */

    private void setupEndpointsViewPager() {

        // With no endpoints stored, the pager is left untouched and the notifications flow in
        // onResponse decides where to go next.
        alEndpoints = DataManager.getEndpointsFromLocal(this);

       if (alEndpoints == null || alEndpoints.size() <= 0) {

           // Cleared before the request so only invitations from this response are kept.
           alInvitation = new ArrayList<>();

           // A failed request sends the user to ActivityCosaIntro with no error shown.
           RequestGenerator.getNotifications(this, new CallbackVolley() {
               @Override
               public void onSuccessResponse(JSONObject jsonObject) {
                   onResponse(ActivityMain.this, jsonObject);
               }

               @Override
               public void onError(String error) {
                   new ModelLifeCycle().startActivity(ActivityMain.this, new Intent(ActivityMain.this, ActivityCosaIntro.class));
               }
           });

           return;
       }

        // A new adapter is set on every call, so the pager reflects the current stored list.
        AdapterPagerEndpoints adapter = new AdapterPagerEndpoints(this);
        vpEndpoints.setAdapter(adapter);
        circleIndicator.setViewPager(vpEndpoints);
        // Moves to the stored endpoint's index; because that equals getEndpointState, any
        // onPageSelected call this triggers sends no request.
        vpEndpoints.setCurrentItem(getEndpointState(), true);

        // Made visible first so the indicator comes back when the list grows from one endpoint to
        // two.
        circleIndicator.setVisibility(View.VISIBLE);
        if (alEndpoints.size() < 2)
            circleIndicator.setVisibility(View.GONE);

    }

    /**
     * Returns the index of the stored endpoint in the stored list by matching ids, or 0 when
     * either is missing or there is no match. Example: ids a, b, c with b stored gives 1; with d
     * stored it gives 0.
     */
    private int getEndpointState() {

        ArrayList<ModelEndpoints> alEndpoints = DataManager.getEndpointsFromLocal(this);
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(this);

        if (alEndpoints == null || modelEndpoint == null)
            return 0;

        // The first matching id wins, so a duplicated id returns its lower index.
        for (int i = 0; i < alEndpoints.size(); i ++) {

            if (alEndpoints.get(i).getId().equals(modelEndpoint.getId())) {
                return i;
            }

        }//end for

        return 0;
    }

    private void updateBadge() {

        ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);

        // Hidden first, so the badge stays hidden on every early return below.
        tvBadge.setVisibility(View.INVISIBLE);

        if (modelUserClient == null || modelUserClient.getModelUser() == null || modelUserClient.getModelUser().getNotifications() == null ||
                modelUserClient.getModelUser().getNotifications().equals("null") ||modelUserClient.getModelUser().getNotifications() == 0)
            return;

        // Example: a count of 5 shows the text "5".
        tvBadge.setVisibility(View.VISIBLE);
        tvBadge.setText(String.valueOf(modelUserClient.getModelUser().getNotifications()));


    }

    /**
     Side Menu
     */

    private void setupMenu() {

        // Name and email are set only when not null, so earlier text stays when a field is
        // missing.
        modelUserClient = DataManager.getUserClientFromLocal(this);

        if (modelUserClient != null && modelUserClient.getModelUser() != null) {

            if (modelUserClient.getModelUser().getName() != null)
                vMenuTvNameSurname.setText(modelUserClient.getModelUser().getName());

            if (modelUserClient.getModelUser().getEmail() != null)
                vMenuTvEmail.setText(modelUserClient.getModelUser().getEmail());

        }

        // Locale.US fixes how the format is applied; the result is the version label, a space,
        // then the version name.
        tvMenuAppVersion.setText(String.format(Locale.US, "%s %s", getString(R.string.app_version), UtilsApp.getAppVersionName(this)));


        AdapterList al = new AdapterList(this, null);

        // Stays 0 unless a non-zero count is stored; this value is passed to the notifications
        // row.
        Integer updatedNotifiacations = 0;

        if (    modelUserClient != null &&
                modelUserClient.getModelUser() != null &&
                modelUserClient.getModelUser().getNotifications() != null &&
                modelUserClient.getModelUser().getNotifications().equals("null") == false &&
                modelUserClient.getModelUser().getNotifications().equals(0) == false) {

            updatedNotifiacations = modelUserClient.getModelUser().getNotifications();
        }


        // Row order here defines the positions MENU_NOTIFICATIONS, MENU_SETUP and MENU_GIFT in
        // onItemClick.
        al.addRowMenu(  ContextCompat.getDrawable(this, R.drawable.ic_menu_notifications),
                        getString(R.string.notifications_title),
                        updatedNotifiacations);

        al.addRowMenu(  ContextCompat.getDrawable(this, R.drawable.ic_menu_home_settings),
                        getString(R.string.endpoint_sidebar_device_setup),
                        null);

        // The gift row is added only when Base reports at least one device, so the menu has two or
        // three rows.
        if (Base.getInstance(this).deviceCount > 0) {

            al.addRowMenu(  ContextCompat.getDrawable(this, R.drawable.ic_menu_gift),
                            getString(R.string.campaigns_page_title),
                            null);

        }

        // list must come from this same adapter, or onItemClick would read rows that are not on
        // screen.
        vMenuListView.setAdapter(al);
        list = new ArrayList<HashMap<String, Object>>();
        list = al.getList();
        // Shows the default locale's language code, for example "en", not a display name.
        vMenuTvCurrentLanguage.setText(Locale.getDefault().getLanguage());

    }

    /**
     SharedPreferences Listener
     */

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        // Each block below handles one key; keys not listed are only logged.
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // A change to the stored user applies its language first, then either signs out or
        // rebuilds the views.
        if (key.equals("ModelUserClient")) {

            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);

            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null)
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());

            // An empty stored user string is treated as signed out: all preferences are wiped,
            // loading is dismissed and ActivityWelcome starts.
            if (new ModelLifeCycle().getSharedPreferences(ActivityMain.this).getString("ModelUserClient", "").equals("")) {

                new ModelLifeCycle().getSharedPreferences(ActivityMain.this).edit().clear().apply();

                DialogManager.getInstance().dismissLoading();
                Intent intent = new Intent(this, ActivityWelcome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                UtilsTouch.blockTouchEvents(this, true);

                // finishAffinity closes this activity and those below it in the task; the return
                // keeps the rebuild below from running on a finishing screen.
                finishAffinity();
                return;
            }

            // Same rebuild order as in onResume.
            setupMenu();
            setupEndpointsViewPager();

            updateBadge();
        }

        // A new push token is sent on to the service.
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }

        // The menu is always rebuilt, since the gift row depends on device count.
        if (key.equals("ModelEndpoints")) {

            ArrayList<ModelEndpoints> endpoints = DataManager.getEndpointsFromLocal(this);
            setupMenu();

            // The pager is rebuilt only if its current page still fits the new list. Example:
            // current page 2 and a list shrunk to 2 gives 2 <= 1, false, so no rebuild; an empty
            // list gives 0 <= -1, false.
            if (vpEndpoints != null && endpoints != null && vpEndpoints.getCurrentItem() <= endpoints.size() - 1) {
                setupEndpointsViewPager();
            }

            // An empty (but not null) list sends the user to ActivityCosaIntro.
            if (endpoints != null && endpoints.size() < 1)
                new ModelLifeCycle().startActivity(this, new Intent(this, ActivityCosaIntro.class));

        }

        // A saved endpoint ends the loading started in onPageSelected.
        if (key.equals("ModelEndpoint")) {

            DialogManager.getInstance().dismissLoading();

            ArrayList<ModelEndpoints> endpoints = DataManager.getEndpointsFromLocal(this);

            // Same page-in-range rule as for ModelEndpoints; the warning background is refreshed
            // for the new endpoint.
            if (vpEndpoints != null && endpoints != null && vpEndpoints.getCurrentItem() <= endpoints.size() - 1) {
                setupEndpointsViewPager();
                setupWarnings();
            }

        }

        if (key.equals("Geofences")) {

        }

    }

    /**
     * Any configuration change delivered here recreates the activity, so layouts and strings load
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreate();
    }

    /**
     * Only the first result is checked; when it is granted, geofence handling runs again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == Base.REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new BaseGeofence().handleGeofence(this);
            }

        }
    }




    /**
     * Handles every notifications, remove-notification and accept-invitation response, including
     * the ones it starts itself, by matching the url inside responseBody. A reply with ok not
     * equal to 1 shows an API error and stops.
     */
    public void onResponse(final Activity activity, JSONObject response) {

        try {

            // Any missing key in this parse throws JSONException, which ends the method in the
            // catch with only loading dismissed.
            JSONObject jsonNetwork = response.getJSONObject("responseBody");

            JSONObject jsonData = null;

            // With responseType "string", data holds JSON text that is parsed again; otherwise
            // data is already an object. Example: data "{\"ok\":1}" is parsed to an object with ok
            // 1.
            if (response.getString("responseType").equals("string")) {
                String data = jsonNetwork.getString("data");
                jsonData = new JSONObject(data);
            } else {
                jsonData = jsonNetwork.getJSONObject("data");
            }

            // Any value other than 1, including 0, counts as a failure.
            int ok = jsonData.getInt("ok");
            if( ok != 1 ) {

                Crashlytics.log(Log.WARN, TAG, String.valueOf( jsonNetwork ));
                DialogManager.getInstance().dismissLoading();
                // The code goes through String.valueOf before parseInt, so both a number 401 and a
                // string "401" give 401.
                DialogManager.getInstance().showAlert(activity, activity.getResources().getString(R.string.popups_error), Constants.getApiError(this, Integer.parseInt(String.valueOf(jsonData.get("code")))), "",
                        activity.getResources().getString(R.string.buttons_ok), new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog dialog, int option) {

                                DialogManager.getInstance().dismissAlert(activity, dialog);

                            }
                        });

                return;

            }//end if

            //getNotifications
            if (jsonNetwork.getString("url").equals( Constants.getBaseRequest() + "/api/users/getNotifications")) {

                // Loading is dismissed at the start of the notifications branch.
                DialogManager.getInstance().dismissLoading();

                // Only notifications of type "invitation" are kept.
                JSONArray notifications = jsonData.getJSONArray("notifications");

                // A non-empty list goes through the invitation handling; an empty one only checks
                // for stored endpoints.
                if (notifications.length() > 0) {

                    alInvitation = new ArrayList<>();

                    for (int i = 0; i < notifications.length(); i++) {

                        JSONObject jo = notifications.getJSONObject(i);

                        // checkNullableString is used on these fields, while endpoint, content and
                        // seen are read directly, so a missing one of those throws JSONException.
                        if (UtilsJSON.checkNullableString(jo, "type").equals("invitation")) {

                            // Invitation and inviter default to empty strings when data is absent.
                            JSONObject data = UtilsJSON.checkNullableObject(jo, "data");
                            String invitation = "";
                            String inviter = "";

                            if (data != null) {
                                invitation = UtilsJSON.checkNullableString(data, "invitation");
                                inviter = UtilsJSON.checkNullableString(data, "inviter");
                            }

                            ModelNotification modelNotification = new ModelNotification(
                                    UtilsJSON.checkNullableString(jo, "id"),
                                    UtilsJSON.checkNullableString(jo, "user"),
                                    jo.getJSONObject("endpoint").getString("id"),
                                    jo.getJSONObject("endpoint").getString("name"),
                                    UtilsJSON.checkNullableString(jo, "type"),
                                    invitation,
                                    inviter,
                                    jo.getBoolean("seen"),
                                    UtilsJSON.checkNullableString(jo, "createdAt"),
                                    UtilsJSON.checkNullableString(jo, "updatedAt"),
                                    jo.getJSONObject("content").getString("title"),
                                    jo.getJSONObject("content").getString("message")
                            );
                            alInvitation.add(modelNotification);

                        }//end if

                    }//end for

                    // Returning here leaves alInvitation filled but shows no dialog and opens no
                    // page.
                    if (accepted == true) {
                        accepted = false;
                        return;
                    }

                    // nextPage is set by a decline; it sends the user to ActivityCosaIntro
                    // whatever invitations remain. It is cleared only here or on a request error,
                    // so it stays set when the refetched list is empty.
                    if (nextPage) {

                        nextPage = false;
                        new ModelLifeCycle().startActivity(this, new Intent(this, ActivityCosaIntro.class));

                    } else {

                        // Notifications with no invitations among them lead to ActivityCosaIntro
                        // below.
                        if (alInvitation.size() > 0) {

                            // The newest entry, the last in alInvitation, is offered; decline is
                            // option 0 and approve is option 1.
                            DialogManager.getInstance().showAlert(this, alInvitation.get(alInvitation.size() - 1).getContentTitle(), alInvitation.get(alInvitation.size() - 1).getContentMessage(), getString(R.string.buttons_decline), getString(R.string.buttons_approve), new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog dialog, int option) {

                                    switch (option) {

                                        case 0:

                                            if (alInvitation.size() > 0) {

                                                // Set before deleting, so the chain
                                                // removeNotification, then a fresh getNotifications,
                                                // ends at ActivityCosaIntro.
                                                nextPage = true;
                                                // The notification to delete is the same last entry
                                                // the dialog showed.
                                                ForDeleteNotification forDeleteNotification = new ForDeleteNotification(alInvitation.get(alInvitation.size() - 1).getId());

                                                RequestGenerator.deleteNotification(activity, forDeleteNotification, new CallbackVolley() {
                                                    @Override
                                                    public void onSuccessResponse(JSONObject jsonObject) {
                                                        onResponse(activity, jsonObject);
                                                    }

                                                    @Override
                                                    public void onError(String error) {
                                                        nextPage = false;
                                                        showRequestError(activity, error);
                                                    }
                                                });

                                            }

                                            break;

                                        case 1:

                                            if (alInvitation.size() > 0) {

                                                // Accepting sends both the invitation value and the
                                                // notification id of the last entry.
                                                ForAcceptInvitation forAcceptInvitation = new ForAcceptInvitation(alInvitation.get(alInvitation.size() - 1).getInvitation(), alInvitation.get(alInvitation.size() - 1).getId());

                                                RequestGenerator.acceptInvitation(activity, forAcceptInvitation, new CallbackVolley() {
                                                    @Override
                                                    public void onSuccessResponse(JSONObject jsonObject) {
                                                        onResponse(activity, jsonObject);
                                                    }

                                                    @Override
                                                    public void onError(String error) {
                                                        showRequestError(activity, error);
                                                    }
                                                });

                                            }

                                            break;

                                        default:
                                            break;

                                    }//end switch

                                    // Dismissed after any option, while the request it started may
                                    // still be running.
                                    DialogManager.getInstance().dismissAlert(ActivityMain.this, dialog);

                                }
                            });

                            return;

                        } else {

                            // Notifications existed but none were invitations.
                            new ModelLifeCycle().startActivity(this, new Intent(this, ActivityCosaIntro.class));
                        }

                    }//end if



                } else {

                    // With no notifications, ActivityCosaIntro opens only when no endpoints are
                    // stored either.
                    alEndpoints = DataManager.getEndpointsFromLocal(this);

                    if (alEndpoints == null || alEndpoints.size() < 1)
                        new ModelLifeCycle().startActivity(this, new Intent(this, ActivityCosaIntro.class));

                }

            }

            //removeNotification
            if (jsonNetwork.getString("url").equals( Constants.getBaseRequest() + "/api/users/removeNotification")) {

                // After a removal the invitation list is reset and fetched again; a failure clears
                // nextPage and opens ActivityCosaIntro.
                alInvitation = new ArrayList<>();
                RequestGenerator.getNotifications(activity, new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject jsonObject) {
                        onResponse(activity, jsonObject);
                    }

                    @Override
                    public void onError(String error) {
                        nextPage = false;
                        new ModelLifeCycle().startActivity(activity, new Intent(activity, ActivityCosaIntro.class));
                    }
                });

            }

            //acceptInvitation
            if (jsonNetwork.getString("url").equals( Constants.getBaseRequest() + "/api/users/acceptInvitation")) {

                // Marks the acceptance so the next notifications response is skipped once (see the
                // check above). The house list is fetched, so that the accepted house shows.
                accepted = true;
                new SocketGenerator().getEndpoints(activity);
                // The confirmation has one OK button; the empty first label leaves only that
                // choice.
                DialogManager.getInstance().showAlert(activity, activity.getResources().getString(R.string.popups_info), activity.getResources().getString(R.string.popups_invitation_accepted), "",
                        activity.getResources().getString(R.string.buttons_ok), new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog dialog, int option) {

                                DialogManager.getInstance().dismissAlert(activity, dialog);

                            }
                        });

            }

        } catch (JSONException e) {
            // A parse failure only dismisses loading, with no alert shown.
            DialogManager.getInstance().dismissLoading();
        }

    }

    /**
     * Shows the raw error text with a single OK button that dismisses the alert.
     */
    private void showRequestError(final Activity activity, String error) {
        DialogManager.getInstance().showAlert(activity, activity.getResources().getString(R.string.popups_error), String.valueOf(error), "",
                activity.getResources().getString(R.string.buttons_ok), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog dialog, int option) {
                        DialogManager.getInstance().dismissAlert(activity, dialog);
                    }
                });
    }

    /**
     * Check intro page
     * Get notifications and check if user was invited
     * If not, check local endpoints
     * If no endpoints, ask for first communitaire endpoint
     */

    public static Boolean firstRun = true;
    /**
     * Static, so it holds across chained callbacks and recreated instances; set on decline and
     * cleared in the notifications branch or on request errors.
     */
    public static Boolean nextPage = false;
    /**
     * Set in the acceptInvitation branch and cleared after skipping one notifications response.
     */
    public static Boolean accepted = false;


    /**
     * Shared by setupEndpointsViewPager and the removeNotification branch, which reset it, and by
     * the dialog callbacks, which act on its last element.
     */
    public static ArrayList<ModelNotification> alInvitation = new ArrayList<>();



}//end class
