/*
 * Scroller that ignores the duration callers ask for: each startScroll runs for defaultDuration,
 * or for zero when skipAnimation is true.
 */
package com.priratec.hundredmetres.widget;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    //在这里可以设置变速滑动的的时间
    private int defaultDuration = 800;
    private boolean skipAnimation;

    public DurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {

        super.startScroll(startX, startY, dx, dy, skipAnimation ? 0 : defaultDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is never read, so a caller passing 300 still gets an 800 ms scroll
        // unless skipAnimation is true.
        super.startScroll(startX, startY, dx, dy, skipAnimation ? 0 : defaultDuration);
    }
}
