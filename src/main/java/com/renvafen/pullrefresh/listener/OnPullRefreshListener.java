package com.renvafen.pullrefresh.listener;

/** Told when a pull (or {@code autoRefresh}) starts a refresh. Subclasses override onRefresh. */
public abstract class OnPullRefreshListener {
    public void onRefresh() {
    }
}
