/*
 * Appends one footer row at position adapter.getItemCount(), so every wrapped row keeps its
 * position and range changes pass through unshifted. The footer's view type encodes the load
 * state, so a state change makes RecyclerView build a new holder from that state's layout. Binding
 * a footer in the loading state asks the listener for more.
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
 * Wraps an adapter and adds a footer row below its rows: "loading more" (state 0), "no more"
 * (state 1) or "load failed" (state 2). A loading footer coming into view asks for the next page.
 */
@SuppressWarnings("unchecked")
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Footer view types: TYPE_FOOTER - state. */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 2;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final Context context;
    private final RecyclerView.Adapter adapter;
    /**
     * Indexed by state; each layout must be set before its state's footer is first shown.
     */
    private final int[] footerLayouts = new int[3];
    private int loadMoreState;
    private OnLoadMoreListener onLoadMoreListener;

    public RecyclerAdapter(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.adapter = adapter;
        // Wrapped positions equal positions here, so range events are forwarded with the same
        // numbers and the footer shifts along with them.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadMoreLayout(@LayoutRes int layoutId) {
        footerLayouts[0] = layoutId;
    }

    public void setEmptyMoreLayout(@LayoutRes int layoutId) {
        footerLayouts[1] = layoutId;
    }

    public void setLoadFailedLayout(@LayoutRes int layoutId) {
        footerLayouts[2] = layoutId;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /** 0 loading, 1 no more, 2 failed. */
    public void setLoadMoreState(int state) {
        this.loadMoreState = state;
        // The footer sits at the wrapped count; with 10 rows it is at position 10. Its type
        // follows the state, so it is rebuilt with the new layout. Setting 0 again rebinds it and
        // calls onLoadMore, which starts a retry after a failure.
        notifyItemChanged(adapter.getItemCount());
    }

    private boolean isFooter(int position) {
        return position == adapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        // The footer is counted even when the wrapped adapter is empty, so a loading footer still
        // asks for the first page.
        return adapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER - loadMoreState : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types from TYPE_FOOTER - 2 up to TYPE_FOOTER are footers; the wrapped adapter must not
        // use them.
        if (viewType > TYPE_FOOTER || viewType < TYPE_FOOTER - 2) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        // Turns the type back into the state: state 2 gives type TYPE_FOOTER - 2, and TYPE_FOOTER
        // - (TYPE_FOOTER - 2) = 2 indexes footerLayouts.
        View view = LayoutInflater.from(context).inflate(footerLayouts[TYPE_FOOTER - viewType], parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isFooter(position)) {
            adapter.onBindViewHolder(holder, position);
        } else if (loadMoreState == 0 && onLoadMoreListener != null) {
            // Runs on each bind of a loading footer, so it fires again whenever the footer is
            // rebound while the state is still 0.
            onLoadMoreListener.onLoadMore();
        }
    }

    /** In a grid the footer spans every column. */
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
                    // Wrapped rows keep the span size from the lookup the manager had before.
                    return isFooter(position) ? grid.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }
}
