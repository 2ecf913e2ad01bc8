/*
 * Holds a list of display rows for a RecyclerView, each row stored as a map from string keys to
 * values, with an integer view type under KEY_TYPE. Callers fill the list through the add methods,
 * and each one appends a map and refreshes the view. When RecyclerView asks for a holder,
 * onCreateViewHolder picks a layout for the view type and records that type in currentType, and
 * the Holder constructor reads it to look up only that layout's child views. onBindViewHolder then
 * copies the map's values into those views. For invitation rows it also wires decline and accept
 * buttons to network requests built from ActivityNotifications.alInvitation.
 */
package com.calridor.cosa.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.calridor.cosa.R;
import com.calridor.cosa.activities.ActivityAcSettings;
import com.calridor.cosa.activities.ActivityNotifications;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.requestModels.ForAcceptInvitation;
import com.calridor.cosa.models.requestModels.ForDeleteNotification;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsText;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Adapter whose rows are untyped maps, so each view type relies on its own add method having put
 * the keys its bind case reads.
 */
public class AdapterRecycler extends RecyclerView.Adapter<AdapterRecycler.Holder> {

    /**
     * View type codes, returned by getItemViewType and switched on in onCreateViewHolder,
     * onBindViewHolder and Holder; codes with no case of their own in onCreateViewHolder get the
     * section layout.
     */
    public final static int TYPE_SECTION = 0;
    public final static int TYPE_SECTION_PINK = 1;
    public final static int TYPE_SECTION_EXPANDABLE = 2;
    public final static int TYPE_SECTION_ROW_BAR = 3;
    public final static int TYPE_ROW_SPINNER = 4;
    public final static int TYPE_ROW_COMBI_SETTINGS = 5;
    public final static int TYPE_ROW_AC_SETTINGS = 6;
    public final static int TYPE_ROW = 7;
    public final static int TYPE_ROW_BADGE = 8;
    public final static int TYPE_ROW_ALERT = 9;
    public final static int TYPE_ROW_BUTTON = 10;
    public final static int TYPE_ROW_SWITCH = 11;
    public final static int TYPE_ROW_TIME = 12;
    public final static int TYPE_ROW_CHART = 13;
    public final static int TYPE_ROW_BUTTONS = 14;
    public final static int TYPE_ROW_NOTIFICATION = 15;
    public final static int TYPE_ROW_INVITATION = 16;
    public final static int TYPE_ROW_TEXT = 17;
    public final static int TYPE_ROW_SCHEDULE_DAILY = 18;
    public final static int TYPE_ROW_USERS = 19;
    public final static int TYPE_ROW_ENDPOINT = 20;
    public final static int TYPE_ROW_ROOM = 21;
    public final static int TYPE_ROW_DEGREE = 22;
    public final static int TYPE_ROW_MENU = 23;
    public final static int TYPE_ROW_DETAIL = 24;
    public final static int TYPE_ROW_MULTI_CHECK = 25;
    public final static int TYPE_ROW_CHECKMARK = 26;
    public final static int TYPE_ROW_BUTTON2 = 27;
    public final static int TYPE_ROW_RADIO = 28;
    public final static int TYPE_ROW_BUTTON_GRAY = 29;
    public final static int TYPE_SPACE = 30;
    public final static int TYPE_ROW_NOTIFICATION_DEFINE = 31;
    public final static int TYPE_ROW_BUTTON_RED = 32;

