package com.renvafen.adapter.recycler.base;

import com.renvafen.adapter.recycler.holder.BaseViewHolder;

/** Another row type of a BaseAdapter: its layout, which items it takes, and how it binds them. */
public abstract class ItemViewDelegate<T> {

    public abstract int getItemViewLayoutId();

    public abstract boolean isForViewType(T item, int position);

    public abstract void convert(BaseViewHolder holder, T item, int position);
}
