/*
 * Turns off a ViewPager's swipe handling while a flag is false: both touch entry points return
 * false before reaching ViewPager, so pages change only from code.
 */
package com.calridor.cosa.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off, so pages change only through setCurrentItem.
 */
public class ViewPagerCustom extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setPagingEnabled(false).
     */
    private boolean pagingEnabled = true;

    public ViewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