    /**
     * Map keys shared by the add methods, which write row values, and onBindViewHolder, which
     * reads them back, so a value is found only under the key its add method used.
     */
    public static String KEY_TYPE = "Type";
    public static String KEY_TITLE = "Title";
    public static String KEY_IS_OPEN = "IsOpen";
    public static String KEY_TITLE_LEFT = "TitleLeft";
    public static String KEY_TITLE_RIGHT = "TitleRight";
    public static String KEY_BADGE = "Badge";
    public static String KEY_MODE = "Mode";
    public static String KEY_CONTENTS = "Contents";
    public static String KEY_BUTTON = "Button";
    public static String KEY_TEXT = "Text";
    public static String KEY_NAME = "Name";
    public static String KEY_CHECKED = "Checked";
    public static String KEY_TIME = "Time";
    public static String KEY_POSITION = "Position";
    public static String KEY_MIN = "Min";
    public static String KEY_MAX = "Max";
    public static String KEY_BACKGROUND = "Background";
    public static String KEY_DATE = "Date";
    public static String KEY_LEFT_ICON = "LeftIcon";
    public static String KEY_RIGHT_ICON = "RightIcon";
    public static String KEY_DEGREE = "Degree";
    public static String KEY_SELECTED = "Selected";
    public static String KEY_SECOND_TITLE = "SecondTitle";
    public static String KEY_THIRD_TITLE = "ThirdTitle";
    public static String KEY_START_TIME = "StartTime";
    public static String KEY_END_TIME = "EndTime";
    public static String KEY_RIGHT_TEXT = "RightText";
    public static String KEY_HAS_BUTTON = "HasButton";
    public static String KEY_HAS_NEXT_PAGE = "HasNextPage";
    public static String KEY_HAS_LEFT_ICON = "HasLeftIcon";
    public static String KEY_IS_REMOVABLE = "IsRemovable";
    public static String KEY_IS_SWITCH_VISIBLE = "isSwitchVisible";
    public static String KEY_VALUE = "Value";
    public static String KEY_TAG = "Tag";
    public static String KEY_ROOM = "Room";
    public static String KEY_OPTION_OR_MODE = "OptionOrMode";
    public static String KEY_FIRST_TITLE = "FirstTitle";
    public static String KEY_SEEN = "Seen";

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Backing rows in display order; the map at index i describes adapter position i.
     */
    private ArrayList<HashMap<String, Object>> list;
    /**
     * Passes the view type from onCreateViewHolder to the Holder constructor, which has no
     * parameter for it; it must be set before each new Holder is built.
     */
    private int currentType = 0;

    /**
     * Starts with an empty list; the activity supplies drawables and toasts, and click handlers
     * check it with instanceof.
     */
    public AdapterRecycler(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<>();
    }

