package com.priratec.hundredmetres.api;

import com.priratec.hundredmetres.base.DelegatingObserver;
import com.priratec.hundredmetres.model.HttpResult;

/**
 * Receives one HttpResult stream and is its own Disposable, so callers pass it to addDisposable.
 * Code 0 calls onSuccess with the data, which may be null; any other code calls onError with the
 * server's message, and so does an exception on the stream or from onSuccess. It takes results
 * of any subtype of T, so a ResultObserver<X?> observes an HttpResult<X> stream.
 */
public abstract class ResultObserver<T> extends DelegatingObserver<HttpResult<? extends T>> {

    @Override
    public void handle(HttpResult<? extends T> result) {
        if (result.isSuccess()) {
            onSuccess(result.getData());
        } else {
            onError(result.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        onError(e.getMessage());
    }

    /**
     * Callers call this when a successful result carries no data; it does nothing by itself.
     */
    public void onEmpty() {
    }

    public abstract void onSuccess(T data);

    public abstract void onError(String message);
}
