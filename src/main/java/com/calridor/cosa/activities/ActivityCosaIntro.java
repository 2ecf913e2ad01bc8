/*
 * Intro screen shown while no endpoints are stored. It holds a one-page pager with a logo, title
 * and text, plus a navigation drawer with the user's name and email, menu rows, help, language and
 * logout. onResume registers for shared-preference changes, sets button visibility from the
 * current page and rebuilds the menu and badge. If endpoints already exist, onResume hands off to
 * ActivityMain and closes this task. The page field follows the pager through onPageSelected and
 * the next arrow, and the button rules compare it with the number of pages in alContents. The
 * static viewPager lets setCurrentPage move the pager from outside an instance. When the stored
 * user client becomes empty, all preferences are cleared and the welcome screen is started.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.adapters.AdapterPagerSCConfigHelp;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BaseGeofence;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForReleaseUserClient;
import com.calridor.cosa.models.requestModels.UserClient;
import com.calridor.cosa.utilities.UtilsApp;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;
import com.calridor.cosa.views.ViewPagerSwipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

public class ActivityCosaIntro extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener
{

    /**
     * onItemClick compares the clicked row position with these values, which match the order in
     * which setupMenu adds the menu rows.
     */
    private static final int MENU_NOTIFICATIONS = 0;
    private static final int MENU_SETUP         = 1;
    private static final int MENU_GIFT          = 2;

    private DrawerLayout drawerLayout;
    private ImageView ivMenu;
    private FrameLayout flBadge;
    private TextView tvBadge;

    private View 		    vMenu;
    private TextView        vMenuTvNameSurname;
    private TextView        vMenuTvEmail;
    private ImageView 		vMenuIvEdit;
    private ListView 		vMenuListView;
    private View            vMenuHelp;
    private View            vMenuLanguage;
    private TextView        vMenuTvCurrentLanguage;
    private View            vMenuLogOut;
    private TextView 		tvMenuAppVersion;

    private Button btnBackToTop;
    /**
     * Static so setCurrentPage can reach it. It refers to the pager of the most recently created
     * instance until that instance is destroyed.
     */
    public static ViewPagerSwipe viewPager;
    private Button btnPrevious;
    private CircleIndicator circleIndicator;
    private ImageView ivNext;
    private Button btnNext;

    private AdapterList adapter;

    private ArrayList<HashMap<String, Object>> listMenu;
    /**
     * Index of the visible pager page, starting at 0. It is updated by onPageSelected and by the
     * next arrow.
     */
    private int page;
    /**
     * One map per pager page, with keys Image, Title and Text, handed to AdapterPagerSCConfigHelp.
     */
    private ArrayList<HashMap<String, Object>> alContents;

    /**
     * Refreshed from local storage by each setupMenu call.
     */
    private ModelUserClient modelUserClient;

    private String TAG = ActivitySCCosa4Thermostat.class.getSimpleName();

    // Context --------->------------------------------------------------------------------------------->

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cosa_intro);

        // Declarations
        page = 0;
        alContents = new ArrayList<>();

        // Setup
        setupComponents();
        // setupContents must run before setupViewPager, since the pager adapter receives
        // alContents and the indicator's visibility depends on its size.
        setupContents();
        setupViewPager();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // SP
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        // With the single page built here, page 0 is both the first and the last page. The first
        // rule hides back-to-top and next; the third hides previous and the arrow and then shows
        // the next button again. Only the next button stays visible. Unlike onPageSelected, this
        // path makes the next button visible on the last page.
        if (page < 1)
        {
            this.btnBackToTop.setVisibility(View.GONE);
            this.btnNext.setVisibility(View.GONE);
        }
        if (page > 0 && page < alContents.size() - 1)
            this.btnNext.setVisibility(View.GONE);
        if (page == alContents.size() - 1)
        {
            this.btnPrevious.setVisibility(View.GONE);
            this.ivNext.setVisibility(View.GONE);
            this.btnNext.setVisibility(View.VISIBLE);
        }
        // Menu
        setupMenu();
        updateBadge();

        // Endpoints already exist, go to the main screen
        ArrayList<ModelEndpoints> endpoints = DataManager.getEndpointsFromLocal(this);
        // Stored endpoints mean setup is done, so the main screen starts first and then the whole
        // intro task is finished.
        if(endpoints != null && endpoints.size() > 0) {
            Intent intent2 = new Intent(this, ActivityMain.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            new ModelLifeCycle().startActivity(this, intent2);
            finishAffinity();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // SP
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        // Cleared only when the static still points at this activity's own pager, so a reference
        // set by a newer instance is not wiped.
        if (viewPager == findViewById(R.id.activity_cosa_intro_view_pager))
            viewPager = null;
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // ModelUserClient
        if (key.equals("ModelUserClient"))
        {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if(modelUserClient != null && modelUserClient.getModelUser() != null
                    && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
            // An empty stored user client is treated as logged out. All preferences are cleared,
            // the loading dialog from logoutAction is dismissed, and the task is replaced by the
            // welcome screen. setupMenu and updateBadge below still run against the cleared data.
            if(sharedPreferences.getString("ModelUserClient", "").equals(""))
            {
                new ModelLifeCycle().getSharedPreferences(this).edit().clear().apply();

                DialogManager.getInstance().dismissLoading();
                finishAffinity();
                Intent intent = new Intent(this, ActivityWelcome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(this, intent);
            }
            setupMenu();
            updateBadge();
        }

        // PushToken
        if (key.equals("PushToken"))
            new BasePushNotification().renewTokenOnService(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        recreate();
    }

    private void setupComponents()
    {
        drawerLayout = 	           findViewById(R.id.drawer_layout);
        ivMenu = 	               findViewById(R.id.activity_cosa_intro_image_view_menu);
        flBadge =           findViewById(R.id.activity_cosa_intro_frame_layout_menu);
        tvBadge =           findViewById(R.id.activity_cosa_intro_text_view_badge);
        // Menu
        vMenu =             findViewById(R.id.view_menu);
        vMenuTvNameSurname =     vMenu.findViewById(R.id.view_menu_header_text_view_name_surname);
        vMenuTvEmail =           vMenu.findViewById(R.id.view_menu_header_text_view_email);
        vMenuIvEdit =      vMenu.findViewById(R.id.view_menu_header_image_view_edit);
        vMenuListView =    vMenu.findViewById(R.id.view_menu_list_view);
        vMenuHelp =        vMenu.findViewById(R.id.view_menu_constraint_layout_footer_help);
        vMenuLanguage =    vMenu.findViewById(R.id.view_menu_constraint_layout_footer_language);
        vMenuTvCurrentLanguage = vMenu.findViewById(R.id.view_menu_text_view_language_current);
        vMenuLogOut =      vMenu.findViewById(R.id.view_menu_constraint_layout_footer_logout);
        tvMenuAppVersion =       vMenu.findViewById(R.id.view_menu_text_view_app_version);
        btnBackToTop = 	           findViewById(R.id.activity_cosa_intro_button_back_to_top);
        viewPager = 		       findViewById(R.id.activity_cosa_intro_view_pager);
        btnPrevious = 	           findViewById(R.id.activity_cosa_intro_button_previous);
        circleIndicator =          findViewById(R.id.activity_cosa_intro_circle_indicator);
        ivNext =    	           findViewById(R.id.activity_cosa_intro_image_view_next);
        btnNext = 	               findViewById(R.id.activity_cosa_intro_button_next);

        // Listeners
        btnBackToTop.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        ivMenu.setOnClickListener(this);
        vMenuIvEdit.setOnClickListener(this);
        vMenuListView.setOnItemClickListener(this);
        vMenuHelp.setOnClickListener(this);
        vMenuLanguage.setOnClickListener(this);
        vMenuLogOut.setOnClickListener(this);

        // Menu
        ActionBarDrawerToggle actionDrawer = new ActionBarDrawerToggle(this, drawerLayout, null,
                R.string.buttons_open, R.string.buttons_close);
        drawerLayout.addDrawerListener(actionDrawer);
        actionDrawer.syncState();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_menu_header_image_view_edit:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent userInfoIntent = new Intent(this, ActivityUserProfile.class);
                startActivity(userInfoIntent);
                UtilsTouch.blockTouchEvents(this, true);
                break;
            case R.id.view_menu_constraint_layout_footer_help:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent helpIntent = new Intent(this, ActivityHelpSettings.class);
                startActivity(helpIntent);
                UtilsTouch.blockTouchEvents(this, true);
                break;
            case R.id.view_menu_constraint_layout_footer_language:
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, ActivityLanguageSettings.class));
                UtilsTouch.blockTouchEvents(this, true);
                break;
            case R.id.view_menu_constraint_layout_footer_logout:

                // With no stored geofences, logout happens at once. Otherwise a confirmation alert
                // is shown; button index 1 logs out, and any button dismisses the alert.
                if(new ModelLifeCycle().getSharedPreferences(this).getString("Geofences", "").equals("")) {
                    logoutAction();
                    break;
                }
                DialogManager.getInstance().showAlert(this,
                        getString(R.string.setup_old_device_warning_title),
                        getString(R.string.popups_confirm_logout_geofence),
                        getString(R.string.buttons_cancel),
                        getString(R.string.general_logout),
                        new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog dialog, int button) {
                                if (button == 1)
                                    logoutAction();
                                DialogManager.getInstance().dismissAlert(ActivityCosaIntro.this, dialog);
                            }
                        });

                break;
            case R.id.activity_cosa_intro_image_view_menu:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.activity_cosa_intro_button_back_to_top:
                // Finishing is the only exit offered on screen, because onBackPressed is consumed.
                finish();
                break;
            case R.id.activity_cosa_intro_button_previous:
            case R.id.activity_cosa_intro_button_next:
                // Previous and next share one action: both open ActivitySCConfigHelp with a Tag
                // extra of 89.
                Intent intent = new Intent(this, ActivitySCConfigHelp.class);
                intent.putExtra("Tag", 89);
                startActivity(intent);
                UtilsTouch.blockTouchEvents(this, true);
                break;
            case R.id.activity_cosa_intro_image_view_next:
                // Advances both the field and the pager. onPageSelected then fires and sets page
                // to the same value.
                if (page != alContents.size())
                {
                    page = page + 1;
                    viewPager.setCurrentItem(page);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes the drawer and shows the loading dialog. It releases this device's user client over
     * the socket, using platform "Android" and the formatted UUID, clears the stored geofences and
     * re-runs geofence handling, then flags ActivityMain for a first run.
     */
    private void logoutAction() {
        drawerLayout.closeDrawer(GravityCompat.START);
        DialogManager.getInstance().showLoading(this);
        // UserClient
        UserClient tempUserClient = new UserClient("Android", UtilsDevice.getFormattedUuid(this));
        ForReleaseUserClient tempModelForReleaseUserClient = new ForReleaseUserClient(tempUserClient);
        new SocketGenerator().releaseUserClient(this, tempModelForReleaseUserClient);

        // Limpar as Geofence do telemovel
        SharedPreferences.Editor edit = new ModelLifeCycle().getSharedPreferences(this).edit();
        // Written before handleGeofence runs. The empty string is also the value the logout click
        // tests to skip the confirmation.
        edit.putString("Geofences", "");
        edit.apply();
        new BaseGeofence().handleGeofence(this);

        ActivityMain.firstRun = true;
    }

    /**
     * Back presses are consumed, so this screen is left only through its buttons, the drawer or
     * logout.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Builds exactly one page, so alContents.size() is 1 for every visibility rule in this class.
     */
    private void setupContents()
    {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("Image", R.mipmap.im_sc_logo_white);
        hm.put("Title", getString(R.string.cosa_intro_sub_title));
        hm.put("Text", getString(R.string.cosa_intro_sub_text));
        alContents.add(hm);
    }

    private void setupViewPager()
    {
        AdapterPagerSCConfigHelp pagerAdapter = new AdapterPagerSCConfigHelp(this, alContents);
        viewPager.setAdapter(pagerAdapter);
        circleIndicator.setViewPager(viewPager);

        circleIndicator.setVisibility(View.VISIBLE);
        // With fewer than two pages the indicator is hidden; with the single page here it is
        // always hidden.
        if (alContents.size() < 2)
            circleIndicator.setVisibility(View.GONE);
    }

    // EVENT

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * Makes every control visible and re-enables swiping in all directions, then hides controls by
     * position. Example with one page: position 0 hides back-to-top and next, then previous and
     * the arrow, so none of the four stays visible.
     */
    @Override
    public void onPageSelected(int position)
    {
        this.page = position;
        this.btnBackToTop.setVisibility(View.VISIBLE);
        this.btnPrevious.setVisibility(View.VISIBLE);
        this.ivNext.setVisibility(View.VISIBLE);
        this.btnNext.setVisibility(View.VISIBLE);
        viewPager.setAllowedSwipeDirection(ViewPagerSwipe.SwipeDirection.all);
        if (page < 1)
        {
            this.btnBackToTop.setVisibility(View.GONE);
            this.btnNext.setVisibility(View.GONE);
        }
        if (page > 0 && page < alContents.size() - 1)
            this.btnNext.setVisibility(View.GONE);
        if (page == alContents.size() - 1)
        {
            this.btnPrevious.setVisibility(View.GONE);
            this.ivNext.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless a live instance has run onCreate and set viewPager.
     */
    public static void setCurrentPage(int position)
    {
        if (viewPager != null)
            viewPager.setCurrentItem(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only rows whose KEY_TYPE is TYPE_ROW_MENU react; spacers or other row types are ignored.
        if ((Integer) listMenu.get(position).get(AdapterList.KEY_TYPE) == AdapterList.TYPE_ROW_MENU)
        {

            switch (position)
            {

                case ActivityCosaIntro.MENU_NOTIFICATIONS:
                    startActivity(new Intent(this, ActivityNotifications.class));
                    UtilsTouch.blockTouchEvents(this, true);
                    break;
                case ActivityCosaIntro.MENU_SETUP:
                    new ModelLifeCycle().startActivity(this, new Intent(this, ActivitySCEndpoints.class));
                    break;
                case ActivityCosaIntro.MENU_GIFT:
                    startActivity(new Intent(this, ActivityCampaigns.class));
                    UtilsTouch.blockTouchEvents(this, true);
                    break;

            }

            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    // MENU

    private void setupMenu()
    {
        // Name and email are set only when non-null, so otherwise the previous text stays in
        // place.
        this.modelUserClient = DataManager.getUserClientFromLocal(this);
        if (modelUserClient != null && modelUserClient.getModelUser() != null)
        {
            if (modelUserClient.getModelUser().getName() != null)
                vMenuTvNameSurname.setText(modelUserClient.getModelUser().getName());
            if (modelUserClient.getModelUser().getEmail() != null)
                vMenuTvEmail.setText(modelUserClient.getModelUser().getEmail());
        }

        // Version
        tvMenuAppVersion.setText(String.format(Locale.US, "%s %s",
                getString(R.string.app_version), UtilsApp.getAppVersionName(this)));

        adapter = new AdapterList(this, null);
        // Stays 0 unless the stored user has a non-null, non-zero notification count, which is
        // then shown on the notifications row.
        Integer notificationCount = 0;
        if (this.modelUserClient != null && this.modelUserClient.getModelUser() != null && this.modelUserClient.getModelUser().getNotifications() != null &&
                !this.modelUserClient.getModelUser().getNotifications().equals("null") && !this.modelUserClient.getModelUser().getNotifications().equals("0"))
            notificationCount = this.modelUserClient.getModelUser().getNotifications();
        adapter.addRowMenu(ContextCompat.getDrawable(this, R.drawable.ic_menu_notifications), getString(R.string.notifications_title), notificationCount);
        adapter.addRowMenu(ContextCompat.getDrawable(this, R.drawable.ic_menu_home_settings), getString(R.string.endpoint_sidebar_device_setup), null);

        // The gift row is added only when deviceCount is above 0. With no devices the list has two
        // rows and MENU_GIFT is never matched.
        if (Base.getInstance(this).deviceCount > 0)
            adapter.addRowMenu(ContextCompat.getDrawable(this, R.drawable.ic_menu_gift), getString(R.string.campaigns_page_title), null);

        vMenuListView.setAdapter(adapter);
        listMenu = new ArrayList<>();
        // Replaced with the adapter's own list, so positions in onItemClick index the same rows
        // that are displayed.
        listMenu = adapter.getList();

        // Shows the default locale's language code, such as "en", not a display name.
        vMenuTvCurrentLanguage.setText(Locale.getDefault().getLanguage());
    }

    private void updateBadge()
    {
        ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
        // INVISIBLE keeps the badge's layout space. The badge is shown only for a non-null,
        // non-zero count; a count of 3, for example, displays "3".
        tvBadge.setVisibility(View.INVISIBLE);
        if (modelUserClient == null || modelUserClient.getModelUser() == null
                || modelUserClient.getModelUser().getNotifications() == null
                || modelUserClient.getModelUser().getNotifications().equals("null")
                || modelUserClient.getModelUser().getNotifications() == 0)
            return;
        tvBadge.setVisibility(View.VISIBLE);
        tvBadge.setText(String.valueOf(modelUserClient.getModelUser().getNotifications()));
    }

}
