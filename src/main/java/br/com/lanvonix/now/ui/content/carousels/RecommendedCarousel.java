/*
 * Supplies the generic recommendations feed for an editorial carousel. It makes one content API
 * call keyed only by device type, wrapped by the shared scheduler and timeout-retry transformers.
 * Unlike NewRecommendedCarousel, it sends no user, category type or channel.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;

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

public class RecommendedCarousel extends EditorialCarousel {


    public RecommendedCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int parentPosition,
                               boolean shouldOpenLandscape, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context, category, onCarouselListener, parentPosition, shouldOpenLandscape, carouselFlow);
    }

    /**
     * Looks up the content API from NetApi and builds a new observable on every call, so each
     * subscriber gets its own chain.
     */
    public Observable<List<Content>> getRecommendedObservable() {
        ContentApi contentApi = (ContentApi) NetApi.getApi(NetApiType.CONTENT_API);
        return contentApi.getRecommended(
                FlavorApp.getInstance().getDeviceType())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(ObserverHelper.getInstance().applyTimeOutRetry());
    }

}
