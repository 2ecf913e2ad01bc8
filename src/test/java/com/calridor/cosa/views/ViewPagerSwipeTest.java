/*
 * Checks that ViewPagerSwipe's setAllowedSwipeDirection limits which way a drag can turn the page.
 * A three-page adapter is shown inside an activity. The swipe helper resets to the middle page,
 * fakes a drag as a stream of touch events and returns the page it ends on. By default both
 * directions work. With right only a leftward finger turns the page (forward), and with left only
 * a rightward one (back).
 */
package com.calridor.cosa.views;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerSwipeTest {

    @Test
    public void swipesMoveThePageOnlyInTheAllowedDirection() {
        ViewPagerSwipe pager = new ViewPagerSwipe(RuntimeEnvironment.getApplication(), null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                page.setClickable(true);
                // A PagerAdapter must add its page to the container itself; the returned view is
                // also the key isViewFromObject compares.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Pages are only created once the pager is attached to a window
        Robolectric.setupActivity(Activity.class).setContentView(pager);
        // Runs the pending layout passes so the pages exist and the pager has a width.
        shadowOf(Looper.getMainLooper()).idle();

        // From the middle page: a finger moving left goes forward (2), moving right goes back (0)
        assertEquals(2, swipe(pager, 0.9f, 0.1f));
        assertEquals(0, swipe(pager, 0.1f, 0.9f));
        // From here a rightward finger (back) must leave the pager on page 1.
        pager.setAllowedSwipeDirection(ViewPagerSwipe.SwipeDirection.right);
        assertEquals(2, swipe(pager, 0.9f, 0.1f));
        assertEquals(1, swipe(pager, 0.1f, 0.9f));
        // Now a leftward finger (forward) must leave the pager on page 1.
        pager.setAllowedSwipeDirection(ViewPagerSwipe.SwipeDirection.left);
        assertEquals(1, swipe(pager, 0.9f, 0.1f));
        assertEquals(0, swipe(pager, 0.1f, 0.9f));
    }

    /** Swipes across the given fractions of the width from the middle page; returns the page it ends on. */
    private static int swipe(ViewPagerSwipe pager, float from, float to) {
        // Jumps without animation, so each swipe starts from page 1 at once.
        pager.setCurrentItem(1, false);
        // For a 480 px wide pager, 0.9 and 0.1 give 432 and 48.
        float fromX = from * pager.getWidth(), toX = to * pager.getWidth();
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        for (int i = 1; i <= 8; i++) {
            // Eight evenly spaced moves 20 ms apart; in the 432 to 48 example, i = 4 gives the
            // midpoint 240. The steps carry the drag past the touch slop and give a velocity.
            float x = fromX + (toX - fromX) * i / 8;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, 500, 0));
        }
        // The finger lifts 200 ms after going down, 40 ms after the last move, at the end point.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, 500, 0));
        return pager.getCurrentItem();
    }
}
