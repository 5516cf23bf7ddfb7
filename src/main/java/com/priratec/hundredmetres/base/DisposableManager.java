/*
 * Process-wide registry that groups Disposables under an int key so they can be disposed together.
 * add files a live Disposable under its key, and disposeAll disposes every one not yet disposed
 * and then drops the key.
 */
package com.priratec.hundredmetres.base;

import android.util.SparseArray;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DisposableManager {

    /**
     * RxBus uses an owner's hashCode as the key, so two owners with equal hash codes share one
     * list.
     */
    private SparseArray<List<Disposable>> disposablesByKey = new SparseArray<>();

    private DisposableManager() {};

    public static DisposableManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    public void disposeAll(int key){
        List<Disposable> disposables = disposablesByKey.get(key);
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
            disposablesByKey.remove(key);
        }
    }


    public void add(int key, Disposable d){
        // An already disposed Disposable is ignored, while the same live Disposable added twice is
        // stored twice.
        if (d.isDisposed()){
            return;
        }
        List<Disposable> disposables = disposablesByKey.get(key);
        if (disposables == null){
            disposables = new ArrayList<>();
            disposables.add(d);
            disposablesByKey.put(key, disposables);
        } else {
            disposables.add(d);
        }
    }


    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization guarantees it happens once.
     */
    private static class SingletonHolder {
        private static final DisposableManager INSTANCE = new DisposableManager();
    }

}
