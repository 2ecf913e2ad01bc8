/*
 * Supplies view pager pages that each show one duration in minutes. The durations come from a
 * static list that the constructor fills with multiples of five from 5 through 180. getAlMinutes
 * exposes that list so other code can map a page position back to its minute value.
 */
package com.calridor.cosa.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calridor.cosa.R;

import java.util.ArrayList;

public class AdapterPagerTemporaryMode extends PagerAdapter
{
    private Context context;
    /**
     * Shared by all instances. Position i holds 5 * (i + 1) minutes, so position 0 is 5 and
     * position 35, the last, is 180.
     */
    public static ArrayList<Integer> alMinutes = new ArrayList<>();

    public static ArrayList<Integer> getAlMinutes()
    {
        return AdapterPagerTemporaryMode.alMinutes;
    }

    public AdapterPagerTemporaryMode(Context theContext)
    {
        this.context = theContext;

        // The list is static; rebuild it so repeated adapters don't duplicate entries
        AdapterPagerTemporaryMode.alMinutes.clear();

        // Steps of 5 from 5 to 180 inclusive give 36 entries, which is the page count that
        // getCount reports.
        for (int i = 5; i <= 180; i += 5)
        {
            AdapterPagerTemporaryMode.alMinutes.add(i);
        }
    }

    @Override
    public int getCount()
    {
        return AdapterPagerTemporaryMode.alMinutes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.content_pager_temporary_mode, container, false);

        TextView tvMinutes = (TextView) v.findViewById(R.id.content_pager_temporary_mode_text_view_minutes);
        TextView tvText    = (TextView) v.findViewById(R.id.content_pager_temporary_mode_text_view_text);

        // This check is true whenever the constructor has run, since it always adds the 36
        // entries.
        if (AdapterPagerTemporaryMode.alMinutes.size() > 0)
        {
            tvMinutes.setText(String.valueOf(AdapterPagerTemporaryMode.alMinutes.get(position)));
            // Every page pairs its number with the same unit string resource.
            tvText.setText(this.context.getResources().getString(R.string.times_minute));
        }

        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Identity check against the view that instantiateItem returned as the page key.
        return view == object;
    }

    @Override
    public Parcelable saveState()
    {
        return null;
    }
}
