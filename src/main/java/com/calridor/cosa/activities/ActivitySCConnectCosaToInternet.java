/*
 * Shows a swipeable pager that walks the user through connecting to the internet, built from
 * content maps that AdapterPagerSCConnectCosaToInternet renders. The index in page decides which
 * of the back arrow, back-to-top, previous, next arrow and next button are visible; onResume and
 * onPageSelected apply it. Previous and next both open ActivitySCProducts with the extra Tag 89.
 * The pager sits in a static field so setCurrentPage can move it without an instance, and
 * onDestroy clears it. Preference changes are handled only while resumed, applying the stored
 * user's language or renewing the push token.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterPagerSCConnectCosaToInternet;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;
import com.calridor.cosa.views.ViewPagerSwipe;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

/**
 * Handles its own clicks, its pager's page changes and preference changes.
 */
public class ActivitySCConnectCosaToInternet extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    // Interface Components
    private ImageView ivBack, ivNext;
    /**
     * btnPrevious and btnNext share one click case, so either opens the products screen.
     */
    private Button btnBackToTop, btnPrevious, btnNext;
    /**
     * Static so setCurrentPage can move the pager without an instance. It holds the pager of
     * whichever instance last ran setupComponents, and is cleared when that instance is destroyed.
     */
    public static ViewPagerSwipe viewPager;
    /**
     * Page dots, hidden when fewer than two pages exist.
     */
    private CircleIndicator circleIndicator;

    /**
     * Current page index, 0 at start; updated by swipes through onPageSelected and by the next
     * arrow.
     */
    private int page = 0;

    /**
     * One map per page, with keys "Image" (mipmap id), "Title" and "Text", read by the adapter in
     * list order.
     */
    private ArrayList<HashMap<String, Object>> alContents = new ArrayList<>();

    /**
     * Tag for the preference-change log line.
     */
    private String TAG = ActivitySCCosa4Thermostat.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_connect_cosa_to_internet);

        // Must run before setupViewPager, which uses the bound viewPager and circleIndicator.
        // setupContents has to fill alContents before the adapter is built from it.
        setupComponents();

        setupContents();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // A new ModelLifeCycle is created for each call, so no instance is held between resume and
        // pause.
        new ModelLifeCycle().onResume(this);

        // Re-applies the page-based visibility on every resume. With the one page built here, page
        // 0 is also the last page. Back-to-top, previous and the next arrow end hidden, while the
        // back arrow and btnNext end visible.
        if (page < 1) {
            btnBackToTop.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(View.GONE);
        }

        if (page > 0 && page < alContents.size()-1) {
            btnNext.setVisibility(View.GONE);
        }

        // On the last page btnNext is forced visible again, even though the page < 1 branch hid it
        // when there is a single page.
        if (page == alContents.size()-1) {
            btnPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);

            btnNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removed here so the listener registered in onResume does not stay attached while paused.
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static pager only when it still refers to this instance's pager, so a pager
        // set by another instance is kept.
        if (viewPager == findViewById(R.id.activity_sc_connect_cosa_to_internet_view_pager)) {
            viewPager = null;
        }
    }

    /**
     * Back Button Device Control
     */
    @Override
    public void onBackPressed() {
        // Closes the screen with finish alone.
        finish();
    }

    /**
     * SharedPreferences Listener
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // Update User Language
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null)
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
        }

        // Renew Token on Service
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    // Configuration Change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the activity on a configuration change delivered here, reloading layout and
        // strings; page starts at 0 again in the new instance.
        recreate();
    }

    /**
     * Setup Component Reference
     */

    private void setupComponents() {
        // Reference
        ivBack = findViewById(R.id.activity_sc_connect_cosa_to_internet_image_view_back);
        btnBackToTop = findViewById(R.id.activity_sc_connect_cosa_to_internet_button_back_to_top);
        // Publishing the pager statically lets setCurrentPage reach it.
        viewPager = findViewById(R.id.activity_sc_connect_cosa_to_internet_view_pager);
        btnPrevious = findViewById(R.id.activity_sc_connect_cosa_to_internet_button_previous);
        circleIndicator = findViewById(R.id.activity_sc_connect_cosa_to_internet_circle_indicator);
        ivNext = findViewById(R.id.activity_sc_connect_cosa_to_internet_image_view_next);
        btnNext = findViewById(R.id.activity_sc_connect_cosa_to_internet_button_next);

        // Listener
        ivBack.setOnClickListener(this);
        btnBackToTop.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Swipes reach onPageSelected, which updates page and the controls.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Find Component Click Listener
     */

    @Override
    public void onClick(View view) {
        // Switches on the clicked id; both back controls only close the screen.
        switch (view.getId()) {
            case R.id.activity_sc_connect_cosa_to_internet_image_view_back:
            case R.id.activity_sc_connect_cosa_to_internet_button_back_to_top:
                finish();
                break;

            case R.id.activity_sc_connect_cosa_to_internet_button_previous:
            case R.id.activity_sc_connect_cosa_to_internet_button_next:
                Intent showProducts = new Intent(this, ActivitySCProducts.class);
                // Passes the int extra "Tag" = 89 to ActivitySCProducts.
                showProducts.putExtra("Tag", 89);
                startActivity(showProducts);
                // After starting the products screen, calls UtilsTouch.blockTouchEvents with true
                // for this activity.
                UtilsTouch.blockTouchEvents(this, true);
                break;

            case R.id.activity_sc_connect_cosa_to_internet_image_view_next:
                // Increments page and moves the pager to the new index.
                if (page != alContents.size()) {
                    page++;
                    viewPager.setCurrentItem(page);
                }
                break;
        }
    }

    /**
     * Builds the one page shown here; extra pages would be further maps added before
     * setupViewPager.
     */
    private void setupContents() {
        HashMap<String, Object> hmContents = new HashMap<>();
        hmContents.put("Image", R.mipmap.im_sc_connect_cosa_to_network);
        hmContents.put("Title", getString(R.string.connect_cosa_to_internet_title));
        hmContents.put("Text", getString(R.string.connect_cosa_to_internet_text));

        alContents.add(hmContents);
    }

    private void setupViewPager() {
        // Interface
        AdapterPagerSCConnectCosaToInternet adapterPagerSetupCosa = new AdapterPagerSCConnectCosaToInternet(this, alContents);
        viewPager.setAdapter(adapterPagerSetupCosa);

        circleIndicator.setViewPager(viewPager);
        circleIndicator.setVisibility(View.VISIBLE);

        // A single page needs no dots, so the indicator is hidden below two pages.
        if (alContents.size() < 2) {
            circleIndicator.setVisibility(View.GONE);
        }
    }

    // OnPageSelect
    @Override
    public void onPageSelected(int page) {
        // Saved before the tests below, which read this.page.
        this.page = page;

        // Makes these four controls visible first and then hides per page, so none stays hidden
        // from an earlier page.
        btnBackToTop.setVisibility(View.VISIBLE);
        btnPrevious.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        // Allows swiping in every direction again after each page change.
        viewPager.setAllowedSwipeDirection(ViewPagerSwipe.SwipeDirection.all);

        // The first page hides back-to-top and the next button; other pages hide the back arrow.
        if (this.page < 1) {
            btnBackToTop.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(View.GONE);
        }

        // Pages between the first and last hide the next button, so the arrow advances instead.
        if (this.page > 0 && this.page < alContents.size()-1) {
            btnNext.setVisibility(View.GONE);
        }

        // On the last page, previous and the next arrow are hidden.
        if (this.page == alContents.size()-1) {
            btnPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
        }
    }

    /**
     * viewPager is null before any instance has run setupComponents and after that instance is
     * destroyed, so call this only while the screen is alive.
     */
    public static void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }

    /**
     * Required by the page-change listener interface; nothing is done while scrolling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Required by the page-change listener interface; scroll-state changes are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
