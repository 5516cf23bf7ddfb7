package com.priratec.hundredmetres.widget.marqueelayout;

import android.content.Context;

import com.renvafen.adapter.recycler.BaseAdapter;

import java.util.List;

/**
 * Rows of a MarqueeRecyclerView. The number of rows shown is the count set with setItemCount.
 */
public abstract class MarqueeAdapter<T> extends BaseAdapter<T> {
    private int itemCount;

    public MarqueeAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return Math.min(itemCount, super.getItemCount());
    }
}
