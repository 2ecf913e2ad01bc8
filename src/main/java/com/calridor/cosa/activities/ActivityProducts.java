/*
 * Shows product pages in a ViewPager with a circle indicator and Previous and Next buttons, plus a
 * Discover button that opens ActivityRegister with isDemo set to true. The field page holds the
 * current index. The buttons step it between 0 and count and move the pager, and onPageScrolled
 * copies the pager's position back so that swipes keep it in step. On each resume the Discover
 * button is hidden if a non-empty AuthToken is stored. While resumed, the screen handles the same
 * language and push-token preference keys as the password screen.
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
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterPagerProducts;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;

import me.relex.circleindicator.CircleIndicator;

public class ActivityProducts extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private Button btnDiscover;
    private ViewPager viewPager;
    private Button btnPrevious;
    private CircleIndicator circleIndicator;
    private Button btnNext;

    /**
     * Package-private. It is written both by the Previous and Next clicks and by onPageScrolled.
     */
    int page = 0;   //  to control button and the current viewPager item
    /**
     * Upper bound for next: the index of the adapter's last page.
     */
    int count = 2;

    private String TAG = ActivityProducts.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        setupComponents();

        setupViewPager();
    }

    private void setupComponents() {
        ivBack = findViewById(R.id.activity_products_image_view_back);
        tvTitle = findViewById(R.id.activity_products_text_view_title);
        btnDiscover = findViewById(R.id.activity_products_button_discover);
        viewPager = findViewById(R.id.activity_products_view_pager);
        btnPrevious = findViewById(R.id.activity_products_button_previous);
        circleIndicator = findViewById(R.id.activity_products_circle_indicator);
        btnNext = findViewById(R.id.activity_products_button_next);

        ivBack.setOnClickListener(this);
        btnDiscover.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ModelLifeCycle().getSharedPreferences(ActivityProducts.this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(ActivityProducts.this);

        // A missing AuthToken defaults to an empty string, which leaves Discover visible. Once
        // hidden, the button is never made visible again by this code.
        String token = new ModelLifeCycle().getSharedPreferences(ActivityProducts.this).getString("AuthToken", "");
        if (!token.equals("")) {
            btnDiscover.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new ModelLifeCycle().getSharedPreferences(ActivityProducts.this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(ActivityProducts.this);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super.
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        if (key.equals("ModelUserClient")) {
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(ActivityProducts.this);
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(ActivityProducts.this, modelUserClient.getModelUser().getLanguage());
            }
        } if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(ActivityProducts.this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreates the activity so layout and strings reload for the new configuration.
        recreate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_products_image_view_back:
                finish();
                break;
            case R.id.activity_products_button_discover:
                Intent intent = new Intent(ActivityProducts.this, ActivityRegister.class);
                // Opens the register screen in demo mode through the isDemo extra, leaving this
                // activity on the back stack.
                intent.putExtra("isDemo", true);
                startActivity(intent);
                break;
            // Previous stops at 0 and Next stops at count, so with count 2 the buttons reach pages
            // 0, 1 and 2. For example, on page 2 Next does nothing, while Previous moves to page
            // 1.
            case R.id.activity_products_button_previous:
                if (page > 0) {
                    page--;
                    viewPager.setCurrentItem(page);
                }
                break;
            case R.id.activity_products_button_next:
                if (page != count) {
                    page++;
                    viewPager.setCurrentItem(page);
                }
                break;
        }
    }

    /**
     * Sets AdapterPagerProducts on the pager, then binds the indicator to that same pager.
     */
    private void setupViewPager() {
        AdapterPagerProducts adapterPagerProducts = new AdapterPagerProducts(ActivityProducts.this);
        viewPager.setAdapter(adapterPagerProducts);
        circleIndicator.setViewPager(viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.page = position;
    }

    @Override
    public void onPageSelected(int position) { }

    @Override
    public void onPageScrollStateChanged(int state) { }
}
