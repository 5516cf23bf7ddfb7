/*
 * Maps positions in the caller's list to view types, layouts and binders. getItemViewType asks
 * each ItemViewDelegate in turn, and onCreateViewHolder inflates the chosen type's layout and
 * attaches the row click handler. onBindViewHolder then hands the item to convert or to the
 * delegate's convert.
 */
package com.renvafen.adapter.recycler;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvafen.adapter.recycler.base.ItemViewDelegate;
import com.renvafen.adapter.recycler.holder.BaseViewHolder;
import com.renvafen.adapter.recyclerview.ClickListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the caller's own list: every row is inflated from one layout and bound by
 * convert, except rows that an added ItemViewDelegate takes.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    /**
     * Not copied: changes to the caller's list show only after the caller notifies the adapter.
     */
    private final List<T> dataList;
    private final int layoutId;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();
    private ClickListeners.OnItemClickListener onItemClickListener;

    public BaseAdapter(Context context, List<T> data, @LayoutRes int layoutId) {
        this.mContext = context;
        this.dataList = data;
        this.layoutId = layoutId;
    }

    protected abstract void convert(BaseViewHolder holder, T item, int position);

    public List<T> getDataList() {
        return dataList;
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public void setOnItemClickListener(ClickListeners.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /** 0 for the adapter's own rows, 1 + the index of the delegate that takes the row otherwise. */
    @Override
    public int getItemViewType(int position) {
        // The first delegate that claims an item wins; with two delegates where only the second
        // matches, the type is 2 and the row uses delegates.get(1).
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(dataList.get(position), position)) return i + 1;
        }
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? layoutId : delegates.get(viewType - 1).getItemViewLayoutId();
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at creation, because a reused holder
                // shows other rows; NO_POSITION, while a row is being removed or the data is
                // changing, is skipped. Both wrapper adapters keep wrapped rows at the same
                // positions, so this also indexes dataList.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Dispatches on the holder's own type, so the binder always matches the layout inflated
        // for it.
        int viewType = holder.getItemViewType();
        if (viewType == 0) {
            convert(holder, dataList.get(position), position);
        } else {
            delegates.get(viewType - 1).convert(holder, dataList.get(position), position);
        }
    }
}
