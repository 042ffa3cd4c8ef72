package br.com.lanvonix.now.ui.utils;

import java.io.EOFException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Shared transformers for the app's requests: threading, and the retry policies composed onto the
 * API calls. Each retry policy resubscribes at most MAX_RETRIES times and then lets the last error
 * through. The publish subject is the "try again" signal of the network error screen.
 */
public class ObserverHelper {

    private static final int MAX_RETRIES = 3;

    private static ObserverHelper instance;

    private final PublishSubject<Object> publishSubject = PublishSubject.create();

    private ObserverHelper() {
    }

    public static ObserverHelper getInstance() {
        if (instance == null) {
            instance = new ObserverHelper();
        }
        return instance;
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    public <T> Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Retries a call whose answer was cut short (EOFException, also reported for a dropped socket
     * by SocketExceptionInterceptor, and as the cause of OkHttp's "unexpected end of stream" on a
     * connection that the server closed while it sat idle).
     */
    public <T> Observable.Transformer<T, T> retryOnEOFException() {
        return observable -> observable.retry((count, throwable) ->
                count <= MAX_RETRIES && (throwable instanceof EOFException || throwable.getCause() instanceof EOFException));
    }

    /**
     * Retries a call that timed out, either in OkHttp or in an Rx timeout.
     */
    public <T> Observable.Transformer<T, T> applyTimeOutRetry() {
        return observable -> observable.retry((count, throwable) ->
                count <= MAX_RETRIES
                        && (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException));
    }

    /**
     * Retries on any error.
     */
    public <T> Observable.Transformer<T, T> defaultRetry() {
        return observable -> observable.retry(MAX_RETRIES);
    }

    /**
     * Emits whenever the user asks to try again; failed requests wait for it in retryWhen.
     */
    public PublishSubject<Object> getPublishSubject() {
        return publishSubject;
    }
}
