/*
 * Shows one endpoint's control screen, where a bottom bar of four tabs (auto, schedule, manual,
 * remote) drives a pager that cannot be swiped. On resume and on every relevant shared-preference
 * change, the flags warning, remote and rollbackMode are recomputed first, and then setupViewPager
 * rebuilds the pages from the endpoint held in local storage, so those flags must be set before
 * the pager is built. Tab clicks send the chosen mode, option or operation mode to the server
 * through RequestGenerator. The pending-request timers and the option value are static, so every
 * instance of the screen shares them.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterPagerEndpointFragment;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.fragments.FragmentAutoControl;
import com.calridor.cosa.fragments.FragmentManual;
import com.calridor.cosa.fragments.FragmentRemote;
import com.calridor.cosa.fragments.FragmentSchedule;
import com.calridor.cosa.fragments.FragmentWarning;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.ModelWarning;
import com.calridor.cosa.models.requestModels.ForGetEndpoint;
import com.calridor.cosa.models.requestModels.ForSetMode;
import com.calridor.cosa.models.requestModels.ForSetOperationMode;
import com.calridor.cosa.models.requestModels.ForSetOption;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.views.ViewPagerCustom;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityEndpoint2 extends AppCompatActivity implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Used as the log tag by every Log call here, including the ones inside the anonymous
     * callbacks.
     */
    private static String TAG = ActivityEndpoint2.class.getSimpleName();

    /**
     * Cached copy of the stored endpoint. Most methods reload it from DataManager before reading
     * it, so it can be replaced at any point and should not be trusted across calls.
     */
    private ModelEndpoint modelEndpoint;

    /**
     * Static, so a mode request still pending from an earlier instance of this screen is cancelled
     * by the next setMode call on any instance.
     */
    private static CountDownTimer countDownTimerMode;
    /**
     * Static like the mode timer. The auto and schedule clicks cancel it so that a queued option
     * request is not sent after the mode has left manual.
     */
    private static CountDownTimer countDownTimerOption;
    /**
     * Holds the latest value passed to setOption and is read when the option timer finishes, so a
     * later call overwrites what an earlier pending timer would send.
     */
    private static String option;

    private AdapterPagerEndpointFragment adapter;

    private ImageView ivBack, ivSettings, ivReports, ivWarning;
    private TextView tvTitle, tvText, tvAutoControl, tvSchedule, tvManual, tvRemote;
    private View vRemote;

    private ViewPagerCustom viewPager;

    /**
     * Page indexes that match the order in which setupViewPager adds fragments. The remote page
     * exists at index 3 only when the subscription has a non-empty start value.
     */
    private final int TAB_AUTO_CONTROL = 0;
    private final int TAB_SCHEDULE = 1;
    private final int TAB_MANUAL = 2;
    private final int TAB_REMOTE = 3;
    
    /**
     * True when ModelWarning reports a Wi-Fi problem. In that state the pager holds the single
     * warning page and every tab resolves to page 0.
     */
    private Boolean warning = false;
    /**
     * True when the stored endpoint's operation mode is "remote". It is recomputed by setupRemote
     * and cleared by the auto, schedule and manual clicks before they restore the saved operation
     * mode.
     */
    private Boolean remote = false;
    /**
     * True when the stored endpoint has a non-null rollback time. setupViewPager then starts on
     * the manual tab unless the endpoint's mode or the remote flag overrides it.
     */
    private Boolean rollbackMode = false;

    /**
     * Mode value read by the mode timer's callbacks, so they send whatever setMode stored last.
     */
    private String mode;

    private int selectedTab = 0;
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The position extra is an index into the locally stored endpoint list. The size check
        // requires at least position + 1 entries; for example, position 2 needs a list of three or
        // more. Only then is that entry's id requested over the socket.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endpoint2);

        //region GET ENDPOINT BY POSITION

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("position")) {
                int position = extras.getInt("position");

                ArrayList<ModelEndpoints> epList = DataManager.getEndpointsFromLocal(this);
                if (epList != null) {
                    if (epList.size() > 0) {
                        // Guards the get below against an index past the end; with an empty list,
                        // or no extra at all, no request is sent.
                        if (epList.size() >= position + 1) {

                            String id = epList.get(position).getId();

                            ForGetEndpoint request = new ForGetEndpoint(id);
                            new SocketGenerator().getEndpoint(this, request);

                        }
                    }
                }

            }
        }

        //endregion

        setupComponents();

    }

    @Override
    public void onBackPressed() {
        // Only closes this screen. The back icon in onClick also opens ActivityMain.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the endpoint list and the user on each resume. When these values reach shared
        // preferences, the listener registered below reacts to their keys.
        new SocketGenerator().getEndpoints(this);
        new SocketGenerator().getUser(this);

        SharedPreferences prefs = new ModelLifeCycle().getSharedPreferences(this);
        // Registered here and removed in onPause, so preference changes are handled only while the
        // screen is in the foreground.
        prefs.registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);

        // Order matters: setupRollbackMode reads the modelEndpoint that setupRemote has just
        // loaded, and setupViewPager reads all three flags.
        setupWarnings();
        setupRemote();
        setupRollbackMode();
        setupViewPager();
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences prefs = new ModelLifeCycle().getSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        new ModelLifeCycle().onPause(this);
    }

    //region METHODES

    private void setupComponents() {
        ivBack = findViewById(R.id.activity_endpoint_image_view_back);
        tvTitle = findViewById(R.id.activity_endpoint_text_view_title);
        tvText = findViewById(R.id.activity_endpoint_text_view_text);
        ivSettings = findViewById(R.id.activity_endpoint_image_view_settings);
        ivReports = findViewById(R.id.activity_endpoint_image_view_reports);
        ivWarning = findViewById(R.id.activity_endpoint_image_view_warning);
        viewPager = findViewById(R.id.activity_endpoint_view_pager);
        tvAutoControl = findViewById(R.id.activity_endpoint_text_view_auto_control);
        tvSchedule = findViewById(R.id.activity_endpoint_text_view_schedule);
        tvManual = findViewById(R.id.activity_endpoint_text_view_manual);
        vRemote = findViewById(R.id.activity_endpoint_constraint_layout_remote);
        tvRemote = findViewById(R.id.activity_endpoint_text_view_remote);

        ivBack.setOnClickListener(this);

        // Paging is turned off so that pages change only through the bottom-bar tabs and
        // setSelectedTab.
        viewPager.setPagingEnabled(false);

        ivSettings.setOnClickListener(this);
        ivReports.setOnClickListener(this);
        ivWarning.setOnClickListener(this);
        tvAutoControl.setOnClickListener(this);
        tvSchedule.setOnClickListener(this);
        tvManual.setOnClickListener(this);
        tvRemote.setOnClickListener(this);

    }

    private void setupViewPager() {
        // Nothing is built when there is no stored endpoint or it has no device, so the pager
        // keeps whatever adapter it had before.
        modelEndpoint = DataManager.getEndpointFromLocal(this);

        if (modelEndpoint != null) {
            if (modelEndpoint.getModelDevice() != null) {

                if (warning) {
                    // In the warning state the adapter holds one page. Selecting TAB_AUTO_CONTROL
                    // then shows that page, and no tab icon is highlighted because warning is set.
                    adapter = new AdapterPagerEndpointFragment(getSupportFragmentManager());
                    adapter.addFragment(new FragmentWarning(), "warning");
                    viewPager.setAdapter(adapter);

                    setSelectedTab(TAB_AUTO_CONTROL);
                } else {

                    // A new adapter is created on every call, because this runs on each resume and
                    // after endpoint changes.
                    adapter = new AdapterPagerEndpointFragment(getSupportFragmentManager());
                    adapter.addFragment(new FragmentAutoControl(), getString(R.string.modes_auto));
                    adapter.addFragment(new FragmentSchedule(), getString(R.string.modes_schedule));
                    adapter.addFragment(new FragmentManual(), getString(R.string.modes_manual));

                    modelEndpoint = DataManager.getEndpointFromLocal(this);
                    if (modelEndpoint != null) {
                        if (modelEndpoint.getModelSubscription() != null) {
                            if (modelEndpoint.getModelSubscription().getModelAc() != null) {
                                // The remote page is added only when the AC subscription has a
                                // non-empty start value. In every other case the remote tab
                                // container is hidden, so the adapter then has just three pages.
                                if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null) {
                                    if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt().length() > 0) {
                                        adapter.addFragment(new FragmentRemote(), getString(R.string.modes_remote));
                                    } else {
                                        vRemote.setVisibility(View.GONE);
                                    }
                                } else {
                                    vRemote.setVisibility(View.GONE);
                                }
                            } else {
                                vRemote.setVisibility(View.GONE);
                            }
                        } else {
                            vRemote.setVisibility(View.GONE);
                        }
                    } else {
                        vRemote.setVisibility(View.GONE);
                    }

                    viewPager.setAdapter(adapter);

                    modelEndpoint = DataManager.getEndpointFromLocal(this);
                    // The checks below run in order and later ones win. For example, with a
                    // rollback time, mode "auto" and remote false, the pager goes to manual and
                    // then to auto. A "remote" operation mode selects the remote page last,
                    // whatever the mode.
                    if (rollbackMode) {
                        viewPager.setCurrentItem(TAB_MANUAL);
                        setSelectedTab(TAB_MANUAL);
                    }
                    if (modelEndpoint != null) {
                        if (modelEndpoint.getMode() != null) {
                            if (modelEndpoint.getMode().equals("auto")) {
                                viewPager.setCurrentItem(TAB_AUTO_CONTROL);
                                setSelectedTab(TAB_AUTO_CONTROL);
                            }
                            if (modelEndpoint.getMode().equals("schedule")) {
                                viewPager.setCurrentItem(TAB_SCHEDULE);
                                setSelectedTab(TAB_SCHEDULE);
                            }
                            // "station" shares the manual page with "manual". The
                            // non-short-circuit "|" evaluates both comparisons, which is harmless
                            // on a non-null string.
                            if (modelEndpoint.getMode().equals("manual") | modelEndpoint.getMode().equals("station")) {
                                viewPager.setCurrentItem(TAB_MANUAL);
                                setSelectedTab(TAB_MANUAL);
                            }
                            if (remote) {
                                viewPager.setCurrentItem(TAB_REMOTE);
                                setSelectedTab(TAB_REMOTE);
                            }
                        }
                    }
                }
            }
        }
    }

    private void removeFragments() {
        // Removes every non-null fragment the support manager holds, each in its own committed
        // transaction.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            if (frag != null) {
                getSupportFragmentManager().beginTransaction().remove(frag).commit();
            }
        }
    }

    //endregion

    //region INTERFACE

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_endpoint_image_view_back:
                finish();
                // Unlike the system back press, the back icon also opens the main screen after
                // finishing this one.
                new ModelLifeCycle().startActivity(this, new Intent(this, ActivityMain.class));
                break;
            case R.id.activity_endpoint_image_view_settings:
                new ModelLifeCycle().startActivity(this, new Intent(this, ActivitySettings.class));
                break;
            case R.id.activity_endpoint_image_view_reports:
                new ModelLifeCycle().startActivity(this, new Intent(this, ActivityReports.class));
                break;
            case R.id.activity_endpoint_image_view_warning:
                new ModelLifeCycle().startActivity(this, new Intent(this, ActivityNotifications.class));
                break;
            case R.id.activity_endpoint_text_view_auto_control:
                // While a warning is shown, each mode tab only returns to page 0 and sends nothing
                // to the server.
                if (warning) {
                    setSelectedTab(TAB_AUTO_CONTROL);
                } else {
                    if (remote) {
                        remote = false;
                        // Leaving remote restores the operation mode saved when remote was
                        // entered. If nothing was saved (empty string), "heating" is sent instead.
                        String currentOperationMode = new ModelLifeCycle().getSharedPreferences(this).getString("CurrentOperationMode", "");
                        if (currentOperationMode.equals("")) {
                            currentOperationMode = "heating";
                        }
                        setOperationMode(currentOperationMode);
                    }
                    setSelectedTab(TAB_AUTO_CONTROL);
                    setMode("auto");
                    // Drops any queued option request, because options are sent only for the
                    // manual mode.
                    if (countDownTimerOption != null) {
                        countDownTimerOption.cancel();
                        countDownTimerOption = null;
                    }
                }
                break;
            case R.id.activity_endpoint_text_view_schedule:
                if (warning) {
                    setSelectedTab(TAB_AUTO_CONTROL);
                } else {
                    if (remote) {
                        remote = false;
                        String currentOperationMode = new ModelLifeCycle().getSharedPreferences(this).getString("CurrentOperationMode", "");
                        if (currentOperationMode.equals("")) {
                            currentOperationMode = "heating";
                        }
                        setOperationMode(currentOperationMode);
                    }
                    setSelectedTab(TAB_SCHEDULE);
                    setMode("schedule");
                    if (countDownTimerOption != null) {
                        countDownTimerOption.cancel();
                        countDownTimerOption = null;
                    }
                }
                break;
            case R.id.activity_endpoint_text_view_manual:
                if (warning) {
                    setSelectedTab(TAB_AUTO_CONTROL);
                } else {
                    if (remote) {
                        remote = false;
                        String currentOperationMode = new ModelLifeCycle().getSharedPreferences(this).getString("CurrentOperationMode", "");
                        if (currentOperationMode.equals("")) {
                            currentOperationMode = "heating";
                        }
                        setOperationMode(currentOperationMode);
                    }
                    setSelectedTab(TAB_MANUAL);
                    setMode("manual");
                    // The stored endpoint's current option is sent again after switching to
                    // manual, and only when the option is non-null.
                    modelEndpoint = DataManager.getEndpointFromLocal(this);
                    if (modelEndpoint != null) {
                        if (modelEndpoint.getOption() != null) {
                            setOption(this, modelEndpoint.getOption());
                        }
                    }
                }
                break;
            case R.id.activity_endpoint_text_view_remote:

                // Remote is entered only when the device reports it is connected, the AC
                // subscription has a non-empty start value and the AC settings name a non-empty
                // remote. If any of these fails, control falls through to the dialog below.
                modelEndpoint = DataManager.getEndpointFromLocal(this);
                if (modelEndpoint != null) {
                    if (modelEndpoint.getModelDevice() != null) {
                        if (modelEndpoint.getModelDevice().getIsConnected() != null) {
                            if (modelEndpoint.getModelDevice().getIsConnected()) {
                                if (modelEndpoint.getModelSubscription() != null) {
                                    if (modelEndpoint.getModelSubscription().getModelAc() != null) {
                                        if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null) {
                                            if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt().length() > 0) {
                                                if (modelEndpoint.getModelAcSettings() != null) {
                                                    if (modelEndpoint.getModelAcSettings().getRemote() != null) {
                                                        if (modelEndpoint.getModelAcSettings().getRemote().length() > 0) {

                                                            // remember the current operation mode before switching to remote
                                                            if (modelEndpoint != null) {
                                                                if (modelEndpoint.getOperationMode() != null) {
                                                                    if (modelEndpoint.getOperationMode().equals("remote")) {
                                                                    } else {
                                                                        SharedPreferences.Editor editor = new ModelLifeCycle().getSharedPreferences(this).edit();
                                                                        editor.putString("CurrentOperationMode", modelEndpoint.getOperationMode());
                                                                        editor.apply();
                                                                        setOperationMode("remote");
                                                                        setSelectedTab(TAB_REMOTE);
                                                                    }
                                                                }
                                                            }

                                                            // Returns whenever all the checks passed, even if
                                                            // nothing was sent, so the setup dialog is shown
                                                            // only when remote cannot be used.
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                DialogManager.getInstance().showAlert(this, getString(R.string.remote_setup_title), getString(R.string.popups_operation_mode_remote_define_message), getString(R.string.buttons_later), getString(R.string.buttons_define), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog dialog, int which) {
                        // Opens the AC settings screen only when the callback reports which == 1.
                        // The dialog is dismissed for any answer.
                        if (which == 1) {
                            new ModelLifeCycle().startActivity(ActivityEndpoint2.this, new Intent(ActivityEndpoint2.this, ActivityAcSettings.class));
                        }
                        DialogManager.getInstance().dismissAlert(ActivityEndpoint2.this, dialog);
                    }
                });
                break;
        }

    }

    private void setOperationMode(final String newOperationMode) {

        // Sends nothing when there is no stored endpoint or it has no id. Only a successful
        // response is logged.
        ModelEndpoint endpoint = DataManager.getEndpointFromLocal(this);
        if (endpoint != null) {
            if (endpoint.getId() != null) {

                ForSetOperationMode model = new ForSetOperationMode(endpoint.getId(), newOperationMode);
                RequestGenerator.setOperationMode(this, model, new CallbackVolley() {
                    @Override
                    public void onSuccessResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                    }

                    @Override
                    public void onError(String error) {

                    }
                });

            }
        }
    }

    private void setMode(String _mode) {
        mode = _mode;
        if (countDownTimerMode != null) {
            countDownTimerMode.cancel();
            countDownTimerMode = null;
        }
        // With a zero duration the timer produces no ticks, and onFinish sends the request as soon
        // as the timer starts. Cancelling the previous timer first keeps an earlier pending
        // request from being sent as well.
        countDownTimerMode = new CountDownTimer(0, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, String.valueOf(millisUntilFinished / 1000) + " for: " + mode);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "setMode(" + mode + ")");

                // The endpoint is read again when the timer finishes, so the request targets
                // whichever endpoint is stored at that moment.
                ModelEndpoint endpoint = DataManager.getEndpointFromLocal(ActivityEndpoint2.this);
                if (endpoint != null) {
                    ForSetMode model = new ForSetMode(endpoint.getId(), mode);
                    RequestGenerator.setMode(ActivityEndpoint2.this, model, new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            Log.d(TAG, response.toString());
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                }

                // Clears the static reference once the request has been issued, so the next
                // setMode has nothing to cancel.
                countDownTimerMode = null;
                Log.d(TAG, "did set!");
            }
        }.start();
    }

    /**
     * Public and takes the context as a parameter, so a caller can pass any Activity. The endpoint
     * lookup and the request both use that activity rather than this screen.
     */
    public void setOption(final Activity activity, String _option) {
        option = _option;
        if (countDownTimerOption != null) {
            countDownTimerOption.cancel();
            countDownTimerOption = null;
        }
        // As in setMode, the zero duration means onFinish runs at once. The option sent is read
        // from the static field when onFinish runs, so it is the latest value set.
        countDownTimerOption = new CountDownTimer(0, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, String.valueOf(millisUntilFinished / 1000) + " for: " + option);
            }

            @Override
            public void onFinish() {
                ModelEndpoint endpoint = DataManager.getEndpointFromLocal(activity);
                if (endpoint != null) {
                    // Unlike setMode, this requires a non-null endpoint id before building the
                    // request.
                    if (endpoint.getId() != null) {

                        ForSetOption model = new ForSetOption(endpoint.getId(), option);
                        RequestGenerator.setOption(activity, model, new CallbackVolley() {
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                Log.d(TAG, response.toString());
                            }

                            @Override
                            public void onError(String error) {

                            }
                        });

                    }
                }
            }
        }.start();
    }

    private void setSelectedTab(int tab) {
        // All four tabs are reset to unselected, and the subtitle is cleared, before the chosen
        // one is highlighted, so at most one tab shows as selected.
        tvAutoControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_auto_control_unselected, 0, 0);
        tvSchedule.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_schedule_unselected, 0, 0);
        tvManual.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_manual_unselected, 0, 0);
        tvRemote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_remote_unselected, 0, 0);

        tvAutoControl.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_unselected));
        tvSchedule.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_unselected));
        tvManual.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_unselected));
        tvRemote.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_unselected));

        tvText.setText("");

        // Only the auto case moves the pager to the requested page while a warning is shown. Every
        // other case falls back to page 0, the single warning page.
        switch (tab) {
            case TAB_AUTO_CONTROL:
                viewPager.setCurrentItem(TAB_AUTO_CONTROL);
                selectedTab = tab;
                if (!warning) {
                    tvAutoControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_auto_control_selected, 0, 0);
                    tvAutoControl.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));
                }
                break;
            case TAB_SCHEDULE:
                if (warning) {
                    viewPager.setCurrentItem(TAB_AUTO_CONTROL);
                    selectedTab = TAB_AUTO_CONTROL;
                } else {
                    viewPager.setCurrentItem(TAB_SCHEDULE);
                    selectedTab = tab;
                    tvSchedule.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_schedule_selected, 0, 0);
                    tvSchedule.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));
                }
                break;
            case TAB_MANUAL:
                if (warning) {
                    viewPager.setCurrentItem(TAB_AUTO_CONTROL);
                    selectedTab = TAB_AUTO_CONTROL;
                } else {
                    viewPager.setCurrentItem(TAB_MANUAL);
                    selectedTab = tab;
                    tvManual.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_manual_selected, 0, 0);
                    tvManual.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));
                }
                break;
            case TAB_REMOTE:
                if (warning) {
                    viewPager.setCurrentItem(TAB_AUTO_CONTROL);
                    selectedTab = TAB_AUTO_CONTROL;
                } else {
                    viewPager.setCurrentItem(TAB_REMOTE);
                    selectedTab = tab;
                    tvRemote.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_remote_selected, 0, 0);
                    tvRemote.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected));

                    // Only the remote tab fills the subtitle, using the remote brand from the AC
                    // settings when the settings and the brand are non-null.
                    modelEndpoint = DataManager.getEndpointFromLocal(this);
                    if (modelEndpoint != null) {
                        if (modelEndpoint.getModelAcSettings() != null) {
                            if (modelEndpoint.getModelAcSettings().getRemoteBrand() != null) {
                                tvText.setText(modelEndpoint.getModelAcSettings().getRemoteBrand());
                            }
                        }
                    }
                }
                break;
        }

    }

    private void setupWarnings() {
        // The warning icon is hidden on every call, whatever the result of the check below.
        ivWarning.setVisibility(View.GONE);
        warning = false;
        if (new ModelWarning().hasWifiProblem(this)) {
            warning = true;
        }
    }

    private void setupRemote() {
        // Reset first, so the flag turns true only when the freshly loaded endpoint's operation
        // mode is exactly "remote".
        remote = false;
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null) {
            if (modelEndpoint.getOperationMode() != null) {
                if (modelEndpoint.getOperationMode().equals("remote")) {
                    remote = true;
                }
            }
        }
    }

    private void setupRollbackMode() {
        rollbackMode = false;
        // Uses the modelEndpoint loaded by setupRemote, which is why setupRemote must be called
        // first.
        if (modelEndpoint != null && modelEndpoint.getRollbackAt() != null) {
            rollbackMode = true;
        }
    }

    //endregion

    //region SHAREDPREFERENCES

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // Keys containing "process_" are ignored. Every other key recomputes the three flags, but
        // the pager is rebuilt only for the endpoint keys handled below.
        if (!key.contains("process_")) {

            setupWarnings();
            setupRemote();
            setupRollbackMode();

            if (key.equals("ModelUserClient")) {
                ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
                if (modelUserClient != null) {
                    if (modelUserClient.getModelUser() != null) {
                        if (modelUserClient.getModelUser().getLanguage() != null) {
                            // When the stored user changes, the locale is set from the user's
                            // language if one is present.
                            UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
                        }
                    }
                }

            }

            if (key.equals("PushToken")) {
                // A changed push token is sent to the service again.
                new BasePushNotification().renewTokenOnService(this);
            }

            if (key.equals("ModelEndpoints") | key.equals("ModelEndpoint")) {
                ArrayList<ModelEndpoints> listEndpointsOffline = DataManager.getEndpointsFromLocal(this);
                // When the stored endpoint list is null or empty, all activities in this task are
                // finished and the intro screen is started. The code below still runs afterwards
                // and rebuilds the pager.
                if (listEndpointsOffline == null | (listEndpointsOffline != null && listEndpointsOffline.size() < 1)) {
                    finishAffinity();
                    Intent intent = new Intent(this, ActivityCosaIntro.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    new ModelLifeCycle().startActivity(this, intent);
                }

                setupWarnings();
                setupRemote();
                // The pager is rebuilt here, but setupRollbackMode has not run again since the top
                // of this method. Its flag therefore still reflects the endpoint loaded there.
                setupViewPager();

                modelEndpoint = DataManager.getEndpointFromLocal(this);
                if (modelEndpoint != null) {
                    if (modelEndpoint.getName() != null) {
                        // The title is set only here, so it shows the endpoint name after the
                        // first endpoint update while the screen is in the foreground.
                        tvTitle.setText(modelEndpoint.getName());
                    }
                }
            }

        }
    }

    //endregion

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating the activity runs onCreate again, which requests the endpoint again if the
        // position extra is present.
        recreate();
    }
}
