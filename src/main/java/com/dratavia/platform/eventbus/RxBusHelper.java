/*
 * Static helpers over the RxBus singleton. post publishes an event. The doOn* methods subscribe a
 * listener to events of one class and deliver them on the Android main thread or on a new thread.
 * An error reaches the listener as an ErrorBean carrying the RxBus error code. The overloads that
 * take a CompositeDisposable add the subscription to it, so the caller can dispose it. The other
 * overloads keep no Disposable, so those subscriptions cannot be disposed from here.
 */
package com.dratavia.platform.eventbus;

import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.platform.eventbus.entities.ErrorBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class RxBusHelper {

    /**
     * Callback pair for one event class. onEvent receives each matching event, and onError
     * receives the failure that ended the subscription.
     */
    public interface OnEventListener<T extends BaseEvent> {

        void onEvent(T o);

        void onError(ErrorBean errorBean);
    }

    public static void post(BaseEvent o) {
        RxBus.getDefault().post(o);
    }

    public static <T extends BaseEvent> void doOnMainThread(final Class<T> aClass, final
    CompositeDisposable disposables, final OnEventListener<T> listener) {
        // Unlike the other variants, this one passes the throwable's own message rather than the
        // fixed description. The resubscription is added to the same disposables, so disposing
        // them also stops the restarted listener.
        disposables.add(RxBus.getDefault().toFlowable(aClass).observeOn(AndroidSchedulers
                .mainThread()).subscribe(listener::onEvent, throwable -> {
            listener.onError(new ErrorBean(ErrorCode.ERROR_CODE_RXBUS, throwable.getMessage()));
            //when error occurred on RxBus.doOnMainThread,we should restart listener
            doOnMainThread(aClass, disposables, listener);
        }));
    }

    public static <T extends BaseEvent> void doOnMainThread(final Class<T> aClass, final
    OnEventListener<T> listener) {
        // No Disposable is kept. After an error, the subscription ends and is not restarted.
        RxBus.getDefault().toFlowable(aClass).observeOn(AndroidSchedulers
                .mainThread()).subscribe(listener::onEvent, throwable ->
                listener.onError(new ErrorBean(ErrorCode.ERROR_CODE_RXBUS, ErrorCode
                        .ERROR_DESC_RXBUS)));
    }

    public static <T extends BaseEvent> void doOnChildThread(final Class<T> aClass, final
    CompositeDisposable disposables, final OnEventListener<T> listener) {
        // Schedulers.newThread() gives this subscription its own new thread, on which onEvent
        // runs. An error ends the subscription with no restart.
        disposables.add(RxBus.getDefault().toFlowable(aClass)
                .observeOn(Schedulers.newThread())
                .subscribe(listener::onEvent, throwable -> listener.onError(new ErrorBean(ErrorCode
                        .ERROR_CODE_RXBUS, ErrorCode.ERROR_DESC_RXBUS))));
    }


    public static <T extends BaseEvent> void doOnChildThread(final Class<T> aClass, final
    OnEventListener<T> listener) {
        RxBus.getDefault().toFlowable(aClass)
                .observeOn(Schedulers.newThread())
                .subscribe(listener::onEvent, throwable -> listener.onError(new ErrorBean(ErrorCode
                        .ERROR_CODE_RXBUS, ErrorCode.ERROR_DESC_RXBUS)));
    }

}