    /**
     * Each add method appends one map and calls notifyDataSetChanged, so every call rebinds all
     * visible rows; adding n rows causes n full refreshes.
     */
    public void addSection(@NotNull String title) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_SECTION);
        map.put(AdapterRecycler.KEY_TITLE, title);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * A space row carries only its type, and no bind case touches it.
     */
    public void addSpace() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_SPACE);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * A plain row with the title on the left and rightText on the right; hasNextPage decides
     * whether the right arrow is shown.
     */
    public void addRow(@NotNull String title, @NotNull String rightText, @NotNull Boolean hasNextPage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_ROW);
        map.put(AdapterRecycler.KEY_TITLE, title);
        map.put(AdapterRecycler.KEY_RIGHT_TEXT, rightText);
        map.put(AdapterRecycler.KEY_HAS_NEXT_PAGE, hasNextPage);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * The same row as the three-argument version, plus an int tag kept under KEY_TAG.
     */
    public void addRow(@NotNull String title, @NotNull String rightText, @NotNull Boolean hasNextPage, @NotNull int tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_ROW);
        map.put(AdapterRecycler.KEY_TITLE, title);
        map.put(AdapterRecycler.KEY_RIGHT_TEXT, rightText);
        map.put(AdapterRecycler.KEY_HAS_NEXT_PAGE, hasNextPage);
        map.put(AdapterRecycler.KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * leftIcon is a drawable resource id; when hasLeftIcon is true it must not be null, since
     * binding unboxes it to int.
     */
    public void addRow(@NotNull Boolean hasLeftIcon, @Nullable Integer leftIcon, @NotNull String title, @NotNull String rightText, @NotNull Boolean hasNextPage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_ROW);
        map.put(AdapterRecycler.KEY_HAS_LEFT_ICON, hasLeftIcon);
        map.put(AdapterRecycler.KEY_LEFT_ICON, leftIcon);
        map.put(AdapterRecycler.KEY_TITLE, title);
        map.put(AdapterRecycler.KEY_RIGHT_TEXT, rightText);
        map.put(AdapterRecycler.KEY_HAS_NEXT_PAGE, hasNextPage);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * A detail row shows only its text, which is stored under KEY_TEXT rather than KEY_TITLE.
     */
    public void addRowDetail(@NotNull String text) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_ROW_DETAIL);
        map.put(AdapterRecycler.KEY_TEXT, text);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Binding shows only the title; isRemovable and the String tag are kept in the map.
     */
    public void addRowUsers(String title, Boolean isRemovable, String tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_ROW_USERS);
        map.put(AdapterRecycler.KEY_TITLE, title);
        map.put(AdapterRecycler.KEY_IS_REMOVABLE, isRemovable);
        map.put(AdapterRecycler.KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    public void addRowButtonRed(String title, int tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_ROW_BUTTON_RED);
        map.put(AdapterRecycler.KEY_TITLE, title);
        map.put(AdapterRecycler.KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so rows changed through it reach the screen only after the
     * caller calls a notify method.
     */
    public ArrayList<HashMap<String, Object>> getList() {
        return list;
    }

    /**
     * The date is shown exactly as passed; leftIcon is a drawable resource id.
     */
    public void addRowNotification(int leftIcon, String title, String text, String date, String tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_ROW_NOTIFICATION);
        map.put(AdapterRecycler.KEY_LEFT_ICON, leftIcon);
        map.put(AdapterRecycler.KEY_TITLE, title);
        map.put(AdapterRecycler.KEY_TEXT, text);
        map.put(AdapterRecycler.KEY_DATE, date);
        map.put(AdapterRecycler.KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * Unlike a plain notification, this row's date goes through UtilsDate.formatDateTime when it
     * is bound, and the row has a button labelled with button.
     */
    public void addRowNotificationDefine(int leftIcon, String title, String text, String date, String button, String tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_ROW_NOTIFICATION_DEFINE);
        map.put(AdapterRecycler.KEY_LEFT_ICON, leftIcon);
        map.put(AdapterRecycler.KEY_TITLE, title);
        map.put(AdapterRecycler.KEY_TEXT, text);
        map.put(AdapterRecycler.KEY_DATE, date);
        map.put(AdapterRecycler.KEY_BUTTON, button);
        map.put(AdapterRecycler.KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    /**
     * The tag must contain the decimal index of this invitation in
     * ActivityNotifications.alInvitation, because the button handlers take the digits from it to
     * pick the invitation.
     */
    public void addRowInvitation(String title, String text, String date, String tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(AdapterRecycler.KEY_TYPE, TYPE_ROW_INVITATION);
        map.put(AdapterRecycler.KEY_TITLE, title);
        map.put(AdapterRecycler.KEY_TEXT, text);
        map.put(AdapterRecycler.KEY_DATE, date);
        map.put(AdapterRecycler.KEY_TAG, tag);
        list.add(map);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The id is the position, so a row's id changes when rows before it are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The cast unboxes the stored Integer, so a map without KEY_TYPE would throw here.
        return (int) list.get(position).get(AdapterRecycler.KEY_TYPE);
    }

    /**
     * Maps the view type to a layout and sets currentType just before building the Holder, so the
     * constructor finds the matching child views.
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int idLayout;

        switch (viewType) {
            case TYPE_ROW:
                idLayout = R.layout.content_list_row;
                currentType = TYPE_ROW;
                break;
            case TYPE_ROW_USERS:
                idLayout = R.layout.content_list_row_users;
                currentType = TYPE_ROW_USERS;
                break;
            case TYPE_ROW_DETAIL:
                idLayout = R.layout.content_list_row_detail;
                currentType = TYPE_ROW_DETAIL;
                break;
            case TYPE_ROW_BUTTON_RED:
                idLayout = R.layout.content_list_row_button_red;
                currentType = TYPE_ROW_BUTTON_RED;
                break;
            case TYPE_ROW_NOTIFICATION:
                idLayout = R.layout.content_list_row_notification;
                currentType = TYPE_ROW_NOTIFICATION;
                break;
            case TYPE_ROW_NOTIFICATION_DEFINE:
                idLayout = R.layout.content_list_row_notification_define;
                currentType = TYPE_ROW_NOTIFICATION_DEFINE;
                break;
            case TYPE_ROW_INVITATION:
                idLayout = R.layout.content_list_row_invitation;
                currentType = TYPE_ROW_INVITATION;
                break;
            case TYPE_SPACE:
                idLayout = R.layout.content_list_space;
                currentType = TYPE_SPACE;
                break;
            case TYPE_SECTION:
            // Unlisted types such as TYPE_ROW_SWITCH fall through to the section layout and
            // section lookups.
            default:
                idLayout = R.layout.content_list_section;
                currentType = TYPE_SECTION;
                break;
        }

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View rowList = LayoutInflater.from(parent.getContext()).inflate(idLayout, parent, false);
        return new Holder(rowList);
    }

    /**
     * Holders are reused across positions of the same type, so each case sets every view state it
     * may change rather than relying on what a previous row left behind.
     */
    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final HashMap<String, Object> map = list.get(position);

        switch ((int) map.get(AdapterRecycler.KEY_TYPE)) {
            case TYPE_ROW:
                // Hidden first, so a recycled holder that showed an icon for an earlier row does
                // not keep it when this row has none.
                holder.ivFirst.setVisibility(View.GONE);
                if (map.containsKey(AdapterRecycler.KEY_HAS_LEFT_ICON)) {
                    if ((boolean) map.get(AdapterRecycler.KEY_HAS_LEFT_ICON)) {
                        holder.ivFirst.setVisibility(View.VISIBLE);
                        holder.ivFirst.setImageDrawable(ContextCompat.getDrawable(activity, (int) map.get(AdapterRecycler.KEY_LEFT_ICON)));
                    }
                }
                holder.tvFirst.setText(String.valueOf(map.get(AdapterRecycler.KEY_TITLE)));
                holder.tvSecond.setText(String.valueOf(map.get(AdapterRecycler.KEY_RIGHT_TEXT)));
                holder.ivSecond.setVisibility(View.GONE);
                // Unboxing needs KEY_HAS_NEXT_PAGE to be present; every addRow overload puts it.
                if ((boolean) map.get(AdapterRecycler.KEY_HAS_NEXT_PAGE)) {
                    holder.ivSecond.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_ROW_USERS:
                holder.tvFirst.setText(String.valueOf(map.get(AdapterRecycler.KEY_TITLE)));
                break;
            case TYPE_ROW_DETAIL:
                holder.tvFirst.setText(String.valueOf(map.get(AdapterRecycler.KEY_TEXT)));
                break;
            case TYPE_SECTION:
                holder.tvFirst.setText(String.valueOf(map.get(AdapterRecycler.KEY_TITLE)));
                break;
            case TYPE_ROW_BUTTON_RED:
                holder.tvFirst.setText(String.valueOf(map.get(AdapterRecycler.KEY_TITLE)));
                break;
            case TYPE_ROW_NOTIFICATION_DEFINE:
                holder.ivFirst.setImageDrawable(ContextCompat.getDrawable(activity, (int) map.get(AdapterRecycler.KEY_LEFT_ICON)));
                holder.tvFirst.setText(String.valueOf(map.get(AdapterRecycler.KEY_TITLE)));
                holder.tvSecond.setText(String.valueOf(map.get(AdapterRecycler.KEY_TEXT)));
                // The raw date string is reformatted for display here, while TYPE_ROW_NOTIFICATION
                // shows its date unchanged.
                holder.tvThird.setText(UtilsDate.formatDateTime(String.valueOf(map.get(AdapterRecycler.KEY_DATE))));
                holder.btnFirst.setText(String.valueOf(map.get(AdapterRecycler.KEY_BUTTON)));
                // A new listener replaces the old one on each bind, so a recycled button never
                // acts for an earlier row.
                holder.btnFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation happens only when the adapter's activity is
                        // ActivityNotifications; other hosts ignore the click.
                        if (activity instanceof ActivityNotifications) {
                            ModelLifeCycle animation = new ModelLifeCycle();
                            animation.startActivity(activity, new Intent(activity, ActivityAcSettings.class));
                        }
                    }
                });
                break;

            case TYPE_ROW_NOTIFICATION:
                holder.ivFirst.setImageDrawable(ContextCompat.getDrawable(activity, (int) map.get(AdapterRecycler.KEY_LEFT_ICON)));
                holder.tvFirst.setText(String.valueOf(map.get(AdapterRecycler.KEY_TITLE)));
                holder.tvSecond.setText(String.valueOf(map.get(AdapterRecycler.KEY_TEXT)));
                holder.tvThird.setText(String.valueOf(map.get(AdapterRecycler.KEY_DATE)));
                break;
            case TYPE_ROW_INVITATION:
                holder.tvFirst.setText(String.valueOf(map.get(AdapterRecycler.KEY_TITLE)));
                holder.tvThird.setText(String.valueOf(map.get(AdapterRecycler.KEY_DATE)));

                // The invitation text is stored as HTML and turned into plain text before display.
                String text = UtilsText.htmlToText(String.valueOf(map.get(AdapterRecycler.KEY_TEXT)));
                holder.tvSecond.setText(text);

                // First button: sends a delete request for the invitation's notification id.
                holder.btnFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof ActivityNotifications) {
                            // Keeps only the digits of the tag, for example a tag of "inv12" gives
                            // "12", which becomes index 12 in alInvitation; a tag with no digits
                            // gives an empty string and the click does nothing.
                            String number = String.valueOf(map.get(AdapterRecycler.KEY_TAG)).replaceAll("[^0-9]", "");

                            if (number.length() > 0) {
                                Integer pos = Integer.parseInt(number);

                                if (ActivityNotifications.alInvitation.size() > 0) {
                                    // The delete request is built from the id of the selected
                                    // invitation.
                                    ForDeleteNotification rowParams = new ForDeleteNotification(ActivityNotifications.alInvitation.get(pos).getId());

                                    RequestGenerator.deleteNotification(activity, rowParams, new CallbackVolley() {
                                        @Override
                                        public void onSuccessResponse(JSONObject response) {
                                            // The response goes to a new ActivityNotifications
                                            // object, with the running activity passed in as the
                                            // context to update.
                                            new ActivityNotifications().onResponse(activity, response);
                                        }

                                        // Errors are shown in a toast, and a failed request leaves
                                        // the list as it was.
                                        @Override
                                        public void onError(String message) {
                                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

                // Second button: accepts the invitation, using the same tag-to-index lookup as the
                // decline button.
                holder.btnSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof ActivityNotifications) {
                            String number = String.valueOf(map.get(AdapterRecycler.KEY_TAG)).replaceAll("[^0-9]", "");

                            if (number.length() > 0) {
                                Integer pos = Integer.parseInt(number);

                                if (ActivityNotifications.alInvitation.size() > 0) {
                                    // The accept request needs both the invitation value and its
                                    // id from the same list entry.
                                    ForAcceptInvitation rowParams = new ForAcceptInvitation(ActivityNotifications.alInvitation.get(pos).getInvitation(), ActivityNotifications.alInvitation.get(pos).getId());

                                    RequestGenerator.acceptInvitation(activity, rowParams, new CallbackVolley() {
                                        @Override
                                        public void onSuccessResponse(JSONObject response) {
                                            new ActivityNotifications().onResponse(activity, response);
                                        }

                                        // The response handling mirrors the decline request, with
                                        // a toast for errors and ActivityNotifications.onResponse
                                        // for success.
                                        @Override
                                        public void onError(String message) {
                                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Finds child views once per holder. Which fields are filled depends on currentType when the
     * holder is built, and fields unused by that layout stay null, so each bind case may touch
     * only the fields its type sets.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public View vFirst, vSecond, vThird, vForth, vFifth, vSixth, vSeventh;
        public TextView tvFirst, tvSecond, tvThird, tvForth, tvFifth, tvSixth, tvSeventh;
        public ImageView ivFirst, ivSecond, ivThird;
        public Spinner spFirst;
        public Button btnFirst, btnSecond;
        public Switch swFirst;
        public BubbleSeekBar sbFirst;
        public GraphView graphView;

        public Holder(View view) {
            super(view);
            switch (currentType) {
                case TYPE_ROW:
                    ivFirst = (ImageView) view.findViewById(R.id.content_list_row_image_view_left_icon);
                    tvFirst = (TextView) view.findViewById(R.id.content_list_row_text_view_title);
                    tvSecond = (TextView) view.findViewById(R.id.content_list_row_text_view_right_text);
                    ivSecond = (ImageView) view.findViewById(R.id.content_list_row_image_view_right_arrow);
                    // The divider view is stored for TYPE_ROW but no bind case changes it.
                    vFirst = view.findViewById(R.id.line);
                    break;
                case TYPE_ROW_USERS:
                    tvFirst = (TextView) view.findViewById(R.id.content_list_row_users_text_view);
                    break;
                case TYPE_ROW_DETAIL:
                    tvFirst = (TextView) view.findViewById(R.id.content_list_row_detail_text_view_text);
                    break;
                case TYPE_SECTION:
                    tvFirst = (TextView) view.findViewById(R.id.content_list_section_text_view_title);
                    break;
                case TYPE_ROW_BUTTON_RED:
                    tvFirst = (TextView) view.findViewById(R.id.content_list_row_button_red_text_view);
                    break;
                case TYPE_ROW_NOTIFICATION_DEFINE:
                    ivFirst = (ImageView) view.findViewById(R.id.content_list_row_notification_define_image_view);
                    tvFirst = (TextView) view.findViewById(R.id.content_list_row_notification_define_text_view_title);
                    tvSecond = (TextView) view.findViewById(R.id.content_list_row_notification_define_text_view_text);
                    tvThird = (TextView) view.findViewById(R.id.content_list_row_notification_define_text_view_date);
                    btnFirst = (Button) view.findViewById(R.id.content_list_row_notification_define_button);
                    break;
                case TYPE_ROW_NOTIFICATION:
                    ivFirst = (ImageView) view.findViewById(R.id.content_list_row_notification_image_view);
                    tvFirst = (TextView) view.findViewById(R.id.content_list_row_notification_text_view_title);
                    tvSecond = (TextView) view.findViewById(R.id.content_list_row_notification_text_view_text);
                    tvThird = (TextView) view.findViewById(R.id.content_list_row_notification_text_view_date);
                    break;
                case TYPE_ROW_INVITATION:
                    // The invitation image is looked up but never changed in binding, so it shows
                    // whatever the layout defines.
                    ivFirst = (ImageView) view.findViewById(R.id.content_list_row_invitation_image_view);
                    tvFirst = (TextView) view.findViewById(R.id.content_list_row_invitation_text_view_title);
                    tvSecond = (TextView) view.findViewById(R.id.content_list_row_invitation_text_view_text);
                    tvThird = (TextView) view.findViewById(R.id.content_list_row_invitation_text_view_date);
                    btnFirst = (Button) view.findViewById(R.id.content_list_row_invitation_button_decline);
                    btnSecond = (Button) view.findViewById(R.id.content_list_row_invitation_button_approve);
                    break;
                // TYPE_SPACE and any other type land here with all view fields null;
                // onBindViewHolder has no case for them, so nothing is dereferenced.
                default:
                    break;
            }
        }
    }
}
