/*
 * Shows a single pager page with the temperature, target temperature and option icon of one
 * ModelEndpoints object. The adapter is also the body's click listener: a tap opens the endpoint
 * screen and blocks touch events through UtilsTouch. If the model is null, the page keeps the
 * layout's default texts and icon.
 */
package com.calridor.cosa.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.calridor.cosa.activities.ActivityEndpoint2;
import com.calridor.cosa.models.ModelEndpoints;
import com.calridor.cosa.utilities.UtilsEndpoint;
import com.calridor.cosa.utilities.UtilsTouch;

public class AdapterPagerRooms extends PagerAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * May be null; instantiateItem then skips all data binding.
     */
    private ModelEndpoints modelEndpoints;

    public AdapterPagerRooms(Activity activity, ModelEndpoints modelEndpoints) {
        this.activity = activity;
        this.modelEndpoints = modelEndpoints;
    }

    @Override
    public int getCount() {
        // There is always exactly one page, however much data the model holds.
        return 1;
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_pager_rooms, container, false);
        View vBody = view.findViewById(R.id.content_pager_rooms_constraint_layout);
        TextView tvName = (TextView) view.findViewById(R.id.content_pager_rooms_text_view_room_name);
        TextView tvTemperature = (TextView) view.findViewById(R.id.content_pager_rooms_text_view_temperature);
        TextView tvTargetTemperature = (TextView) view.findViewById(R.id.content_pager_rooms_text_view_target_temperature);
        ImageView ivOption = (ImageView) view.findViewById(R.id.content_pager_rooms_image_view_option);

        // The adapter itself handles clicks; onClick tells the body apart from other views by its
        // id.
        vBody.setOnClickListener(this);

        // The room name view is hidden on this page and is never filled.
        tvName.setVisibility(View.GONE);

        if (modelEndpoints != null) {

            if (modelEndpoints.getTemperature() != null) {
                // The value is formatted with %s, so it appears as the model's own string form
                // followed by a degree sign, with no rounding.
                tvTemperature.setText(String.format("%s°", modelEndpoints.getTemperature()));
            }

            if (modelEndpoints.getTargetTemperature() != null) {
                tvTargetTemperature.setText(String.format("%s°", modelEndpoints.getTargetTemperature()));
            }

            // The option value is used only as a presence check; the icon comes from
            // UtilsEndpoint.getOptionIcon, which takes just the activity.
            if (modelEndpoints.getOption() != null) {
                ivOption.setImageDrawable(UtilsEndpoint.getOptionIcon(activity));
            }
        }
        // The view is attached before it is returned, as the pager expects instantiateItem to add
        // the page itself.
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
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_pager_rooms_constraint_layout:
                // Opens the endpoint screen first, then blocks touch events so that further taps
                // are not handled while it opens.
                activity.startActivity(new Intent(activity, ActivityEndpoint2.class));
                UtilsTouch.blockTouchEvents(activity, true);
                break;
            // Any other view id is ignored, since only the body registers this listener.
            default:
                break;
        }
    }
}
