/*
 * Holds one value and at most one listener, calling that listener synchronously on each setValue,
 * even when the new value equals the old. The version counter changes only through bumpVersion.
 */
package com.priratec.hundredmetres.base;

/**
 * Presenter与页面的状态绑定。
 */

public class ObservableValue<T> {

    private T value;

    private ValueListener<T> listener;

    private int version;

    public T getValue() {
        return value;
    }

    protected void setListener(ValueListener<T> listener) {
        this.listener = listener;
    }

    public void setValue(T value) {
        this.value = value;
        if (listener != null) {
            listener.accept(value);
        }
    }

    public void bumpVersion(){
        version++;
    }

    public int getVersion(){
        return  version;
    }

    protected void clearListener() {
        this.listener = null;
    }


}
