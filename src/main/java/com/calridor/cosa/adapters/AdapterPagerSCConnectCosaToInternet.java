/*
 * Fills view pager pages from a list of maps, one map per page. Each map's keys control whether an
 * image, a title, a text and a sub-text are shown on a page inflated from
 * content_pager_sc_steps_1. The pager uses getCount for the page total, instantiateItem to build
 * and attach each page, and destroyItem to remove it. The page view doubles as the key that
 * isViewFromObject checks. When the sub-text contains the hard-coded phone number, that number is
 * colored and the sub-text becomes a tap target that opens the dialer.
 */
package com.calridor.cosa.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterPagerSCConnectCosaToInternet extends PagerAdapter
{
    private Activity activity;

    /**
     * Holds one map per page in display order. The constructor assigns the caller's list by
     * reference, so getCount reflects that list's current size.
     */
    private ArrayList<HashMap<String, Object>> alContents = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * Map keys consulted per page. A key counts when it is present even if its value is null; a
     * null text value then displays as "null" through String.valueOf.
     */
    public static final String KEY_IMAGE      = "Image";
    public static final String KEY_TITLE      = "Title";
    public static final String KEY_TEXT       = "Text";
    public static final String KEY_SUB_TEXT   = "SubText";
    public static final String KEY_HAS_BUTTONS = "HasButtons";

    /**
     * These are overwritten on every instantiateItem call, so they always refer to the last page
     * built.
     */
    private ImageView imageView;
    private TextView tvTitle, tvText, tvSubText;
    private View vButtons;
    private Button btnNo, btnYes;

    public AdapterPagerSCConnectCosaToInternet(Activity theActivity, ArrayList<HashMap<String, Object>> theActiveMenuItems)
    {
        this.activity = theActivity;
        this.alContents = theActiveMenuItems;
    }

    @Override
    public int getCount()
    {
        return this.alContents.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        this.layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the page is added to the container explicitly just before
        // returning.
        View viewItem = this.layoutInflater.inflate(R.layout.content_pager_sc_steps_1, container, false);

        this.imageView = (ImageView) viewItem.findViewById(R.id.content_pager_sc_steps_image_view);

        this.tvTitle   = (TextView) viewItem.findViewById(R.id.content_pager_sc_steps_text_view_title);
        this.tvText    = (TextView) viewItem.findViewById(R.id.content_pager_sc_steps_text_view_text);
        this.tvSubText = (TextView) viewItem.findViewById(R.id.content_pager_sc_steps_text_view_sub_text);

        this.vButtons = viewItem.findViewById(R.id.content_pager_sc_steps_constraint_layout_buttons);
        this.btnNo    = (Button) viewItem.findViewById(R.id.content_pager_sc_steps_button_no);
        this.btnYes   = (Button) viewItem.findViewById(R.id.content_pager_sc_steps_button_yes);

        if (this.alContents != null && this.alContents.size() > 0)
        {
            HashMap<String, Object> map = this.alContents.get(position);

            // All sections are hidden first and re-shown per present key. For example, a map with
            // title and text keys but no image or sub-text key shows only those two views.
            this.imageView.setVisibility(View.GONE);
            this.tvTitle.setVisibility(View.GONE);
            this.tvText.setVisibility(View.GONE);
            this.tvSubText.setVisibility(View.GONE);

            this.vButtons.setVisibility(View.GONE);

            if (map.containsKey(KEY_IMAGE))
            {
                // The stored image value must unbox to an int drawable resource id; a null or
                // non-Integer value makes this cast throw.
                this.imageView.setImageDrawable(ContextCompat.getDrawable(this.activity, (int) map.get(KEY_IMAGE)));
                this.imageView.setVisibility(View.VISIBLE);
            }

            if (map.containsKey(KEY_TITLE))
            {
                this.tvTitle.setText(String.valueOf(map.get(KEY_TITLE)));
                this.tvTitle.setVisibility(View.VISIBLE);
            }

            if (map.containsKey(KEY_TEXT))
            {
                this.tvText.setText(String.valueOf(map.get(KEY_TEXT)));
                this.tvText.setVisibility(View.VISIBLE);
            }

            if (map.containsKey(KEY_SUB_TEXT))
            {
                // Wrapping the sub-text in a SpannableString allows coloring ranges of it before
                // display.
                SpannableString ss = new SpannableString(String.valueOf(map.get(KEY_SUB_TEXT)));

                if (String.valueOf(map.get(KEY_SUB_TEXT)).contains("0850 555 01 00"))
                {
                    // The literal contains only digits and spaces, so it matches as plain text.
                    // Each match found by the loop gets its own orange span. The exclusive flags
                    // stop the span from growing over text inserted at its edges.
                    Pattern p = Pattern.compile("0850 555 01 00");
                    Matcher matcher = p.matcher(ss);

                    while (matcher.find())
                    {
                        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.activity, R.color.orange)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    this.tvSubText.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The dial action only pre-fills the number in the dialer and does not
                            // place the call.
                            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0850 555 01 00", null)));
                        }
                    });
                }

                this.tvSubText.setText(ss);
                this.tvSubText.setVisibility(View.VISIBLE);
            }
        }

        // Attaching here is required, since the pager only keeps the returned object as the page
        // key.
        container.addView(viewItem);

        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The object is the same view that instantiateItem returned, so casting it to View is
        // valid.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Pages are matched by reference to the view returned from instantiateItem.
        return view == object;
    }

    @Override
    public Parcelable saveState()
    {
        // No adapter state is saved, so after a restore the pages come from the list again.
        return null;
    }
}
