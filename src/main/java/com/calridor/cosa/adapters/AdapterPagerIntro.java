/*
 * Shows intro pages, each built from one map in the list passed in: the map gives the background
 * and image drawables plus the title and body text. Pages are keyed by their root view, which is
 * added to the container when created and removed when destroyed.
 */
package com.calridor.cosa.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.cosa.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterPagerIntro extends PagerAdapter {

    private Context context;
    /**
     * Each map is expected to hold "ImageBackground" and "Image" as Drawables and "Title" and
     * "Text" as any objects; the list is stored as given.
     */
    private ArrayList<HashMap<String, Object>> alContents;

    public AdapterPagerIntro(Context context, ArrayList<HashMap<String, Object>> alContents) {
        this.context = context;
        this.alContents = alContents;
    }

    @Override
    public int getCount() {
        return alContents.size();
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Every page inflates the same layout and differs only in the content bound from its map.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_pager_intro, container, false);
        View vBackground = view.findViewById(R.id.content_pager_intro_constraint_layout_background);
        ImageView ivImage = (ImageView) view.findViewById(R.id.content_pager_intro_image_view);
        TextView tvTitle = (TextView) view.findViewById(R.id.content_pager_intro_text_view_title);
        TextView tvText = (TextView) view.findViewById(R.id.content_pager_intro_text_view_text);
        // The index comes straight from the pager, so it stays within the list as long as getCount
        // matches the list size.
        HashMap<String, Object> hmContent = alContents.get(position);
        // A value that is not a Drawable throws ClassCastException here; a missing key gives null.
        vBackground.setBackground((Drawable) hmContent.get("ImageBackground"));
        ivImage.setImageDrawable((Drawable) hmContent.get("Image"));
        // String.valueOf turns a missing key into the text "null" instead of throwing.
        tvTitle.setText(String.valueOf(hmContent.get("Title")));
        tvText.setText(String.valueOf(hmContent.get("Text")));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View v, @NonNull Object object) {
        return v == object;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Returns no saved state, so nothing about the pages is restored.
        return null;
    }
}
