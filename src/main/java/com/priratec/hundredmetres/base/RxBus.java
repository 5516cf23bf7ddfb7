/*
 * Application-wide event bus on a single PublishSubject: post pushes any object to all current
 * subscribers, observe filters the stream by class, and postSticky also keeps the latest event per
 * exact class so observeSticky can replay it to a later subscriber. Subscriptions can be filed per
 * owner object and disposed together through DisposableManager.
 */
package com.priratec.hundredmetres.base;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {

    private static volatile RxBus instance;

    /**
     * A PublishSubject delivers only events posted after subscribing, so sticky events are kept
     * separately.
     */
    private final Subject<Object> subject = PublishSubject.create();
    /**
     * Keyed by event.getClass(), so a sticky event is replayed only when observeSticky is given
     * its exact class; a newer event of that class replaces the older one.
     */
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the volatile field is read outside the lock and again inside it, so
     * concurrent first callers share one instance.
     */
    public static RxBus getInstance() {
        RxBus rxBus = instance;
        if (rxBus == null) {
            synchronized (RxBus.class) {
                rxBus = instance;
                if (instance == null) {
                    rxBus = new RxBus();
                    instance = rxBus;
                }
            }
        }
        return rxBus;
    }

    /**
     * After reset the next getInstance builds a new bus with no subscribers or sticky events;
     * Observables obtained earlier stay on the old subject.
     */
    public void reset(){
        instance = null;
    }

    private RxBus() {
    }

    public <T> Observable<T> observeSticky(Class<T> tClass) {
        synchronized (stickyEvents) {
            Observable<T> observable = subject.ofType(tClass);
            final Object event = stickyEvents.get(tClass);
            if (event != null) {
                // Observable.just emits the stored event as soon as the merged stream is
                // subscribed, alongside later live events.
                return observable.mergeWith(Observable.just(tClass.cast(event)));
            } else {
                return observable;
            }
        }
    }

    public <T> Observable<T> observe(Class<T> tClass) {
        return subject.ofType(tClass);
    }

    public void post(Object event) {
        subject.onNext(event);
    }


    public void postSticky(Object event) {
        synchronized (stickyEvents) {
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    public void removeDisposables(Object object){
        // Keys by hashCode, so the owner must have the same hash code as when addDisposable was
        // called.
        DisposableManager.getInstance().disposeAll(object.hashCode());
    }

    public void addDisposable(Object object, Disposable d){
        if (d != null && !d.isDisposed()){
            DisposableManager.getInstance().add(object.hashCode(), d);
        }
    }

}
