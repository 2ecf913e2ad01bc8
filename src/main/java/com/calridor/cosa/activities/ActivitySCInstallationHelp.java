/*
 * Shows a paged installation help screen and sends the user on to ActivitySCCosa3First. onCreate
 * finds the views, fills alContents, and then builds the pager adapter from that list, so those
 * three calls must run in that order. The page field tracks the shown page, and onResume and
 * onPageSelected use it to choose which of the back-to-top, previous, next-arrow and next buttons
 * are visible. The pager is also kept in a static field so that setCurrentPage can move it from
 * outside; onDestroy releases it. A preference listener applies language changes and, when the
 * stored user client becomes empty, clears all preferences and returns to ActivityWelcome.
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

/**
 * Activity showing one cosa 3 SC Installation Help
 */
public class ActivitySCInstallationHelp extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    //region Variable(s)
    private String TAG = ActivitySCInstallationHelp.class.getSimpleName();
    /**
     * Static so that setCurrentPage can reach the pager without an instance; it holds this
     * activity's view until onDestroy clears it.
     */
    public static ViewPagerSwipe viewPager;

    /**
     * One map per page with "Image", "Title" and "Text" keys, passed to AdapterPagerSCCosa4Steps.
     * setupContents adds a single page, so the size is 1.
     */
    private ArrayList<HashMap<String, Object>> alContents = new ArrayList<>();
    /**
     * Index of the page on screen, set by onPageSelected and by the next arrow.
     */
    private int page = 0;

    private ImageView ivBack;
    private Button btnPrevious;
    private CircleIndicator circleIndicator;
    private ImageView ivNext;
    private Button btnNext;
    private Button btnBackToTop;
    //endregion

    //region Override(s)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_installation_help);

        setupComponents();
        setupContents();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Default
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        //First
        if (page < 1) {
            btnBackToTop.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }

        //Between
        if (page > 0 && page < alContents.size() - 1) {
            btnNext.setVisibility(View.GONE);
        }

        //Last
        if (page == alContents.size() - 1) {
            btnPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Default
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still holds this activity's pager, so an instance
        // destroyed after a newer one has stored its own pager leaves that pager alone.
        if (viewPager != null && viewPager == findViewById(R.id.activity_sc_installation_help_view_pager)) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity, without calling super.
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        //Language
        if (key.equals("ModelUserClient")) {

            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }

            //Logout
            if (sharedPreferences.getString("ModelUserClient", "").equals("")) {

                // This wipes every stored preference, not just the user client.
                new ModelLifeCycle().getSharedPreferences(this).edit().clear().apply();

                DialogManager.getInstance().dismissLoading();

                Intent intent = new Intent(this, ActivityWelcome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // finishAffinity runs before startActivity, and the welcome screen is still
                // started from this finishing activity.
                finishAffinity();

                new ModelLifeCycle().startActivity(this, intent);
            }
        }

        //Push Token
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating the activity rebuilds its views and pager with the new configuration's
        // resources, such as a changed locale.
        recreate();
    }
    //endregion

    //region Class(es)
    /**
     * Method for seting up components
     */
    private void setupComponents() {

        ivBack = (ImageView) findViewById(R.id.activity_sc_installation_help_image_view_back);
        btnBackToTop = (Button) findViewById(R.id.activity_sc_installation_help_button_back_to_top);
        viewPager = (ViewPagerSwipe) findViewById(R.id.activity_sc_installation_help_view_pager);
        btnPrevious = (Button) findViewById(R.id.activity_sc_installation_help_button_previous);
        circleIndicator = (CircleIndicator) findViewById(R.id.activity_sc_installation_help_circle_indicator);
        ivNext = (ImageView) findViewById(R.id.activity_sc_installation_help_image_view_next);
        btnNext = (Button) findViewById(R.id.activity_sc_installation_help_button_next);

        //Set on click listener(s)
        ivBack.setOnClickListener(this);
        btnBackToTop.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        //Set on page change listener(s)
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {

        // Back and back-to-top both just finish; previous and the last-page next button fall
        // through to the same start of ActivitySCCosa3First.
        switch (v.getId()) {
            //Back pressed
            case (R.id.activity_sc_installation_help_image_view_back):
                finish();
                break;

            //Back to top pressed
            case (R.id.activity_sc_installation_help_button_back_to_top):
                finish();
                break;

            //Previous pressed
            case (R.id.activity_sc_installation_help_button_previous):
            //Next last pressed
            case (R.id.activity_sc_installation_help_button_next):
                Intent intent = new Intent(this, ActivitySCCosa3First.class);
                new ModelLifeCycle().startActivity(this, intent);
                break;

            //Next pressed
            case (R.id.activity_sc_installation_help_image_view_next):
                // Advances the index and moves the pager; onPageSelected then sets page again from
                // the position the pager reports.
                if (page != alContents.size()) {
                    page = page + 1;
                    viewPager.setCurrentItem(page);
                }
                break;
        }
    }

    /**
     * Method for setting up the contents into the ViewPager
     */
    private void setupContents() {

        HashMap<String, Object> mapPage = new HashMap<>();
            mapPage.put("Image", R.mipmap.im_cosa_3);
            mapPage.put("Title", getString(R.string.cosa_installation_help_sub_title));
            mapPage.put("Text", getString(R.string.cosa_installation_help_sub_text));
        alContents.add(mapPage);
    }

    /**
     * Method for setting up the ViewPager
     */
    private void setupViewPager() {

        // The adapter receives alContents, so setupContents has to fill it before this runs.
        AdapterPagerSCCosa4Steps adapter = new AdapterPagerSCCosa4Steps(this, alContents);

        viewPager.setAdapter(adapter);

        circleIndicator.setViewPager(viewPager);
        circleIndicator.setVisibility(View.VISIBLE);

        // The indicator is hidden when there are fewer than two pages, so it stays hidden for the
        // single page added by setupContents.
        if (alContents.size() < 2) {
            circleIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Method for changing the page of the ViewPager
     * @param _page - Page to be moved to
     */
    public static void setCurrentPage(int _page) {
        // Does nothing while no help screen holds the pager, for example after onDestroy has
        // cleared it.
        if (viewPager != null) {
            viewPager.setCurrentItem(_page);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        page = position;

        //Reset
        btnBackToTop.setVisibility(View.VISIBLE);
        btnPrevious.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        viewPager.setAllowedSwipeDirection(ViewPagerSwipe.SwipeDirection.all);

        //First
        if (page < 1) {
            btnBackToTop.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }

        //Between
        if (page > 0 && page < alContents.size() - 1) {
            btnNext.setVisibility(View.GONE);
        }

        //Last
        if (page == alContents.size() - 1) {
            // Last page: previous and the next arrow are hidden, and the next button keeps
            // whatever the checks above left it as.
            btnPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    //endregion
}
