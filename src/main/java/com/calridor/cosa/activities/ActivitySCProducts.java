/*
 * Presents a list of products to set up, with a side drawer built from the user client stored on
 * the device. onResume rebuilds the drawer menu, the notification badge and the product list each
 * time the screen returns, and it registers for preference changes that onPause unregisters. One
 * item-click listener serves both the product list and the drawer list. Choosing a product stores
 * the device kind in the BaseSC singleton before opening the setup flow, while drawer rows open
 * notifications, endpoint setup or campaigns. Preference changes can reapply the language, return
 * to the welcome screen when the stored user client is cleared, or return to the main screen when
 * no endpoints remain.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BaseGeofence;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForReleaseUserClient;
import com.calridor.cosa.models.requestModels.UserClient;
import com.calridor.cosa.utilities.UtilsApp;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ActivitySCProducts extends AppCompatActivity
        implements AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    /**
     * Tag values stored under AdapterList.KEY_TAG in each product row and read back in onItemClick
     * to pick the device kind and the next screen; setupListView adds rows tagged only with
     * TAG_COSA_3 and TAG_COSA_4.
     */
    private static final int TAG_COSA_3                 = 10;
    private static final int TAG_COSA_4                 = 11;
    private static final int TAG_COSA_AC_CONTROL        = 12;

    /**
     * Positions of the drawer rows, matching the order in which setupMenu adds them; the MENU_GIFT
     * row exists only when setupMenu added it, which needs a device count above zero.
     */
    private static final int MENU_NOTIFICATIONS         = 0;
    private static final int MENU_SETUP                 = 1;
    private static final int MENU_GIFT                  = 2;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private ImageView ivMenu, ivBack;
    private TextView tvBadge;
    private FrameLayout flBadge;
    private View vMenu, vMenuLogOut, vMenuHelp, vMenuLanguage;
    private ImageView vMenuIvEdit;
    private TextView vMenuTvNameSurname, vMenuTvEmail, vMenuTvCurrentLanguage;
    private TextView tvMenuAppVersion;
    private ListView vMenuListView, listView;
    /**
     * Assigned first by setupMenu and then by setupListView, so after onResume it holds the
     * product adapter; code that needs the drawer rows reads listMenu instead.
     */
    private AdapterList adapter;
    /**
     * Row lists taken from each adapter right after it is built, so onItemClick can look up a
     * clicked position even after the shared adapter field has been reassigned.
     */
    private ArrayList<HashMap<String, Object>> listMenu, listProducts;
    private ModelUserClient modelUserClient;
    private ArrayList<ModelEndpoints> alEndpoints = new ArrayList<>();
    private ModelEndpoint selectedModelEndpoint;
    private String TAG = ActivitySCProducts.class.getSimpleName();

    int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_products);
        setupComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means preference callbacks reach this
        // screen only while it is in the foreground.
        new ModelLifeCycle().getSharedPreferences(ActivitySCProducts.this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(ActivitySCProducts.this);
        // Hidden on each resume, so while these stay gone the menu-icon branch of onClick cannot
        // be reached by a tap on this screen.
        ivMenu.setVisibility(View.GONE);
        flBadge.setVisibility(View.GONE);
        // setupMenu and setupListView each assign the shared adapter field, and setupListView runs
        // last, so the field ends on the product adapter.
        setupMenu();
        updateBadge();
        setupListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(ActivitySCProducts.this).unregisterOnSharedPreferenceChangeListener(ActivitySCProducts.this);
        new ModelLifeCycle().onPause(ActivitySCProducts.this);
    }

    /**
     * Finds each view once from onCreate; the drawer's views are looked up inside vMenu rather
     * than the activity root. Clicks go to onClick, and both list views go to onItemClick. The
     * toggle is built without a toolbar, added as a drawer listener and synced so its state
     * matches the drawer from the start.
     */
    private void setupComponents() {
        drawerLayout = findViewById(R.id.drawer_layout);
        ivMenu = findViewById(R.id.activity_sc_products_image_view_menu);
        ivBack = findViewById(R.id.activity_sc_products_image_view_back);
        flBadge = findViewById(R.id.activity_sc_products_frame_layout_menu);
        tvBadge = findViewById(R.id.activity_sc_products_text_view_badge);
        vMenu = findViewById(R.id.view_menu);
        vMenuTvNameSurname = vMenu.findViewById(R.id.view_menu_header_text_view_name_surname);
        vMenuTvEmail = vMenu.findViewById(R.id.view_menu_header_text_view_email);
        vMenuIvEdit = vMenu.findViewById(R.id.view_menu_header_image_view_edit);
        vMenuListView = vMenu.findViewById(R.id.view_menu_list_view);
        vMenuHelp = vMenu.findViewById(R.id.view_menu_constraint_layout_footer_help);
        vMenuLanguage = vMenu.findViewById(R.id.view_menu_constraint_layout_footer_language);
        vMenuTvCurrentLanguage = vMenu.findViewById(R.id.view_menu_text_view_language_current);
        vMenuLogOut = vMenu.findViewById(R.id.view_menu_constraint_layout_footer_logout);
        tvMenuAppVersion = vMenu.findViewById(R.id.view_menu_text_view_app_version);
        listView = findViewById(R.id.activity_sc_products_list_view);
        ivMenu.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        vMenuIvEdit.setOnClickListener(this);
        vMenuListView.setOnItemClickListener(ActivitySCProducts.this);
        vMenuHelp.setOnClickListener(this);
        vMenuLanguage.setOnClickListener(this);
        vMenuLogOut.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(ActivitySCProducts.this);
        toggle = new ActionBarDrawerToggle(ActivitySCProducts.this, drawerLayout, null, R.string.buttons_open, R.string.buttons_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    private void setupMenu() {
        // Re-reads the locally stored user client on each call; name and email are set only when
        // present, so a null field leaves the earlier text in place.
        modelUserClient = DataManager.getUserClientFromLocal(ActivitySCProducts.this);
        if (modelUserClient != null && modelUserClient.getModelUser() != null) {
            if (modelUserClient.getModelUser().getName() != null) {
                vMenuTvNameSurname.setText(modelUserClient.getModelUser().getName());
            }
            if (modelUserClient.getModelUser().getEmail() != null) {
                vMenuTvEmail.setText(modelUserClient.getModelUser().getEmail());
            }
        }
        // Locale.US keeps the "label version" string format independent of the device language.
        tvMenuAppVersion.setText(String.format(Locale.US, "%s %s", getString(R.string.app_version), UtilsApp.getAppVersionName(ActivitySCProducts.this)));
        adapter = new AdapterList(ActivitySCProducts.this, null);
        // Count shown on the notifications row, left at 0 unless the stored user has one; for
        // example a stored count of 5 is passed to the row as 5.
        Integer notifications = 0;
        if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getNotifications() != null && !modelUserClient.getModelUser().getNotifications().equals("null") && !modelUserClient.getModelUser().getNotifications().equals("0")) {
            notifications = modelUserClient.getModelUser().getNotifications();
        }
        adapter.addRowMenu(ContextCompat.getDrawable(ActivitySCProducts.this, R.drawable.ic_menu_notifications), getString(R.string.notifications_title), notifications);
        adapter.addRowMenu(ContextCompat.getDrawable(ActivitySCProducts.this, R.drawable.ic_menu_home_settings), getString(R.string.endpoint_sidebar_device_setup), null);
        // The campaigns row is added only when Base reports a positive device count, so drawer
        // position MENU_GIFT exists only in that case.
        if (Base.getInstance(ActivitySCProducts.this).deviceCount > 0) {
            adapter.addRowMenu(ContextCompat.getDrawable(ActivitySCProducts.this, R.drawable.ic_menu_gift), getString(R.string.campaigns_page_title), null);
        }
        vMenuListView.setAdapter(adapter);
        listMenu = new ArrayList<>();
        // listMenu now refers to the drawer adapter's own list, so a position clicked in the
        // drawer indexes the same row.
        listMenu = adapter.getList();
        // Shows the language code of the current default locale, for example "en".
        vMenuTvCurrentLanguage.setText(Locale.getDefault().getLanguage());
    }

    /**
     * Hides the badge first and shows it only for a stored user with a non-zero count; a count of
     * 3 shows "3", while a count of 0 or no user leaves it invisible.
     */
    private void updateBadge() {
        ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(ActivitySCProducts.this);
        tvBadge.setVisibility(View.INVISIBLE);
        if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getNotifications() != null && !modelUserClient.getModelUser().getNotifications().equals("null") && modelUserClient.getModelUser().getNotifications() != 0) {
            tvBadge.setVisibility(View.VISIBLE);
            tvBadge.setText(String.valueOf(modelUserClient.getModelUser().getNotifications()));
        }
    }

    /**
     * Builds the two product rows in a fixed order, so positions 0 and 1 of listProducts match
     * them, and tags each row so onItemClick can tell them apart.
     */
    private void setupListView() {
        adapter = new AdapterList(ActivitySCProducts.this, null);
        adapter.addRowSCProducts(false, R.mipmap.im_cosa_3, getString(R.string.sc_products_cosa), getString(R.string.cosa_smart_thermostat), "", true, TAG_COSA_3);
        adapter.addRowSCProducts(true, R.mipmap.im_cosa_4, getString(R.string.sc_products_cosa), getString(R.string.cosa_smart_thermostat), "", true, TAG_COSA_4);
        listView.setAdapter(adapter);
        listProducts = new ArrayList<>();
        listProducts = adapter.getList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A shallow copy of the clicked product row; the switch below reads its tag from this
        // copy.
        final HashMap<String, Object> hmItem = new HashMap<>();

        // Both list views share this listener. The product list is recognised by its id and
        // returns early, so the code after it handles only drawer clicks.
        if (adapterView.getId() == R.id.activity_sc_products_list_view) {
            hmItem.putAll(listProducts.get(position));
            if (hmItem.containsKey(AdapterList.KEY_TAG)) {
                // Each case stores the device kind in BaseSC before starting the next screen. COSA
                // 3 and COSA 4 both open ActivitySCCosa3First and differ only in the stored value.
                switch ((Integer) hmItem.get(AdapterList.KEY_TAG)) {
                    case TAG_COSA_3:
                        com.calridor.cosa.base.BaseSC.getInstance().device = com.calridor.cosa.base.BaseSC.DEVICE_COSA_3_OR_LESS;
                        startActivity(new Intent(ActivitySCProducts.this, ActivitySCCosa3First.class));
                        UtilsTouch.blockTouchEvents(ActivitySCProducts.this, true);
                        break;
                    case TAG_COSA_4:
                        com.calridor.cosa.base.BaseSC.getInstance().device = com.calridor.cosa.base.BaseSC.DEVICE_COSA_4;
                        startActivity(new Intent(ActivitySCProducts.this, ActivitySCCosa3First.class));
                        UtilsTouch.blockTouchEvents(ActivitySCProducts.this, true);
                        break;
                    // The AC control case also stores DEVICE_COSA_4, but it opens
                    // ActivitySCCosa4StepsAC.
                    case TAG_COSA_AC_CONTROL:
                        com.calridor.cosa.base.BaseSC.getInstance().device = com.calridor.cosa.base.BaseSC.DEVICE_COSA_4;
                        startActivity(new Intent(ActivitySCProducts.this, ActivitySCCosa4StepsAC.class));
                        UtilsTouch.blockTouchEvents(ActivitySCProducts.this, true);
                        break;
                }
            }
            return;
        }

        // 23 is the menu row type
        if ((Integer) listMenu.get(position).get(AdapterList.KEY_TYPE) == AdapterList.TYPE_ROW_MENU) {
            // Positions match the MENU_* constants because setupMenu adds the rows in that order.
            // Setup is started through ModelLifeCycle, while the other rows start directly and
            // then block touches. The drawer closes after any menu-row tap.
            if (position == MENU_NOTIFICATIONS) {
                startActivity(new Intent(ActivitySCProducts.this, ActivityNotifications.class));
                UtilsTouch.blockTouchEvents(ActivitySCProducts.this, true);
            }
            if (position == MENU_SETUP) {
                new ModelLifeCycle().startActivity(this, new Intent(ActivitySCProducts.this, ActivitySCEndpoints.class));
            }
            if (position == MENU_GIFT) {
                startActivity(new Intent(ActivitySCProducts.this, ActivityCampaigns.class));
                UtilsTouch.blockTouchEvents(ActivitySCProducts.this, true);
            }
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // For "ModelUserClient", the stored language is reapplied. An empty stored value is
        // treated as signed out: all preferences are cleared, any loading dialog is dismissed, the
        // welcome screen starts and the task is finished. After that, the drawer and badge are
        // rebuilt from whatever is stored.
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(ActivitySCProducts.this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(ActivitySCProducts.this, modelUserClient.getModelUser().getLanguage());
            }
            if (sharedPreferences.getString("ModelUserClient", "").equals("")) {
                new ModelLifeCycle().getSharedPreferences(ActivitySCProducts.this).edit().clear().apply();
                DialogManager.getInstance().dismissLoading();
                Intent intent = new Intent(ActivitySCProducts.this, ActivityWelcome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                UtilsTouch.blockTouchEvents(ActivitySCProducts.this, true);
                finishAffinity();
            }
            setupMenu();
            updateBadge();
        }
        // A changed push token is sent again through BasePushNotification.
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(ActivitySCProducts.this);
        }
        // The non-short-circuit | evaluates both equals calls, and either key runs the check. The
        // flag starts true and becomes false whenever the stored endpoint list is non-empty, so
        // ActivityMain is reopened with the task cleared only when no endpoints remain. For
        // example, 0 endpoints leads to ActivityMain, while 2 endpoints keeps this screen.
        if (key.equals("ModelEndpoints") | key.equals("ModelEndpoint")) {
            Boolean isThereAnydevice = true;
            alEndpoints = DataManager.getEndpointsFromLocal(ActivitySCProducts.this);
            if (alEndpoints.size() > 0) {
                isThereAnydevice = false;
            }
            if (selectedModelEndpoint != null && selectedModelEndpoint.getId() != null) {
                for (ModelEndpoints modelEndpoint : alEndpoints) {
                    if (modelEndpoint.getId().equals(selectedModelEndpoint.getId())) {
                        isThereAnydevice = false;
                    }
                }
            }
            if (isThereAnydevice) {
                finishAffinity();
                Intent intent = new Intent(ActivitySCProducts.this, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }
    }

    /**
     * Recreating rebuilds the views and reloads strings under the new configuration, such as a
     * changed locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreate();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_menu_header_image_view_edit) {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(ActivitySCProducts.this, ActivityUserProfile.class));
            UtilsTouch.blockTouchEvents(ActivitySCProducts.this, true);
        }
        if (view.getId() == R.id.activity_sc_products_image_view_menu) {
            drawerLayout.openDrawer(Gravity.START);
        }
        if (view.getId() == R.id.view_menu_constraint_layout_footer_help) {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(ActivitySCProducts.this, ActivityHelpSettings.class));
            UtilsTouch.blockTouchEvents(ActivitySCProducts.this, true);
        }
        if (view.getId() == R.id.view_menu_constraint_layout_footer_language) {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(ActivitySCProducts.this, ActivityLanguageSettings.class));
            UtilsTouch.blockTouchEvents(ActivitySCProducts.this, true);
        }
        if (view.getId() == R.id.view_menu_constraint_layout_footer_logout) {
            // A non-empty "Geofences" preference asks for confirmation first. The callback runs
            // logoutAction only for status 1 and dismisses the dialog for any status. With no
            // stored geofences, logout runs at once.
            if (!new ModelLifeCycle().getSharedPreferences(ActivitySCProducts.this).getString("Geofences", "").equals("")) {
                DialogManager.getInstance().showAlert(
                        ActivitySCProducts.this,
                        getString(R.string.setup_old_device_warning_title),
                        getString(R.string.popups_confirm_logout_geofence),
                        getString(R.string.buttons_cancel),
                        getString(R.string.general_logout),
                        new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog alertDialog, int status) {
                                if (status == 1) {
                                    logoutAction();
                                }
                                DialogManager.getInstance().dismissAlert(ActivitySCProducts.this, alertDialog);
                            }
                        });
            } else {
                logoutAction();
            }
        }
        // The "From" extra decides where back goes. When it names ActivitySCEndpoints, this screen
        // finishes and returns there. Any other value, or no extra, finishes the whole task and
        // opens ActivityMain with CLEAR_TOP.
        if (view.getId() == R.id.activity_sc_products_image_view_back) {
            Bundle extrasBundle = getIntent().getExtras();
            if (extrasBundle != null && extrasBundle.containsKey("From")) {
                if (extrasBundle.getString("From").equals(ActivitySCEndpoints.class.getSimpleName())) {
                    finish();
                } else {
                    finishAffinity();
                    Intent intent = new Intent(ActivitySCProducts.this, ActivityMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    new ModelLifeCycle().startActivity(this, intent);
                }
            } else {
                finishAffinity();
                Intent intent = new Intent(ActivitySCProducts.this, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        }
    }

    /**
     * Closes the drawer and shows loading, then asks SocketGenerator to release this device's user
     * client, identified by "Android" and the formatted device UUID. Stored geofences are cleared
     * before handleGeofence runs, so it sees the empty value. The loading dialog is dismissed in
     * the empty-user branch of onSharedPreferenceChanged.
     */
    private void logoutAction() {
        drawerLayout.closeDrawer(Gravity.START);
        DialogManager.getInstance().showLoading(ActivitySCProducts.this);
        UserClient userClient = new UserClient("Android", UtilsDevice.getFormattedUuid(ActivitySCProducts.this));
        ForReleaseUserClient userClientData = new ForReleaseUserClient(userClient);
        new SocketGenerator().releaseUserClient(ActivitySCProducts.this, userClientData);
        SharedPreferences.Editor editor = new ModelLifeCycle().getSharedPreferences(ActivitySCProducts.this).edit();
        editor.putString("Geofences", "");
        editor.apply();
        new BaseGeofence().handleGeofence(ActivitySCProducts.this);
        ActivityMain.firstRun = true;
    }

    /**
     * Follows the same "From" rule as the back icon in onClick.
     */
    @Override
    public void onBackPressed() {
        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null && extrasBundle.containsKey("From")) {
            if (extrasBundle.getString("From").equals(ActivitySCEndpoints.class.getSimpleName())) {
                finish();
            } else {
                finishAffinity();
                Intent intent = new Intent(ActivitySCProducts.this, ActivityMain.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
        } else {
            finishAffinity();
            Intent intent = new Intent(ActivitySCProducts.this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            new ModelLifeCycle().startActivity(this, intent);
        }
    }
}
