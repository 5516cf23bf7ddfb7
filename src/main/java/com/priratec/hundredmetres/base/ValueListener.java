/*
 * Callback that ObservableValue calls with each value passed to its setValue.
 */
package com.priratec.hundredmetres.base;

/**
 * Presenter与页面的状态绑定。
 */

public interface ValueListener<T> {
    void accept(T t);
}
