/*
 * Supplies ViewPager pages, one per map in the caller's list, each a single text view showing the
 * map's degree value. A map with an option name gets that option's text colour and a leading icon
 * chosen by whether its type is target temperature; any other type falls to the humidity icon. A
 * map without an option supplies the icon resource itself. Pages are built on demand in
 * instantiateItem and removed in destroyItem, and the returned view serves as the page's own key.
 */
package com.calridor.cosa.adapters;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calridor.cosa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterPagerDegrees extends PagerAdapter {

    /**
     * Held by reference from the constructor and read by getCount, so the caller owns any changes
     * to its contents.
     */
    private List<HashMap<String, Object>> degrees = new ArrayList<>();

    public static String KEY_TYPE = "Type";
    public static String TYPE_HUMIDITY = "Humidity";
    public static String TYPE_TARGET_TEMPERATURE = "TargetTemperature";

    public static String KEY_OPTION = "Option";

    /**
     * The degree is shown through String.valueOf, so any value type works and a missing value
     * displays as the text null.
     */
    public static String KEY_DEGREE = "Degree";
    /**
     * Holds an Integer drawable resource id, read only when KEY_OPTION is absent.
     */
    public static String KEY_ICON = "Icon";

    private Activity activity;

    public AdapterPagerDegrees(Activity activity, List<HashMap<String, Object>> degrees) {
        this.activity = activity;
        this.degrees = degrees;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pager_row_degree, container, false);

        TextView textView = (TextView) view.findViewById(R.id.pager_row_degree_text_view);

        HashMap<String, Object> map = degrees.get(position);

        textView.setText(String.valueOf(map.get(KEY_DEGREE)));

        // An option outside the four handled names hits default, keeping the layout's text colour
        // and adding no icon.
        if(map.containsKey(KEY_OPTION)){

            switch(String.valueOf(map.get(KEY_OPTION))){

                case "home":

                    textView.setTextColor(ContextCompat.getColor(activity, R.color.option_home));

                    if(String.valueOf(map.get(KEY_TYPE)).equals(TYPE_TARGET_TEMPERATURE)){
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_target_temperature_option_home, 0, 0, 0);
                    }else{
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_humidity_option_home, 0, 0, 0);
                    }
                    break;

                case "sleep":

                    textView.setTextColor(ContextCompat.getColor(activity, R.color.option_sleep));

                    if(String.valueOf(map.get(KEY_TYPE)).equals(TYPE_TARGET_TEMPERATURE)){
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_target_temperature_option_sleep, 0, 0, 0);
                    }else{
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_humidity_option_sleep, 0, 0, 0);
                    }
                    break;

                case "away":

                    textView.setTextColor(ContextCompat.getColor(activity, R.color.option_away));

                    if(String.valueOf(map.get(KEY_TYPE)).equals(TYPE_TARGET_TEMPERATURE)){
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_target_temperature_option_away, 0, 0, 0);
                    }else{
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_humidity_option_away, 0, 0, 0);
                    }
                    break;

                case "custom":

                    textView.setTextColor(ContextCompat.getColor(activity, R.color.option_custom));

                    if(String.valueOf(map.get(KEY_TYPE)).equals(TYPE_TARGET_TEMPERATURE)){
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_target_temperature_option_custom, 0, 0, 0);
                    }else{
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_humidity_option_custom, 0, 0, 0);
                    }

                    break;

                default:
                    break;

            }

        }else{
            // Cast to Integer, so maps without an option must carry KEY_ICON.
            textView.setCompoundDrawablesWithIntrinsicBounds(((Integer) map.get(KEY_ICON)).intValue(), 0, 0, 0);
        }

        // PagerAdapter expects instantiateItem to attach the page to the container; destroyItem
        // removes the same view.
        container.addView(view);

        return view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return degrees.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity comparison matches each
        // page to its view.
        return (view == object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state for the pager to restore.
        return null;
    }

}
