/*
 * Builds the steps of a view pager from a list of maps, one map per page, showing an image, title,
 * text and sub-text per present key. It also shows a pair of answer buttons on pages that carry
 * the buttons key. The pager drives getCount, instantiateItem and destroyItem, with each page view
 * serving as its own key. A sub-text containing the hard-coded phone number has that number
 * colored and opens the dialer on tap. When the host activity is an ActivitySCCosa4Thermostat, the
 * two buttons pass a target page index to that class's static setCurrentPage.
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
import com.calridor.cosa.activities.ActivitySCCosa4Thermostat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterPagerSCCosa4Steps extends PagerAdapter
{
    private Activity activity;

    /**
     * One map per page, in order. The constructor keeps the caller's list reference, and the yes
     * button reads its size at tap time.
     */
    private ArrayList<HashMap<String, Object>> alContents = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * Page keys. Each key is tested with containsKey, so its presence alone turns a section on;
     * for the buttons key the value is never read.
     */
    public static final String KEY_IMAGE      = "Image";
    public static final String KEY_TITLE      = "Title";
    public static final String KEY_TEXT       = "Text";
    public static final String KEY_SUB_TEXT   = "SubText";
    public static final String KEY_HAS_BUTTONS = "HasButtons";

    /**
     * Reassigned by each instantiateItem call, so these refer to the views of the last page built.
     */
    private ImageView imageView;
    private TextView tvTitle, tvText, tvSubText;
    private View vButtons;
    private Button btnNo, btnYes;

    public AdapterPagerSCCosa4Steps(Activity theActivity, ArrayList<HashMap<String, Object>> theActiveMenuItems)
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

        // Inflated without attaching, because addView at the end of this method attaches the page
        // exactly once.
        View viewItem = this.layoutInflater.inflate(R.layout.content_pager_sc_steps, container, false);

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

            // Everything starts hidden, including the button row, so only keys present in the map
            // make sections visible.
            this.imageView.setVisibility(View.GONE);
            this.tvTitle.setVisibility(View.GONE);
            this.tvText.setVisibility(View.GONE);
            this.tvSubText.setVisibility(View.GONE);

            this.vButtons.setVisibility(View.GONE);

            if (map.containsKey(KEY_IMAGE))
            {
                // The image value has to be an Integer drawable resource id; unboxing a null or
                // another type throws here.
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
                // The spannable copy allows coloring part of the sub-text before it is set.
                SpannableString ss = new SpannableString(String.valueOf(map.get(KEY_SUB_TEXT)));

                if (String.valueOf(map.get(KEY_SUB_TEXT)).contains("0850 555 01 00"))
                {
                    // This is a literal match, because the number contains no regex
                    // metacharacters. The loop colors every occurrence in orange, and the
                    // exclusive flags keep text inserted at the edges uncolored.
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
                            // ACTION_DIAL opens the dialer with the number pre-filled and does not
                            // place the call.
                            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0850 555 01 00", null)));
                        }
                    });
                }

                this.tvSubText.setText(ss);
                this.tvSubText.setVisibility(View.VISIBLE);
            }

            // Only the key's presence matters, so mapping it to false still shows the buttons.
            if (map.containsKey(KEY_HAS_BUTTONS))
            {
                this.vButtons.setVisibility(View.VISIBLE);
            }

            // Both listeners are set on every page, but they can only be tapped where the button
            // row is visible.
            this.btnNo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (activity instanceof ActivitySCCosa4Thermostat)
                    {
                        // The no button always passes index 4, whatever page it sits on. In any
                        // other host activity the tap does nothing.
                        ActivitySCCosa4Thermostat.setCurrentPage(4);
                    }
                }
            });

            this.btnYes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (activity instanceof ActivitySCCosa4Thermostat)
                    {
                        // The yes button passes the last index, read at tap time. For example,
                        // with 8 maps in the list it passes 7.
                        ActivitySCCosa4Thermostat.setCurrentPage(alContents.size() - 1);
                    }
                }
            });
        }

        // The page must be attached here, because the pager only gets back the key object.
        container.addView(viewItem);

        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The cast is valid because instantiateItem returns the page view as the key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // A page view matches only the exact object that instantiateItem returned for it.
        return view == object;
    }

    @Override
    public Parcelable saveState()
    {
        // With null saved state, the pages are rebuilt from the list after a restore.
        return null;
    }
}
