package com.renvafen.tablayout.listener;

/** Told when a tab is picked, or picked again while already current. */
public interface TabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
