/*
 * Backs a ListView whose rows are string-keyed maps, each holding a row type under KEY_TYPE and
 * the fields that type needs. Screens fill it through the add methods, and each of those appends
 * one map and calls notifyDataSetChanged. getView inflates one layout per type, keeps its child
 * views in a ViewHolder stored as the view's tag, and binds the map's values on every call. Many
 * rows also attach listeners that check which Activity subclass hosts the list. Those listeners
 * either write the user's choice into that activity's static fields or send a request through
 * RequestGenerator, so a row's behaviour depends on the host screen as well as on its tag. The
 * endpoint model is loaded from local storage at construction and loaded again before several of
 * the actions that use it.
 */
package com.calridor.cosa.adapters;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calridor.cosa.R;
import com.calridor.cosa.activities.ActivityAcBehaviourSettings;
import com.calridor.cosa.activities.ActivityAcSettings;
import com.calridor.cosa.activities.ActivityAutoControlSettings;
import com.calridor.cosa.activities.ActivityCombiSettings;
import com.calridor.cosa.activities.ActivityDeviceSettings;
import com.calridor.cosa.activities.ActivityGeofence;
import com.calridor.cosa.activities.ActivityHeatingAndCoolingSettings;
import com.calridor.cosa.activities.ActivityMain;
import com.calridor.cosa.activities.ActivityNotificationSettings;
import com.calridor.cosa.activities.ActivityScheduleWizard;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelAutoSleep;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpointClient;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelUserClient;
import com.calridor.cosa.models.requestModels.EndpointClients;
import com.calridor.cosa.models.requestModels.ForDeleteAllNotifications;
import com.calridor.cosa.models.requestModels.ForRemoveDevice;
import com.calridor.cosa.models.requestModels.ForSetAutoControl;
import com.calridor.cosa.models.requestModels.ForUpdateEndpointClientStatus;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsTouch;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Because it extends BaseAdapter, ListView calls getCount, getItemViewType and getView on the UI
 * thread and reuses row views only among rows of the same view type. The per-type code in getView
 * therefore has to reset every widget state it may change.
 */
public class AdapterList extends BaseAdapter {

    /**
     * Log tag taken from the class name. The seek bar listener uses it to log raw progress.
     */
    private final String TAG = AdapterList.class.getSimpleName();
    /**
     * Host screen. It is used to inflate layouts, load resources and drawables, start activities
     * and show dialogs, and its runtime class (checked with instanceof) decides what each row
     * listener does.
     */
    private Activity activity;
    /**
     * Optional fragment given to the constructor; it may be null.
     */
    private Fragment fragment = null;
    private LayoutInflater inflater;
    /**
     * One map per displayed row, in display order. getView reads the map at the same index as the
     * row position, and the click listeners of checkmark, multi-check, radio and time rows write
     * back into these maps so that a rebind shows the user's change.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
    /**
     * Cached endpoint. It is loaded in the constructor and reassigned from local storage by the
     * radio, gray-button and time listeners. It may be null, so code that uses it checks for null
     * first, except in the places noted below.
     */
    private ModelEndpoint modelEndpoint;

    /**
     * The type constants double as ListView view-type ids. Each must stay below the value returned
     * by getViewTypeCount, because ListView indexes its recycled views by type.
     */
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_SECTION_ROW_BAR = 3;
    public static final int TYPE_ROW = 7;
    public static final int TYPE_ROW_DETAIL = 24;
    public static final int TYPE_ROW_MULTI_CHECK = 25;
    public static final int TYPE_ROW_CHECKMARK = 26;
    public static final int TYPE_ROW_BUTTON2 = 27;
    public static final int TYPE_ROW_RADIO = 28;
    public static final int TYPE_ROW_BUTTON_GRAY = 29;
    public static final int TYPE_SPACE = 30;
    public static final int TYPE_ROW_SWITCH = 11;
    public static final int TYPE_ROW_TIME = 12;
    public static final int TYPE_ROW_MENU = 23;
    public static final int TYPE_ROW_SC_PRODUCTS = 33;
    // KEY
    public static String KEY_TYPE = "Type", KEY_TITLE = "Title", KEY_FIRST_TITLE = "FirstTitle", KEY_SECOND_TITLE = "SecondTitle", KEY_THIRD_TITLE = "ThirdTitle", KEY_TEXT = "Text", KEY_SUB_TEXT = "SubText", KEY_RIGHT_TEXT = "RightText", KEY_TIME = "Time", KEY_MIN = "Min", KEY_MAX = "Max", KEY_VALUE = "Value", KEY_TAG = "Tag", KEY_POSITION = "Position", KEY_IS_NEW = "IsNew", KEY_SELECTED = "Selected", KEY_CHECKED = "Checked", KEY_HAS_LEFT_ICON = "HasLeftIcon", KEY_HAS_NEXT_PAGE = "HasNextPage", KEY_LEFT_ICON = "LeftIcon", KEY_IS_OPEN = "IsOpen", KEY_IS_SWITCH_VISIBLE = "isSwitchVisible", KEY_BACKGROUND = "Background";
    // TAG
    private static final int TAG_PROFILE_UPDATES_PUSH = 9780, TAG_PROFILE_UPDATES_EMAIL = 5342, TAG_INVITATIONS_PUSH = 3213, TAG_INVITATIONS_EMAIL = 7676, TAG_ALARMS_PUSH = 4312,
            TAG_ALARMS_EMAIL = 8756;

