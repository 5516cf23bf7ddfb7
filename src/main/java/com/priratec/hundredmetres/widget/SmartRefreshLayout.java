/*
 * Watches every touch on its way to the child list and fires a load-more callback at the end of an
 * upward drag. Touches are always passed on, so the list still scrolls normally.
 */
package com.priratec.hundredmetres.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling list and asks for the next page when the user drags upwards while the list
 * is already at its end.
 */
public class SmartRefreshLayout extends FrameLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final int touchSlop;
    private OnLoadMoreListener listener;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On release the callback fires if the finger rose more than the touch slop and the child
        // cannot scroll further down: slop 16, down at 800, up at 700 gives 100.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && listener != null && getChildCount() > 0
                && downY - ev.getY() > touchSlop && !getChildAt(0).canScrollVertically(1)) {
            listener.onLoadMore();
        }
        return super.dispatchTouchEvent(ev);
    }
}
