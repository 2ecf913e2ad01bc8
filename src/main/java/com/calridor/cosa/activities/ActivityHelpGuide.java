/*
 * Runs a step-by-step help tour over the views of its layout: a floating help panel with a title,
 * up to two texts and a right button is moved next to one highlighted target per step, with an
 * arrow pointing at it. The step index position selects the same entry in two parallel lists,
 * alTexts for the wording and alPositions for the panel and arrow coordinates, and also decides
 * which highlight, tab or settings list setupCurrentCircleView shows. Steps 0 to 12 form part one
 * and steps 13 to 16 part two, each with its own ViewPager of empty pages that only drives the dot
 * indicator and swipe gestures. Target points are measured in onWindowFocusChanged, while
 * positions are rebuilt and applied from a global layout listener, so nothing is placed until the
 * points exist. Advancing goes through nextPageAction, reached from the right button or a swipe,
 * and buttonClicked tells page changes made by the code apart from user swipes.
 */
package com.calridor.cosa.activities;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterList;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.views.ViewPagerSwipe;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;
import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Acts as click listener for the back and right buttons, and as preference listener between
 * onResume and onPause.
 */
public class ActivityHelpGuide extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    // UI
    private View vHelp;
    /**
     * Dots bound to viewPager; they follow the pager page, not the step, so in part two page 0
     * stands for step 13.
     */
    private CircleIndicator circleIndicator;
    /**
     * Clickable container of the right button; a click advances the tour through nextPageAction.
     */
    private View vRight;
    /**
     * Label that setupCurrentTexts switches between next, continue and got it.
     */
    private TextView tvRight;
    private ImageView ivRight;
    private TextView tvTitle;
    private TextView tvText1;
    private TextView tvText2;
    private ImageView ivArrow;
    /**
     * Holds only empty pages; its page count and current item track the step for the indicator,
     * and a user swipe to a new page advances one step.
     */
    private ViewPagerSwipe viewPager;
    private ImageView ivBack;
    /**
     * Touches are consumed in setupComponents, so this bar only displays.
     */
    private CircularSeekBar circularSeekBar;
    private View vTopBar;
    private ListView listView;
    /**
     * Shown again by every case in setupCurrentCircleView.
     */
    private View vEndpointContent;
    /**
     * Highlight views for the early steps; setupCurrentCircleView makes only the current step's
     * highlight visible, two views for step 2.
     */
    private View vCircleFirst;
    private View vCircleSecond;
    private View vCircleThird1;
    private View vCircleThird2;
    private View vCircleFourth;
    private View vCircleFifth;
    private View vCircleSixth;
    private View vCircleAway;
    private View vCircleCustom;
    private View vCircleFrozen;
    private View vCircleSeventh;
    private View vCircleEighth;
    private View vCircleNinth;
    private View vCircleTenth;
    private TextView tvAutoControl;
    private TextView tvSchedule;
    private TextView tvManual;
    private TextView tvRemote;

    /**
     * Top-left screen coordinates of each target, filled by setupPoints; all are null until the
     * window first gets focus.
     */
    private Point pointCircleFirst;
    private Point pointCircleSecond;
    private Point pointCircleThird;
    private Point pointCircleFourth;
    private Point pointCircleFifth;
    private Point pointCircleSixth;
    private Point pointCircleAway;
    private Point pointCircleCustom;
    private Point pointCircleFrozen;
    private Point pointCircleSeventh;
    private Point pointCircleEighth;
    private Point pointCircleNinth;
    private Point pointCircleTenth;
    private Point pointAutoControl;
    private Point pointSchedule;
    private Point pointManual;
    /**
     * Taken from tvRemote and used for STEP_REMOTE.
     */
    private Point pointSettings;

    // Data
    private ArrayList<HashMap<String, Object>> alTexts = new ArrayList<>();
    /**
     * One map per step, index equal to the STEP_ value, holding float values for KEY_Y_HELP,
     * KEY_X_ARROW and KEY_Y_ARROW; entries for steps 2 and 3 have no KEY_X_ARROW.
     */
    private ArrayList<HashMap<String, Object>> alPositions = new ArrayList<>();

    /**
     * Keys of the maps in alTexts (title and two texts) and alPositions (panel y, arrow x and y);
     * a missing key leaves the matching view hidden or unmoved.
     */
    private final String KEY_TITLE = "Title";
    private final String KEY_TEXT1 = "Text1";
    private final String KEY_TEXT2 = "Text2";
    private final String KEY_Y_HELP = "yHelp";
    private final String KEY_X_ARROW = "xArrow";
    private final String KEY_Y_ARROW = "yArrow";

    /**
     * Step indices, used as indices into alTexts and alPositions and as switch cases; both lists
     * must keep 17 entries in this order, since STEP_REMOTE = 16 is the last index.
     */
    private final int STEP_FIRST = 0;
    private final int STEP_SECOND = 1;
    private final int STEP_THIRD = 2;
    private final int STEP_FOURTH = 3;
    private final int STEP_FIFTH = 4;
    private final int STEP_SIXTH = 5;
    private final int STEP_AWAY = 6;
    private final int STEP_CUSTOM = 7;
    private final int STEP_FROZEN = 8;
    private final int STEP_SEVENTH = 9;
    private final int STEP_EIGHTH = 10;
    private final int STEP_NINTH = 11;
    private final int STEP_TENTH = 12;
    private final int STEP_AUTO_CONTROL = 13;
    private final int STEP_SCHEDULE = 14;
    private final int STEP_MANUAL = 15;
    private final int STEP_REMOTE = 16;

    /**
     * Part one covers steps 0 to 12 with 13 pager pages, part two steps 13 to 16 with 4 pages.
     */
    private final int PART_ONE = 1;
    private final int PART_TWO = 2;

    /**
     * Current step, 0 to 16; its start value comes from setupToStart and it only grows, one step
     * at a time, in nextPageAction.
     */
    private int position = 0;
    /**
     * Kept in line with position by setupPart and by nextPageAction on reaching step 13; decides
     * the pager's page count and whether pages are offset by 13.
     */
    private Integer part = PART_ONE;

    // Help view information
    // Size
    private int spaceForHelp = 40;
    /**
     * Pixel gaps added straight to screen coordinates: spaceForHelp between panel and target,
     * spaceForArrow between the downward arrow and the target's top.
     */
    private int spaceForArrow = 65;

    // Go to step information
    private Integer tag = 0;

    // Auxiliary
    private Boolean buttonClicked = false;

    // Log
    private final String TAG = ActivityHelpGuide.class.getSimpleName();

    /**
     * Reads the optional int extra "Tag" to pick the starting step, builds the texts and the
     * settings list, then hooks a layout listener that places the panel; setupComponents runs
     * first because every later setup touches views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_help_guide);

        // Without extras or without the "Tag" key, tag stays 0 and setupToStart only changes
        // position if 0 matches one of its cases.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("Tag")) {
                tag = extras.getInt("Tag");
            }
        }

        // Setup
        setupComponents();

        setupToStart();
        setupTexts();
        // The settings list belongs only to STEP_NINTH; it starts hidden and
        // setupCurrentCircleView toggles it.
        listView.setVisibility(View.GONE);
        setupListView();

        // The listener stays registered and runs after every layout pass; the text and visibility
        // changes made when the step changes request a layout, which re-runs it and moves the
        // panel and arrow to the new step.
        vHelp.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Setup
                setupPosition();
                // Arrow image and part are derived from position on each pass, after the panel has
                // been sent to its new place.
                setupArrow();
                setupPart();
            }
        });
    }

    /**
     * Registers for preference changes only while in the foreground; onPause removes the same
     * listener, so the two calls must stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Life cycle update
        new ModelLifeCycle().onResume(this);

        // Set listener data change
        new ModelLifeCycle().getSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Mirror of onResume, unregistering from the same preferences obtained through ModelLifeCycle.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Life cycle update
        new ModelLifeCycle().onPause(this);

        // Remove listener data change
        new ModelLifeCycle().getSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    // -----------------------------------------------------------------------------------------------------------------

    // region Setup

    private void setupToStart() {
        // Maps the Tag extra, compared with ActivityHelpSettings row constants, to a starting
        // step; for example ROW_SCHEDULE starts at step 14, which setupPart later puts in part
        // two. A tag matching no case leaves position at 0.
        switch (tag) {
            case ActivityHelpSettings.ROW_HOME_INFO:
                position = STEP_FIRST;
                break;
            case ActivityHelpSettings.ROW_AUTO_CONTROL:
                position = STEP_AUTO_CONTROL;
                break;
            case ActivityHelpSettings.ROW_SCHEDULE:
                position = STEP_SCHEDULE;
                break;
            case ActivityHelpSettings.ROW_MANUAL_CONTROL:
                position = STEP_MANUAL;
                break;
            case ActivityHelpSettings.ROW_REMOTE:
                position = STEP_REMOTE;
                break;
        }
    }

    /**
     * Fills the settings list shown behind the panel at STEP_NINTH: a section heading, five rows
     * and a detail row with the same settings_tip text the panel shows at that step, framed by
     * spaces.
     */
    private void setupListView() {

        AdapterList adapterList = new AdapterList(this, null);

        adapterList.addSpace();

        // Set heading
        adapterList.addSection(getString(R.string.general_settings));

        DataManager.getEndpointFromLocal(this);

        adapterList.addRow(false, null, getResources().getString(R.string.settings_mode), "", true);
        adapterList.addRow(false, null, getResources().getString(R.string.modes_auto), "", true);
        adapterList.addRow(false, null, getResources().getString(R.string.endpoint_sidebar_schedule), "", true);
        adapterList.addRow(false, null, getResources().getString(R.string.settings_heating_and_cooling), "", true);

        adapterList.addRow(false, null, getResources().getString(R.string.device_settings_title), "", true);
        adapterList.addRowDetail(getString(R.string.settings_tip));

        adapterList.addSpace();

        listView.setAdapter(adapterList);
    }

    // Get view values
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus, when views are laid out: measures target points,
        // then redraws highlight, texts and pager for the current step. The adapter is rebuilt on
        // each call, so the pager's item is checked against the page the step needs.
        super.onWindowFocusChanged(hasFocus);
        setupPoints();
        setupCurrentCircleView();
        setupCurrentTexts();
        setupCircleIndicator();
        // Part one pages equal the step; part two subtracts 13, so step 15 gives page 2.
        int page = part == PART_ONE ? position : position - STEP_AUTO_CONTROL;
        if (page != viewPager.getCurrentItem()) {
            // Set before setCurrentItem so the resulting onPageSelected is not read as a swipe and
            // does not advance the step.
            buttonClicked = true;
            viewPager.setCurrentItem(page);
        }
    }

    // Components
    private void setupComponents() {

        // Looks up every view by id and wires listeners; must run before any method that reads
        // these fields.
        circularSeekBar = (CircularSeekBar) findViewById(R.id.activity_help_manual_circular_seek_bar);
        vHelp = findViewById(R.id.activity_help_manual_view_help);
        circleIndicator = (CircleIndicator) findViewById(R.id.activity_help_manual_view_help_circle_indicator);
        vRight = findViewById(R.id.activity_help_manual_view_help_constraint_layout_right);
        tvRight = (TextView) findViewById(R.id.activity_help_manual_view_help_text_view_right_text);
        ivRight = (ImageView) findViewById(R.id.activity_help_manual_view_help_image_view_right_icon);
        tvTitle = (TextView) findViewById(R.id.activity_help_manual_view_help_text_view_title);
        tvText1 = (TextView) findViewById(R.id.activity_help_manual_view_help_text_view_text1);
        tvText2 = (TextView) findViewById(R.id.activity_help_manual_view_help_text_view_text2);
        ivArrow = (ImageView) findViewById(R.id.activity_help_manual_view_help_image_view_arrow);
        viewPager = (ViewPagerSwipe) findViewById(R.id.activity_help_manual_view_help_view_pager);
        ivBack = (ImageView) findViewById(R.id.activity_help_manual_image_view_back);
        listView = (ListView) findViewById(R.id.activity_help_manual_list_view_settings);
        vTopBar = findViewById(R.id.activity_help_manual_constraint_layout_top_bar);
        vEndpointContent = findViewById(R.id.activity_endpoint_content);
        vCircleFirst = findViewById(R.id.activity_help_manual_constraint_layout_first);
        vCircleSecond = findViewById(R.id.activity_help_manual_constraint_layout_second);
        vCircleThird1 = findViewById(R.id.activity_help_manual_constraint_layout_third_1);
        vCircleThird2 = findViewById(R.id.activity_help_manual_constraint_layout_third_2);
        vCircleFourth = findViewById(R.id.activity_help_manual_constraint_layout_fourth);
        vCircleFifth = findViewById(R.id.activity_help_manual_constraint_layout_fifth);
        vCircleSixth = findViewById(R.id.activity_help_manual_constraint_layout_sixth);
        vCircleAway = findViewById(R.id.activity_help_manual_constraint_layout_circle_away);
        vCircleCustom = findViewById(R.id.activity_help_manual_constraint_layout_circle_custom);
        vCircleFrozen = findViewById(R.id.activity_help_manual_constraint_layout_circle_frozen);
        vCircleSeventh = findViewById(R.id.activity_help_manual_constraint_layout_seventh);
        vCircleEighth = findViewById(R.id.activity_help_manual_constraint_layout_eighth);
        vCircleNinth = findViewById(R.id.activity_help_manual_constraint_layout_ninth);
        vCircleTenth = findViewById(R.id.activity_help_manual_constraint_layout_tenth);

        tvAutoControl = (TextView) findViewById(R.id.activity_help_manual_text_view_auto_control);
        tvSchedule = (TextView) findViewById(R.id.activity_help_manual_text_view_schedule);
        tvManual = (TextView) findViewById(R.id.activity_help_manual_text_view_manual);
        tvRemote = (TextView) findViewById(R.id.activity_help_manual_text_view_remote);

        vRight.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Returning true consumes every touch before the seek bar sees it, so it cannot be
        // dragged.
        circularSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Swipes are limited by ViewPagerSwipe to SwipeDirection.right; a swipe reaches
        // onPageSelected with buttonClicked false and advances one step.
        viewPager.setAllowedSwipeDirection(ViewPagerSwipe.SwipeDirection.right);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int page) {
                // Page changes started by the code set buttonClicked first and are skipped here;
                // any other selection, such as a swipe, advances through nextPageAction.
                if (!buttonClicked) {
                    nextPageAction();
                }
                // Cleared after each selection, including when nextPageAction set it during a
                // swipe, so a flag set for this change does not suppress the next one.
                buttonClicked = false;
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
    }

    // Points
    private void setupPoints() {

        // Captures screen coordinates of every target; step 2 measures only vCircleThird1. Points
        // are refreshed on each focus change and reused by setupPosition on later layout passes.
        pointCircleFirst = getLocationOnScreen(vCircleFirst);
        pointCircleSecond = getLocationOnScreen(vCircleSecond);
        pointCircleThird = getLocationOnScreen(vCircleThird1);
        pointCircleFourth = getLocationOnScreen(vCircleFourth);
        pointCircleFifth = getLocationOnScreen(vCircleFifth);
        pointCircleSixth = getLocationOnScreen(vCircleSixth);
        pointCircleAway = getLocationOnScreen(vCircleAway);
        pointCircleCustom = getLocationOnScreen(vCircleCustom);
        pointCircleFrozen = getLocationOnScreen(vCircleFrozen);
        pointCircleSeventh = getLocationOnScreen(vCircleSeventh);
        pointCircleEighth = getLocationOnScreen(vCircleEighth);
        pointCircleNinth = getLocationOnScreen(vCircleNinth);
        pointCircleTenth = getLocationOnScreen(vCircleTenth);

        pointAutoControl = getLocationOnScreen(tvAutoControl);
        pointSchedule = getLocationOnScreen(tvSchedule);
        pointManual = getLocationOnScreen(tvManual);
        pointSettings = getLocationOnScreen(tvRemote);
    }

    /**
     * Rebuilds alPositions from the stored points and current view sizes, then animates the panel
     * and arrow to the entry for position. Indices 0 to 8 and the tab steps place the panel above
     * the target; indices 9 to 12 place it below.
     */
    private void setupPosition() {

        // Empty position list
        alPositions = new ArrayList<>();

        // Only pointCircleFirst is checked; setupPoints sets all points together, so the others
        // are non-null whenever it is. Before the first focus change nothing is built or moved.
        if (pointCircleFirst != null) {

            // First
            HashMap<String, Object> itemFirst = new HashMap<>();
            // Panel above target: its top is the target's top minus the panel height minus the
            // gap, e.g. target y 800 and panel height 300 give 800 - 300 - 40 = 460; the arrow
            // goes 65 px above the target, at 735.
            itemFirst.put(KEY_Y_HELP, (float) pointCircleFirst.y - vHelp.getHeight() - spaceForHelp);
            // Centres the arrow on the target with truncated int halves, e.g. x 100, width 201 and
            // arrow width 50 give 100 + 100 - 25 = 175.
            itemFirst.put(KEY_X_ARROW, (float) pointCircleFirst.x + vCircleFirst.getWidth()/2 - ivArrow.getWidth()/2);
            itemFirst.put(KEY_Y_ARROW, (float) pointCircleFirst.y - spaceForArrow);
            alPositions.add(itemFirst);

            // Second
            HashMap<String, Object> itemSecond = new HashMap<>();
            itemSecond.put(KEY_Y_HELP, (float) pointCircleSecond.y - vHelp.getHeight() - spaceForHelp);
            itemSecond.put(KEY_X_ARROW, (float) pointCircleSecond.x + vCircleSecond.getWidth()/2 - ivArrow.getWidth()/2);
            itemSecond.put(KEY_Y_ARROW, (float) pointCircleSecond.y - spaceForArrow);
            alPositions.add(itemSecond);

            // Third
            HashMap<String, Object> itemThird = new HashMap<>();
            // No KEY_X_ARROW here or for the next step, so the arrow keeps the x it already has.
            itemThird.put(KEY_Y_HELP, (float) pointCircleThird.y - vHelp.getHeight() - spaceForHelp);
            itemThird.put(KEY_Y_ARROW, (float) pointCircleThird.y - spaceForArrow);
            alPositions.add(itemThird);

            // Fourth
            HashMap<String, Object> itemFourth = new HashMap<>();
            itemFourth.put(KEY_Y_HELP, (float) pointCircleFourth.y - vHelp.getHeight() - spaceForHelp);
            itemFourth.put(KEY_Y_ARROW, (float) pointCircleFourth.y - spaceForArrow);
            alPositions.add(itemFourth);

            // Fifth
            HashMap<String, Object> itemFifth = new HashMap<>();
            itemFifth.put(KEY_Y_HELP, (float) pointCircleFifth.y - vHelp.getHeight() - spaceForHelp);
            itemFifth.put(KEY_X_ARROW, (float) pointCircleFifth.x + vCircleFifth.getWidth()/2 - ivArrow.getWidth()/2);
            itemFifth.put(KEY_Y_ARROW, (float) pointCircleFifth.y - spaceForArrow);
            alPositions.add(itemFifth);

            // Sixth
            HashMap<String, Object> itemSixth = new HashMap<>();
            itemSixth.put(KEY_Y_HELP, (float) pointCircleSixth.y - vHelp.getHeight() - spaceForHelp);
            itemSixth.put(KEY_X_ARROW, (float) pointCircleSixth.x + vCircleSixth.getWidth()/2 - ivArrow.getWidth()/2);
            itemSixth.put(KEY_Y_ARROW, (float) pointCircleSixth.y - spaceForArrow);
            alPositions.add(itemSixth);

            // Away
            HashMap<String, Object> itemAway = new HashMap<>();
            itemAway.put(KEY_Y_HELP, (float) pointCircleAway.y - vHelp.getHeight() - spaceForHelp);
            itemAway.put(KEY_X_ARROW, (float) pointCircleAway.x + vCircleAway.getWidth()/2 - ivArrow.getWidth()/2);
            itemAway.put(KEY_Y_ARROW, (float) pointCircleAway.y - spaceForArrow);
            alPositions.add(itemAway);

            // Custom
            HashMap<String, Object> itemCustom = new HashMap<>();
            itemCustom.put(KEY_Y_HELP, (float) pointCircleCustom.y - vHelp.getHeight() - spaceForHelp);
            itemCustom.put(KEY_X_ARROW, (float) pointCircleCustom.x + vCircleCustom.getWidth()/2 - ivArrow.getWidth()/2);
            itemCustom.put(KEY_Y_ARROW, (float) pointCircleCustom.y - spaceForArrow);
            alPositions.add(itemCustom);

            // Frozen
            HashMap<String, Object> itemFrozen = new HashMap<>();
            itemFrozen.put(KEY_Y_HELP, (float) pointCircleFrozen.y - vHelp.getHeight() - spaceForHelp);
            itemFrozen.put(KEY_X_ARROW, (float) pointCircleFrozen.x + vCircleFrozen.getWidth()/2 - ivArrow.getWidth()/2);
            itemFrozen.put(KEY_Y_ARROW, (float) pointCircleFrozen.y - spaceForArrow);
            alPositions.add(itemFrozen);

            // Seventh
            HashMap<String, Object> itemSeventh = new HashMap<>();
            // Panel below target: target top plus its height plus the gap, e.g. y 300 and height
            // 120 give 300 + 120 + 40 = 460, with the upward arrow starting at 420, the target's
            // bottom edge.
            itemSeventh.put(KEY_Y_HELP, pointCircleSeventh.y + (float) vCircleSeventh.getHeight() + spaceForHelp);
            itemSeventh.put(KEY_X_ARROW, (float) pointCircleSeventh.x + vCircleSeventh.getWidth()/2 - ivArrow.getWidth()/2);
            itemSeventh.put(KEY_Y_ARROW, pointCircleSeventh.y + (float) vCircleSeventh.getHeight());
            alPositions.add(itemSeventh);

            // Eighth
            HashMap<String, Object> itemEighth = new HashMap<>();
            itemEighth.put(KEY_Y_HELP, pointCircleEighth.y + (float) vCircleEighth.getHeight() + spaceForHelp);
            itemEighth.put(KEY_X_ARROW, (float) pointCircleEighth.x + vCircleEighth.getWidth()/2 - ivArrow.getWidth()/2);
            itemEighth.put(KEY_Y_ARROW, pointCircleEighth.y + (float) vCircleEighth.getHeight());
            alPositions.add(itemEighth);

            // Ninth
            HashMap<String, Object> itemNinth = new HashMap<>();
            itemNinth.put(KEY_Y_HELP, pointCircleNinth.y + (float) vCircleNinth.getHeight() + spaceForHelp);
            // Unlike the other steps, the arrow is not centred: it sits a quarter of its own width
            // left of the target's left edge.
            itemNinth.put(KEY_X_ARROW, (float) pointCircleNinth.x - ivArrow.getWidth()/4);
            itemNinth.put(KEY_Y_ARROW, pointCircleNinth.y + (float) vCircleNinth.getHeight());
            alPositions.add(itemNinth);

            // Tenth
            HashMap<String, Object> itemTenth = new HashMap<>();
            itemTenth.put(KEY_Y_HELP, pointCircleTenth.y + (float) vCircleTenth.getHeight() + spaceForHelp);
            itemTenth.put(KEY_X_ARROW, (float) pointCircleTenth.x + vCircleTenth.getWidth()/2 - ivArrow.getWidth()/2);
            itemTenth.put(KEY_Y_ARROW, pointCircleTenth.y + (float) vCircleTenth.getHeight());
            alPositions.add(itemTenth);

            // Auto control
            HashMap<String, Object> itemAutoControl = new HashMap<>();
            // Tab steps use the same above-target placement as the early steps, centred on the tab
            // label.
            itemAutoControl.put(KEY_Y_HELP, (float) pointAutoControl.y - vHelp.getHeight() - spaceForHelp);
            itemAutoControl.put(KEY_X_ARROW, (float) pointAutoControl.x  + tvAutoControl.getWidth()/2 - ivArrow.getWidth()/2);
            itemAutoControl.put(KEY_Y_ARROW, (float) pointAutoControl.y  - spaceForArrow);
            alPositions.add(itemAutoControl);

            // Schedule
            HashMap<String, Object> itemSchedule = new HashMap<>();
            itemSchedule.put(KEY_Y_HELP, (float) pointSchedule.y - vHelp.getHeight() - spaceForHelp);
            itemSchedule.put(KEY_X_ARROW, (float) pointSchedule.x + tvSchedule.getWidth()/2 - ivArrow.getWidth()/2);
            itemSchedule.put(KEY_Y_ARROW, (float) pointSchedule.y - spaceForArrow);
            alPositions.add(itemSchedule);

            // Manual
            HashMap<String, Object> itemManual = new HashMap<>();
            itemManual.put(KEY_Y_HELP, (float) pointManual.y - vHelp.getHeight() - spaceForHelp);
            itemManual.put(KEY_X_ARROW, (float) pointManual.x + tvManual.getWidth()/2 - ivArrow.getWidth()/2);
            itemManual.put(KEY_Y_ARROW, (float) pointManual.y - spaceForArrow);
            alPositions.add(itemManual);

            // Settings
            HashMap<String, Object> itemSettings = new HashMap<>();
            // Uses pointSettings and tvRemote and serves STEP_REMOTE, the last index.
            itemSettings.put(KEY_Y_HELP, (float) pointSettings.y - vHelp.getHeight() - spaceForHelp);
            itemSettings.put(KEY_X_ARROW, (float) pointSettings.x + tvRemote.getWidth()/2 - ivArrow.getWidth()/2);
            itemSettings.put(KEY_Y_ARROW, (float) pointSettings.y - spaceForArrow);
            alPositions.add(itemSettings);

            // Set initial value
            HashMap<String, Object> mapItem = alPositions.get(position);

            // Each key is optional; a missing one leaves that coordinate unchanged. The lookup
            // above needs position in 0 to 16, the 17 entries just added.
            if (mapItem.containsKey(KEY_Y_HELP)) {
                vHelp.animate().y((float)mapItem.get(KEY_Y_HELP));
            }

            if (mapItem.containsKey(KEY_X_ARROW)) {
                ivArrow.animate().x((float)mapItem.get(KEY_X_ARROW));
            }

            if (mapItem.containsKey(KEY_Y_ARROW)) {
                ivArrow.animate().y((float)mapItem.get(KEY_Y_ARROW));
            }
        }
    }

    /**
     * Wraps View.getLocationOnScreen, which fills a two-element array with the view's x and y in
     * screen pixels.
     */
    private Point getLocationOnScreen(View view) {

        // Vars
        int[] location = new int[2];

        // Get location to view
        view.getLocationOnScreen(location);

        return new Point(location[0], location[1]);
    }

    /**
     * Indices 9 to 12, where setupPosition puts the panel below its target, get the upward arrow;
     * every other step gets the downward one.
     */
    private void setupArrow() {

        if (position > STEP_FROZEN && position < STEP_AUTO_CONTROL) {
            ivArrow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_help_up_white));
        } else {
            ivArrow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_help_down_white));
        }
    }

    /**
     * Steps below 13 are part one, the rest part two; for a start at step 14 this sets part two
     * before the pager is first built.
     */
    private void setupPart() {

        if (position < STEP_AUTO_CONTROL) {
            part = PART_ONE;
        } else {
            part = PART_TWO;
        }
    }

    /**
     * Builds one text map per step in STEP_ order, 17 in all; its size also marks the last step
     * (size - 1 = 16) and part one's page count (size - 4 = 13). Only indices 1 and 10 carry a
     * second text.
     */
    private void setupTexts() {

        alTexts = new ArrayList<>();

        HashMap<String, Object> mapFirst = new HashMap<>();
        mapFirst.put(KEY_TITLE, getString(R.string.help_manual_first_title));
        mapFirst.put(KEY_TEXT1, getString(R.string.help_manual_first_text));
        alTexts.add(mapFirst);

        HashMap<String, Object> mapSecond = new HashMap<>();
        mapSecond.put(KEY_TITLE, getString(R.string.help_manual_second_title));
        mapSecond.put(KEY_TEXT1, getString(R.string.help_manual_second_text1));
        mapSecond.put(KEY_TEXT2, getString(R.string.humidity_text));
        alTexts.add(mapSecond);

        HashMap<String, Object> mapThird = new HashMap<>();
        mapThird.put(KEY_TITLE, getString(R.string.help_manual_third_title));
        mapThird.put(KEY_TEXT1, getString(R.string.help_manual_third_text));
        alTexts.add(mapThird);

        HashMap<String, Object> mapFourth = new HashMap<>();
        mapFourth.put(KEY_TITLE, getString(R.string.help_manual_fourth_title));
        mapFourth.put(KEY_TEXT1, getString(R.string.help_manual_fourth_text));
        alTexts.add(mapFourth);

        HashMap<String, Object> mapFifth = new HashMap<>();
        mapFifth.put(KEY_TITLE, getString(R.string.ac_behaviour_settings_mode_home));
        mapFifth.put(KEY_TEXT1, getString(R.string.help_manual_fifth_text));
        alTexts.add(mapFifth);

        HashMap<String, Object> mapSixth = new HashMap<>();
        mapSixth.put(KEY_TITLE, getString(R.string.ac_behaviour_settings_mode_sleep));
        mapSixth.put(KEY_TEXT1, getString(R.string.help_manual_sixth_text));
        alTexts.add(mapSixth);

        HashMap<String, Object> mapAway = new HashMap<>();
        mapAway.put(KEY_TITLE, getString(R.string.ac_behaviour_settings_mode_away));
        mapAway.put(KEY_TEXT1, getString(R.string.help_manual_option_away_text));
        alTexts.add(mapAway);

        HashMap<String, Object> mapCustom = new HashMap<>();
        mapCustom.put(KEY_TITLE, getString(R.string.ac_behaviour_settings_mode_custom));
        mapCustom.put(KEY_TEXT1, getString(R.string.help_manual_option_custom_text));
        alTexts.add(mapCustom);

        HashMap<String, Object> mapFrozen = new HashMap<>();
        mapFrozen.put(KEY_TITLE, getString(R.string.options_frozen));
        mapFrozen.put(KEY_TEXT1, getString(R.string.help_manual_option_frozen_text));
        alTexts.add(mapFrozen);

        HashMap<String, Object> mapSeventh = new HashMap<>();
        mapSeventh.put(KEY_TITLE, getString(R.string.help_manual_seventh_title));
        mapSeventh.put(KEY_TEXT1, getString(R.string.help_manual_seventh_text));
        alTexts.add(mapSeventh);

        HashMap<String, Object> mapEighth = new HashMap<>();
        mapEighth.put(KEY_TITLE, getString(R.string.home_temporary_mode_title));
        mapEighth.put(KEY_TEXT1, getString(R.string.help_manual_eighth_text1));
        mapEighth.put(KEY_TEXT2, getString(R.string.help_manual_eighth_text2));
        alTexts.add(mapEighth);

        HashMap<String, Object> mapNinth = new HashMap<>();
        // Index 11 reuses the settings heading and tip that the list behind it shows.
        mapNinth.put(KEY_TITLE, getString(R.string.general_settings));
        mapNinth.put(KEY_TEXT1, getString(R.string.settings_tip));
        alTexts.add(mapNinth);

        HashMap<String, Object> mapTenth = new HashMap<>();
        mapTenth.put(KEY_TITLE, getString(R.string.remote_title));
        mapTenth.put(KEY_TEXT1, getString(R.string.help_manual_tenth_text));
        alTexts.add(mapTenth);

        // Entries from here on are part two, indices 13 to 16, one per tab.
        HashMap<String, Object> mapEleventh = new HashMap<>();
        mapEleventh.put(KEY_TITLE, getString(R.string.modes_auto));
        mapEleventh.put(KEY_TEXT1, getString(R.string.help_manual_eleventh_text));
        alTexts.add(mapEleventh);

        HashMap<String, Object> mapTwelfth = new HashMap<>();
        mapTwelfth.put(KEY_TITLE, getString(R.string.modes_schedule));
        mapTwelfth.put(KEY_TEXT1, getString(R.string.help_manual_twelfth_text));
        alTexts.add(mapTwelfth);

        HashMap<String, Object> mapThirteenth = new HashMap<>();
        mapThirteenth.put(KEY_TITLE, getString(R.string.help_manual_thirteenth_title));
        mapThirteenth.put(KEY_TEXT1, getString(R.string.help_manual_thirteenth_text));
        alTexts.add(mapThirteenth);

        // Last entry; here the right button reads got it and the next tap finishes the activity.
        HashMap<String, Object> mapFourteenth = new HashMap<>();
        mapFourteenth.put(KEY_TITLE, getString(R.string.general_settings));
        mapFourteenth.put(KEY_TEXT1, getString(R.string.settings_tip));
        alTexts.add(mapFourteenth);
    }

    // endregion

    // -----------------------------------------------------------------------------------------------------------------

    // region Actions

    // Buttons
    @Override
    public void onClick(View view) {

        // Back closes the tour at once; the right button advances exactly as a swipe would.
        switch (view.getId()) {

            case R.id.activity_help_manual_image_view_back:
                finish();
                break;
            case R.id.activity_help_manual_view_help_constraint_layout_right:
                nextPageAction();
                break;
        }
    }

    /**
     * Advances one step, or finishes on the last one, and keeps the pager in line. buttonClicked
     * is set first so any onPageSelected this triggers is ignored. Panel placement is not done
     * here but by the layout listener after the text and visibility changes.
     */
    private void nextPageAction() {

        buttonClicked = true;

        // The last step is alTexts.size() - 1 = 16; there the tour ends instead of advancing.
        if (position < alTexts.size() - 1) {

            position += 1;

            // In part one the page index equals the step.
            if (part == PART_ONE) {
                viewPager.setCurrentItem(position);
            }

            setupCurrentCircleView();
            setupCurrentTexts();

        } else {
            finish();
        }

        // Reached only when moving from 12 to 13, since position grows by one; part must change
        // before setupCircleIndicator reads it for the page count of 4.
        if (position == STEP_AUTO_CONTROL) {
            part = PART_TWO;
            setupCircleIndicator();
            buttonClicked = false;
        }

        // Part two pages are offset by 13, so step 14 maps to page 1.
        if (part == PART_TWO) {
            viewPager.setCurrentItem(position - STEP_AUTO_CONTROL);
        }
    }

    /**
     * Clears and hides every panel text, then fills only the keys present for the current step.
     * The right label is got it with no icon on step 16, continue on step 12, the end of part one,
     * and next elsewhere; later checks override earlier ones.
     */
    private void setupCurrentTexts() {

        tvTitle.setText("");
        tvRight.setText("");
        tvText1.setText("");
        tvText2.setText("");

        tvTitle.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
        tvText1.setVisibility(View.GONE);
        tvText2.setVisibility(View.GONE);

        // Guards get(position) against an empty list; setupTexts fills it in onCreate.
        if (alTexts.size() > 0) {

            HashMap<String, Object> item = alTexts.get(position);

            if (item.containsKey(KEY_TITLE)) {
                tvTitle.setText(String.valueOf(item.get(KEY_TITLE)));
                tvTitle.setVisibility(View.VISIBLE);
            }

            tvRight.setText(getString(R.string.buttons_got_it));

            if (position != alTexts.size() - 1) {
                tvRight.setText(getString(R.string.buttons_next));
                ivRight.setVisibility(View.VISIBLE);
            }

            if (position == STEP_TENTH) {
                tvRight.setText(getString(R.string.buttons_continue));
                ivRight.setVisibility(View.VISIBLE);
            }

            if (item.containsKey(KEY_TEXT1)) {
                tvText1.setText(String.valueOf(item.get(KEY_TEXT1)));
                tvText1.setVisibility(View.VISIBLE);
            }

            if (item.containsKey(KEY_TEXT2)) {
                tvText2.setText(String.valueOf(item.get(KEY_TEXT2)));
                tvText2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns every highlight, the content view, the settings list, the four tabs and the top bar
     * to their neutral state, then turns on only what the current step needs, so switching steps
     * leaves no earlier highlight visible.
     */
    private void setupCurrentCircleView() {

        vCircleFirst.setVisibility(View.GONE);
        vCircleSecond.setVisibility(View.GONE);
        vCircleThird1.setVisibility(View.GONE);
        vCircleThird2.setVisibility(View.GONE);
        vCircleFourth.setVisibility(View.GONE);
        vCircleFifth.setVisibility(View.GONE);
        vCircleSixth.setVisibility(View.GONE);
        vCircleAway.setVisibility(View.GONE);
        vCircleCustom.setVisibility(View.GONE);
        vCircleFrozen.setVisibility(View.GONE);
        vCircleSeventh.setVisibility(View.GONE);
        vCircleEighth.setVisibility(View.GONE);
        vCircleNinth.setVisibility(View.GONE);
        vCircleTenth.setVisibility(View.GONE);

        // Every case below shows vEndpointContent again; the list appears only at STEP_NINTH.
        vEndpointContent.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        tvAutoControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_auto_control_unselected, 0, 0);
        tvSchedule.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_schedule_unselected, 0, 0);
        tvManual.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_manual_unselected, 0, 0);
        tvRemote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_remote_unselected, 0, 0);

        tvAutoControl.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_unselected));
        tvSchedule.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_unselected));
        tvManual.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_unselected));
        tvRemote.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_unselected));

        vTopBar.setBackground(null);

        switch (position) {
            case STEP_FIRST:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleFirst.setVisibility(View.VISIBLE);
                break;
            case STEP_SECOND:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleSecond.setVisibility(View.VISIBLE);
                break;
            // Step 2 highlights two views, though setupPoints measures only vCircleThird1 for
            // placement.
            case STEP_THIRD:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleThird1.setVisibility(View.VISIBLE);
                vCircleThird2.setVisibility(View.VISIBLE);
                break;
            case STEP_FOURTH:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleFourth.setVisibility(View.VISIBLE);
                break;
            case STEP_FIFTH:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleFifth.setVisibility(View.VISIBLE);
                break;
            case STEP_SIXTH:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleSixth.setVisibility(View.VISIBLE);
                break;
            case STEP_AWAY:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleAway.setVisibility(View.VISIBLE);
                break;
            case STEP_CUSTOM:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleCustom.setVisibility(View.VISIBLE);
                break;
            case STEP_FROZEN:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleFrozen.setVisibility(View.VISIBLE);
                break;
            case STEP_SEVENTH:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleSeventh.setVisibility(View.VISIBLE);
                break;
            case STEP_EIGHTH:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleEighth.setVisibility(View.VISIBLE);
                break;
            // Step 11 overlays the settings list and gives the top bar a background, which the
            // reset above removes again on other steps.
            case STEP_NINTH:
                listView.setVisibility(View.VISIBLE);
                vTopBar.setBackground(ContextCompat.getDrawable(this, R.drawable.pt_main));
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleNinth.setVisibility(View.VISIBLE);
                break;
            case STEP_TENTH:
                vEndpointContent.setVisibility(View.VISIBLE);
                vCircleTenth.setVisibility(View.VISIBLE);
                break;
            // Tab steps highlight no circle; they mark one tab as selected with icon and colour.
            case STEP_AUTO_CONTROL:
                vEndpointContent.setVisibility(View.VISIBLE);
                tvAutoControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_auto_control_selected, 0, 0);
                tvAutoControl.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));
                break;
            case STEP_SCHEDULE:
                vEndpointContent.setVisibility(View.VISIBLE);
                tvSchedule.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_schedule_selected, 0, 0);
                tvSchedule.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));
                break;
            case STEP_MANUAL:
                vEndpointContent.setVisibility(View.VISIBLE);
                tvManual.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_manual_selected, 0, 0);
                tvManual.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));
                break;
            case STEP_REMOTE:
                vEndpointContent.setVisibility(View.VISIBLE);
                tvRemote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_remote_selected, 0, 0);
                tvRemote.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));
                break;
        }
    }

    /**
     * Replaces the pager's adapter with one of empty pages sized for the current part, 13 in part
     * one and 4 in part two, and rebinds the indicator so its dots match. Called on each focus
     * change and on entering part two.
     */
    private void setupCircleIndicator() {

        // Viewpager
        viewPager.setAdapter(new PagerAdapter() {
            @Override public int getCount() {

                if (part == PART_ONE) {
                    // 17 texts minus the 4 tab steps leaves 13 pages, steps 0 to 12.
                    return alTexts.size() - 4;
                } else {
                    return 4;
                }
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is an empty inflated layout added to the container; destroyItem
                // removes it and isViewFromObject matches by identity.
                ViewGroup layout = (ViewGroup) LayoutInflater.from(ActivityHelpGuide.this).inflate(R.layout.view_empty, container, false);
                container.addView(layout);
                return layout;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }
            @Override public boolean isViewFromObject(View view, Object o) { return view == o; }
        });

        // Bind view pager and circle indicator
        circleIndicator.setViewPager(viewPager);

    }

    // endregion

    // -----------------------------------------------------------------------------------------------------------------

    // region SharedPreferences Listener

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Reacts to two keys; any other key is only logged. A change to ModelUserClient reloads
        // the stored client and applies its language, and a change to PushToken renews the push
        // token with the service.
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // User client change
        if (key.equals("ModelUserClient")) {

            // Get data
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);

            // Client, user and language may each be null; the locale is left as is unless a
            // language is present.
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        // Push token change
        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    // endregion
}
