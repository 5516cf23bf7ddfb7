/*
 * Lays out a fixed-height header directly above one content child and shifts both down together by
 * offset pixels, so a pull drags the header into view. Touch handling turns a downward drag that
 * starts while the content is at its top into an offset of half the finger's travel. On release it
 * either starts a refresh or animates back to 0. Drags, startRefresh and finishRefresh all move
 * things only through setOffset, which stores the offset and requests a layout, so onLayout is
 * where the header and content actually move. The refreshing flag blocks new pulls until
 * finishRefresh clears it.
 */
package com.renvafen.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvafen.pullrefresh.listener.OnPullRefreshListener;

/**
 * Wraps one scrolling child (e.g. a RecyclerView). Pulling down while the child is at its top
 * shows a header above it; releasing past the header's height starts a refresh and tells the
 * listener. {@link #autoRefresh()} does the same without a pull; {@link #finishRefresh()} hides
 * the header again. Without over-pull the drag stops at the header's height.
 */
public class PullRefreshLayout extends ViewGroup {
    /**
     * Share of finger travel that becomes offset: a 300 px drag moves the header 150 px.
     */
    private static final float DRAG_RATE = 0.5f;

    private final LinearLayout header;
    private final ProgressBar progress;
    private final TextView hint;
    /**
     * Distance in pixels the finger must move down before a drag begins, so taps and small jitters
     * still reach the content.
     */
    private final int touchSlop;
    /**
     * 56 dp rounded to pixels, so 168 px at density 3. It is both the header's height and the
     * offset a release must reach to start a refresh.
     */
    private final int headerHeight;
    /**
     * Cached on first use by content() and null until then.
     */
    private View content;
    private OnPullRefreshListener listener;
    private boolean enableOverPull = true;
    private boolean refreshing;
    /**
     * True once the current gesture has passed the slop while pulling is allowed. It makes
     * onInterceptTouchEvent take over the rest of the gesture.
     */
    private boolean dragging;
    /**
     * Y where the gesture started, moved to the point where the drag began so the offset starts
     * from 0 instead of jumping by the slop.
     */
    private float downY;
    /**
     * Pixels by which the header and content are shifted down: 0 puts the header wholly above the
     * padded top, headerHeight shows it whole.
     */
    private int offset;
    /**
     * Kept so a new animation can cancel the running one; otherwise two animators would take turns
     * writing offset.
     */
    private ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density + 0.5f);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        // The spinner is half the header's height and the hint starts a third of that to its
        // right. With a 168 px header that is an 84 px spinner and 28 px of padding.
        int size = headerHeight / 2;
        header.addView(progress, new LinearLayout.LayoutParams(size, size));
        hint = new TextView(context);
        hint.setTextColor(Color.parseColor("#999999"));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hint.setPadding(size / 3, 0, 0, 0);
        header.addView(hint);
        // The header is child 0; content() tells it apart from the scrolling child by identity.
        addView(header);
    }

    public void setPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public void setEnableOverPull(boolean enable) {
        enableOverPull = enable;
    }

    /** Shows the header and starts a refresh, telling the listener. */
    public void autoRefresh() {
        startRefresh();
    }

    /** Ends the refresh and hides the header. */
    public void finishRefresh() {
        // Clearing the flag first lets canPull accept a new drag while the header animates back to
        // 0.
        refreshing = false;
        animateTo(0);
    }

    private void startRefresh() {
        // Set before the animation and the listener call, so a drag during either cannot start a
        // second pull.
        refreshing = true;
        hint.setText("正在刷新...");
        progress.setVisibility(VISIBLE);
        // Animates from the current offset, so a release at 200 px settles back to exactly
        // headerHeight.
        animateTo(headerHeight);
        // refreshing stays true until finishRefresh is called, and until then canPull refuses new
        // pulls.
        if (listener != null) listener.onRefresh();
    }

    private View content() {
        if (content == null) {
            // Keeps the last child that is not the header; with several such children, the earlier
            // ones are left out of measuring and layout.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != header) content = getChildAt(i);
            }
        }
        return content;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // Inner size after padding: the header gets the full inner width at exactly headerHeight,
        // and the content gets the whole inner box, so pulling never resizes it.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        View child = content();
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // The offset moves both children together: the header's bottom edge always touches the
        // content's top edge.
        int top = getPaddingTop() + offset;
        header.layout(left, top - headerHeight, left + header.getMeasuredWidth(), top);
        View child = content();
        if (child != null) {
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private boolean canPull() {
        View child = content();
        // A pull is possible only while the view is enabled, not refreshing and has content, and
        // while the content cannot scroll further up (canScrollVertically(-1) is false), that is,
        // it sits at its top.
        return isEnabled() && !refreshing && child != null && !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every down, because the content may consume the rest of the gesture
                // and onTouchEvent would then never see it.
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop starts a drag; upward moves, or content
                // that can still scroll up, leave the gesture with the child.
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the gesture from the content, so the following moves arrive in
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Reached when no child took the down; claiming it only when a pull is possible
                // lets the later moves reach this method.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Moves inside the slop are consumed but do not start a drag yet.
                    if (!canPull() || ev.getY() - downY <= touchSlop) return true;
                    dragging = true;
                    downY = ev.getY();
                }
                // Half the travel since the drag began, never negative: moving back above the
                // start point holds the offset at 0.
                int distance = (int) Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                // Without over-pull the offset stops at headerHeight: with a 168 px header, a 400
                // px drag gives 200, which is cut to 168.
                if (!enableOverPull) distance = Math.min(distance, headerHeight);
                progress.setVisibility(GONE);
                // The hint switches once the offset reaches headerHeight, the same test applied on
                // release.
                hint.setText(distance >= headerHeight ? "释放立即刷新" : "下拉刷新");
                setOffset(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Not a drag of this view, so the event is reported as unhandled.
                if (!dragging) return false;
                dragging = false;
                // Compares the offset set by the last move, not the finger position.
                if (offset >= headerHeight) {
                    startRefresh();
                } else {
                    animateTo(0);
                }
                return true;
        }
        return false;
    }

    private void setOffset(int value) {
        offset = value;
        // Each change triggers a new layout pass instead of translating views, and onLayout reads
        // offset during that pass.
        requestLayout();
    }

    private void animateTo(int target) {
        if (animator != null) animator.cancel();
        // Starts from the current offset, so an animation begun mid-drag or mid-animation
        // continues from where the header is; it lasts 200 ms whatever the distance.
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
