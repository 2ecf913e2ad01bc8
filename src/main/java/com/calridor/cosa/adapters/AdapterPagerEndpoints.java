/*
 * Builds the pages of the endpoints pager: the page count comes from the endpoint list loaded from
 * local storage in the constructor, while each page is filled from
 * DataManager.getEndpointFromLocal. If that endpoint has no paired device, or its device id is
 * null or empty, the page is a setup page with buttons to start product setup or to remove the
 * house after confirmation. Any other case gets a status page with current and target temperature,
 * an option icon, a mode indicator and warning icons. The view and endpoint fields are shared by
 * all pages and overwritten on each instantiateItem, so they point at the most recently built
 * page.
 */
package com.calridor.cosa.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.Constants;
import com.calridor.cosa.R;
import com.calridor.cosa.activities.ActivityEndpoint2;
import com.calridor.cosa.activities.ActivitySCProducts;
import com.calridor.cosa.base.Base;
import com.calridor.cosa.base.BaseSC;
import com.calridor.cosa.dialogs.DialogManager;
import com.calridor.cosa.generators.RequestGenerator;
import com.calridor.cosa.generators.SocketGenerator;
import com.calridor.cosa.interfaces.CallbackAlert;
import com.calridor.cosa.interfaces.CallbackVolley;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.models.ModelLifeCycle;
import com.calridor.cosa.models.ModelWarning;
import com.calridor.cosa.models.requestModels.ForRemoveEndpoint;
import com.calridor.cosa.utilities.UtilsDate;
import com.calridor.cosa.utilities.UtilsEndpoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AdapterPagerEndpoints extends PagerAdapter {

    /**
     * Used as the Context for inflating, resources, dialogs and starting activities, and as the
     * argument to the DataManager and warning lookups.
     */
    private Activity activity;

    /**
     * Loaded once in the constructor and only used for getCount, so the page count does not change
     * until a new adapter is created.
     */
    private ArrayList<ModelEndpoints> alEndpoints;

    /**
     * These view fields are reassigned on every instantiateItem call; after the pager builds
     * several pages they reference only the last one built.
     */
    FrameLayout flMode;

    ImageView ivMode, ivHome, ivOption;

    TextView tvEndpointName, tvRoomName, tvTemperature, tvTargetTemperature;

    Button btnSetup, btnCreate, btnRemoveHouse;

    View vBody;

    /**
     * Set at the start of each instantiateItem; the setup button's click listener reads this field
     * at click time, so it uses whatever endpoint was loaded last.
     */
    ModelEndpoint modelEndpoint;

    public AdapterPagerEndpoints(Activity activity) {
        this.activity = activity;
        alEndpoints = DataManager.getEndpointsFromLocal(activity);
    }

    @Override
    public int getCount() {
        // Returns the size of the list loaded in the constructor, not a count read at call time.
        return alEndpoints.size();
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        // This lookup takes no position, so the content comes from the stored endpoint and not
        // from the list entry at this position.
        modelEndpoint = DataManager.getEndpointFromLocal(activity);

        // An endpoint without a paired device shows the setup page
        if ((modelEndpoint != null && modelEndpoint.getModelDevice() == null)
                || (modelEndpoint != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getId() == null) || (modelEndpoint != null && (modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getId() != null) && (modelEndpoint.getModelDevice().getId().equals("")))) {

            // Setup page: the endpoint exists but its device is missing or has a null or empty id;
            // a null endpoint falls through to the status page instead.
            view = layoutInflater.inflate(R.layout.content_pager_endpoints_setup, container, false);

            flMode = (FrameLayout) view.findViewById(R.id.content_pager_endpoints_frame_layout_mode);
            tvEndpointName = (TextView) view.findViewById(R.id.content_pager_endpoints_text_view_endpoint_name);
            btnSetup = (Button) view.findViewById(R.id.content_pager_rooms_button_setup);
            btnRemoveHouse = (Button) view.findViewById(R.id.content_pager_rooms_button_remove_house);

            // The mode indicator has no meaning before a device is paired, so it is hidden on the
            // setup page.
            flMode.setVisibility(View.GONE);

            if (modelEndpoint.getName() != null) {
                tvEndpointName.setText(modelEndpoint.getName());
            }

            btnSetup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stores the endpoint id in the shared BaseSC instance before opening the
                    // product screen; without an id, nothing happens on click.
                    if (modelEndpoint != null && modelEndpoint.getId() != null) {
                        BaseSC.getInstance().endpoint = modelEndpoint.getId();
                        new ModelLifeCycle().startActivity(activity, new Intent(activity, ActivitySCProducts.class));
                    }
                }
            });

            // Adds the underline flag to the existing paint flags with a bitwise OR, so the other
            // flags are kept.
            btnRemoveHouse.setPaintFlags(btnRemoveHouse.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            btnRemoveHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.getInstance().showAlert(activity, activity.getResources().getString(R.string.popups_confirm), activity.getResources().getString(R.string.endpoint_sidebar_confirm_freeze_protection), activity.getResources().getString(R.string.buttons_cancel), activity.getResources().getString(R.string.buttons_confirm), new CallbackAlert() {
                        @Override
                        public void onSuccessResponse(AlertDialog dialog, int which) {
                            // Only choice 1 starts the removal; every choice, including this one,
                            // still reaches the dismissAlert call below.
                            if (which == 1) {
                                DialogManager.getInstance().showLoading(activity);

                                // Reloads the endpoint from local storage when the user confirms,
                                // rather than using the modelEndpoint field, so the id sent is the
                                // one stored at that moment.
                                ModelEndpoint modelEndpoint = DataManager.getEndpointFromLocal(activity);

                                if (modelEndpoint != null && modelEndpoint.getId() != null) {
                                    ForRemoveEndpoint forRemoveEndpoint = new ForRemoveEndpoint(modelEndpoint.getId());
                                    RequestGenerator.removeEndpoint(activity, forRemoveEndpoint, new CallbackVolley() {
                                        @Override
                                        public void onSuccessResponse(JSONObject jsonObject) {
                                            // After the server confirms the removal, asks the
                                            // socket layer for the endpoint list again.
                                            new SocketGenerator().getEndpoints(activity);
                                        }

                                        @Override
                                        public void onError(String callback) {

                                        }
                                    });
                                }
                            }

                            // Runs for every choice, so the confirm dialog closes whether or not a
                            // removal request was sent.
                            DialogManager.getInstance().dismissAlert(activity, dialog);
                        }
                    });
                }
            });

        } else {

            // The is_tablet resource boolean selects the tablet layout; both layouts must provide
            // every id looked up below, or findViewById returns null.
            if (activity.getResources().getBoolean(R.bool.is_tablet)) {
                view = layoutInflater.inflate(R.layout.content_pager_endpoints_tablet, container, false);
            } else {
                view = layoutInflater.inflate(R.layout.content_pager_endpoints, container, false);
            }

            flMode = (FrameLayout) view.findViewById(R.id.content_pager_endpoints_frame_layout_mode);
            ivMode = (ImageView) view.findViewById(R.id.content_pager_endpoints_image_view_mode);
            ivHome = (ImageView) view.findViewById(R.id.content_pager_endpoints_image_view_home);

            tvEndpointName = (TextView) view.findViewById(R.id.content_pager_endpoints_text_view_endpoint_name);

            vBody = view.findViewById(R.id.content_pager_rooms_constraint_layout);
            tvRoomName = (TextView) view.findViewById(R.id.content_pager_rooms_text_view_room_name);
            tvTemperature = (TextView) view.findViewById(R.id.content_pager_rooms_text_view_temperature);
            tvTargetTemperature = (TextView) view.findViewById(R.id.content_pager_rooms_text_view_target_temperature);
            ivOption = (ImageView) view.findViewById(R.id.content_pager_rooms_image_view_option);

            // Tapping the body opens the endpoint screen, unless a Wi-Fi problem is reported, in
            // which case an info alert is shown first.
            vBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (new ModelWarning().hasWifiProblem(activity)) {

                        DialogManager.getInstance().showAlert(activity, activity.getResources().getString(R.string.popups_info), activity.getResources().getString(R.string.alerts_cosa_has_no_wifi), activity.getResources().getString(R.string.buttons_get_help), activity.getResources().getString(R.string.buttons_ok), new CallbackAlert() {
                            @Override
                            public void onSuccessResponse(AlertDialog dialog, int which) {
                                // Choice 0 opens the FAQ link in a browser, choice 1 still opens
                                // the endpoint screen, and any other choice only closes the
                                // dialog.
                                switch (which) {
                                    case 0:
                                        String url = activity.getResources().getString(R.string.cosa_faq_link);
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                        browserIntent.setData(Uri.parse(url));
                                        activity.startActivity(browserIntent);
                                        break;
                                    case 1:
                                        new ModelLifeCycle().startActivity(activity, new Intent(activity, ActivityEndpoint2.class));
                                        break;
                                    default:
                                        break;
                                }

                                DialogManager.getInstance().dismissAlert(activity, dialog);
                            }
                        });

                    } else {
                        // The page position is passed as the "position" extra; the Wi-Fi alert
                        // path above opens the same screen without it.
                        Intent intent = new Intent(activity, ActivityEndpoint2.class);
                        intent.putExtra("position", position);
                        new ModelLifeCycle().startActivity(activity, intent);
                    }
                }
            });

            // A null endpoint reaches this branch too, so every access here is guarded and a null
            // endpoint keeps the layout's default texts and icons.
            if (modelEndpoint != null && modelEndpoint.getName() != null) {
                tvEndpointName.setText(modelEndpoint.getName());
            }

            // The whole status block needs a device object, because the checks below call
            // getModelDevice() without a null check.
            if (modelEndpoint != null && modelEndpoint.getModelDevice() != null) {

                // Hidden by default; it becomes visible only when every condition on the next line
                // holds.
                tvTargetTemperature.setVisibility(View.GONE);

                // Shows the target only if the device is connected, a target exists and the mode
                // is set and is not nodeOn, nodeOff, turbo or ventilation. It is also hidden for
                // manual mode with the frozen option while cooling, and for the remote operation
                // mode. getIsConnected is checked for null before it is compared with true, so the
                // Boolean is never unboxed when null.
                if (modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getTargetTemperature() != null && modelEndpoint.getModelDevice() != null && modelEndpoint.getModelDevice().getIsConnected() != null && modelEndpoint.getModelDevice().getIsConnected() == true && modelEndpoint.getMode() != null && !modelEndpoint.getMode().equals("nodeOn") && !modelEndpoint.getMode().equals("nodeOff") && !modelEndpoint.getMode().equals("turbo") && !modelEndpoint.getMode().equals("ventilation") && (!(modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("cooling") && modelEndpoint.getOption() != null && modelEndpoint.getOption().equals("frozen") && modelEndpoint.getMode().equals("manual"))) && (!(modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("remote")))) {
                    tvTargetTemperature.setVisibility(View.VISIBLE);

                    tvTargetTemperature.setText(String.format(Locale.US, "%.1f°", modelEndpoint.getModelTemperature().getTargetTemperature()));
                }

                // With no target line, the current temperature is drawn larger at 38; the
                // placeholder branch below overrides this with 44.
                if (tvTargetTemperature.getVisibility() == View.GONE) {
                    tvTemperature.setTextSize(38);
                }

                // A disconnected device whose last reading is older than ten minutes shows no temperature
                Calendar calendar = Calendar.getInstance();
                // Moving the calendar back ten minutes gives the cut-off: a last update dated
                // before calendar.getTime() counts as stale.
                calendar.add(Calendar.MINUTE, -10);

                // Shows the placeholder when there is no reading, or when the device is
                // disconnected and its last update is missing or stale. The | operator in the
                // last-update check evaluates both operands, unlike ||.
                if ((modelEndpoint == null || (modelEndpoint.getModelTemperature() == null) || (modelEndpoint.getModelTemperature() != null && modelEndpoint.getModelTemperature().getTemperature() == null) || ((modelEndpoint.getModelDevice().getIsConnected() != null && modelEndpoint.getModelDevice().getIsConnected() == false) && (((modelEndpoint.getModelTemperature().getLastTemperatureUpdate() == null) | ((modelEndpoint.getModelTemperature().getLastTemperatureUpdate() != null) && (UtilsDate.formatStringToDate(modelEndpoint.getModelTemperature().getLastTemperatureUpdate()).before(calendar.getTime())))))))) {
                    // The placeholder gets size 44 whether or not the target line is visible.
                    tvTemperature.setTextSize(44);

                    String s = "--.-°";
                    String[] format = s.split("\\.");
                    // floatIndex is the length of the part before the dot: for "--.-°" it is 2, so
                    // the spans cover "--" and the trailing "°".
                    int floatIndex = format[0].length();
                    Spannable spannable = new SpannableString(s);
                    // The integer part and the degree sign are drawn 1.7 times larger, while the
                    // dot and the decimal digit keep the base size.
                    spannable.setSpan(new RelativeSizeSpan(1.7f), 0, floatIndex, 0);
                    spannable.setSpan(new RelativeSizeSpan(1.7f), s.length() - 1, s.length(), 0);
                    tvTemperature.setText(spannable);

                } else {

                    // Locale.US forces a dot as the decimal separator, which the split on "\\."
                    // below needs; a locale using a comma would leave no dot to split on.
                    String s = String.format(Locale.US, "%.1f°", modelEndpoint.getModelTemperature().getTemperature());
                    String[] format = s.split("\\.");
                    // Example: 21.5 gives "21.5°", format[0] is "21" and floatIndex is 2, so the
                    // spans cover [0,2) for "21" and [4,5) for "°".
                    int floatIndex = format[0].length();
                    Spannable spannable = new SpannableString(s);
                    spannable.setSpan(new RelativeSizeSpan(1.7f), 0, floatIndex, 0);
                    spannable.setSpan(new RelativeSizeSpan(1.7f), s.length() - 1, s.length(), 0);
                    tvTemperature.setText(spannable);
                }

                // The option icon is shown only for a known operation mode other than remote; a
                // null operation mode leaves it hidden.
                ivOption.setVisibility(View.GONE);
                if (modelEndpoint.getOperationMode() != null && !modelEndpoint.getOperationMode().equals("remote")) {
                    ivOption.setVisibility(View.VISIBLE);
                    ivOption.setImageDrawable(UtilsEndpoint.getOptionIcon(activity));
                }

                // The mode frame starts hidden, and each check below may show it. Later checks
                // overwrite the icon set by earlier ones, so their order decides which icon wins.
                flMode.setVisibility(View.GONE);
                // A pairing warning puts red warning icons in both the mode and option slots; the
                // option icon stays hidden if the check above hid it.
                if (new ModelWarning().needsPair(activity)) {
                    flMode.setVisibility(View.VISIBLE);
                    ivMode.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_warning_red));
                    ivOption.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_warning_pair_red));
                }

                // A Wi-Fi problem replaces the pairing icon in the mode slot and hides the option
                // icon.
                if (new ModelWarning().hasWifiProblem(activity)) {
                    flMode.setVisibility(View.VISIBLE);
                    ivMode.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_warning_wifi_red));
                    ivOption.setVisibility(View.GONE);
                }

                // The mode icons are set only for a connected device, and because they come after
                // the warnings, they replace any warning icon in the mode slot.
                if (modelEndpoint.getModelDevice().getIsConnected() != null && modelEndpoint.getModelDevice().getIsConnected() == true) {

                    if (modelEndpoint.getOperationMode() != null && !modelEndpoint.getOperationMode().equals("remote") && modelEndpoint.getMode() != null && modelEndpoint.getMode().equals("auto")) {
                        flMode.setVisibility(View.VISIBLE);
                        ivMode.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_mode_auto_control_orange));
                    }

                    if (modelEndpoint.getOperationMode() != null && !modelEndpoint.getOperationMode().equals("remote") && modelEndpoint.getMode() != null && modelEndpoint.getMode().equals("schedule")) {
                        flMode.setVisibility(View.VISIBLE);
                        ivMode.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_mode_schedule_orange));
                    }

                    if (modelEndpoint.getMode() != null && modelEndpoint.getMode().equals("manual")) {
                        if (modelEndpoint.getOption() != null && modelEndpoint.getOperationMode() != null && !modelEndpoint.getOperationMode().equals("remote")) {
                            flMode.setVisibility(View.VISIBLE);
                            ivMode.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_mode_manual_orange));
                        }
                    }

                    // Remote takes its own icon; the auto, schedule, manual and station checks all
                    // exclude remote, so they never clash with it.
                    if (modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("remote")) {
                        flMode.setVisibility(View.VISIBLE);
                        ivMode.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_remote_orange));
                    }

                    if (modelEndpoint.getOperationMode() != null && !modelEndpoint.getOperationMode().equals("remote") && modelEndpoint.getMode() != null && modelEndpoint.getMode().equals("station")) {
                        flMode.setVisibility(View.VISIBLE);
                        ivMode.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_mode_station_cosa_3_orange));
                        // On a COSA_4 device the station icon is swapped for the cosa4 mipmap.
                        if (Base.getInstance(activity).getCurrentDevice().equals(Constants.Device.COSA_4)) {
                            ivMode.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.cosa4_orange));
                        }
                    }

                    // The home icon changes only for heating or cooling; any other operation mode
                    // keeps the layout's default.
                    if (modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("heating")) {
                        ivHome.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_home_operation_mode_heating_white));
                    }

                    if (modelEndpoint.getOperationMode() != null && modelEndpoint.getOperationMode().equals("cooling")) {
                        ivHome.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_home_operation_mode_cooling_white));
                    }
                }

                // A pending rollback is checked last, so the temporary-mode icon overrides any
                // warning or mode icon and also applies to a disconnected device.
                if (modelEndpoint.getRollbackAt() != null) {
                    flMode.setVisibility(View.VISIBLE);
                    ivMode.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_temporary_mode_orange));
                }
            }
        }

        // The view is added before it is returned, because the pager expects instantiateItem to
        // attach the page itself.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page's root view, which is also the key object returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own root view, so identity comparison is enough.
        return view == object;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returns no saved state, so nothing about the pages is restored when the pager is
        // recreated.
        return null;
    }
}
