/*
 * Shows installation help as pages in a swipeable pager, with navigation buttons whose visibility
 * depends on the current page. setupContents fills alContents (one page as built), setupViewPager
 * binds it to the pager and the circle indicator, and onResume and onPageSelected apply first,
 * middle and last page rules to the buttons. The pager is kept in a static field so setCurrentPage
 * can move it without an instance. Preference changes can reapply the language or, when the stored
 * user client is cleared, restart at the welcome screen.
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
import com.calridor.cosa.adapters.AdapterPagerSCCosa4Steps;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.views.ViewPagerSwipe;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

public class ActivitySCWifiAndPassHelp extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView ivBack, ivNext;
    private Button btnBackToTop, btnPrevious, btnNext;
    /**
     * Static so setCurrentPage can move the pager without an instance. It refers to the pager of
     * the most recently created instance, until that instance is destroyed.
     */
    public static ViewPagerSwipe viewPager;
    private CircleIndicator circleIndicator;
    private ArrayList<HashMap<String, Object>> alContents;
    private String TAG = ActivitySCWifiAndPassHelp.class.getSimpleName();
    /**
     * Index of the page shown, updated by onPageSelected and by the next icon; the visibility
     * rules compare it with 0 and with alContents.size() - 1 to tell first, middle and last pages
     * apart.
     */
    private int page = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order is needed: setupComponents finds the pager before setupViewPager uses it, and
        // setupContents fills alContents before the adapter is built from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_wifi_and_pass_help);
        setupComponents();
        setupContents();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ModelLifeCycle().getSharedPreferences(ActivitySCWifiAndPassHelp.this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(ActivitySCWifiAndPassHelp.this);
        // With the single page built here, page 0 is both first and last. The first rule hides
        // back-to-top and next, and the middle rule does not apply. The last rule hides previous
        // and the next icon and shows the next button again, so the next button and the back icon
        // stay visible.
        if (page < 1) {
            btnBackToTop.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
        if (page > 0 && page < alContents.size() - 1) {
            btnNext.setVisibility(View.GONE);
        }
        if (page == alContents.size() - 1) {
            btnPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(ActivitySCWifiAndPassHelp.this).unregisterOnSharedPreferenceChangeListener(ActivitySCWifiAndPassHelp.this);
        new ModelLifeCycle().onPause(ActivitySCWifiAndPassHelp.this);
    }

    @Override
    protected void onDestroy() {
        // Clears the static pager only if it still refers to this activity's pager, so a newer
        // instance, for example one made by recreate, keeps its reference.
        if (viewPager == findViewById(R.id.activity_sc_wifi_and_pass_help_view_pager)) {
            viewPager = null;
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        // An empty stored user client is treated as signed out: all preferences are cleared, any
        // loading dialog is dismissed, the task is finished and the welcome screen is started
        // through ModelLifeCycle.
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(ActivitySCWifiAndPassHelp.this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(ActivitySCWifiAndPassHelp.this, modelUserClient.getModelUser().getLanguage());
            }
            if (sharedPreferences.getString("ModelUserClient", "").equals("")) {
                new ModelLifeCycle().getSharedPreferences(ActivitySCWifiAndPassHelp.this).edit().clear().apply();
                DialogManager.getInstance().dismissLoading();
                Intent intent = new Intent(ActivitySCWifiAndPassHelp.this, ActivityWelcome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finishAffinity();
                new ModelLifeCycle().startActivity(this, intent);
            }
        }
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(ActivitySCWifiAndPassHelp.this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating rebuilds the views and reloads strings under the new configuration, such as a
        // changed locale.
        recreate();
    }

    private void setupComponents() {
        ivBack = findViewById(R.id.activity_sc_wifi_and_pass_help_image_view_back);
        btnBackToTop = findViewById(R.id.activity_sc_wifi_and_pass_help_button_back_to_top);
        viewPager = findViewById(R.id.activity_sc_wifi_and_pass_help_view_pager);
        btnPrevious = findViewById(R.id.activity_sc_wifi_and_pass_help_button_previous);
        circleIndicator = findViewById(R.id.activity_sc_wifi_and_pass_help_circle_indicator);
        ivNext = findViewById(R.id.activity_sc_wifi_and_pass_help_image_view_next);
        btnNext = findViewById(R.id.activity_sc_wifi_and_pass_help_button_next);
        ivBack.setOnClickListener(this);
        btnBackToTop.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        viewPager.addOnPageChangeListener(ActivitySCWifiAndPassHelp.this);
    }

    @Override
    public void onClick(View v) {
        // The back icon and back-to-top both just finish this screen; the next and previous
        // buttons both open ActivitySCCosa3Fourth through ModelLifeCycle.
        switch (v.getId()) {
            case R.id.activity_sc_wifi_and_pass_help_image_view_back:
                finish();
                break;
            case R.id.activity_sc_wifi_and_pass_help_button_back_to_top:
                finish();
                break;
            case R.id.activity_sc_wifi_and_pass_help_button_next:
                new ModelLifeCycle().startActivity(ActivitySCWifiAndPassHelp.this, new Intent(ActivitySCWifiAndPassHelp.this, ActivitySCCosa3Fourth.class));
                break;
            case R.id.activity_sc_wifi_and_pass_help_button_previous:
                new ModelLifeCycle().startActivity(ActivitySCWifiAndPassHelp.this, new Intent(ActivitySCWifiAndPassHelp.this, ActivitySCCosa3Fourth.class));
                break;
            case R.id.activity_sc_wifi_and_pass_help_image_view_next:
                // The next icon advances page by one and moves the pager whenever page differs
                // from alContents.size().
                if (page != alContents.size()) {
                    page++;
                    viewPager.setCurrentItem(page);
                }
                break;
        }
    }
    private void setupContents() {
        alContents = new ArrayList<>();
        HashMap<String, Object> hmMap = new HashMap<>();
        hmMap.put("Image", R.mipmap.im_cosa_3);
        hmMap.put("Title", getString(R.string.cosa_installation_help_sub_title));
        hmMap.put("Text", getString(R.string.cosa_installation_help_sub_text));
        alContents.add(hmMap);
    }
    /**
     * The indicator is hidden for fewer than two pages, so with the single page built here it
     * stays gone.
     */
    private void setupViewPager() {
        AdapterPagerSCCosa4Steps adapter = new AdapterPagerSCCosa4Steps(ActivitySCWifiAndPassHelp.this, alContents);
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        circleIndicator.setVisibility(View.VISIBLE);
        if (alContents.size() < 2) {
            circleIndicator.setVisibility(View.GONE);
        }
    }
    @Override
    public void onPageSelected(int position) {
        // Starts with every button visible and swiping allowed in both directions, then hides
        // buttons by position using the first, middle and last page rules.
        page = position;
        btnBackToTop.setVisibility(View.VISIBLE);
        btnPrevious.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        viewPager.setAllowedSwipeDirection(ViewPagerSwipe.SwipeDirection.all);
        if (page < 1) {
            btnBackToTop.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
        if (page > 0 && page < alContents.size() - 1) {
            btnNext.setVisibility(View.GONE);
        }
        if (page == alContents.size() - 1) {
            btnPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
        }
    }
    /**
     * Needs an instance that has been created and not yet destroyed; otherwise viewPager is null.
     */
    public static void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
