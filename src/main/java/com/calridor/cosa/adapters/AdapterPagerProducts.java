/*
 * Provides a fixed three-page pager. Every page inflates the same products layout and looks up its
 * title, text and two buttons, but sets no content or listeners on them. Each page is keyed by its
 * root view, which is added on creation and removed on destroy.
 */
package com.calridor.cosa.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calridor.cosa.R;

public class AdapterPagerProducts extends PagerAdapter {

    private Activity activity;
    /**
     * Fetched again on every instantiateItem call instead of once in the constructor.
     */
    private LayoutInflater layoutInflater;

    /**
     * These fields are overwritten on each page creation, so they hold the views of the most
     * recently built page only.
     */
    private TextView tvTitle, tvText;
    private Button btnBuy, btnGetInfo;

    public AdapterPagerProducts(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.content_pager_products, container, false);

        tvTitle = (TextView) v.findViewById(R.id.content_pager_products_text_view_title);
        tvText = (TextView) v.findViewById(R.id.content_pager_products_text_view_text);
        btnBuy = (Button) v.findViewById(R.id.content_pager_products_button_buy);
        btnGetInfo = (Button) v.findViewById(R.id.content_pager_products_button_info);

        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object given back is the root view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View v, @NonNull Object object) {
        return v == object;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getCount() {
        // The page count is fixed at three and does not depend on any data.
        return 3;
    }
}
