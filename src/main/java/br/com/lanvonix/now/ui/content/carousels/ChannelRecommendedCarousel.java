/*
 * Recommended-content carousel that loads its related items from the content API's channel
 * recommendation endpoint. It inherits layout and click handling from its parent and supplies the
 * request observable. That observable also drives the inherited loading spinner.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;
import android.view.View;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.List;

import rx.Observable;

public class ChannelRecommendedCarousel extends NewRecommendedCarousel {

    public ChannelRecommendedCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int position, String parentTitle, boolean highlight, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context, category, onCarouselListener, position, parentTitle, highlight, carouselFlow);
    }

    /**
     * Returns a cold observable, so nothing is requested until something subscribes. The request
     * carries the app's device type, the current user and the given content. The shared scheduler
     * and timeout-retry transformers from ObserverHelper are composed in that order. The spinner
     * is shown on subscribe and hidden on completion or error. In RxJava 1, doOnTerminate does not
     * fire if the subscriber unsubscribes first.
     */
    public Observable<List<Content>> getReleatedObservable(Content content) {
        return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API))
                .getChannelRecommendation(
                        FlavorApp.getInstance().getDeviceType(),
                        AuthorizationManager.getInstance().getUser(),
                        content)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(ObserverHelper.getInstance().applyTimeOutRetry())
                .doOnSubscribe(() -> loadingView.setVisibility(View.VISIBLE))
                .doOnTerminate(() -> loadingView.setVisibility(View.GONE));
    }
}
