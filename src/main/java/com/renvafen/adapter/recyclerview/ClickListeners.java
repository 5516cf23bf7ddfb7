package com.renvafen.adapter.recyclerview;

import android.view.View;

/** Listeners of the adapters in this library. */
public interface ClickListeners {

    interface OnItemClickListener {
        /** A row was tapped: its view and its adapter position. */
        void onItemClick(View view, int position);
    }
}
