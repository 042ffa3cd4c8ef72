/*
 * Loads content related to a given item and inherits NewRecommendedCarousel's forced TV layout and
 * stored parent title. The request sends the device type, the current user and the item. The
 * carousel's loading spinner is tied to the life of the subscription.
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

public class RelatedCarousel extends NewRecommendedCarousel {

    public RelatedCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int parentPosition, String parentTitle, boolean shouldOpenLandscape, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context, category, onCarouselListener, parentPosition, parentTitle, shouldOpenLandscape, carouselFlow);
    }


    /**
     * The spinner is shown when a subscriber attaches and hidden on completion or error, because
     * doOnTerminate covers both. In RxJava 1, doOnTerminate does not run on an unsubscribe before
     * the stream ends, so in that case the spinner stays visible.
     */
    public Observable<List<Content>> getRelatedObservable(Content content) {
        ContentApi contentApi = (ContentApi) NetApi.getApi(NetApiType.CONTENT_API);
        return contentApi.getRelated(FlavorApp.getInstance().getDeviceType(), AuthorizationManager.getInstance().getUser(), content).compose(ObserverHelper.getInstance().applySchedulers())
                          .compose(ObserverHelper.getInstance().applyTimeOutRetry())
                          .doOnSubscribe(() -> loadingView.setVisibility(View.VISIBLE))
                          .doOnTerminate(() -> loadingView.setVisibility(View.GONE));
    }

}
