/*
 * Repeats one step every INTERVAL milliseconds: startScroll jumps to row 0 and queues next, and
 * next advances position modulo the current item count, smooth-scrolls there and queues itself
 * again.
 */
package com.priratec.hundredmetres.widget.marqueelayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * One-line vertical list that scrolls to its next row every few seconds, and from the last row
 * back to the first. startScroll (re)starts the scrolling.
 */
public class MarqueeRecyclerView extends RecyclerView {
    private static final long INTERVAL = 3000;
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            Adapter adapter = getAdapter();
            if (adapter != null && adapter.getItemCount() > 1) {
                // Wraps around: with 3 rows, position 2 becomes 0; a position left past a shrunken
                // list is brought back in range.
                position = (position + 1) % adapter.getItemCount();
                smoothScrollToPosition(position);
            }
            // Reposted even with no adapter or a single row, so the loop keeps running until its
            // callbacks are removed.
            postDelayed(this, INTERVAL);
        }
    };

    public MarqueeRecyclerView(Context context) {
        this(context, null);
    }

    public MarqueeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void startScroll() {
        // Removing first keeps repeated calls from starting a second loop.
        removeCallbacks(next);
        position = 0;
        scrollToPosition(0);
        postDelayed(next, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop when the view leaves the window; only startScroll starts it again.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
