/*
 * Shows one weekday's schedule as a grid of 15-minute rows and sends the edited week to the
 * server. onCreate loads the endpoint from local storage and the day key from the launching
 * intent, then setupGridView turns that day's stored parts into rows. The mode icons call set,
 * which gives each selected row the chosen option. Save turns the rows back into change points,
 * adds the other stored days unchanged, and posts them through RequestGenerator; onResponse or the
 * error callback then closes the loading dialog. The preference listener is registered only
 * between onResume and onPause.
 */
package com.calridor.cosa.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.adapters.AdapterGrid;
import com.calridor.cosa.base.BasePushNotification;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelDay;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelPart;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.ForSetSchedule;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, grid item and preference listener, and each callback dispatches on the
 * view id or the preference key.
 */
public class ActivityScheduleDaily extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static String TAG = "ActivityScheduleDaily";
    /**
     * Lowercase English day key from the intent, such as "monday". It picks the ModelDay to show
     * and is the key the edited rows are saved under. It stays null when the extra is missing.
     */
    private String day;
    
    //Local
    private ModelEndpoint modelEndpoint;
    
    //Components
    private ImageView ivBack;
    private ImageView ivHome;
    private ImageView ivSleep;
    private ImageView ivAway;
    private ImageView ivCustom;
    private ImageView ivFrozen;
    private TextView tvTitle;
    private GridView gridView;
    private View vModes;
    private Button btnSave;
    
    //Selected range in minutes
    public static int endTime;
    /**
     * Both are written only by add, from the first and last selected rows. Being static, they are
     * shared by every instance and keep their earlier values when no row is selected.
     */
    public static int startTime;
    
    /**
     * Replaced by every setupGridView call, so row selections and unsaved option changes held by
     * the previous adapter are dropped.
     */
    AdapterGrid adapter;
    
    /**
     * Views are bound before the title is set, and both modelEndpoint and day are set before
     * setupGridView, which reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_daily);
        
        setupComponents();
    
    
        //Get Local
        modelEndpoint = DataManager.getEndpointFromLocal(ActivityScheduleDaily.this);
    
        //Get Extras
        Bundle extras = getIntent().getExtras();
        // Without the KEY_DAY extra, the title is left as the layout sets it and day stays null.
        if(extras != null){
            if(extras.containsKey(ActivityScheduleSettings.KEY_DAY)){
                tvTitle.setText(getDay(extras.getString(ActivityScheduleSettings.KEY_DAY)));
                day = extras.getString(ActivityScheduleSettings.KEY_DAY);
            }
        }
    
        setupGridView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        //Preference listeners
        new ModelLifeCycle().getSharedPreferences(ActivityScheduleDaily.this).registerOnSharedPreferenceChangeListener(this);
        // Registering here and unregistering in onPause keeps preference callbacks, which can
        // close this screen, from running while it is paused.
        new ModelLifeCycle().onResume(ActivityScheduleDaily.this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    
        //Preference listeners
        new ModelLifeCycle().getSharedPreferences(ActivityScheduleDaily.this).unregisterOnSharedPreferenceChangeListener(this);
        new ModelLifeCycle().onPause(ActivityScheduleDaily.this);
    }
    
    /**
     * Reacts to three stored keys. A user change reapplies the saved language. A push token change
     * renews the token with the service. An endpoint list change that leaves the list null or
     * empty sends the app back to the intro screen.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Log.i(TAG, "SharedPreferences: Data has changed: " + key);
        if(key.equals("ModelUserClient")){
            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(ActivityScheduleDaily.this);
            //Language
            if(modelUserClient != null && modelUserClient.getModelUser() != null && modelUserClient.getModelUser().getLanguage() != null){
                // The locale is set only when the user, the nested user model and its language are
                // all present.
                UtilsDevice.setLocale(ActivityScheduleDaily.this, modelUserClient.getModelUser().getLanguage());
            }
        }
        if(key.equals("PushToken")){
            new BasePushNotification().renewTokenOnService(ActivityScheduleDaily.this);
        }
        if(key.equals("ModelEndpoints")){
            ArrayList<ModelEndpoints> alModelEndpoints = DataManager.getEndpointsFromLocal(ActivityScheduleDaily.this);
            // The first line covers a null list and the next line covers an empty one, so only a
            // list with at least one endpoint leaves this screen open.
            boolean isRegisterEnded = (alModelEndpoints == null);
            isRegisterEnded |= (alModelEndpoints != null) && alModelEndpoints.size() < 1;
            if(isRegisterEnded){
                // finishAffinity closes this activity and those below it with the same affinity
                // before the intro screen is started.
                finishAffinity();
                Intent cosaIntro = new Intent(ActivityScheduleDaily.this, ActivityCosaIntro.class);
                cosaIntro.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                new ModelLifeCycle().startActivity(ActivityScheduleDaily.this, cosaIntro);
            }
        }
    }
    
    /**
     * A configuration change delivered here recreates the activity. onCreate then reloads the
     * schedule from local storage, so grid edits that were not saved are rebuilt from stored data.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreate();
    }
    
    /**
     * Maps the lowercase English day key to its localized name. Any value other than monday to
     * saturday, sunday included, falls through to the Sunday string.
     */
    private String getDay(String day){
        if(day.equals("monday")){
            return getString(R.string.days_monday);
        }else if(day.equals("tuesday")){
            return getString(R.string.days_tuesday);
        }else if(day.equals("wednesday")){
            return getString(R.string.days_wednesday);
        }else if(day.equals("thursday")){
            return getString(R.string.days_thursday);
        }else if(day.equals("friday")){
            return getString(R.string.days_friday);
        }else if(day.equals("saturday")){
            return getString(R.string.days_saturday);
        }
        return getString(R.string.days_sunday);
    }
    
    /**
     * Binds the views and routes the image and button clicks to onClick and the grid's item taps
     * to onItemClick.
     */
    private void setupComponents(){
        ivBack = findViewById(R.id.activity_schedule_daily_image_view_back);
        tvTitle = findViewById(R.id.activity_schedule_daily_text_view_title);
        gridView = findViewById(R.id.activity_schedule_daily_grid_view);
        vModes = findViewById(R.id.activity_schedule_daily_constraint_layout_mode);
        ivHome = findViewById(R.id.activity_schedule_daily_image_view_home);
        ivSleep = findViewById(R.id.activity_schedule_daily_image_view_sleep);
        ivAway = findViewById(R.id.activity_schedule_daily_image_view_away);
        ivCustom = findViewById(R.id.activity_schedule_daily_image_view_custom);
        ivFrozen = findViewById(R.id.activity_schedule_daily_image_view_frozen);
        btnSave = findViewById(R.id.activity_schedule_daily_button_save);
        
        ivBack.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        ivSleep.setOnClickListener(this);
        ivAway.setOnClickListener(this);
        ivCustom.setOnClickListener(this);
        ivFrozen.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }
    
    /**
     * Builds the rows for the current day from the locally stored schedule. Parts are sorted by
     * ModelPart's natural ordering, and each part fills the rows from its own minute up to the
     * next part's minute. For example, parts at 0 "sleep" and 420 "home" give 28 sleep rows (0 to
     * 405) and 68 home rows (420 to 1425), 96 in all. Each row holds its own time. If `day` is
     * null or matches no ModelDay, only the footers are added.
     */
    private void setupGridView(){
        adapter = new AdapterGrid(ActivityScheduleDaily.this);
        if(modelEndpoint != null && modelEndpoint.getModelSchedule() != null && modelEndpoint.getModelSchedule().getAlModelDay() != null){
            for (ModelDay modelDay : modelEndpoint.getModelSchedule().getAlModelDay()){
                if(modelDay.getDay().equals(day)){
                    ArrayList<ModelPart> alModelPart = modelDay.getAlModelPart();
                    //Sort
                    List<ModelPart> alCustomOrder = new ArrayList<>();
                    // Sorting a separate list leaves the ModelDay's own part list in its stored
                    // order.
                    for (ModelPart modelPart : alModelPart) {
                        alCustomOrder.add(modelPart);
                    }
                    Collections.sort(alCustomOrder);
                    //One row per 15 minutes until the next part (or end of day)
                    for (int i = 0; i < alCustomOrder.size(); i++) {
                        ModelPart modelPart = alCustomOrder.get(i);
                        // String.valueOf and then parseInt turns the part into a minute whatever
                        // type getPart returns. A non-numeric value throws NumberFormatException.
                        int initialPart = Integer.parseInt(String.valueOf(modelPart.getPart()));
                        if(i != alCustomOrder.size() - 1){
                            int endPart = Integer.parseInt(String.valueOf(alCustomOrder.get(i + 1).getPart()));
                            // When two parts share a minute, the earlier one in sorted order gets
                            // no rows, because the loop bound equals its start.
                            for (int j = initialPart; j < endPart; j+= 15) {
                                adapter.addRowSchedule(modelPart.getOption(), UtilsDate.minutesToHours(j), false);
                            }
                        }else{
                            // 1440 is the number of minutes in a day, so the last part's rows stop
                            // at minute 1425. A single part at 0 gives all 96 rows.
                            for (int k = initialPart; k < 1440; k+=15) {
                                adapter.addRowSchedule(modelPart.getOption(), UtilsDate.minutesToHours(k), false);
                            }
                        }
                    }
                }
            }
        }
        // The three footers follow every schedule row. The save loop stops at the first row that
        // has no KEY_OPTION entry.
        adapter.addRowScheduleFooter();
        adapter.addRowScheduleFooter();
        adapter.addRowScheduleFooter();
        gridView.setAdapter(adapter);
    }
    
    /**
     * Grid taps take no action in this class. set and add read the KEY_SELECTED flags kept on the
     * adapter's rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    
    }
    
    /**
     * Back closes the screen, Save builds and sends the week, and each mode icon passes its option
     * name to set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_schedule_daily_image_view_back:
                finish();
                break;
            case R.id.activity_schedule_daily_button_save:
                // Only the rows where the option changes are kept, keyed by the minute each row
                // shows. For example, rows 00:00 sleep, 00:15 sleep, 00:30 home give
                // {0: sleep, 30: home}. The first row is always kept.
                HashMap<String, HashMap<Integer, String>> hmHmData = new HashMap<>();
                // Holds only this day's change points, keyed by minute. The other days are filled
                // into hmHmData from the stored model further down.
                HashMap<Integer, String> hmHmItemData = new HashMap<>();
                //Keep only the rows where the option changes
                for (int j = 0; j < adapter.getList().size(); j++) {
                    HashMap<String, Object> hmItem = adapter.getList().get(j);
                    // The scan ends at the first row without an option, so no row after it is
                    // read.
                    if(!hmItem.containsKey(AdapterGrid.KEY_OPTION)) break;
                    if(j < 1){
                        hmHmItemData.put(UtilsDate.hoursToMinutes(String.valueOf(hmItem.get(AdapterGrid.KEY_HOURS))), String.valueOf(hmItem.get(AdapterGrid.KEY_OPTION)));
                    }else{
                        HashMap<String, Object> hmPreviousItem = adapter.getList().get(j - 1);
                        // Options are compared as strings, so a null option reads as "null" and
                        // does not throw.
                        if(!String.valueOf(hmPreviousItem.get(AdapterGrid.KEY_OPTION)).equals(String.valueOf(hmItem.get(AdapterGrid.KEY_OPTION)))){
                            // The row's shown time is converted back to minutes to form the key.
                            hmHmItemData.put(UtilsDate.hoursToMinutes(String.valueOf(hmItem.get(AdapterGrid.KEY_HOURS))), String.valueOf(hmItem.get(AdapterGrid.KEY_OPTION)));
                        }
                    }
                }
                //Add values
                hmHmData.put(day, hmHmItemData);
                //Add previous values
                if(modelEndpoint != null && modelEndpoint.getModelSchedule() != null && modelEndpoint.getModelSchedule().getAlModelDay() != null){
                    // Every other stored day is copied from its raw parts, so the request carries
                    // the whole week. The current day's stored parts are skipped because the grid
                    // rows replace them. When the endpoint, its schedule or its day list is
                    // missing, nothing is sent and no loading dialog appears.
                    for (ModelDay modelDay : modelEndpoint.getModelSchedule().getAlModelDay()){
                        if(!modelDay.getDay().equals(day)){
                            ArrayList<ModelPart> alModelPart = modelDay.getAlModelPart();
                            HashMap<Integer, String> hmHmLocalData = new HashMap<>();
                            for (ModelPart modelPart : alModelPart) {
                                // Stored parts with the same minute collapse into one entry, and
                                // the last one in list order wins.
                                hmHmLocalData.put(Integer.parseInt(String.valueOf(modelPart.getPart())), modelPart.getOption());
                            }
                            hmHmData.put(modelDay.getDay(), hmHmLocalData);
                        }
                    }
                    //Send to server
                    DialogManager.getInstance().showLoading(ActivityScheduleDaily.this);
                    // The showLoading call just above is matched by dismissLoading, either in
                    // onResponse on the setSchedule reply or in onError.
                    RequestGenerator.setSchedule(ActivityScheduleDaily.this, new ForSetSchedule(modelEndpoint.getId(), hmHmData), new CallbackVolley() {
                        @Override
                        public void onSuccessResponse(JSONObject result) {
                            onResponse(result);
                        }
    
                        @Override
                        public void onError(String result) {
                            // The loading dialog closes before the alert opens, and the text
                            // passed to onError becomes the alert's message.
                            DialogManager.getInstance().dismissLoading();
                            DialogManager.getInstance().showAlert(ActivityScheduleDaily.this, getString(R.string.popups_error), result, "", getString(R.string.buttons_ok), new CallbackAlert() {
                                @Override
                                public void onSuccessResponse(AlertDialog alertDialog, int which) {
                                    DialogManager.getInstance().dismissAlert(ActivityScheduleDaily.this, alertDialog);
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.activity_schedule_daily_image_view_home:
                set("home");
                break;
            case R.id.activity_schedule_daily_image_view_sleep:
                set("sleep");
                break;
            case R.id.activity_schedule_daily_image_view_away:
                set("away");
                break;
            case R.id.activity_schedule_daily_image_view_custom:
                set("custom");
                break;
            case R.id.activity_schedule_daily_image_view_frozen:
                set("frozen");
                break;
        }
    }
    
    /**
     * Gives each row whose KEY_SELECTED flag is true the chosen mode and clears its flag. Rows
     * without that key are skipped. The adapter is redrawn once per changed row, and nothing is
     * sent until Save is pressed.
     */
    private void set(String mode){
        ArrayList<HashMap<String, Object>> alHashMap = adapter.getList();
        for (int i = 0; i < alHashMap.size(); i++) {
            HashMap<String, Object> hashMap = alHashMap.get(i);
            if(hashMap.containsKey(AdapterGrid.KEY_SELECTED)){
                // The stored flag has to be a Boolean for this cast to succeed.
                boolean isSelected = (boolean) hashMap.get(AdapterGrid.KEY_SELECTED);
                if(isSelected){
                    hashMap.put(AdapterGrid.KEY_OPTION, mode);
                    hashMap.put(AdapterGrid.KEY_SELECTED, false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Writes a mode over the selected rows by editing the day's parts rather than the rows, then
     * rebuilds the grid from those parts. Only the in-memory ModelDay changes; nothing here writes
     * to local storage or calls the server.
     */
    private void add(String mode){
        //Determine selected range
        ArrayList<HashMap<String, Object>> alHashMap = adapter.getList();
        // Row index times 15 is used as the row's minute, which matches the grid only while its
        // rows start at minute 0 and step by 15. For example, selecting rows 4 to 7 gives
        // startTime 60 and endTime 105.
        int selected = 0;
        for (int i = 0; i < alHashMap.size(); i++) {
            HashMap<String, Object> hashMap = alHashMap.get(i);
            if(hashMap.containsKey(AdapterGrid.KEY_SELECTED)){
                boolean isSelected = (boolean) hashMap.get(AdapterGrid.KEY_SELECTED);
                if(isSelected){
                    selected++;
                    if(selected < 2){
                        startTime = i * 15;
                    }
                    endTime = i * 15;
                }
            }
        }
        
        // Only the ModelDay matching day is edited, and the other days are left as they are.
        for (ModelDay modelDay : modelEndpoint.getModelSchedule().getAlModelDay()){
            if(modelDay.getDay().equals(day)){
                ArrayList<ModelPart> alModelPart = modelDay.getAlModelPart();
                List<ModelPart> alCustomOrder = new ArrayList<>();
                for (ModelPart modelPart : alModelPart) {
                    alCustomOrder.add(modelPart);
                }
                Collections.sort(alCustomOrder);
    
                //Add new
                ModelPart modelPart = new ModelPart();
                modelPart.setOption(mode);
                modelPart.setPart(startTime);
                //Remove parts at start time
                List<ModelPart> alRemove = new ArrayList<>();
                // Parts already at startTime are collected first and removed afterwards, because
                // removing from the list inside this for-each would throw
                // ConcurrentModificationException. The new part then takes their place.
                for (ModelPart modelPartCustomOrder : alCustomOrder){
                    if(Integer.parseInt(String.valueOf(modelPartCustomOrder.getPart())) == startTime){
                        alRemove.add(modelPartCustomOrder);
                    }
                }
                for (ModelPart modelPartRemove : alRemove){
                    if(alCustomOrder.contains(modelPartRemove)){
                        alCustomOrder.remove(modelPartRemove);
                    }
                }
                //Add
                if(!alCustomOrder.contains(modelPart)){
                    // The new part goes after the already sorted parts, so the next-part scan
                    // below meets the existing parts first and in time order.
                    alCustomOrder.add(modelPart);
                }
    
                //Remove ModelPart on range
                List<ModelPart> alRemoveRange = new ArrayList<>();
                // Parts lying strictly between startTime and endTime are collected here and
                // removed in a second pass, for the same iteration reason as above.
                for (int i = 0; i < alCustomOrder.size(); i++) {
                    ModelPart modelPartCustomOrder = alCustomOrder.get(i);
                    int part = Integer.parseInt(String.valueOf(modelPartCustomOrder.getPart()));
                    //Greater than start and less than end
                    if(part > startTime && part < endTime){
                        alRemoveRange.add(modelPartCustomOrder);
                    }
                }
                for (ModelPart modelPartRemoveRange : alRemoveRange){
                    if(alCustomOrder.contains(modelPartRemoveRange)){
                        alCustomOrder.remove(modelPartRemoveRange);
                    }
                }
    
                Log.d(TAG, alCustomOrder.toString());
    
                //Modify next part
                for (int i = 0; i < alCustomOrder.size(); i++) {
                    // The first part at or after endTime + 15 is replaced by a new part at endTime
                    // + 15 with the same option. For example, parts 0 sleep and 120 home with rows
                    // 60 to 105 set to custom end as 0 sleep, 120 home, 60 custom. If no part lies
                    // that late, the list stays as it is.
                    ModelPart modelPartCustomOrder = alCustomOrder.get(i);
                    int part = Integer.parseInt(String.valueOf(modelPartCustomOrder.getPart()));
                    if(part == (endTime + 15) || part > (endTime + 15)){
                        ModelPart modelPartEndpoint = new ModelPart();
                        modelPartEndpoint.setPart(endTime + 15);
                        modelPartEndpoint.setOption(modelPartCustomOrder.getOption());
                        alCustomOrder.set(i, modelPartEndpoint);
                        break;
                    }
                }
                
                Log.d(TAG, alCustomOrder.toString());
                
                //Day
                modelDay.setAlModelPart(new ArrayList<>(alCustomOrder));
                // A new adapter is built from the edited parts, which also clears every row
                // selection.
                setupGridView();
            }
        }
    }
    
    /**
     * A responseType of "string" means `data` arrives as JSON text and has to be parsed again.
     * Only the setSchedule reply is handled. A JSONException dismisses the loading dialog and shows an error alert.
     */
    private void onResponse(JSONObject response) {
        JSONObject data;
        try {
            //Response
            JSONObject responseBody = response.getJSONObject("responseBody");
            //Data
            if(response.getString("responseType").equals("string")){
                String dataString = responseBody.getString("data");
                data = new JSONObject(dataString);
            }else {
                data = responseBody.getJSONObject("data");
            }
            //Actions
            String url = responseBody.getString("url");
            // Only a reply whose url is the base request path plus /api/endpoints/setSchedule is
            // acted on; other replies change nothing here.
            if (url.equals(Constants.getBaseRequest() + "/api/endpoints/setSchedule")) {
                DialogManager.getInstance().dismissLoading();
                String ok = getString(R.string.buttons_ok);
                String title;
                String message;
                // An ok value of 1 means success. Any other value maps the reply's numeric code to
                // a message through Constants.getApiError. A missing ok or code field throws
                // JSONException and takes the catch path.
                if (data.getInt("ok") == 1) {
                    //OK
                    title = getString(R.string.popups_info);
                    message = getString(R.string.popups_changes_saved);
                } else {
                    // The whole response body is logged to Crashlytics at warn level before the
                    // error alert is shown.
                    Crashlytics.log(Log.WARN, TAG, String.valueOf(responseBody));
                    DialogManager.getInstance().dismissLoading();
                    title = getString(R.string.popups_error);
                    message = Constants.getApiError(ActivityScheduleDaily.this, Integer.parseInt(String.valueOf(data.get("code"))));
                }
                DialogManager.getInstance().showAlert(ActivityScheduleDaily.this, title, message, "", ok, new CallbackAlert() {
                    @Override
                    public void onSuccessResponse(AlertDialog alertDialog, int which) {
                        DialogManager.getInstance().dismissAlert(ActivityScheduleDaily.this, alertDialog);
                    }
                });
            }
        } catch (JSONException e) {
            // In this path the alert's message is empty, and the full response, not just its body,
            // goes to the Crashlytics log.
            DialogManager.getInstance().dismissLoading();
            Crashlytics.log(Log.WARN, TAG, String.valueOf(response));
            DialogManager.getInstance().showAlert(ActivityScheduleDaily.this, getString(R.string.popups_error), "", "", getString(R.string.buttons_ok), new CallbackAlert() {
                @Override
                public void onSuccessResponse(AlertDialog alertDialog, int which) {
                    DialogManager.getInstance().dismissAlert(ActivityScheduleDaily.this, alertDialog);
                }
            });
        }
    }
}
