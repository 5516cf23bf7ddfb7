/*
 * Wraps one row view and caches its child views by id in a SparseArray, so each findViewById runs
 * once per holder. All the setters go through getView, and the loadImage overloads pass the row's
 * context and the found ImageView on to ToastUtils.loadImage.
 */
package com.renvafen.adapter.recycler.holder;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.utils.ToastUtils;

/** A row of a BaseAdapter: finds its views once and sets them by id. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View view = views.get(viewId);
        // A view that is not found is stored as null, and since null reads as a miss, it is
        // searched for again on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the type comes from the call site, so asking for the wrong class fails
        // with ClassCastException where the result is assigned.
        return (V) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public void setText(@IdRes int viewId, CharSequence text) {
        // The id must name a TextView here, and an ImageView in setImageResource.
        TextView view = getView(viewId);
        view.setText(text);
    }

    /** VISIBLE or GONE. */
    public void setVisible(@IdRes int viewId, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view gives up its space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(@IdRes int viewId, boolean enabled) {
        getView(viewId).setEnabled(enabled);
    }

    public void setSelected(@IdRes int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
    }

    public void setImageResource(@IdRes int viewId, @DrawableRes int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
    }

    public void setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    /** Loads a URL or a local path; a placeholder of -1 means none. */
    public void loadImage(@IdRes int viewId, String url, @DrawableRes int placeholder) {
        ToastUtils.loadImage(itemView.getContext(), (ImageView) getView(viewId), url, placeholder);
    }

    /** The same with every corner rounded by {@code radius} pixels. */
    public void loadImage(@IdRes int viewId, String url, @DrawableRes int placeholder, int radius) {
        ToastUtils.loadImage(itemView.getContext(), (ImageView) getView(viewId), url, placeholder, radius);
    }

    /** The same with the chosen corners rounded by {@code radius} pixels. */
    public void loadImage(@IdRes int viewId, String url, @DrawableRes int placeholder, int radius,
                          boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        ToastUtils.loadImage(itemView.getContext(), (ImageView) getView(viewId), url, placeholder, radius,
                topLeft, topRight, bottomLeft, bottomRight);
    }
}
