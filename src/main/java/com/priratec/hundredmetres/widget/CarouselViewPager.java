/*
 * Builds an auto-advancing banner. One Runnable moves to the next page and posts itself again, so
 * it keeps running until it is removed. The running flag remembers a START across detach and
 * reattach.
 */
package com.priratec.hundredmetres.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner pager that moves to the next page every few seconds while it runs, and from the last
 * page back to the first. setLifeCycle(0) starts it, setLifeCycle(1) stops it.
 */
public class CarouselViewPager extends ViewPager {
    public static final int START = 0;
    public static final int STOP = 1;
    private static final long INTERVAL = 4000;

    private boolean running;

    /**
     * Keeps reposting itself even when there is only one page, so that pages added later still
     * advance.
     */
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // With 3 pages, from page 2 next is 3, so the pager jumps to 0 without animation;
                // from page 0 it goes to 1 with animation.
                setCurrentItem(next < adapter.getCount() ? next : 0, next < adapter.getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifeCycle(int state) {
        // Removing any pending run first means repeated START calls never stack up several chains.
        removeCallbacks(advance);
        running = state == START;
        if (running) {
            postDelayed(advance, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    /**
     * Restarts the chain if it was running before the detach, with a full interval before the
     * first move.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            setLifeCycle(START);
        }
    }
}
