/*
 * Presents a one-page thermostat plug-connection step in the step pager, then opens
 * ActivitySCCosa3First. Before any view setup, onCreate writes the thermostat installation type
 * into the BaseSC singleton, so any code reading that field afterwards gets this value. Views are
 * bound, the one-entry list is built and the pager is attached, in that order. onResume and
 * onPageSelected then decide which of the back, back-to-top, previous, next-arrow and next
 * controls show, with extra rules for a list of fewer than two pages. Changes to the stored user
 * and push token are handled while the screen is resumed.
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

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

public class ActivitySCCosa4OtherFirst extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    // MARK: Variables
    private Button btnBackToTop, btnPrevious, btnNext;
    private CircleIndicator circleIndicator;
    private ImageView ivBack, ivNext;
    /**
     * Zero-based pager position, updated by onPageSelected and by the next arrow.
     */
    private int page = 0;
    private ViewPager viewPager;
    /**
     * Page maps with "Image", "Title" and "Text" keys. It holds exactly one entry here, which
     * triggers the fewer-than-two-pages visibility rules.
     */
    private ArrayList<HashMap<String, Object>> alContents = new ArrayList<>();
    private String TAG = ActivitySCCosa4OtherFirst.class.getSimpleName ();

    // MARK: View Controller Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_cosa_4_other_first);

        // Because this is set in onCreate, it is written again each time the screen is created,
        // including after recreate on a configuration change.
        BaseSC.getInstance().installation = BaseSC.INSTALLATION_THERMOSTAT;

        setupComponents();
        setupContents();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so preference changes reach this screen only
        // while it is resumed.
        new ModelLifeCycle ().getSharedPreferences (this).registerOnSharedPreferenceChangeListener (this); // register on shared preferences change
        new ModelLifeCycle().onResume(this);

        // Worked case for the single entry: page 0 first hides back-to-top and the next button.
        // The block below then hides previous and the next arrow and shows the next button again.
        // The back arrow and next button are left on screen.
        if (page < 1) {
            btnBackToTop.setVisibility (View.GONE);
            btnNext.setVisibility (View.GONE);
        }

        if (alContents.size() < 2) {
            btnPrevious.setVisibility (View.GONE);
            ivNext.setVisibility (View.GONE);
            btnNext.setVisibility (View.VISIBLE);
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

        if (key.equals ("ModelUserClient")) { // condition - check if user has changed
            ModelUserClient mUserClient = DataManager.getUserClientFromLocal(this);

            // The locale is switched only if the stored user, its inner user and the language are
            // all non-null.
            if (mUserClient != null && mUserClient.getModelUser() != null && mUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, mUserClient.getModelUser().getLanguage()); // configure device language
            }
        }

        if (key.equals ("PushToken")) { // condition - check if push token has changed
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilding the screen re-runs onCreate, so the installation type and page strings are
        // set again under the new configuration.
        recreate(); // recreate Activity to apply the configuration changes
    }

    // MARK: Setup
    private void setupComponents() { // UI setup
        ivBack = findViewById (R.id.activity_sc_cosa_4_other_first_image_view_back);
        btnBackToTop = findViewById (R.id.activity_sc_cosa_4_other_first_button_back_to_top);
        viewPager = findViewById (R.id.activity_sc_cosa_4_other_first_view_pager);
        btnPrevious = findViewById (R.id.activity_sc_cosa_4_other_first_button_previous);
        circleIndicator = findViewById (R.id.activity_sc_cosa_4_other_first_circle_indicator);
        ivNext = findViewById (R.id.activity_sc_cosa_4_other_first_image_view_next);
        btnNext = findViewById (R.id.activity_sc_cosa_4_other_first_button_next);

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
        switch (v.getId ()) {
            case R.id.activity_sc_cosa_4_other_first_button_back_to_top:
                finish(); // dismiss view controller
                break;

            case R.id.activity_sc_cosa_4_other_first_button_next:
            case R.id.activity_sc_cosa_4_other_first_button_previous:
                // Both buttons lead to ActivitySCCosa3First. With a single page, the next button
                // is the one made visible in onResume.
                startActivity(new Intent(this, ActivitySCCosa3First.class));

                // Blocking touches right after starting the new activity keeps further taps on
                // this screen from launching it again during the transition.
                UtilsTouch.blockTouchEvents (this, true); // block touch events on activity screen while transitioning

                break;

            case R.id.activity_sc_cosa_4_other_first_image_view_back:
                finish(); // dismiss view controller
                break;

            case R.id.activity_sc_cosa_4_other_first_image_view_next:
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
        hmContents.put ("Image", R.mipmap.im_sc_cosa_4_other_first);
        hmContents.put ("Title", getString (R.string.setup_cosa_thermostat_adaptor_connection_title));
        hmContents.put ("Text", getString (R.string.setup_cosa_thermostat_plug_connection_text));
        alContents.add (hmContents);
    }

    private void setupViewPager() {
        AdapterPagerSCCosa4Steps adapterPagerSCConfiguration = new AdapterPagerSCCosa4Steps(this, alContents);
        viewPager.setAdapter (adapterPagerSCConfiguration);
        circleIndicator.setViewPager (viewPager);
        circleIndicator.setVisibility (View.VISIBLE);

        // The list always has one entry, so the indicator is hidden on this screen.
        if (alContents.size() < 2) circleIndicator.setVisibility (View.GONE);
    }

    // MARK: PageChange Listeners
    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        page = position;

        // The back arrow is not in this reset list; this method only ever hides it, on pages after
        // the first.
        btnBackToTop.setVisibility (View.VISIBLE);
        btnPrevious.setVisibility (View.VISIBLE);
        ivNext.setVisibility (View.VISIBLE);
        btnNext.setVisibility (View.VISIBLE);

        if (page < 1) {
            btnBackToTop.setVisibility (View.GONE);
            btnNext.setVisibility (View.GONE);
        } else {
            ivBack.setVisibility (View.GONE);
        }

        // Trace for the single page: page 0 is also the last page, so the page-0 rule hides
        // back-to-top and next, and this check hides previous and the next arrow.
        if (page > 0 && page < alContents.size() - 1) btnNext.setVisibility (View.GONE);
        if (page == alContents.size() - 1)  {
            btnPrevious.setVisibility (View.GONE);
            ivNext.setVisibility (View.GONE);
        }

        // Keeps the previous button and the next arrow hidden whenever the list has fewer than two
        // pages, whatever the position.
        if (alContents.size() < 2) {
            btnPrevious.setVisibility (View.GONE);
            ivNext.setVisibility (View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged (int state) { }
}
