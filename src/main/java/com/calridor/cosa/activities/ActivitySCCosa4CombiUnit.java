/*
 * Walks the user through a five-page combi-unit setup guide in a swiping pager, then opens the
 * thermostat setup screen. The current page index is shared by two methods: the click handler
 * advances the pager, and onPageSelected copies the pager's position back and decides which
 * navigation controls are visible. While the screen is in the foreground, it also reacts to
 * changes in the stored user and push token.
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
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

public class ActivitySCCosa4CombiUnit extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // MARK: Variables
    private Button btnBackToTop, btnPrevious, btnNext;
    private CircleIndicator circleIndicator;
    private ImageView ivBack, ivNext;
    /**
     * Zero-based index of the page on screen. onPageSelected keeps it in step with the pager, and
     * the next arrow also advances it directly.
     */
    private int page = 0;
    private ViewPager viewPager;
    /**
     * One map per pager page, keyed "Image" (a mipmap id), "Title" and "Text". Only the fourth
     * page adds "SubText", and the second page has no "Text". The adapter is given this same list.
     */
    private ArrayList<HashMap<String, Object>> alContents = new ArrayList<>();
    private String TAG = ActivitySCCosa4CombiUnit.class.getSimpleName ();

    // MARK: View Controller Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_cosa_4_combi_unit);

        // Views must be bound before the pager is configured. The contents must exist before
        // setupViewPager checks their count to decide on the indicator.
        setupComponents();
        setupContents();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This registration is paired with the unregister in onPause, so preference changes are
        // only handled while this screen is resumed.
        new ModelLifeCycle ().getSharedPreferences (this).registerOnSharedPreferenceChangeListener (this); // register on shared preferences change
        new ModelLifeCycle().onResume(this);

        // Applies the same first-page rule as onPageSelected. The page shown at start, before any
        // page selection has been reported, therefore already hides the back-to-top and next
        // buttons.
        if (page < 1) {
            btnBackToTop.setVisibility (View.GONE);
            btnNext.setVisibility (View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        new ModelLifeCycle ().getSharedPreferences (this).unregisterOnSharedPreferenceChangeListener (this); // unregister on shared preferences change
        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onBackPressed() {
        finish(); // dismiss view controller
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // Reloads the stored user. The locale is switched only when the user, its inner user and
        // the language are all non-null; otherwise the change is only logged.
        if (key.equals ("ModelUserClient")) { // condition - check if user has changed
            ModelUserClient mUserClient = DataManager.getUserClientFromLocal(this);

            if (mUserClient != null && mUserClient.getModelUser() != null && mUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, mUserClient.getModelUser().getLanguage()); // configure device language
            }
        }

        // A changed push token is sent again through BasePushNotification. The two key checks are
        // independent, so any other key only produces the log line.
        if (key.equals ("PushToken")) { // condition - check if push token has changed
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recreating builds a new instance, so setupContents runs again and the page titles and
        // texts are re-read through getString under the new configuration.
        recreate(); // recreate Activity to apply the configuration changes
    }

    // MARK: Setup
    private void setupComponents() { // UI setup
        ivBack = findViewById (R.id.activity_sc_cosa_4_combi_unit_image_view_back);
        btnBackToTop = findViewById (R.id.activity_sc_cosa_4_combi_unit_button_back_to_top);
        viewPager = findViewById (R.id.activity_sc_cosa_4_combi_unit_view_pager);
        btnPrevious = findViewById (R.id.activity_sc_cosa_4_combi_unit_button_previous);
        circleIndicator = findViewById (R.id.activity_sc_cosa_4_combi_unit_circle_indicator);
        ivNext = findViewById (R.id.activity_sc_cosa_4_combi_unit_image_view_next);
        btnNext = findViewById (R.id.activity_sc_cosa_4_combi_unit_button_next);

        ivBack.setOnClickListener (this);
        btnBackToTop.setOnClickListener (this);
        btnPrevious.setOnClickListener (this);
        ivNext.setOnClickListener (this);
        btnNext.setOnClickListener (this);
        viewPager.addOnPageChangeListener (this);
    }

    // MARK: Click Listeners
    @Override
    public void onClick(View v) {
        // The next and previous buttons both open the thermostat setup screen. With these five
        // pages, onPageSelected shows previous on the first and middle pages and next only on the
        // last, so one of the two is visible at a time.
        switch (v.getId ()) {
            case R.id.activity_sc_cosa_4_combi_unit_button_back_to_top:
                finish(); // dismiss view controller
                break;

            case R.id.activity_sc_cosa_4_combi_unit_button_next:
            case R.id.activity_sc_cosa_4_combi_unit_button_previous:
                startActivity(new Intent(this, ActivitySCCosa4Thermostat.class)); // start thermostat setup activity

                // Blocking touches right after startActivity keeps further taps from launching the
                // thermostat screen again during the transition.
                UtilsTouch.blockTouchEvents (this, true); // block touch events on activity screen while transitioning

                break;

            case R.id.activity_sc_cosa_4_combi_unit_image_view_back:
                finish(); // dismiss view controller
                break;

            case R.id.activity_sc_cosa_4_combi_unit_image_view_next:
                // The arrow is hidden on the last page, so this runs from pages 0 to 3; from page
                // 2, for example, page becomes 3 and the pager moves to the fourth page.
                // setCurrentItem then triggers onPageSelected, which stores the same index and
                // refreshes the controls.
                if (page != alContents.size()) {
                    page++; // increase page
                    viewPager.setCurrentItem (page); // set page
                }
                break;
        }
    }

    // MARK: Implementation
    private void setupContents() { // contents setup
        HashMap<String, Object> hmContents;

        hmContents = new HashMap<> ();
        hmContents.put ("Image", R.mipmap.im_sc_cosa_4_combi_unit_first);
        hmContents.put ("Title", getString (R.string.setup_combi_unit_montage_title));
        hmContents.put ("Text", getString (R.string.setup_combi_unit_montage_message));
        alContents.add (hmContents);

        hmContents = new HashMap<> ();
        hmContents.put ("Image", R.mipmap.im_sc_cosa_4_combi_unit_second_tr);
        hmContents.put ("Title", getString (R.string.setup_combi_unit_box_content_title));
        alContents.add (hmContents);

        hmContents = new HashMap<> ();
        hmContents.put ("Image", R.mipmap.im_sc_cosa_4_combi_unit_third_tr);
        hmContents.put ("Title", getString (R.string.setup_combi_unit_montage_power_title));
        hmContents.put ("Text", getString (R.string.setup_combi_unit_montage_power_text));
        alContents.add (hmContents);

        hmContents = new HashMap<> ();
        hmContents.put ("Image", R.mipmap.im_sc_cosa_4_combi_unit_fourth);
        hmContents.put ("Title", getString (R.string.setup_combi_unit_connection));
        hmContents.put ("Text", getString (R.string.setup_cosa_thermostat_connection_message));
        hmContents.put ("SubText", getString (R.string.setup_cosa_support));
        alContents.add (hmContents);

        hmContents = new HashMap<> ();
        hmContents.put ("Image", R.mipmap.im_sc_cosa_4_combi_unit_fifth);
        hmContents.put ("Title", getString (R.string.setup_combi_unit_connection));
        hmContents.put ("Text", getString (R.string.sc_cosa_4_combi_unit_fifth_text));
        alContents.add (hmContents);
    }

    private void setupViewPager() {
        AdapterPagerSCCosa4Steps adapterPagerSCConfiguration = new AdapterPagerSCCosa4Steps(this, alContents);
        viewPager.setAdapter (adapterPagerSCConfiguration);
        circleIndicator.setViewPager (viewPager);
        circleIndicator.setVisibility (View.VISIBLE);

        // With the five fixed pages the indicator stays visible. It is hidden only for a list of
        // zero or one page.
        if (alContents.size() < 2) circleIndicator.setVisibility (View.GONE);
    }

    // MARK: PageChange Listeners
    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        // Every control is first made visible and then hidden by position, so no visibility is
        // carried over from the previous page.
        page = position;

        ivBack.setVisibility (View.VISIBLE);
        btnBackToTop.setVisibility (View.VISIBLE);
        btnPrevious.setVisibility (View.VISIBLE);
        ivNext.setVisibility (View.VISIBLE);
        btnNext.setVisibility (View.VISIBLE);

        // For the five pages this leaves: page 0 with the back arrow, previous button and next
        // arrow; pages 1 to 3 with back-to-top, previous and next arrow; page 4 with back-to-top
        // and the next button only.
        if (page < 1) {
            btnBackToTop.setVisibility (View.GONE);
            btnNext.setVisibility (View.GONE);
        } else {
            ivBack.setVisibility (View.GONE);
        }

        if (page > 0 && page < alContents.size() - 1) btnNext.setVisibility (View.GONE);
        if (page == alContents.size() - 1)  {
            btnPrevious.setVisibility (View.GONE);
            ivNext.setVisibility (View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged (int state) { }
}
