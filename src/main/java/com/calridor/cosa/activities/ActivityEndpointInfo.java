/*
 * Shows one endpoint's settings screen: a header row for the endpoint, its current users with the
 * owner listed first, its pending invitations, an add-user row and a remove-endpoint button, all
 * built into one RecyclerView list. onRefresh asks the server for users and invitations at the
 * same time, and each reply goes through onResponse, which stores the JSON arrays in static fields
 * and rebuilds the list. Swiping a removable user or invitation row left asks for confirmation and
 * then calls removeButtonAction, whose request also comes back through onResponse, which reloads
 * the affected list. Static flags and a counter, shared by all these callbacks, decide when the
 * pull-to-refresh spinner and the loading dialog end. A SharedPreferences listener, active only
 * between onResume and onPause, reacts to locally stored models changing.
 */
package com.calridor.cosa.activities;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterRecycler;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForGetInvitations;
import com.calridor.cosa.models.requestModels.ForGetUsers;
import com.calridor.cosa.models.requestModels.ForRemoveEndpoint;
import com.calridor.cosa.models.requestModels.ForRemoveInvitation;
import com.calridor.cosa.models.requestModels.ForRemoveUser;
import com.calridor.cosa.utilities.UtilsDevice;
import com.calridor.cosa.utilities.UtilsJSON;
import com.calridor.cosa.views.RecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEndpointInfo extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Log tag; also used when a failed response is sent to Crashlytics.
     */
    private static final String TAG = ActivityEndpointInfo.class.getSimpleName();

    // VARIABLES
    private String endpoint;
    /**
     * Number of users or invitations list replies (success or error) since the last reset; when it
     * passes 1, both lists have answered and the loading dialog is closed.
     */
    private static int count;
    /**
     * Static so that the static list builder and response handler can read the endpoint id and
     * owner; it is reloaded from local storage in onCreate and whenever the "ModelEndpoint"
     * preference changes.
     */
    private static ModelEndpoint modelEndpoint;
    private static ModelEndpoints modelEndpoints;
    /**
     * The list views and adapter are static so that static methods can rebuild the list;
     * setupRecyclerView replaces the adapter each time it runs.
     */
    private static SwipeRefreshLayout swipeRefreshLayout;
    private static RecyclerView recyclerView;
    private static AdapterRecycler adapter;
    private Integer selectedPosition = null;
    /**
     * Last users and invitations arrays received from the server; list rows tag each entry with
     * its index here, so removeButtonAction can find the entry again.
     */
    private static JSONArray jaUsers, jaInvitations;
    /**
     * refreshUsers and refreshInvitations mark which list has answered in the current refresh;
     * isRemoveUser, isRemoveInvitation and isThisUser carry the state of a pending removal from
     * the request to its response.
     */
    private static Boolean refreshUsers = false,
            refreshInvitations = false,
            isRemoveUser = false,
            isThisUser = false,
            isRemoveInvitation = false;
    /**
     * Integer tags for the fixed action rows; onItemClick reacts to a row only when its tag is one
     * of these.
     */
    private static final int TAG_ADD_USER = 56,
            TAG_REMOVE_HOUSE = 43,
            TAG_HOUSE_INFO = 68;
    /**
     * String prefixes for user rows, joined to the array index with an underscore, such as
     * "Users_2" or "Invitee_0".
     */
    private static final String TAG_USERS = "Users",
            TAG_THIS_USER = "This",
            TAG_INVITEE = "Invitee";
    /**
     * One Paint, shared by every swipe background and icon drawn in onChildDraw; its color is set
     * before each use.
     */
    private static Paint paint = new Paint();
    /**
     * Kept so that a second setup can detach the previous helper first.
     */
    private ItemTouchHelper itemTouchHelper;

    // WIDGETS
    private ImageView ivBack;
    private TextView tvTitle;

    // ARRAYLIST
    private ArrayList<ModelEndpoints> alEndpoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endpoint_info);

        // COMPONENTS SETUP
        setupComponents();

        // The list is not built here; onResume calls setupRecyclerView and onRefresh, so this only
        // loads the endpoint model they need.
        modelEndpoint = DataManager.getEndpointFromLocal(this);
        if (modelEndpoint != null && modelEndpoint.getId() != null) {
            endpoint = modelEndpoint.getId();
        }
    }

    private void setupComponents() {
        ivBack = findViewById(R.id.activity_endpoint_info_image_view_back);
        tvTitle = findViewById(R.id.activity_endpoint_info_text_view_title);
        swipeRefreshLayout = findViewById(R.id.activity_endpoint_info_swipe_refresh_layout);
        recyclerView = findViewById(R.id.activity_endpoint_info_list_view);

        // Sets the color of the pull-to-refresh spinner.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.orange));

        ivBack.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Rows are found by adapter position in the current adapter's list; user rows carry String
        // tags, so taps on them match none of the Integer checks below.
        recyclerView.addOnItemTouchListener(new RecyclerViewItemClickListener(this, new RecyclerViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HashMap<String, Object> rowData = adapter.getList().get(position);
                // Only rows whose tag is an Integer are action rows; the three checks below are
                // independent, so a row matching none of them does nothing.
                if (rowData.containsKey(AdapterRecycler.KEY_TAG) && rowData.get(AdapterRecycler.KEY_TAG) instanceof Integer) {

                    // HOUSE
                    if (((Integer) rowData.get(AdapterRecycler.KEY_TAG)) == TAG_HOUSE_INFO) {
                        new ModelLifeCycle().startActivity(ActivityEndpointInfo.this, new Intent(ActivityEndpointInfo.this, ActivityEndpoint2.class));
                    }

                    // ADD USER
                    if (((Integer) rowData.get(AdapterRecycler.KEY_TAG)) == TAG_ADD_USER) {
                        new ModelLifeCycle().startActivity(ActivityEndpointInfo.this, new Intent(ActivityEndpointInfo.this, ActivityAddUser.class));
                    }

                    // REMOVE HOUSE
                    if (((Integer) rowData.get(AdapterRecycler.KEY_TAG)) == TAG_REMOVE_HOUSE) {

                        // SHOW CONFIRM DIALOG
                        DialogManager.getInstance().showAlert(ActivityEndpointInfo.this, getString(R.string.popups_confirm), getString(R.string.endpoint_sidebar_confirm_freeze_protection), getString(R.string.buttons_cancel), getString(R.string.buttons_confirm), new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog dialog, int which) {
                                // Only which == 1 starts the removal; for any other value the
                                // dialog is just dismissed below.
                                if (which == 1) {

                                    // SHOW LOADING IN DIALOG
                                    DialogManager.getInstance().showLoading(ActivityEndpointInfo.this);

                                    // GET LOCAL MODEL
                                    ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(ActivityEndpointInfo.this);
                                    if (modelEndpoint != null && modelEndpoint.getId() != null) {

                                        // SET MODEL
                                        ForRemoveEndpoint forRemoveEndpoint = new ForRemoveEndpoint(modelEndpoint.getId());

                                        // REQUEST
                                        RequestGenerator.removeEndpoint(ActivityEndpointInfo.this, forRemoveEndpoint, new CallbackVolley() {
                                            @Override
                                            public void onSuccessResponse(JSONObject response) {
                                                // A successful reply is handled by onResponse under
                                                // the removeEndpoint URL, which closes the loading
                                                // dialog, finishes this screen and opens
                                                // ActivityMain.
                                                onResponse(ActivityEndpointInfo.this, response);
                                            }

                                            @Override
                                            public void onError(String response) {
                                                // On failure only the loading dialog is closed, and
                                                // the user stays on this screen.
                                                DialogManager.getInstance().dismissLoading();
                                            }
                                        });
                                    }
                                }

                                // Runs for both buttons, so the dialog closes whether or not
                                // removal was confirmed.
                                DialogManager.getInstance().dismissAlert(ActivityEndpointInfo.this, dialog);
                            }
                        });
                    }
                }
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of passing the press to the default handling.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so preference changes are handled only
        // while this screen is in the foreground.
        new ModelLifeCycle().getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onResume(this);
        // Starts both list requests; their replies rebuild the list again later through
        // onResponse.
        onRefresh();
        // Builds the list at once from whatever arrays are already stored, so the screen is not
        // blank while the requests are running.
        setupRecyclerView(this);
        // Runs after setupRecyclerView so that the new touch helper is attached to the view that
        // now holds the fresh adapter.
        setupSwipeToDelete();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume.
        new ModelLifeCycle().getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_endpoint_info_image_view_back) {
            finish();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // MODEL KEY
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);

        // USER CLIENT
        if (key.equals("ModelUserClient")) {

            // LOCAL USER CLIENT MODEL
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(this);
            // The locale changes only when the stored user client model has a language at every
            // level of nesting.
            if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null) {
                UtilsDevice.setLocale(this, modelUserClient.getModelUser().getLanguage());
            }
        }

        // PUSH TOKEN
        if (key.equals("PushToken")) {
            // A changed push token is sent to the service again.
            new BasePushNotification().renewTokenOnService(ActivityEndpointInfo.this);
        }

        // ENDPOINTS
        if (key.equals("ModelEndpoints")) {

            // GET ENDPOINTS FROM LOCAL
            ArrayList<ModelEndpoints> modelEndpoints = DataManager.getEndpointsFromLocal(this);
            // With no endpoints left there is nothing for this screen to show, so every activity
            // in the task is finished and the intro screen is started.
            if (modelEndpoints == null || modelEndpoints.size() < 1) {

                // CLEAR HISTORY
                finishAffinity();

                // INTENT
                Intent intent = new Intent(ActivityEndpointInfo.this, ActivityCosaIntro.class);
                // CLEAR_TOP removes any older copy of the intro screen above which it would
                // otherwise be opened.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(ActivityEndpointInfo.this, intent);
            }
        }

        // ENDPOINT
        if (key.equals("ModelEndpoint")) {
            // A new endpoint model ends any pending loading dialog before the title and list are
            // updated from it.
            DialogManager.getInstance().dismissLoading();
            modelEndpoint = DataManager.getEndpointFromLocal(this);
            if (modelEndpoint != null && modelEndpoint.getName() != null) {
                tvTitle.setText(modelEndpoint.getName());
            }
            // The list is rebuilt from the new model at once, and onRefresh then fetches its users
            // and invitations again.
            setupRecyclerView(this);
            onRefresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreating the activity reloads the layout and strings for the new configuration;
        // onResume then builds the list and refreshes it again.
        recreate();
    }

    /**
     * Setup recyclerView
     *
     * @param activity
     */
    private static void setupRecyclerView(Activity activity) {

        // CREATE BLANK LIST
        adapter = new AdapterRecycler(activity);

        // ADD HOUSE
        if (modelEndpoint != null && modelEndpoint.getName() != null) {

            // The endpoint section appears only when the model has a name, which is also used in
            // upper case as the section title.
            adapter.addSpace();
            adapter.addSection(modelEndpoint.getName().toUpperCase());
            adapter.addRow(activity.getResources().getString(R.string.endpoint_info), "", true, TAG_HOUSE_INFO);
            adapter.addRowDetail(activity.getResources().getString(R.string.endpoint_info_tip));
        }

        // USERS
        if (jaUsers != null && jaUsers.length() > 0) {

            // NEW SECTION
            adapter.addSpace();
            adapter.addSection(activity.getResources().getString(R.string.endpoint_info_current_users));

            // THIS USER
            try {
                // First pass: finds the owner, the entry whose id equals the owner model's id, and
                // adds it alone as a non-removable row tagged "This_i".
                for (int i = 0; i < jaUsers.length(); i++) {

                    // USER JSON OBJECT
                    JSONObject jsonObject = jaUsers.getJSONObject(i);

                    // SET REMOVABLE
                    Boolean isRemovable = true;
                    // A user is the owner only if the endpoint, its owner model and the owner id
                    // are all present and the entry's "id" equals that owner id; every other entry
                    // counts as removable.
                    if (modelEndpoint != null && modelEndpoint.getOwnerModel() != null && modelEndpoint.getOwnerModel().getId() != null && UtilsJSON.checkNullableString(jsonObject, "id").equals(modelEndpoint.getOwnerModel().getId())) {
                        isRemovable = false;
                    }

                    // GET NAME
                    String userName = UtilsJSON.checkNullableString(jsonObject, "name");
                    // Falls back to the email when the name comes back as an empty string.
                    if (userName.equals("")) {
                        userName = UtilsJSON.checkNullableString(jsonObject, "email");
                    }

                    // THIS USER
                    if (!isRemovable) {
                        // The tag keeps the entry's index in jaUsers, not its place in the list;
                        // with users [A, owner, C], the rows are owner "This_1", then A "Users_0"
                        // and C "Users_2".
                        adapter.addRowUsers(userName, isRemovable, String.format("%s_%s", TAG_THIS_USER, i));
                        // Stops after the first owner match, so at most one "This" row is added.
                        break;
                    }
                }

                // CUSTOM USERS
                for (int j = 0; j < jaUsers.length(); j++) {

                    // USER JSON OBJECT
                    JSONObject jsonObject = jaUsers.getJSONObject(j);

                    // SET REMOVABLE
                    Boolean isRemovable = true;
                    if (modelEndpoint != null && modelEndpoint.getOwnerModel() != null && modelEndpoint.getOwnerModel().getId() != null && UtilsJSON.checkNullableString(jsonObject, "id").equals(modelEndpoint.getOwnerModel().getId())) {
                        isRemovable = false;
                    }

                    // GET NAME
                    String userName = UtilsJSON.checkNullableString(jsonObject, "name");
                    if (userName.equals("")) {
                        userName = UtilsJSON.checkNullableString(jsonObject, "email");
                    }

                    // ADD CUSTOM USER
                    if (isRemovable) {
                        // Second pass adds every non-owner user in array order; these are the rows
                        // that swipe-to-delete accepts.
                        adapter.addRowUsers(userName, isRemovable, String.format("%s_%s", TAG_USERS, j));
                    }
                }
            } catch (JSONException e) {
                // A JSON error stops adding user rows but still lets the rest of the list be
                // built; only the loading dialog is closed.
                DialogManager.getInstance().dismissLoading();
            }
        }

        // INVITATIONS
        if (jaInvitations != null && jaInvitations.length() > 0) {

            // NEW SECTION
            adapter.addSpace();
            adapter.addSection(activity.getResources().getString(R.string.endpoint_info_invited_users));

            // INVITATIONS
            try {
                // Every invitation is added as removable, tagged "Invitee_i" with its index in
                // jaInvitations.
                for (int i = 0; i < jaInvitations.length(); i++) {

                    // INVITATION JSON OBJECT
                    JSONObject jsonObject = jaInvitations.getJSONObject(i);

                    // USER JSON OBJECT
                    JSONObject userObject = UtilsJSON.checkNullableObject(jsonObject, "user");

                    // USER NAME
                    String userName = "";
                    // With no "user" object the invitee's email is shown; otherwise the name from
                    // that nested user.
                    if (userObject == null) {
                        userName = UtilsJSON.checkNullableString(jsonObject, "email");
                    } else {
                        userName = UtilsJSON.checkNullableString(userObject, "name");
                    }

                    // ADD CUSTOM USER
                    adapter.addRowUsers(userName, true, String.format("%s_%s", TAG_INVITEE, i));
                }
            } catch (JSONException e) {
                DialogManager.getInstance().dismissLoading();
            }

        }

        // ADD NEW USER
        adapter.addRow(activity.getResources().getString(R.string.users_add_user_title), "", true, TAG_ADD_USER);
        // The add-user row and the remove button are always added, even when the endpoint model or
        // both arrays are missing.
        adapter.addRowDetail(activity.getResources().getString(R.string.endpoint_info_users_tip));

        // REMOVE HOUSE
        adapter.addSpace();
        adapter.addSpace();
        // Two spaces set the remove button apart from the rows above it.
        adapter.addRowButtonRed(activity.getResources().getString(R.string.endpoint_info_remove_house), TAG_REMOVE_HOUSE);

        // ADAPTER
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // A fresh layout manager and animator are set each time together with the new adapter.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Setup swipe to delete
     */
    private void setupSwipeToDelete() {

        // DEFINE ITEM TOUCH CALLBACKS
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Only left swipes are enabled in the callback, so this check matches what the
                // helper reports.
                if (swipeDir == ItemTouchHelper.LEFT) {

                    // ITEM POSITION
                    final int position = viewHolder.getAdapterPosition();

                    // FETCH ITEM OBJECT (TYPE 19 = USER ROW)
                    HashMap<String, Object> rowData = adapter.getList().get(position);
                    // Only user or invitation rows marked removable ask for confirmation; a swipe
                    // on any other row leaves no dialog.
                    if (rowData.containsKey(AdapterRecycler.KEY_TYPE) && ((Integer) rowData.get(AdapterRecycler.KEY_TYPE)) == AdapterRecycler.TYPE_ROW_USERS && rowData.containsKey(AdapterRecycler.KEY_IS_REMOVABLE) && ((Boolean) rowData.get(AdapterRecycler.KEY_IS_REMOVABLE))) {

                        // SHOW CONFIRM DIALOG
                        DialogManager.getInstance().showAlert(ActivityEndpointInfo.this, getResources().getString(R.string.popups_confirm), getResources().getString(R.string.users_confirm_remove_invitation), getResources().getString(R.string.buttons_cancel), getResources().getString(R.string.buttons_confirm), new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog dialog, int which) {
                                // Only which == 1 sends the removal request; getBaseContext() is
                                // passed but removeButtonAction uses only the activity and the
                                // position.
                                if (which == 1) {
                                    removeButtonAction(ActivityEndpointInfo.this, getBaseContext(), position);
                                }

                                // The list is rebuilt after either button so that the swiped-away
                                // row is bound again in its place.
                                DialogManager.getInstance().dismissAlert(ActivityEndpointInfo.this, dialog);

                                // SETUP RECYCLER VIEW
                                setupRecyclerView(ActivityEndpointInfo.this);
                            }
                        });
                    }

                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Drawing is limited to removable user rows, and super.onChildDraw is called only
                // inside that check.
                final int position = viewHolder.getAdapterPosition();

                // FETCH ITEM OBJECT (TYPE 19 = USER ROW)
                HashMap<String, Object> rowData = adapter.getList().get(position);
                if (rowData.containsKey(AdapterRecycler.KEY_TYPE) && ((Integer) rowData.get(AdapterRecycler.KEY_TYPE)) == AdapterRecycler.TYPE_ROW_USERS && rowData.containsKey(AdapterRecycler.KEY_IS_REMOVABLE) && ((Boolean) rowData.get(AdapterRecycler.KEY_IS_REMOVABLE))) {

                    // Backgrounds and icons are drawn only while a swipe is running, not during
                    // other actions.
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                        View itemView = viewHolder.itemView;
                        // The icon side is a third of the row height and is inset by the same
                        // amount from the top, bottom and edge.
                        float height = (float) itemView.getBottom() - (float) itemView.getTop();
                        // For a row 150 px tall, width is 50, so the icon is a 50 px square, 50 px
                        // in from the edge and centered vertically.
                        float width = height / 3;

                        // A positive dX means the row moves right, so the colored area is drawn
                        // from the row's left edge to dX.
                        if (dX > 0) {
                            paint.setColor(Color.parseColor("#388E3C"));
                            RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                            c.drawRect(background, paint);
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_edit);
                            // The icon fills the square from left + width to left + 2 * width,
                            // between top + width and bottom - width.
                            RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                            c.drawBitmap(icon, null, icon_dest, paint);
                        } else {
                            // A left swipe has negative dX, so the area from right + dX to the
                            // right edge is filled; for dX = -200 on a row whose right edge is at
                            // 1080, that runs from 880 to 1080.
                            paint.setColor(Color.parseColor("#D32F2F"));
                            RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                            c.drawRect(background, paint);
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.im_trash_white);
                            // The trash icon sits one icon width in from the right edge, mirroring
                            // the right-swipe layout.
                            RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                            c.drawBitmap(icon, null, icon_dest, paint);
                        }

                    }
                    // Lets the base class move the row by dX after the background has been drawn.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging is not enabled, so no move is ever accepted.
                return false;
            }
        };

        // SETUP TOUCH HELPER
        if (itemTouchHelper != null) {
            // onResume runs this each time the screen comes back, so the old helper is detached
            // first and two helpers never handle the same swipe.
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        // Attaches to the static RecyclerView that setupRecyclerView has just filled.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Request removal of the invitation/user at the given list position
     */
    public static void removeButtonAction(Activity activity, Context context, int position) {
        // The position is read again from the current adapter, which must still be the one the row
        // was swiped in, so the list must not be rebuilt between the swipe and this call.
        HashMap<String, Object> rowData = adapter.getList().get(position);
        // Only user rows carry a String tag; Integer-tagged action rows are ignored here.
        if (rowData.containsKey(AdapterRecycler.KEY_TAG) && rowData.get(AdapterRecycler.KEY_TAG) instanceof String) {

            // USER
            if (String.valueOf(rowData.get(AdapterRecycler.KEY_TAG)).contains(TAG_USERS)) {

                // Drops every non-digit from the tag, so "Users_12" gives "12", which is then used
                // as the index into jaUsers.
                String strPosition = String.valueOf(rowData.get(AdapterRecycler.KEY_TAG)).replaceAll("[^0-9]", "");
                if (strPosition.length() > 0) {
                    Integer selectedPosition = Integer.parseInt(strPosition);

                    // REMOVE USER
                    try {
                        // Looked up in the static array the row was built from; the id sent in the
                        // request is this entry's "id".
                        JSONObject jsonObject = jaUsers.getJSONObject(selectedPosition);

                        // DIALOG LOADING
                        DialogManager.getInstance().showLoading(activity);

                        // UPDATE USERS
                        isRemoveUser = true;

                        // CHECK IF THIS USER
                        ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(activity);
                        // Marks a self-removal when the local user's id equals the entry's id, so
                        // that onResponse leaves the endpoint screens after success.
                        if (modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getId() != null && modelUserClient.getModelUser().getId().equals(jsonObject.getString("id"))) {
                            isThisUser = true;
                        }

                        // REQUEST
                        RequestGenerator.removeUser(activity, new ForRemoveUser(modelEndpoint.getId(), jsonObject.getString("id")), new CallbackVolley() {
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                onResponse(activity, response);
                            }

                            @Override
                            public void onError(String response) {
                                // A failed request clears both flags, so a later unrelated reply
                                // is not taken for this removal.
                                isRemoveUser = false;
                                isThisUser = false;
                                DialogManager.getInstance().dismissLoading();
                            }
                        });
                    } catch (JSONException e) {
                        DialogManager.getInstance().dismissLoading();
                    }

                }
            }

            // INVITEE
            if (String.valueOf(rowData.get(AdapterRecycler.KEY_TAG)).contains(TAG_INVITEE)) {

                String strPosition = String.valueOf(rowData.get(AdapterRecycler.KEY_TAG)).replaceAll("[^0-9]", "");
                if (strPosition.length() > 0) {
                    Integer selectedPosition = Integer.parseInt(strPosition);

                    // REMOVE INVITATION
                    try {
                        // Same index recovery for invitations, "Invitee_3" giving index 3 into
                        // jaInvitations.
                        JSONObject jsonObject = jaInvitations.getJSONObject(selectedPosition);

                        // DIALOG LOADING
                        DialogManager.getInstance().showLoading(activity);

                        // UPDATE INVITATIONS
                        isRemoveInvitation = true;

                        // REQUEST
                        RequestGenerator.removeInvitation(activity, new ForRemoveInvitation(modelEndpoint.getId(), jsonObject.getString("id")), new CallbackVolley() {
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                onResponse(activity, response);
                            }

                            @Override
                            public void onError(String response) {
                                // A failed request clears the flag so the next invitations reply
                                // does not close a loading dialog it did not open.
                                isRemoveInvitation = false;
                                DialogManager.getInstance().dismissLoading();
                            }
                        });
                    } catch (JSONException e) {
                        DialogManager.getInstance().dismissLoading();
                    }

                }
            }

        }
    }

    /**
     * Handle request responses
     */
    private static void onResponse(Activity activity, JSONObject response) {
        // Every reply wraps the server answer: "responseType" says how "responseBody.data" is
        // encoded, and "responseBody.url" names the request, which selects the branch taken below.
        try {

            // GET RESPONSE VARIABLES
            JSONObject jsonObject = response.getJSONObject("responseBody"),
                    responseBody;

            // GET RESPONSE BODY
            if (response.getString("responseType").equals("string")) {
                // For the "string" type, data holds JSON text and is parsed here; otherwise it is
                // already an object.
                String jsonString = jsonObject.getString("data");
                responseBody = new JSONObject(jsonString);
            } else {
                responseBody = jsonObject.getJSONObject("data");
            }

            // IF GET USERS
            if (jsonObject.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/getUsers")) {
                // Counted before the ok check, so a users reply with an error still counts as
                // answered for the spinner and loading logic at the end.
                count++;
                refreshUsers = true;

                // When this users reply follows a user removal, it is the reload started after
                // that removal, so the loading dialog shown for it closes here.
                if (isRemoveUser) {
                    DialogManager.getInstance().dismissLoading();
                    isRemoveUser = false;
                }
            }

            // IF GET INVITATION
            if (jsonObject.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/getInvitations")) {
                count++;
                refreshInvitations = true;

                if (isRemoveInvitation) {
                    DialogManager.getInstance().dismissLoading();
                    isRemoveInvitation = false;
                }
            }

            // IF RESPONSE OK
            if (responseBody.getInt("ok") == 1) {

                // HANDLE RESPONSE
                if (jsonObject.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/getUsers") && responseBody.has("users")) {
                    // The array is stored before the list is rebuilt, since setupRecyclerView
                    // reads only the static fields.
                    jaUsers = responseBody.getJSONArray("users");
                    setupRecyclerView(activity);
                }

                // HANDLE RESPONSE
                if (jsonObject.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/getInvitations") && responseBody.has("invitations")) {
                    // The same store-then-rebuild order for invitations.
                    jaInvitations = responseBody.getJSONArray("invitations");
                    setupRecyclerView(activity);
                }

                // HANDLE RESPONSE
                if (jsonObject.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/removeUser")) {

                    // USER REMOVED ITSELF
                    if (isThisUser) {

                        // REFRESH SOCKET
                        new SocketGenerator().getEndpoints(activity);

                        // CLOSE AFFINITY
                        activity.finishAffinity();

                        // INTENT TO MAIN
                        new ModelLifeCycle().startActivity(activity, new Intent(activity, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                        // RESET BOOL
                        isThisUser = false;
                    } else {

                        // REFRESH USERS
                        RequestGenerator.getUsers(activity, new ForGetUsers(modelEndpoint.getId()), new CallbackVolley() {
                            // The reloaded users come back here under the getUsers URL, where
                            // isRemoveUser closes the loading dialog; this reload's onError is
                            // empty, so a failed reload leaves that dialog open.
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                onResponse(activity, response);
                            }

                            @Override
                            public void onError(String response) {

                            }
                        });
                    }
                }

                // HANDLE RESPONSE
                if (jsonObject.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/removeInvitation")) {

                    // REFRESH INVITATIONS
                    RequestGenerator.getInvitations(activity, new ForGetInvitations(modelEndpoint.getId()), new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject response) {
                            onResponse(activity, response);
                        }

                        @Override
                        public void onError(String response) {

                        }
                    });
                }

                // HANDLE RESPONSE
                if (jsonObject.getString("url").equals(Constants.getBaseRequest() + "/api/endpoints/removeEndpoint")) {
                    // Removing the endpoint leaves this screen and opens ActivityMain, without
                    // CLEAR_TOP here.
                    DialogManager.getInstance().dismissLoading();
                    activity.finish();
                    // INTENT MAIN ACTIVITY
                    new ModelLifeCycle().startActivity(activity, new Intent(activity, ActivityMain.class));
                }
            } else {

                // PRINT LOCAL ERROR
                Crashlytics.log(Log.WARN, TAG, String.valueOf(jsonObject));

                // DIALOG ERROR
                DialogManager.getInstance().dismissLoading();
                // An ok value other than 1 closes the loading dialog and shows the message for the
                // server's "code", read as a string and parsed to int; a non-numeric code would
                // throw NumberFormatException, which the JSONException catch below does not
                // handle.
                DialogManager.getInstance().showAlert(activity, activity.getResources().getString(R.string.popups_error), Constants.getApiError(activity, Integer.parseInt(String.valueOf(responseBody.get("code")))), "", activity.getResources().getString(R.string.buttons_ok), new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog dialog, int which) {
                        DialogManager.getInstance().dismissAlert(activity, dialog);
                    }
                });
            }

            // The spinner stops only after both lists have answered in this round, in either
            // order.
            if (refreshUsers && refreshInvitations) {
                swipeRefreshLayout.setRefreshing(false);
                refreshUsers = false;
                refreshInvitations = false;
            }

            // With count above 1 both list replies of a refresh have arrived, so the loading
            // dialog closes and the count starts again from zero.
            if (count > 1) {
                DialogManager.getInstance().dismissLoading();
                count = 0;
            }

        } catch (JSONException e) {
            // A reply that cannot be parsed only closes the loading dialog; none of the counters
            // or flags are changed.
            DialogManager.getInstance().dismissLoading();
        }
    }

    /**
     * Counts a failed list request as answered, so the spinner and the loading still end.
     */
    private static void onListError(boolean users) {
        // Does the same bookkeeping as the end of onResponse, so one failed list still lets the
        // other reply end the spinner and the loading dialog.
        count++;
        if (users) {
            refreshUsers = true;
        } else {
            refreshInvitations = true;
        }
        // If the other list already answered, both flags are set now, so the spinner stops and the
        // flags are reset.
        if (refreshUsers && refreshInvitations) {
            swipeRefreshLayout.setRefreshing(false);
            refreshUsers = false;
            refreshInvitations = false;
        }
        // The second answer of a round, success or error, brings count to 2 and closes the loading
        // dialog.
        if (count > 1) {
            DialogManager.getInstance().dismissLoading();
            count = 0;
        }
    }

    @Override
    public void onRefresh() {

        // REFRESH USERS AND INVITATIONS
        if (modelEndpoint != null && modelEndpoint.getId() != null) {

            // GET USERS DATA
            RequestGenerator.getUsers(ActivityEndpointInfo.this, new ForGetUsers(modelEndpoint.getId()), new CallbackVolley() {
                // Both requests are sent without waiting for each other, and their replies may
                // arrive in any order; the shared flags and count handle either order.
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(ActivityEndpointInfo.this, response);
                }

                @Override
                public void onError(String response) {
                    // A failed users request counts as the users answer for this round.
                    onListError(true);
                }
            });

            // GET INVITATIONS DATA
            RequestGenerator.getInvitations(ActivityEndpointInfo.this, new ForGetInvitations(modelEndpoint.getId()), new CallbackVolley() {
                // The invitations request of the same round; its reply or failure makes the second
                // answer.
                @Override
                public void onSuccessResponse(JSONObject response) {
                    onResponse(ActivityEndpointInfo.this, response);
                }

                @Override
                public void onError(String response) {
                    onListError(false);
                }
            });
        }
    }
}
