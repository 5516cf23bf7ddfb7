/*
 * Switches between one placeholder row and the wrapped adapter's rows by whether the wrapped count
 * is zero. That check is made again on each count, type and span query. When there are rows, view
 * types, holder creation and binding are forwarded unchanged, and every change the wrapped adapter
 * reports becomes a full refresh of this one.
 */
package com.renvafen.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter: while it has no rows, shows one full-size row inflated from the empty layout;
 * otherwise hands every row to it. Changes the wrapped adapter reports reach this one too.
 */
@SuppressWarnings("unchecked")
public class EmptyStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The wrapped adapter must not use this value as one of its own view types.
     */
    private static final int TYPE_EMPTY = Integer.MAX_VALUE - 1;

    private final Context context;
    private final RecyclerView.Adapter adapter;
    private int emptyLayoutId;

    public EmptyStateAdapter(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.adapter = adapter;
        // Every change becomes notifyDataSetChanged because range updates can't describe the
        // switch to or from the empty row: inserting 3 rows into an empty list takes the count
        // from 1 to 3, not from 1 to 4.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Must be set before the empty row is first created, since onCreateViewHolder inflates this
     * id.
     */
    public void setEmptyView(@LayoutRes int layoutId) {
        this.emptyLayoutId = layoutId;
    }

    /** Called each time the empty row is bound. */
    protected void onBindEmptyView(View emptyView) {
    }

    private boolean isEmpty() {
        return adapter.getItemCount() == 0;
    }

    @Override
    public int getItemCount() {
        return isEmpty() ? 1 : adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmpty() ? TYPE_EMPTY : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_EMPTY) return adapter.onCreateViewHolder(parent, viewType);
        View view = LayoutInflater.from(context).inflate(emptyLayoutId, parent, false);
        // Full width and height, so the empty layout fills the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Decided by the holder's type rather than by isEmpty, so each holder is bound by the
        // adapter that built it.
        if (holder.getItemViewType() == TYPE_EMPTY) {
            onBindEmptyView(holder.itemView);
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    /** In a grid the empty row spans every column. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // lookup is the span lookup the manager had before, still used for the wrapped
                    // rows.
                    return isEmpty() ? grid.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }
}
