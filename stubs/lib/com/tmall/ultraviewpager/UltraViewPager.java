// Stand-in for the tmall UltraViewPager library: a ViewPager that shows its neighbour pages and can take its height from its pages.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class UltraViewPager extends ViewPager {

    public enum ScrollMode { HORIZONTAL }

    public enum Orientation { HORIZONTAL }

    private float multiScreen = 1f;
    private boolean autoMeasureHeight;

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    public void setScrollMode(ScrollMode scrollMode) {
        // A ViewPager scrolls horizontally only.
    }

    /** Each page takes this part of the width; the rest shows the neighbour pages. */
    public void setMultiScreen(float ratio) {
        multiScreen = ratio;
        requestLayout();
    }

    public void setAutoMeasureHeight(boolean autoMeasureHeight) {
        this.autoMeasureHeight = autoMeasureHeight;
        requestLayout();
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        // ViewPager counts page positions from the left padding: shift them so the centred page is at 0.
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transformer.transformPage(page, position - getPaddingLeft() / (float) (getWidth() - getPaddingLeft() - getPaddingRight()));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int padding = (int) (width * (1 - multiScreen) / 2);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (autoMeasureHeight && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width - 2 * padding, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }
}
