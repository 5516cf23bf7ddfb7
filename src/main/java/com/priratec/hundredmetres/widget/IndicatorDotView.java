/*
 * Draws a centred horizontal row of round page dots and marks one as selected. setDotCount
 * rebuilds the dots and then calls setSelectPosition, which can also be called alone to move the
 * selection among the existing dots.
 */
package com.priratec.hundredmetres.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** A row of page dots; the selected page's dot is drawn in the accent colour. */
public class IndicatorDotView extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFFFF5A28;
    private static final int NORMAL_COLOR = 0x80FFFFFF;

    public IndicatorDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows {@code count} dots with the one at {@code selectPosition} selected. */
    public void setDotCount(int count, int selectPosition) {
        removeAllViews();
        // Dots are 6 dp square and each side margin is half a dot, so neighbours sit one dot
        // apart: density 2 gives 12 px dots 12 px apart.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
        }
        setSelectPosition(selectPosition);
    }

    public void setSelectPosition(int position) {
        // Each dot gets a fresh oval in the selected or normal colour; a position outside
        // 0..count-1 leaves every dot normal.
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
            getChildAt(i).setBackground(shape);
            getChildAt(i).setSelected(i == position);
        }
    }
}
