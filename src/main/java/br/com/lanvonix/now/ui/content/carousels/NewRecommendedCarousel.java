/*
 * Builds a carousel of recommendations that always uses the TV layout. The category type selects
 * both the request's content type and the favourite-channel flag before the content API is called.
 * init forces the layout before the base setup runs, and parentTitle is only stored for callers to
 * read.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.NewRecommendedType;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.List;

import rx.Observable;

public class NewRecommendedCarousel extends EditorialCarousel {

    private String parentTitle;

    public NewRecommendedCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int parentPosition, String parentTitle, boolean shouldOpenLandscape, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context, category, onCarouselListener, parentPosition, shouldOpenLandscape, carouselFlow);

        this.parentTitle = parentTitle;
    }

    public Observable<List<Content>> getRecommendedObservable() {
        ContentApi contentApi = (ContentApi) NetApi.getApi(NetApiType.CONTENT_API);
        boolean byFavChannel = true;
        NewRecommendedType type;
        // The kids variants clear the flag and fall through to their base type
        switch (category.getType()) {
            // For example, RECOMMENDED_SVOD_KIDS sets byFavChannel to false and then falls into
            // the SVOD case, so the request uses SVOD with the flag off.
            case RECOMMENDED_SVOD_KIDS:
                byFavChannel = false;
            case RECOMMENDED_SVOD:
                type = NewRecommendedType.SVOD;
                break;
            case RECOMMENDED_TVOD_KIDS:
                byFavChannel = false;
            case RECOMMENDED_TVOD:
                type = NewRecommendedType.TVOD;
                break;
            case RECOMMENDED_SVOD_TVOD_KIDS:
                byFavChannel = false;
            // Any type not listed lands here with byFavChannel still true and type SVOD_TVOD,
            // which is the same result as RECOMMENDED_SVOD_TVOD.
            default:
            case RECOMMENDED_SVOD_TVOD:
                type = NewRecommendedType.SVOD_TVOD;
                break;
        }
        // The request carries the device type, the current user, the chosen flag and type, and the
        // category's TV channel. The fixed 30 and null are passed through unchanged. Results go
        // through the shared scheduler and timeout-retry transformers.
        return contentApi.getNewRecommended(
                FlavorApp.getInstance().getDeviceType(),
                AuthorizationManager.getInstance().getUser(),
                byFavChannel,
                type,
                category.getTvChannel(),
                30,
                null)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(ObserverHelper.getInstance().applyTimeOutRetry());
    }

    @Override
    public void init() {
        // The layout is overwritten on the shared Category object before super.init() runs, so the
        // base setup and any other holder of this category see the TV layout.
        category.setLayout(CategoryLayout.TV);
        super.init();
    }

    public String getParentTitle() {
        return parentTitle;
    }
}
