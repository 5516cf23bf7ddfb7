/*
 * Lays out a swipeable list row and drives it from its RecyclerView. The main child fills the row
 * and the menu sits past the right edge, so scrolling the row by the menu width slides the menu
 * in. SwipeTouchListener picks the touched row on ACTION_DOWN, closes any other open row, claims
 * horizontal drags, then snaps the row open or closed on release.
 */
package com.priratec.hundredmetres.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child fills the row and whose second child (the menu) waits beyond its
 * right edge; swiping the row left reveals the menu. The list's SwipeTouchListener moves the rows.
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int menuWidth() {
        // With no second child this is 0, so open, close and dragging all leave the row
        // unscrolled.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        View main = getChildAt(0);
        // A first child is required and is forced to the full row width; its measured height
        // becomes the row height, and the menu is measured at its natural width and exactly that
        // height.
        measureChild(main, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        height = main.getMeasuredHeight();
        if (getChildCount() > 1) {
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        main.layout(0, 0, r - l, main.getMeasuredHeight());
        if (getChildCount() > 1) {
            // The menu starts at x equal to the row width, out of view until the row scrolls left.
            getChildAt(1).layout(r - l, 0, r - l + menuWidth(), b - t);
        }
    }

    public void open() {
        scrollTo(menuWidth(), 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    /** Drags the swipe rows of a RecyclerView; only one row stays open at a time. */
    public static class SwipeTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private SwipeItemLayout target;
        private SwipeItemLayout opened;
        private float downX;
        private float downY;
        private int startScroll;
        private boolean dragging;

        public SwipeTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    target = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    // Touching another row or empty space closes the open row; touching the open
                    // row leaves it open so it can be dragged back.
                    if (opened != null && opened != target) {
                        opened.close();
                        opened = null;
                    }
                    downX = e.getX();
                    downY = e.getY();
                    startScroll = target != null ? target.getScrollX() : 0;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    // A drag is claimed only past the touch slop and when more horizontal than
                    // vertical, so vertical list scrolling still works; the parent is then kept
                    // from intercepting.
                    if (target != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        dragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            // Once this returns true, RecyclerView sends the rest of the gesture to onTouchEvent
            // instead of scrolling the list.
            return dragging;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (target == null) return;
            int max = target.menuWidth();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // A leftward move makes dx negative and the scroll larger, clamped to 0..menu
                    // width: menu 200, start 0, finger 150 left gives 150.
                    int x = startScroll - (int) (e.getX() - downX);
                    target.scrollTo(Math.max(0, Math.min(max, x)), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release past half the menu opens it fully, otherwise it closes: 150 of 200
                    // opens, 90 closes.
                    if (target.getScrollX() > max / 2) {
                        target.open();
                        opened = target;
                    } else {
                        target.close();
                    }
                    dragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
