/*
 * Runs a four-page onboarding pager and records on creation that the intro has been shown. Page
 * content is built as key-to-value maps in alContents and handed to AdapterPagerIntro, with a
 * circle indicator bound to the pager. Scroll callbacks keep the current page index and swap the
 * skip and next controls for a start button on the last page. The buttons lead to the login
 * screen, to the welcome screen, or forward one page.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterPagerIntro;
import com.calridor.cosa.models.ModelLifeCycle;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

//------------------------------------------------------------------------
//==============================================================================
// Activity Class
//------------------------------------------------------------------------------
public class ActivityIntro extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    //==============================================================================
    // Interface Values
    //------------------------------------------------------------------------------
    public static final String KEY_IMAGE = "Image";
    /**
     * Keys for each page map in alContents: foreground image, background drawable, title and body
     * text.
     */
    public static final String KEY_IMAGE_BACKGROUND = "ImageBackground";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_TEXT = "Text";


    //==============================================================================
    // Object Values
    //------------------------------------------------------------------------------
    private String TAG = ActivityIntro.class.getSimpleName();


    //==============================================================================
    // Class Values
    //------------------------------------------------------------------------------
    private CircleIndicator circleIndicator;
    private ViewPager viewPager;
    /**
     * Skip and the next icon are shown on every page but the last, where only start is shown;
     * onPageScrolled switches between them.
     */
    private Button btnLogin, btnSkip, btnStart;
    private ImageView ivNext;
    private ArrayList<HashMap<String, Object>> alContents;


    //==============================================================================
    // Initialization Methods
    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Created before setupContents fills it and setupViewPager passes it on; onPageScrolled
        // also reads its size.
        alContents = new ArrayList<>();

        setupComponents();

        // The flag is written as the string "true", not a boolean, so it must be read back with
        // getString; apply saves it asynchronously.
        SharedPreferences.Editor editor = new ModelLifeCycle().getSharedPreferences(this).edit();
        editor.putString("IntroPresented", "true");
        editor.apply();

        setupContents();
        setupViewPager();

    }


    //==============================================================================
    // LifeCircle Methods
    //------------------------------------------------------------------------------
    @Override
    protected void onResume() {

        super.onResume();

        new ModelLifeCycle().onResume(this);

    }

    @Override
    protected void onPause() {

        super.onPause();

        new ModelLifeCycle().onPause(this);

    }


    //==============================================================================
    // Overridden Methods
    //------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {

        finish();

    }


    //==============================================================================
    // Screen Events Methods
    //------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.activity_intro_button_login:

                new ModelLifeCycle().startActivity(this, new Intent(this, ActivityLogin.class));

                break;

            // Skip and start lead to the same welcome screen.
            case R.id.activity_intro_button_skip:
            case R.id.activity_intro_button_start:

                new ModelLifeCycle().startActivity(this, new Intent(this, ActivityWelcome.class));

                break;

            case R.id.activity_intro_image_view_next:

                // Advances from the last index reported by onPageScrolled; e.g. from page 2, page
                // becomes 3 and the pager moves to the last page, where the next icon is then
                // hidden.
                page++;
                viewPager.setCurrentItem(page);

                break;

        }

    }

    /**
     * Current pager index, updated by onPageScrolled and incremented by the next icon.
     */
    int page = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // The pager reports the index of the leftmost visible page, so during a drag from page 1
        // to 2 this stays 1 until page 2 settles.
        page = position;

        // With four pages the last index is 3, the only position that shows the start button.
        if (position == alContents.size() - 1) {

            btnSkip.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
            btnStart.setVisibility(View.VISIBLE);

        } else {

            btnSkip.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.GONE);

        }

    }

    @Override
    public void onPageSelected(int position) {


    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }


    //==============================================================================
    // Class Methods
    //------------------------------------------------------------------------------
    private void setupComponents() {

        btnLogin = (Button)findViewById(R.id.activity_intro_button_login);
        btnSkip = (Button)findViewById(R.id.activity_intro_button_skip);
        ivNext = (ImageView)findViewById(R.id.activity_intro_image_view_next);
        btnStart = (Button)findViewById(R.id.activity_intro_button_start);
        viewPager = (ViewPager)findViewById(R.id.activity_intro_view_pager);
        circleIndicator = (CircleIndicator)findViewById(R.id.activity_intro_circle_indicator);

        btnLogin.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);

    }

    /**
     * The order of additions sets the swipe order; each map pairs an intro image and background
     * with a title and text string.
     */
    private void setupContents() {

        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_IMAGE, ContextCompat.getDrawable(this, R.mipmap.im_intro_home_tr));
        map.put(KEY_IMAGE_BACKGROUND, ContextCompat.getDrawable(this, R.drawable.pt_option_home));
        map.put(KEY_TITLE, getString(R.string.intro_title_home));
        map.put(KEY_TEXT, getString(R.string.intro_text_home));
        alContents.add(map);

        HashMap<String, Object> map2 = new HashMap<>();
        map2.put(KEY_IMAGE, ContextCompat.getDrawable(this, R.mipmap.im_intro_auto_control_tr));
        map2.put(KEY_IMAGE_BACKGROUND, ContextCompat.getDrawable(this, R.drawable.pt_option_away));
        map2.put(KEY_TITLE, getString(R.string.intro_title_auto_control));
        map2.put(KEY_TEXT, getString(R.string.intro_text_auto_control));
        alContents.add(map2);

        HashMap<String, Object> map3 = new HashMap<>();
        map3.put(KEY_IMAGE, ContextCompat.getDrawable(this, R.mipmap.im_intro_schedule_tr));
        map3.put(KEY_IMAGE_BACKGROUND, ContextCompat.getDrawable(this, R.drawable.pt_option_sleep));
        map3.put(KEY_TITLE, getString(R.string.intro_title_schedule));
        map3.put(KEY_TEXT, getString(R.string.intro_text_schedule));
        alContents.add(map3);

        HashMap<String, Object> map4 = new HashMap<>();
        map4.put(KEY_IMAGE, ContextCompat.getDrawable(this, R.mipmap.im_intro_reports_tr));
        map4.put(KEY_IMAGE_BACKGROUND, ContextCompat.getDrawable(this, R.drawable.pt_main));
        map4.put(KEY_TITLE, getString(R.string.intro_title_reports));
        map4.put(KEY_TEXT, getString(R.string.intro_text_reports));
        alContents.add(map4);

    }

    /**
     * The indicator is bound after setAdapter so it attaches to a pager that already holds all
     * four pages.
     */
    private void setupViewPager() {

        AdapterPagerIntro adapter = new AdapterPagerIntro(this, alContents);
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);

    }


}
