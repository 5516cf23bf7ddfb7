package com.priratec.hundredmetres.widget;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter of plain views for a carousel: pages that leave the pager are handed back to
 * instantiateItem as convertView. The carousel (CarouselViewPager) wraps from the last page to the
 * first, so getRealCount is the number of distinct pages.
 */
public abstract class LoopPagerAdapter<T extends ViewPager> extends BasePagerAdapter {
    protected final T pager;

    public LoopPagerAdapter(T pager) {
        this.pager = pager;
    }

    public abstract View instantiateItem(View convertView, ViewGroup container, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return instantiateItem(convertView, parent, position);
    }

    public int getRealCount() {
        return getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
