/*
 * Base for presenters: keeps a Context, gathers RxJava Disposables into one lazily created
 * composite, and records every ObservableValue passed to bind so that dispose can end all
 * subscriptions and detach all listeners together. dispose sets the values list to null, so bind
 * must not be called after it.
 */
package com.priratec.hundredmetres.base;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter基类；
 */
public abstract class BasePresenter {

    /**
     * Created only on the first non-null addDisposable, so a presenter that never subscribes
     * allocates none.
     */
    private CompositeDisposable disposables = null;
    private List<ObservableValue> values = new ArrayList<>();

    public ObservableValue<Object> objectValue = new ObservableValue<>();
    public ObservableValue<String> stringValue = new ObservableValue<>();

    protected Context context = null;

    public BasePresenter(Context context) {
        this.context = context;
    }

    protected void dispose() {
        if (disposables != null) {
            disposables.dispose();
            disposables.clear();
        }
        disposables = null;
        for (ObservableValue value : values) {
            value.clearListener();
        }
        values.clear();
        values = null;
    }

    /**
     * Records the value so dispose can clear its listener later; a listener set earlier on the
     * same value is replaced.
     */
    protected <T> void bind(ObservableValue<T> value, ValueListener<T> listener) {
        values.add(value);
        value.setListener(listener);
    }

    protected void addDisposable(Disposable disposable) {
        if (disposable != null) {
            if (disposables == null) {
                disposables = new CompositeDisposable();
            }
            disposables.add(disposable);
        }
    }

}
