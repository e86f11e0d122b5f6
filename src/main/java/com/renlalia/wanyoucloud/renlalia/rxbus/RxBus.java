/*
 * Delivers events by integer code to annotated methods through one shared PublishSubject. register
 * scans the subscriber's class and its superclasses for @Subscribe methods and keeps one
 * Disposable per method under that subscriber; unRegister disposes them. post pushes an Event that
 * every subscription filters by code before handing it to its method on the main thread. Only
 * events posted after register reach a method, and the map keeps a subscriber referenced until
 * unRegister.
 */
package com.renlalia.wanyoucloud.renlalia.rxbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus: register(object) subscribes each of the object's @Subscribe methods to the events of
 * its code, unRegister(object) ends those subscriptions. post(code, event) sends an event.
 */
public class RxBus {

    private static volatile RxBus sInstance;

    /**
     * toSerialized lets post be called from several threads at once.
     */
    private final Subject<Event> mBus = PublishSubject.<Event>create().toSerialized();
    private final Map<Object, List<Disposable>> mSubscriptions = new HashMap<>();

    public static RxBus get() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public synchronized void register(final Object subscriber) {
        // A second register of the same object, by equals, does nothing, so no method is
        // subscribed twice.
        if (mSubscriptions.containsKey(subscriber)) {
            return;
        }
        List<Disposable> disposables = new ArrayList<>();
        // Walking up to Object also picks up @Subscribe methods declared in superclasses, private
        // ones included.
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                final Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null) {
                    continue;
                }
                // Without this, private or package-private methods could not be called by
                // reflection.
                method.setAccessible(true);
                disposables.add(mBus.filter(event -> event.code == subscribe.code())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> invoke(subscriber, method, event)));
            }
        }
        mSubscriptions.put(subscriber, disposables);
    }

    public synchronized void unRegister(Object subscriber) {
        List<Disposable> disposables = mSubscriptions.remove(subscriber);
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                disposable.dispose();
            }
        }
    }

    /** Sends an event to the methods subscribed to its code; event may be null. */
    public void post(int code, Object event) {
        mBus.onNext(new Event(code, event));
    }

    private static void invoke(Object subscriber, Method method, Event event)
            throws IllegalAccessException, InvocationTargetException {
        // A method with no parameter ignores the event's object; a method with one parameter
        // receives that object, null included.
        if (method.getParameterTypes().length == 0) {
            method.invoke(subscriber);
        } else {
            method.invoke(subscriber, event.object);
        }
    }

    private static class Event {
        final int code;
        final Object object;

        Event(int code, Object object) {
            this.code = code;
            this.object = object;
        }
    }
}
