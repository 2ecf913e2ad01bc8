/*
 * Shows the notification screen: a list that starts with warning rows built from the locally
 * stored endpoint, then invitations, then plain notifications fetched from the server. Each fetch
 * (on resume, on pull to refresh, on a changed user or endpoint preference, and after a delete)
 * clears the shared lists and sends a request whose reply goes to onResponse. onResponse picks a
 * branch by the reply's url and, for the notifications list, parses the rows and calls
 * setupRecyclerView to build a fresh adapter. Views, the adapter and both lists are static, so
 * every instance of the activity shares them. Swiping a plain notification row left deletes it on
 * the server by turning the row's tag back into its index in alNotification, after which the list
 * is fetched again.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterRecycler;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelNotification;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.ModelWarning;
import com.calridor.cosa.models.requestModels.ForDeleteNotification;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsJSON;
import com.calridor.cosa.utilities.UtilsTouch;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for taps on the back image and settings button, for shared preference
 * changes and for the pull-to-refresh gesture.
 */
public class ActivityNotifications extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag for preference change messages and for the Crashlytics warning in onResponse.
     */
    private final String TAG = ActivityNotifications.class.getSimpleName();

    private Button btnSettings;

    /**
     * Static so the static setupRecyclerView can reach it; each setupComponents call replaces it
     * with the view of the newest instance.
     */
    private static TextView tvText;
    private static ImageView ivBackground;
    private ImageView ivBack;
    /**
     * Replaced by a new AdapterRecycler on every setupRecyclerView call; the swipe callback reads
     * its list to find each row's type and tag.
     */
    private static AdapterRecycler adapter;
    private Integer selectedPosition = null;
    private static SwipeRefreshLayout swipeRefreshLayout;
    private static RecyclerView recyclerView;
    /**
     * Shared by all swipe drawing; its color is set again before every rectangle and bitmap drawn.
     */
    private static Paint paint = new Paint();
    /**
     * Kept so the next setupSwipeToDelete call can detach it before attaching a new one.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Holds the parsed server notifications; after setupRecyclerView moves invitations out, the
     * digits in a notification row's tag index into it, so its order must match the rows while
     * swipes can happen.
     */
    public static ArrayList<ModelNotification> alNotification = new ArrayList<>();
    /**
     * Filled by setupRecyclerView from the invitation items it takes out of alNotification.
     */
    public static ArrayList<ModelNotification> alInvitation = new ArrayList<>();

    /**
     * Row tags passed to the adapter; notification and invitation tags get an underscore and an
     * index appended, while the warning tags carry no digits.
     */
    private static final String TAG_NOTIFICATION = "Notification";
    private static final String TAG_INVITATION = "Invitation";
    private static final String TAG_WARNING_WIFI = "WifiProblem";
    private static final String TAG_WARNING_PAIR = "NeedsPair";
    private static final String TAG_WARNING_REMOTE = "DefineRemote";
    private static final String TAG_WARNING_IS_UPDATING = "IsUpdating";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views are found here, so they exist before onResume first builds the list from the
        // static fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setupComponents();
    }

    /**
     * Binds views and listeners only; the list content comes later from setupRecyclerView.
     */
    private void setupComponents() {

        // Buttons
        ivBack = (ImageView) findViewById(R.id.activity_notifications_image_view_back);
        btnSettings = (Button) findViewById(R.id.activity_notifications_button_settings);

        // TextView
        tvText = (TextView) findViewById(R.id.activity_notifications_text_view_text);

        // ImageView
        ivBackground = (ImageView) findViewById(R.id.activity_notifications_image_view_background);

        // SwipRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_notifications_swipe_refresh_layout);

        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.activity_notifications_list_view);

        // Add colors to refresh layout
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));

        // Set listeners
        ivBack.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        // The pull gesture calls onRefresh, and onResponse stops the spinner with
        // setRefreshing(false) when the notifications reply is handled.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ModelLifeCycle().onResume(this);
        // Registered here and unregistered in onPause, so preference changes reach
        // onSharedPreferenceChanged only while the activity is in the foreground.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Closed by onResponse, by its catch block, or by the onError below.
        DialogManager.getInstance().showLoading(this);

        // Reset the array
        alNotification = new ArrayList<>();
        // Both lists are cleared before the request, so the setupRecyclerView call below, which
        // runs before any reply arrives, shows only warning rows or the empty state until
        // onResponse rebuilds the list.
        alInvitation = new ArrayList<>();

        // Get the notifications
        RequestGenerator.getNotifications(this, new CallbackVolley() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // The reply goes through onResponse, which matches its url to the notifications
                // request, rebuilds the list and dismisses the loading dialog.
                onResponse(ActivityNotifications.this, response);
            }

            @Override
            public void onError(String error) {
                // Only the loading dialog is closed; the list keeps what setupRecyclerView built
                // from the cleared lists.
                DialogManager.getInstance().dismissLoading();
            }

        });

        // Setup recyclerView
        setupRecyclerView(this);

        // Setup recyclerView swipe actions
        setupSwipeToDelete();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister the listener
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back image closes the screen like the back key; the settings button opens
        // ActivityNotificationSettings on top of this screen, which stays on the stack.
        switch (v.getId()) {
            case R.id.activity_notifications_image_view_back:
                finish();
                break;
            case R.id.activity_notifications_button_settings:
                startActivity(new Intent(this, ActivityNotificationSettings.class));
                UtilsTouch.blockTouchEvents(this, true);
                break;
        }
    }

    /**
     * Builds a new adapter each time, so rows never pile up across calls, in this order: up to
     * four warning rows from the stored endpoint, then invitations, then notifications. It hides
     * the text, background and list first and shows each again only when something calls for it,
     * so visibility follows the current content. It also changes alNotification in place by moving
     * invitation items out of it.
     */
    private static void setupRecyclerView(Activity activity) {

        adapter = new AdapterRecycler(activity);
        tvText.setVisibility(View.GONE);
        ivBackground.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // Read from local storage rather than from any server reply, so the warnings follow the
        // last saved endpoint.
        ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);

        // Warnings need a stored endpoint with a name and a device; without them only server rows
        // or the empty state can appear.
        if (modelEndpoint != null && modelEndpoint.getName() != null && modelEndpoint.getModelDevice() != null) {

            // Software Update
            if (modelEndpoint.getModelDevice().getIsUpdating() != null && modelEndpoint.getModelDevice().getIsUpdating()) {

                // Each warning that applies makes the list visible on its own, so a single warning
                // is enough to show it.
                recyclerView.setVisibility(View.VISIBLE);

                // Add the row to the adapter
                adapter.addRowNotification(
                        R.drawable.ic_notifications_warning,
                        activity.getResources().getString(R.string.buttons_close),
                        activity.getResources().getString(R.string.alerts_software_update_text),
                        "",
                        TAG_WARNING_IS_UPDATING);
            }

            // Disconnected (WIFI)
            if (new ModelWarning().hasWifiProblem(activity)) {

                recyclerView.setVisibility(View.VISIBLE);

                // Every capital X in the offline text is replaced by the endpoint name, so a
                // template with one X and an endpoint named Living room yields the text with
                // Living room where the X stood.
                String strOffline = activity.getResources().getString(R.string.alerts_offline_text).replace("X", modelEndpoint.getName());

                // Add the row to the adapter
                adapter.addRowNotification(
                        R.drawable.ic_notifications_warning,
                        activity.getResources().getString(R.string.alerts_offline_title),
                        strOffline,
                        "",
                        TAG_WARNING_WIFI);
            }

            // Disconnected (Other device)
            if (new ModelWarning().needsPair(activity)) {

                recyclerView.setVisibility(View.VISIBLE);

                // Add the row to the adapter
                adapter.addRowNotification(
                        R.drawable.ic_notifications_warning,
                        activity.getResources().getString(R.string.alerts_connection_lost_title),
                        activity.getResources().getString(R.string.alerts_connection_lost_text),
                        "",
                        TAG_WARNING_PAIR);
            }

            // AC Not define
            // - Connected
            // - Modes
            // - No Remote
            if (modelEndpoint.getModelDevice().getIsConnected() != null &&
                    modelEndpoint.getModelDevice().getIsConnected() &&
                    modelEndpoint.getModelSubscription() != null &&
                    modelEndpoint.getModelSubscription().getModelAc() != null &&
                    modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null &&
                    modelEndpoint.getModelSubscription().getModelAc().getStartsAt().length() > 0) {

                // The define-remote warning needs a connected device and an AC subscription whose
                // startsAt is non-empty; then it fires when the mode is remote with no remote set,
                // heating with heating true and no remote, or cooling with cooling true and no
                // remote. For example mode heating with heating false makes all three false, so no
                // row is added.
                boolean remoteDefine1 = modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("remote")
                        && modelEndpoint.getModelAcSettings() != null && modelEndpoint.getModelAcSettings().getRemote() == null;

                boolean remoteDefine2 = modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("heating") &&
                        modelEndpoint.getModelAcSettings() != null && modelEndpoint.getModelAcSettings().getHeating() != null &&
                        modelEndpoint.getModelAcSettings().getHeating() && modelEndpoint.getModelAcSettings().getRemote() == null;

                boolean remoteDefine3 = modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("cooling") &&
                        modelEndpoint.getModelAcSettings() != null &&
                        modelEndpoint.getModelAcSettings().getCooling() != null && modelEndpoint.getModelAcSettings().getCooling() &&
                        modelEndpoint.getModelAcSettings().getRemote() == null;

                // The single bar evaluates all three, which gives the same result as the logical
                // or here because each is an already computed boolean.
                if (remoteDefine1 | remoteDefine2 | remoteDefine3) {

                    recyclerView.setVisibility(View.VISIBLE);

                    // Add the row to the adapter
                    adapter.addRowNotificationDefine(
                            R.drawable.ic_notifications_warning,
                            activity.getResources().getString(R.string.alerts_ac_not_installed_title),
                            activity.getResources().getString(R.string.alerts_ac_not_installed_text),
                            "",
                            activity.getResources().getString(R.string.buttons_define),
                            TAG_WARNING_REMOTE);
                }
            }
        }

        // With no notifications, the empty-state text and image are shown. The list stays only
        // for the warning rows added above.
        if (alNotification.size() > 0) {

            recyclerView.setVisibility(View.VISIBLE);

            // Rebuilt from scratch on each call from the invitation items found in alNotification.
            alInvitation = new ArrayList<>();

            // Get the invitation from notification ---------------------------------------------------------------------------------------------
            ArrayList<ModelNotification> remove = new ArrayList<>();

            // Matching items are collected first and removed afterwards, because removing while
            // indexing forward would skip the item after each removed one.
            for (int x = 0; x < alNotification.size(); x++) {

                if (alNotification.get(x).getType().equals("invitation")) {

                    alInvitation.add(alNotification.get(x));
                    remove.add(alNotification.get(x));
                }
            }

            // Remove invitation from notifications
            for (ModelNotification modelNotification : remove) {
                alNotification.remove(modelNotification);
            }

            // Add the invitations
            if (alInvitation.size() > 0) {

                // Invitation tags carry the index in alInvitation, for example Invitation_0 for
                // the first; onSwiped acts only on rows whose adapter type is
                // TYPE_ROW_NOTIFICATION.
                for (int x = 0; x < alInvitation.size(); x++) {

                    // Add the row to the adapter
                    String date = UtilsDate.formatDateToPasteTense(activity, alInvitation.get(x).getCreatedAt());
                    adapter.addRowInvitation(
                            alInvitation.get(x).getContentTitle(),
                            alInvitation.get(x).getContentMessage(),
                            date,
                            String.format("%s_%s", TAG_INVITATION, x));
                }
            }

            // Add the notifications
            if (alNotification.size() > 0) {

                // Tags use the index in alNotification after invitations were removed; with items
                // [invitation, A, B], A is index 0 and gets Notification_0, which onSwiped turns
                // back into 0 to find A's id.
                for (int x = 0; x < alNotification.size(); x++) {

                    // Add the row to the adapter
                    String date = UtilsDate.formatDateToPasteTense(activity, alNotification.get(x).getCreatedAt());

                    adapter.addRowNotification(
                            R.drawable.ic_notifications_notification,
                            alNotification.get(x).getContentTitle(),
                            alNotification.get(x).getContentMessage(),
                            date,
                            String.format("%s_%s", TAG_NOTIFICATION, x));
                }
            }

        } else {

            // The empty-state text and image show even when warning rows exist; only the list
            // visibility depends on whether a warning was added.
            tvText.setVisibility(View.VISIBLE);
            ivBackground.setVisibility(View.VISIBLE);
            // A null or empty adapter list means no warning row was added above.
            if (adapter.getList() == null || adapter.getList().size() == 0) {
                recyclerView.setVisibility(View.GONE);
            }
        }

        // A new layout manager and the new adapter are set on each call, replacing the previous
        // adapter and all its rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Makes a callback that allows only left swipes and no drags and attaches it through a new
     * ItemTouchHelper; onResume calls it every time.
     */
    private void setupSwipeToDelete() {

        // Create ItemTouchHelper for left swipe
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false rejects every drag, so rows can't be reordered.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                // Skips the swipe when the adapter or its list is missing or empty.
                if (swipeDir == ItemTouchHelper.LEFT && adapter != null && adapter.getList() != null && adapter.getList().size() > 0) {

                    final int position = viewHolder.getAdapterPosition();
                    // Each adapter row is a HashMap whose KEY_TYPE and KEY_TAG entries tell what
                    // the row is.
                    HashMap<String, Object> hashMap = (HashMap) adapter.getList().get(position);

                    // Only plain notification rows (type 15) can be deleted
                    if (hashMap.containsKey(AdapterRecycler.KEY_TYPE) && ((int) hashMap.get(AdapterRecycler.KEY_TYPE)) == AdapterRecycler.TYPE_ROW_NOTIFICATION) {

                        // Get the number from sender
                        String numberString = String.valueOf((hashMap.get(AdapterRecycler.KEY_TAG)));
                        // Keeps only digits, so Notification_12 gives 12; a warning tag such as
                        // WifiProblem gives an empty string and the swipe sends no request.
                        numberString = numberString.replaceAll("[^0-9]", "");

                        if (numberString.length() > 0) {

                            Integer number = Integer.parseInt(numberString);

                            // The list may have been reset for a new fetch while old rows still show.
                            if (number >= alNotification.size()) {
                                // notifyItemChanged binds the row again at its position, putting
                                // the swiped view back instead of leaving it gone.
                                adapter.notifyItemChanged(position);
                                return;
                            }

                            // Create the request object
                            ForDeleteNotification forDeleteNotification = new ForDeleteNotification(
                                    alNotification.get(number).getId()
                            );

                            // Send the delete request to the notification
                            RequestGenerator.deleteNotification(ActivityNotifications.this, forDeleteNotification, new CallbackVolley() {
                                @Override
                                public void onSuccessResponse(JSONObject response) {
                                    // A successful delete reply reaches onResponse with the
                                    // removeNotification url, which clears both lists and fetches
                                    // them again; the rebuilt adapter then no longer has the row.
                                    onResponse(ActivityNotifications.this, response);
                                }

                                @Override
                                public void onError(String error) {
                                    // The swiped row is restored first, then the error text is
                                    // shown in an alert whose single OK button closes it.
                                    adapter.notifyItemChanged(position);
                                    DialogManager.getInstance().showAlert(ActivityNotifications.this, getResources().getString(R.string.popups_error), error, "", getResources().getString(R.string.buttons_ok), new CallbackAlert() {

                                        @Override
                                        public void onSuccessResponse(final AlertDialog alertDialog, int which) {

                                            DialogManager.getInstance().dismissAlert(ActivityNotifications.this, alertDialog);
                                        }
                                    });
                                }

                            });
                        }
                    }
                }
            }

            // Used for UI/UX to change background color
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Draws only for plain notification rows; super.onChildDraw, which moves the view
                // with the finger, is also called only for them.
                int position = viewHolder.getAdapterPosition();

                // Keeps get from reading a position past the end of the adapter list.
                if (position < adapter.getList().size()) {

                    HashMap<String, Object> hashMap = (HashMap) adapter.getList().get(position);

                    if (hashMap.containsKey(AdapterRecycler.KEY_TYPE) && ((int) hashMap.get(AdapterRecycler.KEY_TYPE)) == AdapterRecycler.TYPE_ROW_NOTIFICATION) {

                        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                            View itemView = viewHolder.itemView;
                            float height = (float) itemView.getBottom() - (float) itemView.getTop();
                            // The icon is a square one third of the row height, inset one third
                            // from the top, the bottom and the near edge; a 90 px row gives a 30
                            // px icon whose box spans 30 to 60 px from the edge and from the top.
                            float width = height / 3;

                            // A positive dX is a rightward drag and gets a green fill with the
                            // edit icon on the left; otherwise a red fill with the trash icon is
                            // drawn on the right.
                            if (dX > 0) {

                                paint.setColor(Color.parseColor("#388E3C"));
                                RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                                c.drawRect(background, paint);
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_edit);
                                RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                                c.drawBitmap(bitmap, null, icon_dest, paint);

                            } else {

                                paint.setColor(Color.parseColor("#D32F2F"));
                                // dX is negative when swiping left, so right plus dX is the left
                                // side of the uncovered strip; right 1080 and dX -200 fill 880 to
                                // 1080.
                                RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                                c.drawRect(background, paint);
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.im_trash_white);
                                RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                                c.drawBitmap(bitmap, null, icon_dest, paint);
                            }
                        }

                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                }
            }
        };

        // Attaching the touch helper to recycler view, in place of the one of an earlier resume
        if (itemTouchHelper != null) {
            // Detaching the helper from an earlier resume leaves only the newest callback handling
            // swipes on the list.
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * ==================================================================================================
     * SharedPreferences Listener
     * ==================================================================================================
     */

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // User client and endpoint changes reload the language and the notifications, since the
        // warnings depend on the endpoint; the single bar runs both equals calls but gives the
        // same result as the logical or.
        if (key.equals("ModelUserClient") | key.equals("ModelEndpoint")) {

            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);

            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }

            // Closed by onResponse or its catch block once the reply is handled.
            DialogManager.getInstance().showLoading(this);

            // Reset the array
            alNotification = new ArrayList<>();
            alInvitation = new ArrayList<>();

            // Get the notifications
            RequestGenerator.getNotifications(this, new CallbackVolley() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(ActivityNotifications.this, response);
                }

                @Override
                public void onError(String error) {
                }

            });
        }

        if (key.equals("PushToken")) {
            new BasePushNotification().renewTokenOnService(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recreate rebuilds the activity, so onCreate and onResume run again, finding the views
        // anew and fetching the list once more.
        recreate();
    }

    /**
     * ==================================================================================================
     * SwipeRefreshLayout Listener
     * ==================================================================================================
     */

    @Override
    public void onRefresh() {

        // Reset the array
        alNotification = new ArrayList<>();
        alInvitation = new ArrayList<>();

        // Get the notifications
        RequestGenerator.getNotifications(this, new CallbackVolley() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                // onResponse stops the pull spinner when it handles the notifications reply; no
                // loading dialog is shown for this request.
                onResponse(ActivityNotifications.this, response);
            }

            @Override
            public void onError(String error) {
            }

        });
    }

    /**
     * ==================================================================================================
     * Handle request
     * ==================================================================================================
     */

    public void onResponse(final Activity activity, JSONObject response) {

        // Handles replies from every request on this screen: it unwraps responseBody.data, then,
        // when data.ok is 1, picks the branch by comparing responseBody.url with the base request
        // plus each endpoint path; any other ok value shows the API error for data.code. The
        // branches are separate ifs, so a url that matches none of them does nothing.
        try {

            // Common variables for all cases.
            JSONObject tempObj = response.getJSONObject("responseBody");
            JSONObject data;

            // First check if the response was encoded or not
            if (response.getString("responseType").equals("string")) {

                // Format a new JSON for encoded responses. The data is a string.
                String tempData = tempObj.getString("data");
                // Throws JSONException if the string is not a JSON object. That is caught below
                // and only dismisses the loading dialog and the refresh spinner.
                data = new JSONObject(tempData);

            } else {

                // Format a new JSON for non encoded responses. The data is on the next object.
                data = tempObj.getJSONObject("data");
            }

            // Only an ok of exactly 1 counts as success; a missing ok throws JSONException and
            // goes to the catch block.
            if (data.getInt("ok") == 1) {

                // The url must match exactly, so a reply whose url differs in any character, such
                // as an added query string, falls through every branch.
                if (tempObj.getString("url").equals(Constants.getBaseRequest() + "/api/users/getNotifications")) {

                    // Both progress indicators are closed before parsing, so they go away even if
                    // a later field throws.
                    DialogManager.getInstance().dismissLoading();
                    swipeRefreshLayout.setRefreshing(false);

                    // Get the data array
                    JSONArray dataArray = data.getJSONArray("notifications");

                    // An empty array leaves alNotification as the callers left it, which is the
                    // empty list each of them sets before sending the request.
                    if (dataArray.length() > 0) {

                        // Reset the data array
                        alNotification = new ArrayList<>();

                        // Loop the array and store the ModelNotification to alNotification
                        for (int x = 0; x < dataArray.length(); x++) {

                            // Invitation and inviter stay empty for other types and for
                            // invitations that have no data object.
                            String inviter = "";
                            String invitation = "";

                            // Data JSON
                            JSONObject json = dataArray.getJSONObject(x);

                            // Invitation case or JSONObject
                            if (UtilsJSON.checkNullableString(json, "type").equals("invitation")) {

                                // Data objects
                                JSONObject dataObject = UtilsJSON.checkNullableObject(json, "data");

                                if (dataObject != null) {

                                    invitation = UtilsJSON.checkNullableString(dataObject, "invitation");
                                    inviter = UtilsJSON.checkNullableString(dataObject, "inviter");
                                }
                            }

                            // Add a new ModelNotification value
                            ModelNotification modelNotification = new ModelNotification(
                                    UtilsJSON.checkNullableString(json, "id"),
                                    UtilsJSON.checkNullableString(json, "user"),
                                    json.getJSONObject("endpoint").getString("id"),
                                    json.getJSONObject("endpoint").getString("name"),
                                    UtilsJSON.checkNullableString(json, "type"),
                                    invitation,
                                    inviter,
                                    json.getBoolean("seen"),
                                    UtilsJSON.checkNullableString(json, "createdAt"),
                                    UtilsJSON.checkNullableString(json, "updatedAt"),
                                    json.getJSONObject("content").getString("title"),
                                    json.getJSONObject("content").getString("message")
                            );

                            // Add the parsed data to the array
                            alNotification.add(modelNotification);
                        }
                    }

                    // Setup recyclerView
                    setupRecyclerView(activity);
                }

                // After a delete the list is fetched again rather than trimmed locally, so the
                // indexes in the tags are rebuilt from the server's current list.
                if (tempObj.getString("url").equals(Constants.getBaseRequest() + "/api/users/removeNotification")) {

                    // Reset the array
                    alNotification = new ArrayList<>();
                    alInvitation = new ArrayList<>();

                    // Get the notifications
                    RequestGenerator.getNotifications(activity, new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            // The nested reply goes through this same handler with the same
                            // activity.
                            onResponse(activity, response);
                        }

                        @Override
                        public void onError(String error) {
                        }

                    });
                }

                // An accepted invitation only shows a confirmation alert; the list is not fetched
                // again in this branch.
                if (tempObj.getString("url").equals(Constants.getBaseRequest() + "/api/users/acceptInvitation")) {

                    DialogManager.getInstance().showAlert(activity,
                            activity.getResources().getString(R.string.popups_info),
                            activity.getResources().getString(R.string.popups_invitation_accepted),
                            "",
                            activity.getResources().getString(R.string.buttons_ok), new CallbackAlert() {

                                @Override
                                public void onSuccessResponse(final AlertDialog alertDialog, int which) {

                                    DialogManager.getInstance().dismissAlert(activity, alertDialog);
                                }
                            });
                }

            } else {

                // Log the error
                Crashlytics.log(Log.WARN, TAG, String.valueOf(tempObj));

                DialogManager.getInstance().dismissLoading();
                swipeRefreshLayout.setRefreshing(false);

                // String.valueOf then parseInt accepts a code given as a number or as a numeric
                // string, so 404 and "404" both give 404, which is passed with the activity to
                // Constants.getApiError for the alert text.
                DialogManager.getInstance().showAlert(activity, activity.getResources().getString(R.string.popups_error), Constants.getApiError(activity, Integer.parseInt(String.valueOf(data.get("code")))), "", activity.getResources().getString(R.string.buttons_ok), new CallbackAlert() {

                    @Override
                    public void onSuccessResponse(final AlertDialog alertDialog, int which) {

                        DialogManager.getInstance().dismissAlert(activity, alertDialog);
                    }
                });
            }

        } catch (JSONException error) {

            // Any missing or mistyped field, for example an absent endpoint or content object,
            // aborts the whole parse. Only the loading dialog and the refresh spinner are dismissed.
            DialogManager.getInstance().dismissLoading();
            // The spinner is stopped here as well, so a failed parse after a pull does not leave
            // it running.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
