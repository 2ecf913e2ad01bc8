/*
 * Supplies rows to an Android spinner, each showing a title and a signal-quality line built from a
 * stored value. Rows are maps added through addRow, and getView inflates a row layout once per
 * recycled view, caching its two text views in a ViewHolder stored as the view's tag. Each bind
 * then sets the texts and the font.
 */
package com.calridor.cosa.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calridor.cosa.R;
import com.calridor.cosa.utilities.UtilsText;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterSpinnerSetup extends BaseAdapter {

    /**
     * There is only one view type, so recycled views can always be reused for any position.
     */
    private static final int TYPE_ROW = 1;
    private Activity activity;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, Object>> list;

    public AdapterSpinnerSetup(Activity activity, Context context) {
        list = new ArrayList<>();
        this.activity = activity;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the signal quality as given; getView adds the label and the percent sign.
     */
    public void addRow(String title, String signalQuality) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Type", "Row");
        map.put("Title", title);
        map.put("SignalQuality", signalQuality);
        list.add(map);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ROW;
    }

    /**
     * Reuses itemView when the spinner passes one back, reading the cached holder from its tag
     * instead of looking up the views again.
     */
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder;

        if (itemView == null) {
            holder = new ViewHolder();
            itemView = inflater.inflate(R.layout.content_spinner_setup, null);
            holder.tvFirst = (TextView) itemView.findViewById(R.id.content_spinner_setup_text_view_title);
            holder.tvSecond = (TextView) itemView.findViewById(R.id.content_spinner_setup_text_view_text);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        final HashMap<String, Object> map = list.get(position);
        holder.tvFirst.setText(String.valueOf(map.get("Title")));
        holder.tvFirst.setTypeface(UtilsText.fontGothamBookRegular(context));

        // Puts the percent sign before the value, so a stored value of "80" is shown as the label
        // followed by ": %80".
        holder.tvSecond.setText(activity.getResources().getString(R.string.setup_signal_quality) + ": %" + map.get("SignalQuality"));
        holder.tvSecond.setTypeface(UtilsText.fontGothamBookRegular(context));

        return itemView;
    }

    /**
     * Holds the two looked-up text views so each reuse skips findViewById.
     */
    private static class ViewHolder {
        private TextView tvFirst, tvSecond;
    }
}
