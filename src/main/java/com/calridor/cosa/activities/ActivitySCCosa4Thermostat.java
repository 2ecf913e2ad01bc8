/*
 * Runs a swipeable, step-by-step thermostat guide whose pages depend on
 * BaseSC.getInstance().installation. For any value other than INSTALLATION_AC, setupContents
 * builds eight pages; for INSTALLATION_AC it builds three pages, ending in a plug-connection page.
 * onCreate must first find the views, then fill alContents, and only then attach the pager adapter
 * and circle indicator. onPageSelected keeps page in step with the pager and decides which
 * navigation controls show and which swipe directions are allowed. The previous and next buttons
 * both leave for ActivitySCCosa3First with the network tag, and a static pager reference lets
 * setCurrentPage move the newest guide from outside an instance.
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
import com.calridor.cosa.base.BaseSC;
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
 * This activity shows SCCosa 4 thermostat selection installation or connection of plug.
 */

public class ActivitySCCosa4Thermostat extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Mirrors the pager position; it is written by onPageSelected and by the next-arrow click, and
     * read by onResume and onClick.
     */
    private int page = 0; // Integer instance for page
    /**
     * Static so setCurrentPage can move the pager without an instance. Each onCreate reassigns it
     * to the newest activity's pager, and onDestroy clears it when it still holds that activity's
     * pager. Calling setCurrentPage while it is null throws NullPointerException.
     */
    public static ViewPagerSwipe viewPager; // ViewPager instance for pager
    /**
     * One map per page, keyed by "Image" and optionally "Title", "Text", "SubText" or
     * "HasButtons"; the list index is the pager position.
     */
    private ArrayList<HashMap<String, Object>> alContents = new ArrayList<>(); // ArrayList<HashMap<String, Object>> instance for contents

    private ImageView ivBack; // ImageView instance for back button

    private Button btnBackToTop; // Button instance for back to top
    private Button btnPrevious; // Button instance for previous
    private CircleIndicator circleIndicator; // CircleIndicator instance for circle indicator
    private ImageView ivNext; // ImageView instance for next button
    private Button btnNext; // Button instance for button next

    // TAG
    private String TAG = ActivitySCCosa4Thermostat.class.getSimpleName();

    // LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_cosa_4_thermostat);

        // Order matters: setupViewPager uses the pager and indicator found by setupComponents and
        // the pages filled by setupContents.
        setupComponents();
        setupContents();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        // onPageSelected is not run for the page first shown, so page 0 needs the same hiding
        // here; on return to a later page, the controls keep the state that onPageSelected left.
        if (this.page < 1) {
            btnBackToTop.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Reference comparison: if guide A is destroyed after guide B was created, viewPager holds
        // B's pager and stays set.
        if (viewPager == findViewById(R.id.activity_sc_cosa_4_thermostat_view_pager)) {
            viewPager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    // MARK: SharedPreferences Interface

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // New data accessed
        Log.i(this.TAG, "SharedPreferences: Data has changed: " + s);

        if (s.equals("ModelUserClient")) {
            ModelUserClient userClient = DataManager.getUserClientFromLocal(this);

            if (userClient != null &&
                    userClient.getModelUser() != null &&
                    userClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(ActivitySCCosa4Thermostat.this, userClient.getModelUser().getLanguage());
            }
        }

        if (s.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    // MARK: Configuration Change Interface

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.recreate();
    }

    /**
     * This method setup and initialize components.
     */
    private void setupComponents() {
        ivBack = (ImageView) findViewById(R.id.activity_sc_cosa_4_thermostat_image_view_back);
        btnBackToTop = (Button) findViewById(R.id.activity_sc_cosa_4_thermostat_button_back_to_top);
        // Assigns the static field, replacing the pager of any earlier guide that is still alive.
        viewPager = (ViewPagerSwipe) findViewById(R.id.activity_sc_cosa_4_thermostat_view_pager);
        btnPrevious = (Button) findViewById(R.id.activity_sc_cosa_4_thermostat_button_previous);
        circleIndicator = (CircleIndicator) findViewById(R.id.activity_sc_cosa_4_thermostat_circle_indicator);
        ivNext = (ImageView) findViewById(R.id.activity_sc_cosa_4_thermostat_image_view_next);
        btnNext = (Button) findViewById(R.id.activity_sc_cosa_4_thermostat_button_next);

        ivBack.setOnClickListener(this);
        btnBackToTop.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Every page change reaches onPageSelected, which drives all control visibility and the
        // swipe direction.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both back controls just finish; which one is visible depends on the page.
            case R.id.activity_sc_cosa_4_thermostat_button_back_to_top:
                finish();
                break;

            case R.id.activity_sc_cosa_4_thermostat_image_view_back:
                finish();
                break;

            case R.id.activity_sc_cosa_4_thermostat_button_previous:
            case R.id.activity_sc_cosa_4_thermostat_button_next:
                // Both buttons open network setup with tag 89, the value of
                // ActivitySCCosa4Steps.TAG_NETWORK, so ActivitySCCosa3First receives the same
                // extra as from the network row of either menu.
                Intent network_intent = new Intent(ActivitySCCosa4Thermostat.this, ActivitySCCosa3First.class);
                network_intent.putExtra(ActivitySCCosa4Steps.KEY_TAG, 89);
                startActivity(network_intent);
                UtilsTouch.blockTouchEvents(ActivitySCCosa4Thermostat.this, true);
                break;

            case R.id.activity_sc_cosa_4_thermostat_image_view_next:
                // Advances page before the pager reports the change; onPageSelected then records
                // the same position again.
                if (page != alContents.size()) {
                    page++;
                    viewPager.setCurrentItem(page);
                }
                break;

            default:
                break;
        }
    }

    /**
     * This method setup content for Thermostat.
     */
    private void setupContents() {
        // Pages 0 and 1 are shared by both installation types.
        HashMap<String, Object> hmSection0 = new HashMap<>();
        hmSection0.put("Image", R.mipmap.im_sc_cosa_4_thermostat_first);
        hmSection0.put("Title", getString(R.string.setup_cosa_thermostat_installation_title));
        hmSection0.put("Text", getString(R.string.setup_cosa_thermostat_installation_guide_text));
        alContents.add(hmSection0);

        HashMap<String, Object> hmSection1 = new HashMap<>();
        hmSection1.put("Image", R.mipmap.im_sc_cosa_4_thermostat_second);
        hmSection1.put("Title", getString(R.string.setup_cosa_thermostat_box_content_title));
        alContents.add(hmSection1);

        // Any value other than INSTALLATION_AC, including the combi unit value, adds six pages at
        // indexes 2 to 7; INSTALLATION_AC adds only the plug page at index 2.
        if (BaseSC.getInstance().installation != BaseSC.INSTALLATION_AC) {
            HashMap<String, Object> hmSection2 = new HashMap<>();
            hmSection2.put("Image", R.mipmap.im_sc_cosa_4_thermostat_third);
            hmSection2.put("Text", getString(R.string.setup_cosa_battery_guide_text));
            alContents.add(hmSection2);

            HashMap<String, Object> hmSection3 = new HashMap<>();
            hmSection3.put("Image", R.mipmap.im_sc_cosa_4_thermostat_fourth);
            hmSection3.put("Text", getString(R.string.sc_cosa_4_thermostat_fourth_text));
            // This page sits at index 3, the index that onPageSelected hard-codes; adding or
            // removing an earlier page here moves it away from that index.
            hmSection3.put("HasButtons", true);
            alContents.add(hmSection3);

            HashMap<String, Object> hmSection4 = new HashMap<>();
            hmSection4.put("Image", R.mipmap.im_sc_cosa_4_thermostat_fifth);
            hmSection4.put("Text", getString(R.string.sc_cosa_4_thermostat_fifth_text));
            alContents.add(hmSection4);

            HashMap<String, Object> hmSection5 = new HashMap<>();
            hmSection5.put("Image", R.mipmap.im_sc_cosa_4_thermostat_sixth);
            hmSection5.put("Text", getString(R.string.sc_cosa_4_thermostat_sixth_text));
            alContents.add(hmSection5);

            HashMap<String, Object> hmSection6 = new HashMap<>();
            hmSection6.put("Image", R.mipmap.im_sc_cosa_4_thermostat_seventh);
            hmSection6.put("Text", getString(R.string.sc_cosa_4_thermostat_seventh_text));
            alContents.add(hmSection6);

            HashMap<String, Object> hmSection7 = new HashMap<>();
            hmSection7.put("Image", R.mipmap.im_sc_cosa_4_thermostat_eighth);
            hmSection7.put("Title", getString(R.string.setup_cosa_thermostat_did_complete));
            hmSection7.put("Text", getString(R.string.sc_cosa_4_thermostat_eighth_text));
            hmSection7.put("SubText", getString(R.string.sc_cosa_4_thermostat_eighth_sub_text));
            alContents.add(hmSection7);

        } else {
            HashMap<String, Object> hmSection8 = new HashMap<>();
            hmSection8.put("Image", R.mipmap.im_sc_cosa_4_other_first);
            hmSection8.put("Title", getString(R.string.setup_cosa_thermostat_adaptor_connection_title));
            hmSection8.put("Text", getString(R.string.setup_cosa_thermostat_plug_connection_text));
            alContents.add(hmSection8);
        }
    }

    /**
     * This method setup and initialize ViewPager.
     */
    private void setupViewPager() {
        // The adapter receives alContents only after the list is fully built.
        AdapterPagerSCCosa4Steps adapterPagerSCCosa4Steps = new AdapterPagerSCCosa4Steps(this, alContents);
        this.viewPager.setAdapter(adapterPagerSCCosa4Steps);
        this.circleIndicator.setViewPager(viewPager);
        this.circleIndicator.setVisibility(View.VISIBLE);
        // With a single page, the indicator dots are hidden.
        if (alContents.size() < 2) {
            this.circleIndicator.setVisibility(View.GONE);
        }
    }

    // MARK: ViewPager Interface

    @Override
    public void onPageSelected(int position) {
        // Every control is first made visible and swiping fully allowed, then the checks below
        // hide controls in turn; a later check never shows what an earlier one hid.
        this.page = position;
        ivBack.setVisibility(View.VISIBLE);
        btnBackToTop.setVisibility(View.VISIBLE);
        btnPrevious.setVisibility(View.VISIBLE);
        ivNext.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        viewPager.setAllowedSwipeDirection(ViewPagerSwipe.SwipeDirection.all);

        // Page 0 shows the back arrow but neither back-to-top nor next; every later page swaps the
        // back arrow for back-to-top.
        if (this.page < 1) {
            btnBackToTop.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(View.GONE);
        }

        // Applies only to the eight-page guide: at index 3, the previous button, next arrow and
        // next button are hidden, and the pager accepts only ViewPagerSwipe.SwipeDirection.left.
        if (BaseSC.getInstance().installation != BaseSC.INSTALLATION_AC && this.page == 3) {
            btnPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            viewPager.setAllowedSwipeDirection(ViewPagerSwipe.SwipeDirection.left);
        }

        // Middle pages hide the next button; with eight pages that is indexes 1 to 6, and with
        // three pages only index 1.
        if (this.page > 0 && this.page < alContents.size()-1) {
            btnNext.setVisibility(View.GONE);
        }

        // The last page drops previous and the arrow but keeps the next button; for example, index
        // 7 of eight or index 2 of three, where next leads on to network setup.
        if (this.page == alContents.size()-1) {
            btnPrevious.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
        }
    }

    /**
     * Required by the listener interface; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Required by the listener interface; scroll state is not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A change of position reaches onPageSelected, so page and the controls follow the new item.
     */
    public static void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }
}
