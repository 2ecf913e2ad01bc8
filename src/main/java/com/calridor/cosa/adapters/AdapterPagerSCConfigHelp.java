/*
 * Builds the pages of a view pager from a list of maps, one map per page. Each map's keys decide
 * which of an image, a title, a text and a sub-text appear on an inflated page. The pager calls
 * getCount for the number of pages, instantiateItem to build and attach a page, and destroyItem to
 * detach it. The returned view itself is the page key that isViewFromObject compares. A sub-text
 * that contains the hard-coded phone number gets that number colored, and tapping the sub-text
 * opens the dialer.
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

public class AdapterPagerSCConfigHelp extends PagerAdapter
{
    private Activity activity;

    /**
     * One map per page, in page order. The constructor stores the caller's list itself, not a
     * copy, so the page count follows whatever that list holds.
     */
    private ArrayList<HashMap<String, Object>> alContents = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * Keys that instantiateItem reads. Only the presence of a key is tested, so a key mapped to
     * null still turns its view on, and a text key then shows the string "null" from
     * String.valueOf.
     */
    public static final String KEY_IMAGE      = "Image";
    public static final String KEY_TITLE      = "Title";
    public static final String KEY_TEXT       = "Text";
    public static final String KEY_SUB_TEXT   = "SubText";
    public static final String KEY_HAS_BUTTONS = "HasButtons";

    /**
     * These point at the views of the most recently built page, because every instantiateItem call
     * reassigns them.
     */
    private ImageView imageView;
    private TextView tvTitle, tvText, tvSubText;
    private View vButtons;
    private Button btnNo, btnYes;

    public AdapterPagerSCConfigHelp(Activity theActivity, ArrayList<HashMap<String, Object>> theActiveMenuItems)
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

        // Inflated with attachToRoot false so that the page is added to the container only once,
        // by the explicit addView at the end of this method.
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

            // Every section starts hidden and is shown only when its key is present. For example,
            // a map holding only a title key yields a page with only the title visible.
            this.imageView.setVisibility(View.GONE);
            this.tvTitle.setVisibility(View.GONE);
            this.tvText.setVisibility(View.GONE);
            this.tvSubText.setVisibility(View.GONE);

            this.vButtons.setVisibility(View.GONE);

            if (map.containsKey(KEY_IMAGE))
            {
                // The image value must be an Integer drawable resource id; the cast unboxes it and
                // throws if the value is null or of another type.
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
                // A spannable copy lets parts of the sub-text be recolored before it is set on the
                // view.
                SpannableString ss = new SpannableString(String.valueOf(map.get(KEY_SUB_TEXT)));

                if (String.valueOf(map.get(KEY_SUB_TEXT)).contains("0850 555 01 00"))
                {
                    // The pattern has no regex metacharacters, so it matches the number literally.
                    // The loop colors every occurrence, so a sub-text naming the number twice gets
                    // two orange spans. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
                    // edge out of the span.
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
                            // ACTION_DIAL with a tel URI opens the dialer with the number filled
                            // in and leaves placing the call to the user.
                            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0850 555 01 00", null)));
                        }
                    });
                }

                this.tvSubText.setText(ss);
                this.tvSubText.setVisibility(View.VISIBLE);
            }
        }

        // The page has to be attached here, because the pager only receives the returned key
        // object.
        container.addView(viewItem);

        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The cast works because instantiateItem returns the page view itself as the key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Identity comparison matches a page view to the key that instantiateItem returned for it.
        return view == object;
    }

    @Override
    public Parcelable saveState()
    {
        // Returning null means the adapter keeps no state of its own, so pages are rebuilt from
        // the list when needed.
        return null;
    }
}
