/*
 * Feeds a carousel with live channels. getLiveChannelsObservable fetches upcoming schedules from
 * the EPG API, keeps the raw channel list in liveChannels, and converts it to Content items for
 * display. After that, startUpdatingCheck subscribes to a timer-driven checker built from
 * liveChannels, merges each batch of updated channels into that list, and pushes the converted
 * result into the adapter. The schedule load should therefore finish before the first
 * startUpdatingCheck, since the checker is built from liveChannels as it is at that moment.
 * stopUpdatingCheck ends the subscription, and a later start subscribes again to the same cached
 * checker.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;
import android.view.View;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

public class LiveCarousel extends EditorialCarousel {

    /**
     * Resolved once in the constructor from the shared NetApi registry.
     */
    private EpgApi epgApi;
    protected Subscription updateSubscription;
    /**
     * Built lazily on the first start and then reused for every later subscription.
     */
    protected Observable channelUpdateChecker;
    /**
     * Raw channels from the last schedule load, assigned inside the flatMap below and read again
     * by the update checker and by each merge.
     */
    public List<LiveChannel> liveChannels;


    public LiveCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int parentPosition, boolean shouldOpenLandscape, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context, category, onCarouselListener, parentPosition, shouldOpenLandscape, carouselFlow);
        epgApi = (EpgApi) NetApi.getApi(NetApiType.EPG_API);
    }

    public Observable<List<Content>> getLiveChannelsObservable() {
        List<ContentInclude> includes = new ArrayList<>();
        includes.add(ContentInclude.IMAGES);

        // doOnError only logs and hides the loading view, so the error still reaches the
        // subscriber. On success the channels are stored before they are converted, so
        // liveChannels is set by the time any Content list is emitted.
        return epgApi.getUpcomingSchedules(FlavorApp.getInstance().getDeviceType(), 1, includes, false, true)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .doOnError(this::onGetLiveChannelsError)
                .flatMap(liveChannels -> {
                    this.liveChannels = liveChannels;
                    return LiveContentHelper.liveChannelsToContent(liveChannels);
                });
    }

    private void onGetLiveChannelsError(Throwable e) {
        Timber.e(e, "onGetLiveChannelsError: %s", e.getMessage());
        loadingView.setVisibility(View.GONE);
    }

    private Observable<List<LiveChannel>> getChannelUpdateChecker() {
        // Created only once, so a second start reuses the checker built from the first
        // liveChannels passed in.
        if (channelUpdateChecker == null) {
            channelUpdateChecker = LiveContentHelper.getTimerChannelUpdateChecker(liveChannels, 1);
        }
        return channelUpdateChecker;
    }

    public void startUpdatingCheck() {
        // The guard keeps at most one active subscription: a start while one is running does
        // nothing, and a start after stop subscribes again.
        if (updateSubscription == null || updateSubscription.isUnsubscribed()) {
            // Each emission merges the updated channels into liveChannels through
            // LiveContentHelper, converts the result, and replaces the adapter's list. An error is
            // only logged, and in RxJava 1 it ends the subscription until the next start.
            updateSubscription =
                    getChannelUpdateChecker()
                            .map(updatedLiveChannels -> LiveContentHelper.updateLiveChannelList(liveChannels, updatedLiveChannels))
                            .flatMap(LiveContentHelper::liveChannelsToContent)
                            .subscribe(list -> contentCarouselAdapter.setContentList(list),
                                    e -> Timber.e(e, "showLiveCarousel: %s", e.getMessage()));
        }
    }

    public void stopUpdatingCheck() {
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
        }
    }

}
