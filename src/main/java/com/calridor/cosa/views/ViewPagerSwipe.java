package com.calridor.cosa.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can limit swipes to one direction: right allows only moving forward (to the next
 * page), left only moving back.
 */
public class ViewPagerSwipe extends ViewPager {

    public enum SwipeDirection { all, left, right }

    private SwipeDirection direction = SwipeDirection.all;

    private float initialX;

    public ViewPagerSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    private boolean isSwipeAllowed(MotionEvent event) {
        if (direction == SwipeDirection.all)
            return true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A finger moving right goes back a page, one moving left goes forward
            float diffX = event.getX() - initialX;
            if (diffX > 0 && direction == SwipeDirection.right)
                return false;
            if (diffX < 0 && direction == SwipeDirection.left)
                return false;
        }
        return true;
    }
}
