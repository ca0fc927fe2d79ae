/*
 * Lazily created bus shared by the whole process; getInstance is synchronized so two threads
 * cannot create two buses. Being a PublishSubject, it gives a subscriber only the events posted
 * after it subscribes.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: every posted object reaches the current subscribers.
 */
public class RxBus {
    private static RxBus instance;
    /**
     * toSerialized lets post be called from several threads without overlapping onNext calls.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static synchronized RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
