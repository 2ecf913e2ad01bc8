/*
 * Backs a two-type grid of schedule rows and footer entries, each stored as a key-value map in one
 * list, and lets the user pick a contiguous run of rows with two taps. Callers build the data with
 * addRowSchedule and addRowScheduleFooter, and getView inflates and binds a layout per map type,
 * reusing holders for recycled views. Each bound row gets a click listener that updates the shared
 * KEY_SELECTED flags across the whole list using the countTouch and firstItem fields, then calls
 * notifyDataSetChanged so every visible row redraws its selected or unselected look from those
 * flags.
 */
package com.calridor.cosa.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.managers.DataManager;
import com.calridor.cosa.models.ModelEndpoint;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class AdapterGrid extends BaseAdapter {

    private final String TAG = AdapterGrid.class.getSimpleName();

    /**
     * These type values double as view-type indexes, so they must stay 0 and 1 to fit the count
     * returned by getViewTypeCount.
     */
    public static final int TYPE_ROW_SCHEDULE = 0;
    public static final int TYPE_ROW_SCHEDULE_FOOTER = 1;

    /**
     * Caches the child views of a schedule row so rebinding a recycled view skips findViewById;
     * for a footer view every field stays null.
     */
    private static class ViewHolder {
        private View vFirst;
        private ImageView ivFirst;
        private ImageView ivSecond;
        private TextView tvFirst;
    }

    private ModelEndpoint modelEndpoint;

    /**
     * One map per grid cell, in display order, so a list index is the adapter position; row maps
     * carry all four keys while footer maps start with only KEY_TYPE.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<>();

    private Activity activity;

    private LayoutInflater inflater;

    public static String KEY_TYPE = "Type";
    public static String KEY_OPTION = "Option";
    public static String KEY_HOURS = "Hours";
    public static String KEY_SELECTED = "Selected";

    /**
     * Position of the first tap of the current two-tap selection; it stays null until a first tap
     * and is read only on a second tap, by which point it has been set.
     */
    private Integer firstItem = null;

    /**
     * Counts taps in the current selection: 1 after a first tap, reset to 0 on the second.
     */
    private int countTouch = 0;

    public AdapterGrid(@NotNull Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        modelEndpoint = DataManager.getEndpointFromLocal(activity);
        list = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the adapter draws, not a copy, so outside changes show only after
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> getList() {
        return list;
    }

    /**
     * Appends a row at the end; selected sets its initial highlight and counts toward the
     * selection total checked on each tap.
     */
    public void addRowSchedule(@NotNull String option, @NotNull String hours, Boolean selected) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_SCHEDULE);
        map.put(KEY_OPTION, option);
        map.put(KEY_HOURS, hours);
        map.put(KEY_SELECTED, selected);
        list.add(map);
        notifyDataSetChanged();
    }

    public void addRowScheduleFooter() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_TYPE, TYPE_ROW_SCHEDULE_FOOTER);
        list.add(map);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        HashMap<String, Object> map = list.get(position);
        // Both add methods store KEY_TYPE as an autoboxed Integer, so every map supports this
        // cast.
        return ((Integer) map.get(KEY_TYPE)).intValue();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        final int typeGrid = getItemViewType(position);
        final AdapterGrid.ViewHolder holder;

        // The framework passes back only a convertView of the same view type, so a reused view
        // holds the holder built for that type.
        if (view == null) {
            holder = new AdapterGrid.ViewHolder();

            switch (typeGrid) {
                case TYPE_ROW_SCHEDULE:
                    view = inflater.inflate(R.layout.content_grid_row_schedule, null);
                    holder.vFirst = view.findViewById(R.id.content_grid_row_schedule_constraint_layout);
                    holder.tvFirst = (TextView) view.findViewById(R.id.content_grid_row_schedule_text_view);
                    holder.ivFirst = (ImageView) view.findViewById(R.id.content_grid_row_schedule_image_view);
                    holder.ivSecond = (ImageView) view.findViewById(R.id.content_grid_row_schedule_image_view_selected);
                    break;
                case TYPE_ROW_SCHEDULE_FOOTER:
                    view = inflater.inflate(R.layout.content_grid_row_schedule_footer, null);
                    break;
                default:
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (AdapterGrid.ViewHolder) view.getTag();
        }

        final HashMap<String, Object> map = list.get(position);

        if (typeGrid == TYPE_ROW_SCHEDULE) {

            // Only row maps have KEY_OPTION; the option name picks background and icon, and any
            // name other than the four known ones falls back to the frozen drawables.
            if(map.containsKey(KEY_OPTION)){

                // The unselected look is set first and then overridden when selected, because a
                // recycled view may still show the previous row's selected state.
                holder.vFirst.setBackground(ContextCompat.getDrawable(activity, getBackground(String.valueOf(map.get(KEY_OPTION)))));
                holder.ivSecond.setVisibility(View.GONE);

                if(((Boolean) map.get(KEY_SELECTED)).booleanValue()){
                    holder.vFirst.setBackground(ContextCompat.getDrawable(activity, getBackgroundSelected(String.valueOf(map.get(KEY_OPTION)))));
                    holder.ivSecond.setVisibility(View.VISIBLE);
                }
                holder.ivFirst.setImageDrawable(ContextCompat.getDrawable(activity, getIcon(String.valueOf(map.get(KEY_OPTION)))));
                holder.tvFirst.setText(String.valueOf(map.get(KEY_HOURS)));

                final AdapterGrid.ViewHolder finalHolder = holder;

                // A new listener is set on every bind, so it captures this call's position and map
                // rather than those of the row the view showed before.
                holder.vFirst.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if(map.get(KEY_TYPE).equals(AdapterGrid.TYPE_ROW_SCHEDULE)){

                            // Two taps select the rows between them; a further tap starts a new selection
                            countTouch++;

                            // Worked trace: tapping row 2 makes countTouch 1 and firstItem 2; then
                            // tapping row 5 makes countTouch 0 while firstItem stays 2.
                            if(countTouch < 2){
                                firstItem = position;
                            }else{
                                countTouch = 0;
                            }

                            map.put(KEY_SELECTED, true);

                            // Counts selected maps after marking the tapped one; footer maps are
                            // skipped until a reset gives them the key.
                            int quantity = 0;
                            for (int i = 0; i < list.size(); i++) {
                                HashMap<String, Object> mapRow = list.get(i);
                                if(mapRow.containsKey(AdapterGrid.KEY_SELECTED)){
                                    if(((Boolean) mapRow.get(AdapterGrid.KEY_SELECTED)).booleanValue()){
                                        quantity++;
                                    }
                                }
                            }

                            // A first tap, or more than two selected, starts a new selection. All
                            // rows are cleared, footer maps included, and only the tapped row
                            // stays selected as a new start.
                            if(quantity > 2 || countTouch == 1){

                                for (int i = 0; i < list.size(); i++) {
                                    HashMap<String, Object> mapRow = list.get(i);
                                    mapRow.put(AdapterGrid.KEY_SELECTED, false);
                                }

                                map.put(AdapterGrid.KEY_SELECTED, true);

                            }else{

                                // Second tap: fills from the lower position up to, but not
                                // including, the higher one, which is already selected. With
                                // firstItem 2 and position 5, rows 2 to 4 are set here and row 5
                                // was set above, so rows 2 to 5 end up selected; tapping 5 then 2
                                // gives the same range through the other loop.
                                if (firstItem > position) {

                                    for (int i = position; i < firstItem.intValue(); i++) {

                                        HashMap<String, Object> mapRow = list.get(i);
                                        mapRow.put(AdapterGrid.KEY_SELECTED, true);

                                    }

                                } else {

                                    for (int i = firstItem.intValue(); i < position; i++) {

                                        HashMap<String, Object> mapRow = list.get(i);
                                        mapRow.put(AdapterGrid.KEY_SELECTED, true);

                                    }

                                }

                            }

                            // Redraws the tapped view at once; the other rows in the range change
                            // only when notifyDataSetChanged rebinds them.
                            finalHolder.vFirst.setBackground(ContextCompat.getDrawable(activity, getBackground(String.valueOf(map.get(KEY_OPTION)))));
                            finalHolder.ivSecond.setVisibility(View.GONE);
                            if(((Boolean) map.get(KEY_SELECTED)).booleanValue()){
                                finalHolder.vFirst.setBackground(ContextCompat.getDrawable(activity, getBackgroundSelected(String.valueOf(map.get(KEY_OPTION)))));
                                finalHolder.ivSecond.setVisibility(View.VISIBLE);
                            }

                            notifyDataSetChanged();

                        }

                    }

                });

            }

        }

        return view;
    }

    /**
     * Maps an option name to its unselected background; getBackgroundSelected and getIcon follow
     * the same name order and fallback.
     */
    private int getBackground(String option){

        if(option.equals("home")){
            return R.drawable.pt_schedule_option_home;
        }else if(option.equals("sleep")){
            return R.drawable.pt_schedule_option_sleep;
        }else if(option.equals("away")){
            return R.drawable.pt_schedule_option_away;
        }else if(option.equals("custom")){
            return R.drawable.pt_schedule_option_custom;
        }else{
            return R.drawable.pt_schedule_option_frozen;
        }

    }

    private int getBackgroundSelected(String option){

        if(option.equals("home")){
            return R.drawable.pt_schedule_option_home_selected;
        }else if(option.equals("sleep")){
            return R.drawable.pt_schedule_option_sleep_selected;
        }else if(option.equals("away")){
            return R.drawable.pt_schedule_option_away_selected;
        }else if(option.equals("custom")){
            return R.drawable.pt_schedule_option_custom_selected;
        }else{
            return R.drawable.pt_schedule_option_frozen_selected;
        }

    }

    private int getIcon(String option){

        if(option.equals("home")){
            return R.drawable.ic_option_home_selected;
        }else if(option.equals("sleep")){
            return R.drawable.ic_option_sleep_selected;
        }else if(option.equals("away")){
            return R.drawable.ic_option_away_selected;
        }else if(option.equals("custom")){
            return R.drawable.ic_option_custom_selected;
        }else{
            return R.drawable.ic_option_frozen_selected;
        }

    }

}
