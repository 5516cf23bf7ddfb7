/*
 * Builds one FrameLayout per title inside a horizontal LinearLayout, each holding the title at
 * child index 0 and a hidden badge at index 1; select and setBadgeNum find them by those indices.
 * Titles come either from a ViewPager's adapter, whose page changes are then mirrored in the
 * highlight, or from a plain array. A click goes through onTabClick, which moves the pager if one
 * is attached, restyles every title and tells the listener whether the tab was new or already
 * current. currentTab holds the last selected index and is how a reselect is detected.
 */
package com.renvafen.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvafen.tablayout.listener.TabSelectListener;

/**
 * A strip of equal-width tabs whose current title is drawn larger and in the accent colour. The
 * titles come from a ViewPager's adapter ({@link #setViewPager}) or from {@link #setTabData}; each
 * tab can carry a red count badge.
 */
public class ScaleTabLayout extends HorizontalScrollView {
    /**
     * The selected title is drawn in the accent colour at 16 sp and the others in dark grey at 14
     * sp; select applies these pairs to every title each time.
     */
    private static final int SELECTED_COLOR = 0xFFFF5A28;
    private static final int NORMAL_COLOR = 0xFF333333;
    private static final float SELECTED_SIZE = 16;
    private static final float NORMAL_SIZE = 14;

    /**
     * The scroll view's only child; it holds the tabs in order, so a child index equals a tab
     * position.
     */
    private final LinearLayout container;
    /**
     * Null when the titles came from setTabData; clicks then only restyle and notify.
     */
    private ViewPager viewPager;
    private TabSelectListener listener;
    /**
     * Last index passed to select; onTabClick compares against it to tell a reselect from a new
     * pick.
     */
    private int currentTab;

    public ScaleTabLayout(Context context) {
        this(context, null);
    }

    public ScaleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the viewport's width, so when the tabs are narrower in total,
        // the weighted tabs split the visible width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives no tabs, and null page titles become empty strings.
        int count = adapter == null ? 0 : adapter.getCount();
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles[i] = title == null ? "" : title.toString();
        }
        buildTabs(titles);
        // Keeps the highlight on the current page when the user swipes the pager instead of
        // tapping; this path does not call the TabSelectListener.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Highlights the pager's current page rather than tab 0.
        select(pager.getCurrentItem());
    }

    public void setTabData(String[] titles) {
        buildTabs(titles);
        select(0);
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int index) {
        // Selecting from code restyles the tabs but never notifies the TabSelectListener.
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        select(index);
    }

    /** Shows {@code num} in the tab's badge, or hides the badge when it is 0 or less. */
    public void setBadgeNum(int index, int num) {
        // Out-of-range indexes are ignored.
        if (index < 0 || index >= container.getChildCount()) return;
        // Child 1 of each tab is the badge, since buildTabs adds it second.
        TextView badge = (TextView) ((FrameLayout) container.getChildAt(index)).getChildAt(1);
        // A count of 150 shows as 99+. Zero or negative counts still set the text but hide the
        // badge.
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
        badge.setVisibility(num > 0 ? VISIBLE : GONE);
    }

    private void buildTabs(String[] titles) {
        // Old tabs and their badge counts are discarded, so every badge starts hidden again.
        container.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < titles.length; i++) {
            // Final copy of the index for the click listener below.
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            tab.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            TextView badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            // At least 16 dp wide, 16 dp tall with an 8 dp corner radius, so a single digit sits
            // in a circle and longer text in a pill.
            badge.setMinWidth((int) (16 * density));
            badge.setPadding((int) (3 * density), 0, (int) (3 * density), 0);
            GradientDrawable red = new GradientDrawable();
            red.setColor(Color.RED);
            red.setCornerRadius(8 * density);
            badge.setBackground(red);
            badge.setVisibility(GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, (int) (16 * density), Gravity.TOP | Gravity.END);
            // Pinned to the tab's top-right corner, inset 4 dp from each edge.
            badgeParams.topMargin = (int) (4 * density);
            badgeParams.rightMargin = (int) (4 * density);
            tab.addView(badge, badgeParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the container's width.
            container.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void onTabClick(int position) {
        // Worked out before select changes currentTab: clicking tab 2 while tab 2 is current
        // reports onTabReselect(2).
        boolean reselect = position == currentTab;
        if (viewPager != null) viewPager.setCurrentItem(position);
        select(position);
        if (listener != null) {
            if (reselect) listener.onTabReselect(position);
            else listener.onTabSelect(position);
        }
    }

    private void select(int position) {
        currentTab = position;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every title is restyled, so the previous selection returns to the normal size and
            // colour.
            TextView title = (TextView) ((FrameLayout) container.getChildAt(i)).getChildAt(0);
            boolean selected = i == position;
            title.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? SELECTED_SIZE : NORMAL_SIZE);
        }
    }
}
