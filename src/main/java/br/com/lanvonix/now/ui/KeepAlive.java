/*
 * Keeps a playback session alive by sending keep-alive requests from a singleton timer while a
 * user is logged in. A 5-second main-thread interval compares the wall clock with
 * nextKeepAliveTime and sends a request once that moment is reached, then pushes the deadline
 * forward by the active limit. startKeepAlive cancels any running timer before subscribing again;
 * stopKeepAlive only cancels.
 */
package br.com.lanvonix.now.ui;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.content.PlaybackApi;
import br.com.lanvonix.now.data.avsApi.model.KeepAliveResult;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class KeepAlive {

    private static KeepAlive instance;

    public static KeepAlive getInstance() {
        if(instance == null) {
            instance = new KeepAlive();
        }
        return instance;
    }

    private static final int KEEP_ALIVE_CHECK_INTERVAL_SECONDS = 5;
    private static final int KEEP_ALIVE_LIMIT_SECONDS = 300;
    private static final int KEEP_ALIVE_LIMIT_SECONDS_PLAYER = 90;
    private Subscription keepAliveSubscription;
    private Observable keepAliveTimerObservable;
    private long nextKeepAliveTime = 0;

    private Observable getKeepAliveTimerObservable() {
        if(keepAliveTimerObservable == null) {
            // The Observable is cached, but each subscription starts its own interval, so
            // restarting resets the 5-second tick phase.
            keepAliveTimerObservable = Observable.interval(KEEP_ALIVE_CHECK_INTERVAL_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).doOnError(throwable -> Timber.e(throwable, "KeepAlive error: %s", throwable.getMessage()));
        }
        return keepAliveTimerObservable;
    }

    private Observable<NetResponse<KeepAliveResult>> getKeepAlive(String nanSid) {
        return PlaybackApi.getInstance().keepAlive(FlavorApp.getInstance().getDeviceType(), nanSid).compose(ObserverHelper.getInstance().applySchedulers());
    }

    public void stopKeepAlive () {
        if (KeepAlive.getInstance().keepAliveSubscription != null && !KeepAlive.getInstance().keepAliveSubscription.isUnsubscribed()) {
            KeepAlive.getInstance().keepAliveSubscription.unsubscribe();
        }
    }

    public void startKeepAlive (boolean comesFromPlayerActivity, String nanSid) {
        int keepAliveLimitSeconds = comesFromPlayerActivity ? KEEP_ALIVE_LIMIT_SECONDS_PLAYER : KEEP_ALIVE_LIMIT_SECONDS;
        // Coming from the player resets the deadline so the first request is due 90 seconds after
        // starting. Other callers keep the existing deadline, so a restart continues the previous
        // schedule.
        if (comesFromPlayerActivity) {
            nextKeepAliveTime = 0;
        }

        if (AuthorizationManager.getInstance().getUser() != null) {
            stopKeepAlive();
            KeepAlive.getInstance().keepAliveSubscription = KeepAlive.getInstance().getKeepAliveTimerObservable()
                    .doOnSubscribe(() -> {
                        // The deadline is set on subscribe only when none is pending. Example:
                        // start outside the player at 1000 s gives a deadline of 1300; the first
                        // tick at or past 1300 sends a request and moves the deadline to 1600 or
                        // later.
                        long currentTime = System.currentTimeMillis() / 1000L;
                        if(KeepAlive.getInstance().nextKeepAliveTime == 0) {
                            KeepAlive.getInstance().nextKeepAliveTime = currentTime + keepAliveLimitSeconds;
                        }
                    })
                    .subscribe(aLong -> {
                        long currentTime = System.currentTimeMillis() / 1000L;
                        if(currentTime >= KeepAlive.getInstance().nextKeepAliveTime) {
                            KeepAlive.getInstance().nextKeepAliveTime = currentTime + keepAliveLimitSeconds;
                            KeepAlive.getInstance().getKeepAlive(nanSid).subscribe(keepAliveResultNetResponse -> {
                                Timber.d("KeepAlive response: " + keepAliveResultNetResponse.getResponse());
                                AuthorizationManager.getInstance().setLastCheckTime(new DateTime());
                            }, throwable -> {
                                Timber.e(throwable, "KeepAlive error: %s", throwable.getMessage());
                            });
                        }
                    });
        }
    }
}
