/*
 * Moves an IdeaViewPager header and tracks sections while the page scrolls. setViewPager and
 * setArrayDistance supply the pager, header height and section start offsets. onScrollChanged then
 * shifts the pager, reports the header fraction and keeps the current section in position, which
 * setPosition also writes.
 */
package com.priratec.hundredmetres.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView split into sections that start at the given scroll offsets. While scrolling it
 * reports how far the header is scrolled away (0..1 over the header height given with the pager,
 * which moves at half speed) and which section is on top; setPosition scrolls to a section.
 */
public class IdeaScrollView extends ScrollView {

    public interface OnScrollChangedColorListener {
        void onChanged(float percentage);

        void onFirstColorChanged(float percentage);

        void onSecondColorChanged(float percentage);
    }

    public interface OnSelectedIndicateChangedListener {
        void onSelectedChanged(int position);
    }

    private IdeaViewPager viewPager;
    private int headerHeight;
    private List<Integer> arrayDistance = new ArrayList<>();
    private int position;
    private OnScrollChangedColorListener colorListener;
    private OnSelectedIndicateChangedListener indicateListener;

    public IdeaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(IdeaViewPager viewPager, int headerHeight) {
        this.viewPager = viewPager;
        this.headerHeight = headerHeight;
    }

    public void setArrayDistance(List<Integer> arrayDistance) {
        // The list is kept as given, and the section search below only gives the right answer when
        // the offsets rise with the index.
        this.arrayDistance = arrayDistance;
    }

    public void setPosition(int position) {
        if (position >= 0 && position < arrayDistance.size()) {
            // Because position is stored first, onScrollChanged finds the section already current
            // when the scroll ends on its offset, unless other sections were passed on the way.
            this.position = position;
            smoothScrollTo(0, arrayDistance.get(position));
        }
    }

    public void setOnScrollChangedColorListener(OnScrollChangedColorListener listener) {
        colorListener = listener;
    }

    public void setOnSelectedIndicateChangedListener(OnSelectedIndicateChangedListener listener) {
        indicateListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (viewPager != null) {
            viewPager.setTranslationY(t / 2f);
        }
        if (colorListener != null) {
            // With headerHeight 400, t 100 gives 0.25 and t 600 gives 1; a header height of zero
            // or less reports 1 at once.
            colorListener.onChanged(headerHeight <= 0 ? 1f : Math.min(1f, Math.max(0f, (float) t / headerHeight)));
        }
        // Takes the last index whose offset is at or below t: offsets [0, 800, 1500] and t 900
        // give 1; t below every offset gives 0.
        int section = 0;
        for (int i = 0; i < arrayDistance.size(); i++) {
            if (t >= arrayDistance.get(i)) section = i;
        }
        // The listener hears only a change of section, not every scroll step.
        if (section != position) {
            position = section;
            if (indicateListener != null) indicateListener.onSelectedChanged(section);
        }
    }
}
