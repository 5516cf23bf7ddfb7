/*
 * Observer base that passes each item to handle and sends any Exception thrown there to onError,
 * which only prints the stack trace. It also serves as its own Disposable by forwarding to the
 * Disposable received in onSubscribe.
 */
package com.priratec.hundredmetres.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class DelegatingObserver<T> implements Observer<T>, Disposable {

    protected Disposable upstream = null;

    /**
     * dispose and isDisposed need onSubscribe to have run first; before that upstream is null.
     */
    @Override
    public final void dispose() {
        upstream.dispose();
    }

    @Override
    public final boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.upstream = d;
    }

    @Override
    public void onNext(T t) {
        try {
            handle(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }

    public abstract void handle(T t);

}