    // INIT
    public AdapterList(@NotNull Activity activity, @Nullable Fragment fragment) {
        // The activity is required. Every inflate, resource lookup and host check goes through it.
        this.activity = activity;
        this.fragment = fragment;
        // Layout inflater from the activity's system services. getView uses it for every new row
        // view.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Snapshot of the stored endpoint at construction. The AutoControl switch listener uses
        // this field as it stands, without loading it again.
        modelEndpoint = DataManager.getEndpointFromLocal(activity);
        // Replaces the list made by the field initializer, so a new adapter always starts with
        // zero rows.
        list = new ArrayList<>();
        // Tells an attached ListView that there are now zero rows.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy. A caller that adds, removes or edits maps through it must
     * call notifyDataSetChanged itself before the ListView shows the change.
     */
    public ArrayList<HashMap<String, Object>> getList() {
        return list;
    }

    /**
     * Header row. getView reads only KEY_TITLE for it.
     */
    public void addSection(@NotNull String title) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_SECTION);
        map.put(KEY_TITLE, title);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Blank spacer row. It carries no fields besides its type, and getView binds nothing for it.
     */
    public void addSpace() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_SPACE);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * The seek bar uses min and max directly as its range, while getView sets the bar's progress
     * to value×10. So min and max are in tenths of the shown value; for example, value 2.5 needs a
     * range that includes 25. The tag has to be a non-null Integer on the Combi and AC settings
     * screens, because the listener unboxes it there.
     */
    public void addSectionRowBar(String title, float value, int min, int max, Integer tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_SECTION_ROW_BAR);
        map.put(KEY_TITLE, title);
        map.put(KEY_VALUE, value);
        map.put(KEY_MIN, min);
        map.put(KEY_MAX, max);
        map.put(KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Plain row with no KEY_HAS_LEFT_ICON entry. getView checks containsKey first, so the left
     * icon stays hidden.
     */
    public void addRow(@NotNull String title, @NotNull String rightText, @NotNull Boolean hasNextPage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW);
        map.put(KEY_TITLE, title);
        map.put(KEY_RIGHT_TEXT, rightText);
        map.put(KEY_HAS_NEXT_PAGE, hasNextPage);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Same as the three-argument row, with a KEY_TAG entry added to the map.
     */
    public void addRow(@NotNull String title, @NotNull String rightText, @NotNull Boolean hasNextPage, @NotNull int tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW);
        map.put(KEY_TITLE, title);
        map.put(KEY_RIGHT_TEXT, rightText);
        map.put(KEY_HAS_NEXT_PAGE, hasNextPage);
        map.put(KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Here leftIcon is a drawable resource id, not a Drawable. getView passes it to
     * ContextCompat.getDrawable, so it must be non-null whenever hasLeftIcon is true.
     */
    public void addRow(@NotNull Boolean hasLeftIcon, @Nullable Integer leftIcon, @NotNull String title, @NotNull String rightText, @NotNull Boolean hasNextPage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW);
        map.put(KEY_HAS_LEFT_ICON, hasLeftIcon);
        map.put(KEY_LEFT_ICON, leftIcon);
        map.put(KEY_TITLE, title);
        map.put(KEY_RIGHT_TEXT, rightText);
        map.put(KEY_HAS_NEXT_PAGE, hasNextPage);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Text-only row; getView reads KEY_TEXT alone.
     */
    public void addRowDetail(@NotNull String text) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_DETAIL);
        map.put(KEY_TEXT, text);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Three-choice row. position 0, 1 or 2 shows the checkmark under the first, second or third
     * title; any other value shows no checkmark until the user taps a choice.
     */
    public void addRowMultiCheck(@NotNull String firstTitle, @NotNull String secondTitle, @NotNull String thirdTitle, @NotNull int position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_MULTI_CHECK);
        map.put(KEY_FIRST_TITLE, firstTitle);
        map.put(KEY_SECOND_TITLE, secondTitle);
        map.put(KEY_THIRD_TITLE, thirdTitle);
        map.put(KEY_POSITION, position);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * checked must be non-null, because the click handler negates it after unboxing. The tag
     * matters only when the host is ActivityScheduleWizard, where it is compared with that
     * screen's weekday row constants.
     */
    public void addRowCheckmark(@NotNull String title, @NotNull Boolean checked, Integer tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_CHECKMARK);
        map.put(KEY_TITLE, title);
        map.put(KEY_CHECKED, checked);
        map.put(KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Button row whose click action depends only on the host activity: it saves the schedule in
     * the schedule wizard and opens the geofence screen in auto-control settings.
     */
    public void addRowButton2(String title) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_BUTTON2);
        map.put(KEY_TITLE, title);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Gray button row. On device settings a click asks to remove the device; on notification
     * settings it deletes all notifications.
     */
    public void addRowButtonGray(String title) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_BUTTON_GRAY);
        map.put(KEY_TITLE, title);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Unlike addRow, leftIcon here is a Drawable and is shown as given. hasLeftIcon and
     * hasNextPage must be non-null because getView unboxes them. A null isOpen shows the switch
     * off, and when isSwitchVisible is false the switch is hidden and gets no listener.
     */
    public void addRowSwitch(Boolean hasLeftIcon, Drawable leftIcon, String title, Boolean isOpen, Boolean isSwitchVisible, int tag, Boolean hasNextPage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_SWITCH);
        map.put(KEY_HAS_LEFT_ICON, hasLeftIcon);
        map.put(KEY_LEFT_ICON, leftIcon);
        map.put(KEY_TITLE, title);
        map.put(KEY_IS_OPEN, isOpen);
        map.put(KEY_IS_SWITCH_VISIBLE, isSwitchVisible);
        map.put(KEY_TAG, tag);
        map.put(KEY_HAS_NEXT_PAGE, hasNextPage);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * time is the text shown in the time box, and background is set on that same box. The tag
     * tells the picker callback which schedule field, or which end of the auto-sleep window,
     * receives the picked time.
     */
    public void addRowTime(String title, String time, Drawable background, Integer tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_TIME);
        map.put(KEY_TITLE, title);
        map.put(KEY_TIME, time);
        map.put(KEY_BACKGROUND, background);
        map.put(KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * rightText is an Integer count. It is stored only when non-null, and getView hides it when
     * the key is missing or when its string form is "0".
     */
    public void addRowMenu(@NotNull Drawable leftIcon, @NotNull String title, @Nullable Integer rightText) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_MENU);
        map.put(KEY_LEFT_ICON, leftIcon);
        map.put(KEY_TITLE, title);
        if (rightText != null)
            map.put(KEY_RIGHT_TEXT, rightText);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Radio row without KEY_TEXT, so its subtitle stays hidden. selected and tag are unboxed
     * during binding and clicks, so both must be non-null.
     */
    public void addRowRadio(String title, @NotNull Boolean selected, @NotNull Integer tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_RADIO);
        map.put(KEY_TITLE, title);
        map.put(KEY_SELECTED, selected);
        map.put(KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Radio row with a subtitle. An empty text string hides the subtitle just as a missing one
     * does.
     */
    public void addRowRadio(String title, String text, @NotNull Boolean selected, @NotNull Integer tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_RADIO);
        map.put(KEY_TITLE, title);
        map.put(KEY_TEXT, text);
        map.put(KEY_SELECTED, selected);
        map.put(KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * leftIcon is a drawable resource id loaded through ContextCompat. A null subText shows as an
     * empty line, and isNew and hasNextPage must be non-null Booleans.
     */
    public void addRowSCProducts(Boolean isNew, @NotNull int leftIcon, @NotNull String title, @NotNull String text, @Nullable String subText, Boolean hasNextPage, @NotNull int tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_SC_PRODUCTS);
        map.put(KEY_IS_NEW, isNew);
        map.put(KEY_LEFT_ICON, leftIcon);
        map.put(KEY_TITLE, title);
        map.put(KEY_TEXT, text);
        map.put(KEY_SUB_TEXT, subText);
        map.put(KEY_HAS_NEXT_PAGE, hasNextPage);
        map.put(KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Unboxes the Integer that every add method puts under KEY_TYPE. A map added through getList
     * without that key would throw here.
     */
    @Override
    public int getItemViewType(int position) {
        return (int) list.get(position).get(KEY_TYPE);
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs each getItemViewType result to be below this count. The type constants
        // skip values, so the count follows the largest constant (33), not the number of types. A
        // new constant of 34 or more needs this raised.
        return 34;// highest type + 1
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the row's backing map itself, so changes made by the caller affect the next
        // bind.
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change when rows are inserted or removed earlier in
        // the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Looked up once and used by both switches below, so the layout inflated and the fields
        // bound always agree for a position.
        int type = getItemViewType(position);
        ViewHolder holder;
        // A null view means ListView has no recycled view of this type. Otherwise the recycled
        // view was created by an earlier call for the same type and already carries a matching
        // ViewHolder.
        if (view == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_SPACE:
                    // Spacer rows fill no ViewHolder fields, since nothing is bound to them.
                    view = inflater.inflate(R.layout.content_list_space, null);
                    break;
                case TYPE_SECTION:
                    view = inflater.inflate(R.layout.content_list_section, null);
                    // ViewHolder slots are generic. Which slot holds which widget differs per
                    // type, and the bind switch below must use the same slot as this inflate
                    // switch.
                    holder.tvFirst = view.findViewById(R.id.content_list_section_text_view_title);
                    break;
                case TYPE_SECTION_ROW_BAR:
                    view = inflater.inflate(R.layout.content_list_section_row_bar, null);
                    holder.tvFirst = view.findViewById(R.id.content_list_section_row_bar_text_view_title);
                    holder.tvSecond = view.findViewById(R.id.content_list_section_row_bar_text_view_value);
                    holder.sbFirst = view.findViewById(R.id.content_list_section_row_bar_seek_bar);
                    break;
                case TYPE_ROW:
                    view = inflater.inflate(R.layout.content_list_row, null);
                    // For plain rows, vFirst holds the layout's line view and ivFirst/ivSecond
                    // hold the left icon and the right arrow.
                    holder.vFirst = view.findViewById(R.id.line);
                    holder.ivFirst = view.findViewById(R.id.content_list_row_image_view_left_icon);
                    holder.tvFirst = view.findViewById(R.id.content_list_row_text_view_title);
                    holder.tvSecond = view.findViewById(R.id.content_list_row_text_view_right_text);
                    holder.ivSecond = view.findViewById(R.id.content_list_row_image_view_right_arrow);
                    break;
                case TYPE_ROW_DETAIL:
                    view = inflater.inflate(R.layout.content_list_row_detail, null);
                    holder.tvFirst = view.findViewById(R.id.content_list_row_detail_text_view_text);
                    break;
                case TYPE_ROW_MULTI_CHECK:
                    view = inflater.inflate(R.layout.content_list_row_multi_check, null);
                    // The three clickable areas of the multi-check row go in vFirst, vSecond and
                    // vThird, and their checkmark images in ivFirst to ivThird.
                    holder.vFirst = view.findViewById(R.id.content_list_row_multi_check_constraint_layout_first);
                    holder.vSecond = view.findViewById(R.id.content_list_row_multi_check_constraint_layout_second);
                    holder.vThird = view.findViewById(R.id.content_list_row_multi_check_constraint_layout_third);
                    holder.tvFirst = view.findViewById(R.id.content_list_row_multi_check_text_view_first);
                    holder.tvSecond = view.findViewById(R.id.content_list_row_multi_check_text_view_second);
                    holder.tvThird = view.findViewById(R.id.content_list_row_multi_check_text_view_third);
                    holder.ivFirst = view.findViewById(R.id.content_list_row_multi_check_image_view_check_mark_first);
                    holder.ivSecond = view.findViewById(R.id.content_list_row_multi_check_image_view_check_mark_second);
                    holder.ivThird = view.findViewById(R.id.content_list_row_multi_check_image_view_check_mark_third);
                    break;
                case TYPE_ROW_CHECKMARK:
                    view = inflater.inflate(R.layout.content_list_row_checkmark, null);
                    holder.vFirst = view.findViewById(R.id.content_list_row_checkmark_constraint_layout);
                    holder.tvFirst = view.findViewById(R.id.content_list_row_checkmark_text_view_title);
                    holder.ivFirst = view.findViewById(R.id.content_list_row_checkmark_image_view);
                    break;
                case TYPE_ROW_BUTTON2:
                    view = inflater.inflate(R.layout.content_list_row_button2, null);
                    // The two button types use different layouts and view ids but share the
                    // btnFirst slot.
                    holder.btnFirst = view.findViewById(R.id.content_list_row_button_button);
                    break;
                case TYPE_ROW_RADIO:
                    view = inflater.inflate(R.layout.content_list_row_radio, null);
                    holder.vFirst = view.findViewById(R.id.content_list_row_radio_constraint_layout);
                    holder.tvFirst = view.findViewById(R.id.content_list_row_radio_text_view_title);
                    holder.tvSecond = view.findViewById(R.id.content_list_row_radio_text_view_text);
                    holder.ivFirst = view.findViewById(R.id.content_list_row_radio_image_view);
                    break;
                case TYPE_ROW_BUTTON_GRAY:
                    view = inflater.inflate(R.layout.content_list_row_button_gray, null);
                    holder.btnFirst = view.findViewById(R.id.content_list_row_button_device_settings_button);
                    break;
                case TYPE_ROW_SWITCH:
                    view = inflater.inflate(R.layout.content_list_row_switch, null);
                    // Switch rows reuse ivSecond for the right arrow, matching the plain row.
                    holder.ivFirst = view.findViewById(R.id.content_list_row_switch_image_view_icon);
                    holder.tvFirst = view.findViewById(R.id.content_list_row_switch_text_view);
                    holder.swFirst = view.findViewById(R.id.content_list_row_switch_switch);
                    holder.ivSecond = view.findViewById(R.id.content_list_row_switch_image_view_right_arrow);
                    break;
                case TYPE_ROW_TIME:
                    view = inflater.inflate(R.layout.content_list_row_time, null);
                    holder.tvFirst = view.findViewById(R.id.content_list_row_time_text_view);
                    holder.tvSecond = view.findViewById(R.id.content_list_row_time_text_view_end);
                    break;
                case TYPE_ROW_MENU:
                    view = inflater.inflate(R.layout.content_list_row_menu, null);
                    holder.ivFirst = view.findViewById(R.id.content_list_menu_image_view_icon);
                    holder.tvFirst = view.findViewById(R.id.content_list_menu_text_view_title);
                    holder.tvSecond = view.findViewById(R.id.content_list_menu_text_view_right_text);
                    break;
                case TYPE_ROW_SC_PRODUCTS:
                    view = inflater.inflate(R.layout.content_list_row_sc_products, null);
                    // Product rows use ivFirst/tvFirst for the "new" badge, ivSecond for the
                    // product image and ivThird for the next-page arrow.
                    holder.ivFirst = view.findViewById(R.id.content_list_row_sc_products_image_view_new);
                    holder.tvFirst = view.findViewById(R.id.content_list_row_sc_products_text_view_new);
                    holder.ivSecond = view.findViewById(R.id.content_list_row_sc_products_image_view_product);
                    holder.tvSecond = view.findViewById(R.id.content_list_row_sc_products_text_view_title);
                    holder.tvThird = view.findViewById(R.id.content_list_row_sc_products_text_view_text);
                    holder.tvFourth = view.findViewById(R.id.content_list_row_sc_products_text_view_sub_text);
                    holder.ivThird = view.findViewById(R.id.content_list_row_sc_products_image_view_next_page);
                    break;
            }
            // Storing the holder as the tag lets later calls with this recycled view skip every
            // findViewById.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The listeners set below capture this map and holder. Rebinding replaces them, so a click
        // always acts on the row currently shown in the view.
        HashMap<String, Object> map = list.get(position);
        switch (type) {
            case TYPE_SPACE:
                break;
            case TYPE_SECTION:
                holder.tvFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                break;
            case TYPE_SECTION_ROW_BAR:
                holder.tvFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                // Shows the stored float as is, so a value of 2.5 reads "2.5°".
                holder.tvSecond.setText(map.get(KEY_VALUE) + "°");

                // The range is set again on every bind because a recycled bar may have shown a row
                // with different bounds.
                holder.sbFirst.getConfigBuilder().min((int) map.get(KEY_MIN)).max((int) map.get(KEY_MAX)).build();
                // The listener is cleared first, so the progress set for display cannot reach a
                // listener still tied to the map of whatever row the view showed before.
                holder.sbFirst.setOnProgressChangedListener(null);
                // Turns the float into tenths and truncates toward zero: 2.5 becomes 25, and 2.55
                // becomes 25 after the cast to int.
                holder.sbFirst.setProgress((int) (((float) map.get(KEY_VALUE)) * 10));
                holder.sbFirst.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {

                    @Override
                    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                        Log.i(TAG, "Seekbar: " + String.format("%s", progress));
                        // Converts tenths back to the displayed value; for example, progress 25
                        // gives 2.5.
                        float value = (float) progress * 0.1f;
                        // A fixed locale keeps the decimal separator a period whatever the device
                        // locale is, so 25 always shows as "2.5°".
                        holder.tvSecond.setText(String.format(Locale.CANADA, "%.1f°", value));

                        // On device settings, every bar row writes the calibration value, whatever
                        // its tag.
                        if (activity instanceof ActivityDeviceSettings) {
                            ActivityDeviceSettings.tempCalibration = value;
                        }
                        if (activity instanceof ActivityCombiSettings) {
                            // On Combi settings, the tag picks the low or the high PID window; any
                            // other tag changes nothing.
                            switch ((int) map.get(KEY_TAG)) {
                                case ActivityCombiSettings.TAG_PID_LOW:
                                    ActivityCombiSettings.tempCombiPidWindowLow = value;
                                    break;
                                case ActivityCombiSettings.TAG_PID_HIGH:
                                    ActivityCombiSettings.tempCombiPidWindowHigh = value;
                                    break;
                            }
                        }
                        // On AC settings, the three tag checks are independent. For the fan-speed
                        // tag, the speed label replaces the degree text set above, and progress 0
                        // to 3 maps to auto, low, medium and high. Other progress values keep the
                        // degree text and leave the stored speed as it was.
                        if (activity instanceof ActivityAcSettings) {
                            if ((int) map.get(KEY_TAG) == ActivityAcSettings.TAG_AC_PID_LOW)
                                ActivityAcSettings.tempAcPidWindowLow = value;
                            if ((int) map.get(KEY_TAG) == ActivityAcSettings.TAG_AC_PID_HIGH)
                                ActivityAcSettings.tempAcPidWindowHigh = value;
                            if ((int) map.get(KEY_TAG) == ActivityAcSettings.TAG_AC_SPEED)
                                switch (progress) {
                                    case 0:
                                        holder.tvSecond.setText(activity.getResources().getString(R.string.ac_settings_fan_speed_auto));
                                        ActivityAcSettings.tempAcFanSpeed = "auto";
                                        break;
                                    case 1:
                                        holder.tvSecond.setText(activity.getResources().getString(R.string.ac_settings_fan_speed_low));
                                        ActivityAcSettings.tempAcFanSpeed = "low";
                                        break;
                                    case 2:
                                        holder.tvSecond.setText(activity.getResources().getString(R.string.ac_settings_fan_speed_medium));
                                        ActivityAcSettings.tempAcFanSpeed = "medium";
                                        break;
                                    case 3:
                                        holder.tvSecond.setText(activity.getResources().getString(R.string.ac_settings_fan_speed_high));
                                        ActivityAcSettings.tempAcFanSpeed = "high";
                                        break;
                                }
                        }
                    }

                    @Override
                    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                        if (activity instanceof ActivityDeviceSettings)
                            ActivityDeviceSettings.setDeviceSettingsAction(activity);
                        if (activity instanceof ActivityCombiSettings) {
                            ActivityCombiSettings.setCombiSettingsAction(activity);
                        }
                        if (activity instanceof ActivityAcSettings) {
                            ActivityAcSettings.setAcSettingsAction(activity);
                        }
                    }

                    @Override
                    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

                    }

                });

                // For the fan-speed row, the progress set from value×10 above is overridden with
                // the stored speed. Any string other than low, medium or high, auto included,
                // gives 0. A switch on a String needs tempAcFanSpeed to be non-null.
                if (activity instanceof ActivityAcSettings)// if inside ac settings
                    if ((int) map.get(KEY_TAG) == ActivityAcSettings.TAG_AC_SPEED)
                        switch (ActivityAcSettings.tempAcFanSpeed) {
                            case "auto":
                            default:
                                holder.sbFirst.setProgress(0);
                                break;
                            case "low":
                                holder.sbFirst.setProgress(1);
                                break;
                            case "medium":
                                holder.sbFirst.setProgress(2);
                                break;
                            case "high":
                                holder.sbFirst.setProgress(3);
                                break;
                        }
                break;
            case TYPE_ROW:
                // Hidden first because a recycled view may still show an icon from another row.
                holder.ivFirst.setVisibility(View.GONE);
                // The containsKey test lets the two addRow forms without an icon leave the key
                // out.
                if (map.containsKey(KEY_HAS_LEFT_ICON))
                    if ((Boolean) map.get(KEY_HAS_LEFT_ICON)) {
                        holder.ivFirst.setVisibility(View.VISIBLE);
                        holder.ivFirst.setImageDrawable(ContextCompat.getDrawable(activity, (int) map.get(KEY_LEFT_ICON)));
                    }
                holder.tvFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                // String.valueOf renders a missing right text as the word "null", so callers must
                // supply one.
                holder.tvSecond.setText(String.valueOf(map.get(KEY_RIGHT_TEXT)));
                holder.ivSecond.setVisibility(View.GONE);
                // The arrow is hidden unless the row asks for it. The Boolean must be non-null
                // because it is unboxed.
                if ((Boolean) map.get(KEY_HAS_NEXT_PAGE)) {
                    holder.ivSecond.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_ROW_DETAIL:
                holder.tvFirst.setText(String.valueOf(map.get(KEY_TEXT)));
                break;
            case TYPE_ROW_MULTI_CHECK:
                holder.tvFirst.setText(String.valueOf(map.get(KEY_FIRST_TITLE)));
                holder.tvSecond.setText(String.valueOf(map.get(KEY_SECOND_TITLE)));
                holder.tvThird.setText(String.valueOf(map.get(KEY_THIRD_TITLE)));
                // All three marks are hidden first. A position outside 0 to 2 therefore shows
                // none, even on a recycled view.
                holder.ivFirst.setVisibility(View.INVISIBLE);
                holder.ivSecond.setVisibility(View.INVISIBLE);
                holder.ivThird.setVisibility(View.INVISIBLE);
                switch ((Integer) map.get(KEY_POSITION)) {
                    case 0:
                        holder.ivFirst.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.ivSecond.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.ivThird.setVisibility(View.VISIBLE);
                        break;
                }
                // Each choice updates the marks, the map (so a rebind keeps the choice) and
                // ActivityAcBehaviourSettings.position. That static field is written whatever the
                // host activity is.
                holder.vFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.ivFirst.setVisibility(View.VISIBLE);
                        holder.ivSecond.setVisibility(View.INVISIBLE);
                        holder.ivThird.setVisibility(View.INVISIBLE);
                        map.put(KEY_POSITION, 0);
                        ActivityAcBehaviourSettings.position = 0;
                    }
                });
                holder.vSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.ivFirst.setVisibility(View.INVISIBLE);
                        holder.ivSecond.setVisibility(View.VISIBLE);
                        holder.ivThird.setVisibility(View.INVISIBLE);
                        map.put(KEY_POSITION, 1);
                        ActivityAcBehaviourSettings.position = 1;
                    }
                });
                holder.vThird.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.ivFirst.setVisibility(View.INVISIBLE);
                        holder.ivSecond.setVisibility(View.INVISIBLE);
                        holder.ivThird.setVisibility(View.VISIBLE);
                        map.put(KEY_POSITION, 2);
                        ActivityAcBehaviourSettings.position = 2;
                    }
                });
                break;
            case TYPE_ROW_CHECKMARK:
                holder.tvFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                // Reset to the unselected image first so a recycled view never keeps another row's
                // selected image.
                holder.ivFirst.setBackground(ContextCompat.getDrawable(activity, R.drawable.pt_checkmark_unselected));
                if ((Boolean) map.get(KEY_CHECKED))
                    holder.ivFirst.setBackground(ContextCompat.getDrawable(activity, R.drawable.pt_checkmark_selected));
                holder.vFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The map is toggled before the image and the weekday list are updated, so
                        // both read the new state.
                        map.put(KEY_CHECKED, !(Boolean) map.get(KEY_CHECKED));
                        holder.ivFirst.setBackground(ContextCompat.getDrawable(activity, R.drawable.pt_checkmark_unselected));
                        if ((Boolean) map.get(KEY_CHECKED))
                            holder.ivFirst.setBackground(ContextCompat.getDrawable(activity, R.drawable.pt_checkmark_selected));
                        if (activity != null) {
                            // Only the schedule wizard reacts. Checking adds the matching weekday
                            // name to its static days collection and unchecking removes it; a tag
                            // that matches no weekday row changes nothing.
                            if (activity instanceof ActivityScheduleWizard) {
                                // tags 8..14 stand for monday..sunday
                                if ((Boolean) map.get(KEY_CHECKED)) {
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_MONDAY)
                                        ActivityScheduleWizard.days.add("monday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_TUESDAY)
                                        ActivityScheduleWizard.days.add("tuesday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_WEDNESDAY)
                                        ActivityScheduleWizard.days.add("wednesday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_THURSDAY)
                                        ActivityScheduleWizard.days.add("thursday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_FRIDAY)
                                        ActivityScheduleWizard.days.add("friday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_SATURDAY)
                                        ActivityScheduleWizard.days.add("saturday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_SUNDAY)
                                        ActivityScheduleWizard.days.add("sunday");
                                } else {
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_MONDAY)
                                        ActivityScheduleWizard.days.remove("monday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_TUESDAY)
                                        ActivityScheduleWizard.days.remove("tuesday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_WEDNESDAY)
                                        ActivityScheduleWizard.days.remove("wednesday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_THURSDAY)
                                        ActivityScheduleWizard.days.remove("thursday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_FRIDAY)
                                        ActivityScheduleWizard.days.remove("friday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_SATURDAY)
                                        ActivityScheduleWizard.days.remove("saturday");
                                    if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.ROW_SUNDAY)
                                        ActivityScheduleWizard.days.remove("sunday");
                                }
                            }
                        }
                    }
                });
                break;
            case TYPE_ROW_BUTTON2:
                holder.btnFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                holder.btnFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The host checks are separate if statements, so each host runs its own
                        // action and any other host makes the button do nothing.
                        if (activity != null) {
                            if (activity instanceof ActivityScheduleWizard) {
                                ActivityScheduleWizard.saveSchedule(activity);
                            }
                        }
                        if (activity != null) {
                            if (activity instanceof ActivityAutoControlSettings) {
                                activity.startActivity(new Intent(activity, ActivityGeofence.class));
                                // Called right after starting the geofence screen, with blocking
                                // set to true on the current activity.
                                UtilsTouch.blockTouchEvents(activity, true);
                            }
                        }
                    }
                });
                break;
            case TYPE_ROW_RADIO:
                holder.tvFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                // The subtitle is hidden unless KEY_TEXT is present and its string form is
                // non-empty.
                holder.tvSecond.setVisibility(View.GONE);
                if (map.containsKey(KEY_TEXT))
                    if (String.valueOf(map.get(KEY_TEXT)).length() > 0) {
                        holder.tvSecond.setVisibility(View.VISIBLE);
                        holder.tvSecond.setText(String.valueOf(map.get(KEY_TEXT)));
                    }
                holder.ivFirst.setVisibility(View.GONE);
                // The selected mark is hidden unless the row is selected. A null value would throw
                // when unboxed.
                if ((Boolean) map.get(KEY_SELECTED))
                    holder.ivFirst.setVisibility(View.VISIBLE);
                holder.vFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the selection of every radio row in the whole list, not only
                        // nearby rows, so one adapter holds at most one selected radio group. The
                        // loop variable shadows the captured map only inside the loop.
                        for (HashMap<String, Object> map :
                                list)
                            if ((int) map.get(KEY_TYPE) == TYPE_ROW_RADIO)
                                map.put(KEY_SELECTED, false);
                        // After the loop, map again means this clicked row's map, which becomes
                        // the only selected radio row.
                        map.put(KEY_SELECTED, true);
                        notifyDataSetChanged();
                        if (activity != null)
                            if (activity instanceof ActivityHeatingAndCoolingSettings) {
                                modelEndpoint = DataManager.getEndpointFromLocal(activity);
                                if (modelEndpoint != null)
                                    if (modelEndpoint.getModelDevice() != null)
                                        if (modelEndpoint.getModelSubscription() != null)
                                            if (modelEndpoint.getModelSubscription().getModelAc() != null)
                                                if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null)
                                                    if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt().length() > 0) {
                                                        // Only the cooling tag selects cooling; any other
                                                        // tag counts as heating.
                                                        String operationMode = "heating";
                                                        if ((int) map.get(KEY_TAG) == ActivityHeatingAndCoolingSettings.TAG_COOLING)
                                                            operationMode = "cooling";

                                                        if (operationMode.equals("heating")) {
                                                            // operationMode is reassigned above, so it is not
                                                            // effectively final, and the anonymous classes below
                                                            // need this final copy to capture it.
                                                            final String finalOperationMode = operationMode;
                                                            // The dialog is shown from a runnable posted to the
                                                            // main looper.
                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    modelEndpoint = DataManager.getEndpointFromLocal(activity);
                                                                    String remoteBrand = "";
                                                                    // The remote brand is optional; without one the
                                                                    // message starts with an empty brand followed by a
                                                                    // space.
                                                                    if (modelEndpoint != null)
                                                                        if (modelEndpoint.getModelAcSettings() != null)
                                                                            if (modelEndpoint.getModelAcSettings().getRemoteBrand() != null)
                                                                                remoteBrand = modelEndpoint.getModelAcSettings().getRemoteBrand();
                                                                    DialogManager.getInstance().showAlert(activity,
                                                                            activity.getResources().getString(R.string.ac_settings_operation_mode_header),
                                                                            String.format("%s %s", remoteBrand, activity.getResources().getString(R.string.heating_and_cooling_operation_modes_cooling_message)),
                                                                            activity.getResources().getString(R.string.buttons_no),
                                                                            activity.getResources().getString(R.string.buttons_yes),
                                                                            new CallbackAlert() {
                                                                                @Override
                                                                                public void onSuccessResponse(AlertDialog dialog, int which) {
                                                                                    // The AC temp values are loaded before the answer
                                                                                    // changes tempAcHeating: 0 stores false and 1 stores
                                                                                    // true. Any other which value keeps the loaded flag.
                                                                                    // Either way the AC settings are saved and the
                                                                                    // heating mode is set before the dialog is
                                                                                    // dismissed.
                                                                                    ActivityAcSettings.setupTempValues(activity);
                                                                                    switch (which) {
                                                                                        case 0: // no
                                                                                            ActivityAcSettings.tempAcHeating = false;
                                                                                            break;
                                                                                        case 1:// yes
                                                                                            ActivityAcSettings.tempAcHeating = true;
                                                                                            break;
                                                                                    }
                                                                                    ActivityAcSettings.setAcSettingsAction(activity);
                                                                                    ActivityHeatingAndCoolingSettings.setOperationMode(activity, finalOperationMode);
                                                                                    DialogManager.getInstance().dismissAlert(activity, dialog);
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                        } else {
                                                            // Cooling goes ahead only if the device is
                                                            // connected, the AC subscription has a non-empty
                                                            // startsAt and the AC settings hold a non-empty
                                                            // remote. The return skips the revert and the prompt
                                                            // below.
                                                            modelEndpoint = DataManager.getEndpointFromLocal(activity);
                                                            if (modelEndpoint != null)
                                                                if (modelEndpoint.getModelDevice() != null)
                                                                    if (modelEndpoint.getModelDevice().getIsConnected() != null)
                                                                        if (modelEndpoint.getModelDevice().getIsConnected())
                                                                            if (modelEndpoint.getModelSubscription() != null)
                                                                                if (modelEndpoint.getModelSubscription().getModelAc() != null)
                                                                                    if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt() != null)
                                                                                        if (modelEndpoint.getModelSubscription().getModelAc().getStartsAt().length() > 0)
                                                                                            if (modelEndpoint.getModelAcSettings() != null)
                                                                                                if (modelEndpoint.getModelAcSettings().getRemote() != null)
                                                                                                    if (modelEndpoint.getModelAcSettings().getRemote().length() > 0) {
                                                                                                        ActivityHeatingAndCoolingSettings.setOperationMode(activity, operationMode);
                                                                                                        return;
                                                                                                    }
                                                            // The revert needs a row at position-1. For example,
                                                            // a cooling row at position 5 hands the selection
                                                            // back to the row at position 4, so the heating
                                                            // radio row must sit directly above the cooling one.
                                                            map.put(KEY_SELECTED, false);
                                                            list.get(position - 1).put(KEY_SELECTED, true);// fall back to the row above
                                                            notifyDataSetChanged();
                                                            // Offers to open AC settings. Only button 1 starts
                                                            // that screen, and the dialog is dismissed for
                                                            // either button.
                                                            DialogManager.getInstance().showAlert(activity,
                                                                    activity.getResources().getString(R.string.remote_setup_title),
                                                                    activity.getResources().getString(R.string.popups_operation_mode_remote_define_message),
                                                                    activity.getResources().getString(R.string.buttons_later),
                                                                    activity.getResources().getString(R.string.buttons_define),
                                                                    new CallbackAlert() {
                                                                        @Override
                                                                        public void onSuccessResponse(AlertDialog dialog, int which) {
                                                                            if (which == 1) // define
                                                                                new ModelLifeCycle().startActivity(activity, new Intent(activity, ActivityAcSettings.class));
                                                                            DialogManager.getInstance().dismissAlert(activity, dialog);
                                                                        }
                                                                    });
                                                        }
                                                    }
                            }
                    }
                });
                break;
            case TYPE_ROW_BUTTON_GRAY:
                holder.btnFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                holder.btnFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal is offered only when the stored endpoint has both its own id and
                        // a device id, since the request is built from those two.
                        if (activity instanceof ActivityDeviceSettings) {
                            modelEndpoint = DataManager.getEndpointFromLocal(activity);
                            if (modelEndpoint != null)
                                if (modelEndpoint.getId() != null)
                                    if (modelEndpoint.getModelDevice() != null)
                                        if (modelEndpoint.getModelDevice().getId() != null)
                                            DialogManager.getInstance().showAlert(activity,
                                                    activity.getResources().getString(R.string.popups_confirm),
                                                    activity.getResources().getString(R.string.device_settings_confirm_remove_device),
                                                    activity.getResources().getString(R.string.buttons_cancel),
                                                    activity.getResources().getString(R.string.buttons_confirm),
                                                    new CallbackAlert() {
                                                        @Override
                                                        public void onSuccessResponse(AlertDialog dialog, int which) {
                                                            // Only button 1 sends the request; the dialog is
                                                            // dismissed whichever button was pressed.
                                                            if (which == 1) {// yes
                                                                // The endpoint is read from storage again when the
                                                                // user confirms, instead of reusing the copy checked
                                                                // before the dialog opened.
                                                                modelEndpoint = DataManager.getEndpointFromLocal(activity);
                                                                ForRemoveDevice forRemoveDevice = new ForRemoveDevice(modelEndpoint.getId(), modelEndpoint.getModelDevice().getId());
                                                                RequestGenerator.removeDevice(activity, forRemoveDevice, new CallbackVolley() {
                                                                    @Override
                                                                    public void onSuccessResponse(JSONObject response) {
                                                                        // On success, the app returns to the main screen
                                                                        // with FLAG_ACTIVITY_CLEAR_TOP, and finishAffinity
                                                                        // closes the other activities of this task. A failed
                                                                        // request leaves the screen as it is.
                                                                        Intent intent = new Intent(activity, ActivityMain.class);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        activity.startActivity(intent);
                                                                        UtilsTouch.blockTouchEvents(activity, true);
                                                                        activity.finishAffinity();
                                                                    }

                                                                    @Override
                                                                    public void onError(String error) {

                                                                    }
                                                                });
                                                            }
                                                            DialogManager.getInstance().dismissAlert(activity, dialog);
                                                        }
                                                    });
                        }

                        // Deletes all notifications for the stored user's id and hands the
                        // server's response to the notification screen. Without a user id nothing
                        // is sent.
                        if (activity instanceof ActivityNotificationSettings) {
                            ModelUserClient modelUserClient = DataManager.getUserClientFromLocal(activity);
                            if (modelUserClient != null)
                                if (modelUserClient.getModelUser() != null)
                                    if (modelUserClient.getModelUser().getId() != null) {
                                        ForDeleteAllNotifications forDeleteAllNotifications = new ForDeleteAllNotifications(modelUserClient.getModelUser().getId());
                                        RequestGenerator.deleteAllNotifications(activity, forDeleteAllNotifications, new CallbackVolley() {
                                            @Override
                                            public void onSuccessResponse(JSONObject response) {
                                                ActivityNotificationSettings.onResponse(activity, response);
                                            }

                                            @Override
                                            public void onError(String error) {

                                            }
                                        });
                                    }
                        }
                    }
                });
                break;
            case TYPE_ROW_SWITCH:
                // Hidden first so a recycled view drops any icon from a previous row. The Boolean
                // must be non-null because it is unboxed.
                holder.ivFirst.setVisibility(View.GONE);
                if ((Boolean) map.get(KEY_HAS_LEFT_ICON))
                    if ((Boolean) map.get(KEY_HAS_LEFT_ICON)) {
                        holder.ivFirst.setVisibility(View.VISIBLE);
                        // A Drawable object stored in the map, unlike the resource id that plain
                        // rows use.
                        holder.ivFirst.setImageDrawable((Drawable) map.get(KEY_LEFT_ICON));
                    }
                holder.tvFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                // The switch is hidden unless KEY_IS_SWITCH_VISIBLE is present and true; a hidden
                // switch also gets no listener during this bind.
                holder.swFirst.setVisibility(View.GONE);
                if (map.containsKey(KEY_IS_SWITCH_VISIBLE))
                    if ((Boolean) map.get(KEY_IS_SWITCH_VISIBLE)) {
                        holder.swFirst.setVisibility(View.VISIBLE);
                        // A missing key and a null value both mean off, so addRowSwitch can take a
                        // null isOpen.
                        boolean checked = map.containsKey(KEY_IS_OPEN) ? ((map.get(KEY_IS_OPEN) != null) ? (Boolean) map.get(KEY_IS_OPEN) : false) : false;
                        // CompoundButton.setChecked calls the change listener, so removing it
                        // first stops the bind itself from saving AC settings or sending an
                        // auto-control request.
                        holder.swFirst.setOnCheckedChangeListener(null);
                        holder.swFirst.setChecked(checked);
                        holder.swFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (activity instanceof ActivityAcSettings) {
                                    if (map.containsKey(KEY_TAG)) {
                                        // The heating tag stores the switch state and saves the AC
                                        // settings right away.
                                        if ((int) map.get(KEY_TAG) == ActivityAcSettings.TAG_AC_HEATING) {
                                            ActivityAcSettings.tempAcHeating = b;
                                            ActivityAcSettings.setAcSettingsAction(activity);
                                        }
                                        // The value is stored inverted: turning this switch on
                                        // sets tempAcUseMinMaxTemperatures to false, and the
                                        // settings are saved.
                                        if ((int) map.get(KEY_TAG) == ActivityAcSettings.TAG_AC_INVERTER) {
                                            ActivityAcSettings.tempAcUseMinMaxTemperatures = !b;
                                            ActivityAcSettings.setAcSettingsAction(activity);
                                        }
                                    }
                                }
                                // With a known client model id, the new state is sent for this
                                // device's endpoint client and the response goes to the
                                // auto-control screen. Without one, activateIfNeeded is called
                                // instead, and nothing is sent from here.
                                if (activity instanceof ActivityAutoControlSettings) {
                                    if (ActivityAutoControlSettings.thisDevicesClientModel != null
                                            && ActivityAutoControlSettings.thisDevicesClientModel.getId() != null) {
                                        // Uses the modelEndpoint field as it currently stands;
                                        // this listener does not read the endpoint from storage
                                        // again.
                                        ForUpdateEndpointClientStatus forUpdateEndpointClientStatus = new ForUpdateEndpointClientStatus(modelEndpoint.getId(), ActivityAutoControlSettings.thisDevicesClientModel.getId(), b);
                                        RequestGenerator.updateEndpointClientStatus(activity, forUpdateEndpointClientStatus, new CallbackVolley() {
                                            @Override
                                            public void onSuccessResponse(JSONObject response) {
                                                new ActivityAutoControlSettings();
                                                ActivityAutoControlSettings.onResponse(activity, response);
                                            }

                                            @Override
                                            public void onError(String error) {

                                            }
                                        });
                                    } else
                                        ActivityAutoControlSettings.activateIfNeeded(activity);
                                }
                                if (activity instanceof ActivityNotificationSettings) {
                                    // The tag is converted through its string form and compared
                                    // with this class's six notification constants. Each one sets
                                    // a single push or email preference on tempModelUser's
                                    // settings, only in memory; any other tag changes nothing.
                                    switch (Integer.parseInt(String.valueOf(map.get(KEY_TAG)))) {
                                        case TAG_PROFILE_UPDATES_PUSH:
                                            ActivityNotificationSettings.tempModelUser.getModelSettings().setProfileUpdatesPush(b);
                                            break;
                                        case TAG_PROFILE_UPDATES_EMAIL:
                                            ActivityNotificationSettings.tempModelUser.getModelSettings().setProfileUpdatesEmail(b);
                                            break;
                                        case TAG_INVITATIONS_PUSH:
                                            ActivityNotificationSettings.tempModelUser.getModelSettings().setInvitationsPush(b);
                                            break;
                                        case TAG_INVITATIONS_EMAIL:
                                            ActivityNotificationSettings.tempModelUser.getModelSettings().setInvitationsEmail(b);
                                            break;
                                        case TAG_ALARMS_PUSH:
                                            ActivityNotificationSettings.tempModelUser.getModelSettings().setAlarmsPush(b);
                                            break;
                                        case TAG_ALARMS_EMAIL:
                                            ActivityNotificationSettings.tempModelUser.getModelSettings().setAlarmsEmail(b);
                                            break;
                                    }
                                }
                            }
                        });
                    }
                // The arrow is hidden unless the row asks for it. The Boolean must be non-null
                // because it is unboxed.
                holder.ivSecond.setVisibility(View.GONE);
                if ((Boolean) map.get(KEY_HAS_NEXT_PAGE)) {
                    holder.ivSecond.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_ROW_TIME:
                holder.tvFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                // The time string is shown as stored, and the background is set again on every
                // bind because recycled views may carry another row's background.
                holder.tvSecond.setText(String.valueOf(map.get(KEY_TIME)));
                holder.tvSecond.setBackground((Drawable) map.get(KEY_BACKGROUND));
                holder.tvSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker opens at the current clock time, not at the row's stored
                        // time. The final true puts it in 24-hour mode.
                        Calendar mCalendar = Calendar.getInstance();
                        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                        int minute = mCalendar.get(Calendar.MINUTE);

                        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Minutes since midnight; for example, 7:30 gives 450.
                                int minutes = hourOfDay * 60 + minute;
                                String hours = UtilsDate.minutesToHours(minutes);
                                // The formatted time is written into the map, so the
                                // notifyDataSetChanged at the end of this callback shows it.
                                map.put(KEY_TIME, hours);
                                if (activity != null) {
                                    // In the schedule wizard, the tag picks which of the four day
                                    // times takes the minutes; other tags store nothing.
                                    if (activity instanceof ActivityScheduleWizard) {
                                        if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.TAG_WAKE_UP)
                                            ActivityScheduleWizard.wakeUpTime = minutes;
                                        if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.TAG_LEAVE_HOME)
                                            ActivityScheduleWizard.leaveHomeTime = minutes;
                                        if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.TAG_RETURN_HOME)
                                            ActivityScheduleWizard.returnHomeTime = minutes;
                                        if ((int) map.get(KEY_TAG) == ActivityScheduleWizard.TAG_SLEEP)
                                            ActivityScheduleWizard.sleepTime = minutes;
                                    }
                                    if (activity instanceof ActivityAutoControlSettings) {
                                        // Tag 0 is the start row and 1 the end row; the other time keeps its stored value.
                                        // The screen's hours follow, so that a rebuilt list shows the picked time.
                                        modelEndpoint = DataManager.getEndpointFromLocal(activity);
                                        // The endpoint is read again here, and its auto-sleep
                                        // model is used if present, or a new empty one otherwise.
                                        // The endpoint itself is not checked for null before use.
                                        ModelAutoSleep modelAutoSleep = modelEndpoint.getModelAutoSleep() != null ? modelEndpoint.getModelAutoSleep() : new ModelAutoSleep();
                                        if ((int) map.get(KEY_TAG) == 0) {
                                            modelAutoSleep.setStart(minutes);
                                            // Formats hours without padding and minutes as two
                                            // digits; for example, 7 and 5 give "7:05".
                                            ActivityAutoControlSettings.startHour = String.format("%d:%02d", hourOfDay, minute);
                                        } else {
                                            modelAutoSleep.setEnd(minutes);
                                            ActivityAutoControlSettings.endHour = String.format("%d:%02d", hourOfDay, minute);
                                        }
                                        ModelEndpointClient modelEndpointClient = ActivityAutoControlSettings.thisDevicesClientModel;
                                        // The client entry is sent only when this device's client
                                        // model is known; otherwise null is passed.
                                        EndpointClients endpointClients = modelEndpointClient != null ? new EndpointClients(modelEndpointClient.getId(), modelEndpointClient.getEnabled()) : null;
                                        RequestGenerator.setAutoControl(activity, new ForSetAutoControl(modelEndpoint.getId(), modelAutoSleep, endpointClients), new CallbackVolley() {
                                            @Override
                                            public void onSuccessResponse(JSONObject response) {
                                                ActivityAutoControlSettings.onResponse(activity, response);
                                            }

                                            @Override
                                            public void onError(String error) {

                                            }
                                        });
                                    }
                                }
                                // Runs for every host, so the new time text appears even when no
                                // request is sent.
                                notifyDataSetChanged();
                            }
                        }, hour, minute, true).show();
                    }
                });
                break;
            case TYPE_ROW_MENU:
                // The icon is a Drawable object, not a resource id.
                holder.ivFirst.setImageDrawable((Drawable) map.get(KEY_LEFT_ICON));
                holder.tvFirst.setText(String.valueOf(map.get(KEY_TITLE)));
                // INVISIBLE rather than GONE keeps the text's space in the layout when there is no
                // count.
                holder.tvSecond.setVisibility(View.INVISIBLE);
                if (map.containsKey(KEY_RIGHT_TEXT))
                    if (!map.get(KEY_RIGHT_TEXT).toString().equals("0")) {
                        holder.tvSecond.setVisibility(View.VISIBLE);
                        holder.tvSecond.setText(String.valueOf(map.get(KEY_RIGHT_TEXT)));
                    }
                break;
            case TYPE_ROW_SC_PRODUCTS:
                // The "new" badge image and text are hidden together and shown together only when
                // isNew is true.
                holder.ivFirst.setVisibility(View.GONE);
                holder.tvFirst.setVisibility(View.GONE);
                if ((Boolean) map.get(KEY_IS_NEW)) {
                    holder.ivFirst.setVisibility(View.VISIBLE);
                    holder.tvFirst.setVisibility(View.VISIBLE);
                }
                // The product image comes from a resource id, so KEY_LEFT_ICON must be a non-null
                // Integer.
                holder.ivSecond.setImageDrawable(ContextCompat.getDrawable(activity, (Integer) map.get(KEY_LEFT_ICON)));
                holder.tvSecond.setText(String.valueOf(map.get(KEY_TITLE)));
                holder.tvThird.setText(String.valueOf(map.get(KEY_TEXT)));
                // A null sub-text shows as empty text instead of the word "null".
                holder.tvFourth.setText(map.get(KEY_SUB_TEXT) != null ? String.valueOf(map.get(KEY_SUB_TEXT)) : "");
                holder.ivThird.setVisibility(View.GONE);
                // The next-page arrow shows only when hasNextPage is true.
                if ((Boolean) map.get(KEY_HAS_NEXT_PAGE))
                    holder.ivThird.setVisibility(View.VISIBLE);
                break;
        }
        return view;
    }

    /**
     * Generic slots shared by all row types. Each type fills only the slots its inflate case
     * assigns, and the rest stay null, so the bind code for a type may only use those slots.
     */
    private static class ViewHolder {
        private View vFirst, vSecond, vThird;
        private TextView tvFirst, tvSecond, tvThird, tvFourth;
        private ImageView ivFirst, ivSecond, ivThird;
        private Button btnFirst;
        private BubbleSeekBar sbFirst;
        private Switch swFirst;
    }
}
