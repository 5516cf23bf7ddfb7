package com.priratec.hundredmetres.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Groups the rows of a vertical list under headers: consecutive rows with the same header text
 * (getHeaderText) share one header drawn above the first of them, and the header of the group at
 * the top stays pinned there until the next group's header pushes it out. A row whose text is null
 * has no header. Texts are remembered per position until clearCache or a change of the item count.
 */
public abstract class GroupHeaderDecoration extends RecyclerView.ItemDecoration {

    private final SparseArray<String> texts = new SparseArray<>();
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int headerHeight = 60;
    private int paddingStart = 20;
    private int itemCount = -1;

    public GroupHeaderDecoration() {
        background.setColor(Color.LTGRAY);
        text.setColor(Color.DKGRAY);
        text.setTextSize(30);
    }

    /** The header text of the row at this adapter position, or null for none. */
    public abstract String getHeaderText(int position);

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setHeaderBgColor(int color) {
        background.setColor(color);
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
    }

    public void setTextColor(int color) {
        text.setColor(color);
    }

    public void setTextSize(int size) {
        text.setTextSize(size);
    }

    /** Forgets the remembered header texts. */
    public void clearCache() {
        texts.clear();
    }

    private String textAt(int position) {
        if (texts.indexOfKey(position) < 0) texts.put(position, getHeaderText(position));
        return texts.get(position);
    }

    private boolean startsGroup(int position) {
        String current = textAt(position);
        return current != null && (position == 0 || !current.equals(textAt(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (state.getItemCount() != itemCount) {
            itemCount = state.getItemCount();
            clearCache();
        }
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position != RecyclerView.NO_POSITION && startsGroup(position) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
                drawHeader(canvas, parent, textAt(position), child.getTop() - headerHeight);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (first == RecyclerView.NO_POSITION || textAt(first) == null) return;
        int top = 0;
        if (parent.getChildCount() > 1) {
            View next = parent.getChildAt(1);
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition != RecyclerView.NO_POSITION && startsGroup(nextPosition)) {
                top = Math.min(0, next.getTop() - 2 * headerHeight);
            }
        }
        drawHeader(canvas, parent, textAt(first), top);
    }

    private void drawHeader(Canvas canvas, RecyclerView parent, String title, int top) {
        canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                top + headerHeight, background);
        Paint.FontMetrics metrics = text.getFontMetrics();
        float baseline = top + (headerHeight - metrics.bottom - metrics.top) / 2f;
        canvas.drawText(title, parent.getPaddingLeft() + paddingStart, baseline, text);
    }
}
