package com.priratec.hundredmetres.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of plain views for a carousel: pages that leave the pager are handed back to
 * instantiateItem as convertView. The carousel (CarouselViewPager) wraps from the last page to the
 * first, so getRealCount is the number of distinct pages.
 */
public abstract class LoopPagerAdapter<T extends ViewPager> extends PagerAdapter {
    protected final T pager;
    private final List<View> recycled = new ArrayList<>();

    public LoopPagerAdapter(T pager) {
        this.pager = pager;
    }

    public abstract View instantiateItem(View convertView, ViewGroup container, int position);

    public int getRealCount() {
        return getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View view = instantiateItem(convertView, container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
