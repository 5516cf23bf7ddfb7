/*
 * Builds a PagerAdapter for plain views. destroyItem removes a page from the container and keeps
 * it in a list, and instantiateItem hands the most recently removed view back to getView for
 * reuse.
 */
package com.priratec.hundredmetres.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter of plain views: pages that leave the pager are kept and handed back to
 * getView as convertView.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    /**
     * Works as a stack: views are pushed in destroyItem and popped from the end in
     * instantiateItem.
     */
    private final List<View> recycled = new ArrayList<>();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns null when nothing has been recycled yet, so getView must be able to build a new
        // view.
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View view = getView(position, convertView, container);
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
        // Each page's key is the view itself, as returned by instantiateItem.
        return view == object;
    }
}
