// Stand-in for the xw BubbleSeekBar library: a horizontal seek bar (track + thumb) over min..max (app:bsb_min, app:bsb_max).
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float min;
    private float max;
    private float progress;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only bsb_min and bsb_max are read here, so the library's other attributes, such as its
        // colours, sizes, section marks and starting progress, have no effect in this stub.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0f);
        max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100f);
        a.recycle();
        progress = min;
        thumbRadius = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(thumbRadius / 3);
        trackPaint.setColor(Color.LTGRAY);
        thumbPaint.setStrokeWidth(thumbRadius / 3);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    /** Keeps the progress within the new bounds without telling the listener. */
    void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        progress = clamp(progress);
        invalidate();
    }

    /** As in the library: the progress is kept as given (the thumb is drawn within the bounds) and the listener is told, not from the user. */
    public void setProgress(float progress) {
        this.progress = progress;
        if (listener != null) {
            listener.onProgressChanged(this, Math.round(progress), progress, false);
            listener.getProgressOnFinally(this, Math.round(progress), progress, false);
        }
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws only the track, the filled part and the thumb; unlike the library, this stub never
     * shows the bubble with the progress value above the thumb.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float cy = getHeight() / 2f;
        float x = max > min ? left + (right - left) * (clamp(progress) - min) / (max - min) : left;
        canvas.drawLine(left, cy, right, cy, trackPaint);
        canvas.drawLine(left, cy, x, cy, thumbPaint);
        canvas.drawCircle(x, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
                float left = getPaddingLeft() + thumbRadius;
                float right = getWidth() - getPaddingRight() - thumbRadius;
                progress = clamp(min + (max - min) * (event.getX() - left) / (right - left));
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, Math.round(progress), progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.getProgressOnActionUp(this, Math.round(progress), progress);
                    listener.getProgressOnFinally(this, Math.round(progress), progress, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }
}
