/*
 * Checks when PullRefreshLayout calls onRefresh: a short pull does not, a long pull does, and
 * autoRefresh does once the previous refresh has finished. The layout is measured and laid out by
 * hand at 400 by 800 pixels with a plain child. Each drag is built as a press, two moves and a
 * release at a fixed x.
 */
package com.renvafen.pullrefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvafen.pullrefresh.listener.OnPullRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshLayoutTest {
    /**
     * Counts the onRefresh calls; the listener increments slot 0.
     */
    private final int[] refreshes = {0};

    /**
     * The first move, 20 pixels below the press, starts the drag and the second adds distance, so
     * the finger travels 20 plus distance before the release. All four events share one timestamp.
     */
    private void drag(PullRefreshLayout layout, float distance) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 30, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 30 + distance, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 30 + distance, 0));
    }

    @Test
    public void onlyAPullPastTheHeaderOrAutoRefreshCallsOnRefresh() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PullRefreshLayout layout = new PullRefreshLayout(activity);
        layout.addView(new View(activity));
        layout.setPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);
        // Converts 56 dp to pixels with the display density, for example 56 at density 1 or 112 at
        // density 2, and the test uses it as the header height.
        float header = 56 * activity.getResources().getDisplayMetrics().density;

        drag(layout, header);  // moved at half the finger's rate: short of the header
        assertEquals(0, refreshes[0]);
        // Three header heights of finger travel move the content about one and a half headers at
        // half rate, which is past the header, so onRefresh runs once.
        drag(layout, header * 3);
        assertEquals(1, refreshes[0]);
        // finishRefresh ends the first refresh before autoRefresh, which must then call onRefresh
        // a second time.
        layout.finishRefresh();
        layout.autoRefresh();
        assertEquals(2, refreshes[0]);
    }
}
