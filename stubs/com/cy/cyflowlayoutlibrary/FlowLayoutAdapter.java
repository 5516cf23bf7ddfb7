/*
 * Replacement for CYFlowLayout's FlowLayoutAdapter (not served by any registry), written from
 * this app's calls: for each item it inflates getItemLayoutId's layout, binds it in onBindView and
 * reports taps to onItemClick.
 */
package com.cy.cyflowlayoutlibrary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class FlowLayoutAdapter<T> {
    private final List<T> list;

    public FlowLayoutAdapter(List<T> list) {
        this.list = list;
    }

    public abstract void onItemClick(int position, T item);

    public abstract void onBindView(ViewHolder holder, int position, T item);

    public abstract int getItemLayoutId(int position, T item);

    int getCount() {
        return list == null ? 0 : list.size();
    }

    View createView(ViewGroup parent, final int position) {
        final T item = list.get(position);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutId(position, item), parent, false);
        onBindView(new ViewHolder(view), position, item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position, item);
            }
        });
        return view;
    }

    public static class ViewHolder {
        private final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public void setText(int viewId, String text) {
            ((TextView) itemView.findViewById(viewId)).setText(text);
        }
    }
}
