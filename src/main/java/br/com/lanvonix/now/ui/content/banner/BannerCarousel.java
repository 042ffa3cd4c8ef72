/*
 * A banner strip built on an AutoScrollViewPager. Each content is wrapped in a ContentProduct and
 * fed to a BannerCarouselAdapter, and on tablets a circle indicator is linked to the pager.
 * Recommended contents that are not already in the list can be appended and later removed.
 * setContentDetailsList applies fetched details, drops slides left without details and, on tablets
 * with a logged-in user, loads ratings and products per slide. It also starts a timer that reports
 * live channels with a changed schedule, which are swapped into the adapter and into the caller's
 * contentList.
 */
package br.com.lanvonix.now.ui.content.banner;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.component.viewPager.AutoScrollViewPager;
import br.com.lanvonix.now.ui.drawer.HomeType;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

public class BannerCarousel extends PercentRelativeLayout {

    /**
     * This is the pager inside the layout, not the layout itself.
     */
    @BindView(R.id.player_live_list_viewpager) AutoScrollViewPager bannerCarousel;
    @BindView(R.id.view_pager_indicator) CircleIndicator viewPagerIndicator;
    private Context context;
    private List<Content> contentList;
    private BannerCarouselAdapter bannerCarouselAdapter;
    /**
     * The list stays parallel to contentList index by index, and updateLiveChannels replaces
     * entries in both at the same position.
     */
    private List<ContentProduct> contentProductList = new ArrayList<>();
    private OnCarouselListener onCarouselListener;
    private OnBannerPurchase onBannerPurchase;
    private HomeType homeType;
    private Subscription updateSubscription;
    /**
     * Holds only recommendations whose id was not already in contentList.
     */
    private List<Content> recommendedContentsOnBanner = new ArrayList<>();
    private Observable channelUpdateChecker;

    public BannerCarousel(Context context, List<Content> contentList, OnCarouselListener onCarouselListener, OnBannerPurchase onBannerPurchase, HomeType homeType) {
        super(context);
        this.homeType = homeType;
        this.context = context;
        this.contentList = contentList;
        this.onCarouselListener = onCarouselListener;
        this.onBannerPurchase = onBannerPurchase;

        // One ContentProduct is created per content, in the same order, so adapter positions match
        // contentList.
        for (Content content : contentList) {
            contentProductList.add(new ContentProduct(content));
        }

        // Inflation attaches the layout to this view. Binding must happen before the pager and the
        // indicator are used below.
        ButterKnife.bind(this, inflate(this.context, R.layout.banner_carousel, this));

        bannerCarouselAdapter = new BannerCarouselAdapter(this.context, contentProductList, onCarouselListener, onBannerPurchase, homeType);

        bannerCarousel.setAdapter(bannerCarouselAdapter);

        // On phones the indicator keeps whatever visibility the layout declares.
        setupViewPagerIndicator();
    }
    /**
     * This is re-run after the adapter's items change, so the indicator is attached again to the
     * pager with its current pages.
     */
    private void setupViewPagerIndicator() {
        if(this.getResources().getBoolean(R.bool.isTablet)) {
            viewPagerIndicator.setVisibility(View.VISIBLE);
            viewPagerIndicator.setViewPager(bannerCarousel);
        }
    }

    /**
     * This constructor leaves the pager, adapter and contentList unset, so the other methods need
     * the five-argument constructor.
     */
    public BannerCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Content> getContentList() {
        return contentList;
    }

    public Observable<List<Content>> getContentIdsObservable() {
        List<Content> contentIds = new ArrayList<>();

        // Live contents are skipped in both lists. For example, [Movie A, Live L, Show B] plus
        // recommended [Movie C] yields [A, B, C].
        for(int i = 0; i < contentList.size(); i++ ){
            if (!(contentList.get(i) instanceof LiveContent)){
                contentIds.add(contentList.get(i));
            }
        }

        if(!recommendedContentsOnBanner.isEmpty()) {
            for (int i = 0; i < recommendedContentsOnBanner.size(); i++) {
                if (!(recommendedContentsOnBanner.get(i) instanceof LiveContent)){
                    contentIds.add(recommendedContentsOnBanner.get(i));
                }
            }
        }

        // On phones, or with nothing to fetch, the collected list is emitted as it is. On tablets
        // the content API is asked for the same items by id, with images included.
        if (contentIds.size() == 0 || !this.getResources().getBoolean(R.bool.isTablet)) {
            return Observable.just(contentIds);
        }

        List<ContentInclude> includes = new ArrayList<>();
        includes.add(ContentInclude.IMAGES);
        return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API)).getById(FlavorApp.getInstance().getDeviceType(), includes, contentIds)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }


    public boolean hasRecommendedContent(){
        return recommendedContentsOnBanner != null && !recommendedContentsOnBanner.isEmpty();
    }

    /**
     * A recommendation is dropped only when its id matches one in contentList. For example, list
     * ids [1, 2] and recommendations [2, 3] add only 3.
     */
    public void addRecommendedContentsToBanner(final List<Content> recomendedContentList){
        for(Content recommendedContent : recomendedContentList) {
            boolean duplicated = false;
            for (Content content : contentList) {
                if (recommendedContent.getId().equals(content.getId())) {
                    duplicated = true;
                    break;
                }
            }
            if(!duplicated) {
                recommendedContentsOnBanner.add(recommendedContent);
            }
        }
        // The adapter receives the whole accumulated list, not just this call's additions.
        bannerCarouselAdapter.setRecommendedContentsOnBanner(recommendedContentsOnBanner);
        setupViewPagerIndicator();

    }
    
    public void removeRecommendedContentFromBanner(){
        bannerCarouselAdapter.removeRecommendedContents();
        recommendedContentsOnBanner.clear();
        
    }

    /**
     * For example, contentList [Movie 1, Live L, Movie 2] with details [Movie 1] leaves [L, 2].
     * The live entry is then kept, so only Movie 2 is removed from the adapter.
     */
    public void setContentDetailsList(List<Content> contentDetailsList) {

        List<Content> remainingContents = new ArrayList<>(contentList);


        for(int i = 0; i < contentDetailsList.size(); i++ ) {
            for (int j = 0; j < remainingContents.size(); j++) {
                // Null entries in the details list are skipped instead of compared.
                if (contentDetailsList.get(i) !=null && contentDetailsList.get(i).getId().equals(remainingContents.get(j).getId())) {
                    remainingContents.remove(j);
                }
            }
        }


        // An empty details list removes nothing, so every slide stays.
        if(contentDetailsList.isEmpty() && !remainingContents.isEmpty()){
            remainingContents.clear();
        }else{

            // Live entries are taken out of the removal list, so live slides always remain.
            for (int i = 0; i < contentDetailsList.size(); i++) {
                for (int j = 0; j < remainingContents.size(); j++) {
                    if (remainingContents.get(j) instanceof LiveContent) {
                        remainingContents.remove(j);
                        j--;
                    }
                }
            }
        }

        bannerCarouselAdapter.removeContent(remainingContents);
        if(remainingContents.size() > 0) {
            setupViewPagerIndicator();
        }

        // Details are handed to the adapter only after the unmatched slides are removed.
        bannerCarouselAdapter.setContentDetailsList(contentDetailsList);

        // For each detail, the rating is fetched and then the product, and each result replaces
        // its slide as it arrives. An error ends the stream and is logged, so later slides are not
        // updated.
        if (this.getResources().getBoolean(R.bool.isTablet) && AuthorizationManager.getInstance().getUser() != null) {
            Observable<ContentProduct> productContentListObservable = Observable
                    .from(contentDetailsList)
                    .flatMap(this::getRatingObservable)
                    .flatMap(this::getProductObservable);

            productContentListObservable.subscribe(
                    bannerCarouselAdapter::replaceContent,
                    this::onGetBannerError);
        }

        // The live-channel check starts here only if it is not already running.
        startUpdatingCheck();
        setupViewPagerIndicator();
    }

    /**
     * The rating is written into the content object itself, for Movie and TvShow only. Other types
     * are emitted unchanged.
     */
    private Observable<Content> getRatingObservable(Content content) {
        return AVSApi.getInstance().getRating(FlavorApp.getInstance().getDeviceType(), content)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .flatMap(avsApiResponseRating -> {
                    if (content instanceof Movie) {
                        ((Movie) content).setUserRating(avsApiResponseRating.getResult().getUserRating());
                    } else if (content instanceof TvShow) {
                        ((TvShow) content).setUserRating(avsApiResponseRating.getResult().getUserRating());
                    }
                    return Observable.just(content);
                });
    }

    private Observable<ContentProduct> getProductObservable(Content content) {
        return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API))
                .getProductIgnoringUserErrors(FlavorApp.getInstance().getDeviceType(), content.getId())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .map(product -> new ContentProduct(content, product));
    }

    /**
     * On tablets with a logged-in user, the product is fetched again before the slide is replaced.
     * Otherwise the given product is used directly.
     */
    public void replaceContent(ContentProduct contentProduct) {
        if (this.getResources().getBoolean(R.bool.isTablet) && AuthorizationManager.getInstance().getUser() != null) {
            Observable<ContentProduct> productObservable = getProductObservable(contentProduct.getContent());

            productObservable.subscribe(
                    bannerCarouselAdapter::replaceContent,
                    throwable -> Timber.e(throwable, "replaceContent: %s", throwable.getMessage()));
        } else {
            bannerCarouselAdapter.replaceContent(contentProduct);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bannerCarousel.stopAutoScroll();
    }

    public void stopAutoScroll() {
        bannerCarousel.stopAutoScroll();
    }

    public void startAutoScroll() {
        bannerCarousel.startAutoScroll();
    }

    private void onGetBannerError(Throwable error) {
        Timber.e(error, "onGetBannerError: %s", error.getMessage());
    }


    //Timer that reports the live channels of the banner whose schedule has to be replaced
    private Observable<List<LiveChannel>> getChannelUpdateChecker() {
        // The timer is rebuilt at each call from the live contents currently in contentList, so
        // replaced schedules are included.
        channelUpdateChecker = LiveContentHelper.getTimerChannelUpdateChecker(
                LiveContentHelper.filterLiveContent(contentList),
                1);
        return channelUpdateChecker;
    }

    public void startUpdatingCheck() {
        // The guard prevents a second subscription while one is active.
        if (updateSubscription == null || updateSubscription.isUnsubscribed()) {

            updateSubscription = getChannelUpdateChecker().subscribe(channelList -> {

                //No channel to replace: just refresh the banner
                if(channelList.size() == 0) bannerCarouselAdapter.notifyDataSetChanged();
                else updateLiveChannels(channelList);

            }, throwable -> Timber.e(throwable, "showLiveCarousel: %s", throwable.getMessage()));
        }
    }

    /**
     * The adapter gets each channel's first schedule. contentList and contentProductList are
     * updated only where that schedule is live now, matched by the channel id of the first
     * tvChannel of each live content.
     */
    private void updateLiveChannels(List<LiveChannel> channelList) {
        //Use the channelList that contains the channel including the new schedule
        for (LiveChannel liveChannel : channelList) {

            // Each reported channel must have at least one schedule.
            bannerCarouselAdapter.replaceLiveContent(liveChannel.getSchedules().get(0));

            //Replace the old schedule with the new one from overall channel list
            for (int i = 0; i < contentList.size(); i++) {
                if (contentList.get(i) instanceof LiveContent &&
                        liveChannel.getId().equals(contentList.get(i).getTvChannel().get(0).getId())) {

                    if(liveChannel.getSchedules().get(0).isScheduleLiveNow()) {
                        contentList.set(i, liveChannel.getSchedules().get(0));
                        // The product list is kept aligned with contentList at the same index.
                        contentProductList.set(i, new ContentProduct(liveChannel.getSchedules().get(0)));
                    }

                }
            }
        }

        // Restarting rebuilds the timer from the updated contentList.
        restartUpdatingCheck();
    }

    private void restartUpdatingCheck() {
        // Stopping clears the subscription, so the guard in startUpdatingCheck lets a new one
        // through.
        stopUpdatingCheck();
        startUpdatingCheck();
    }

    public void stopUpdatingCheck(){
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
            // Nulling the field lets the next startUpdatingCheck subscribe.
            updateSubscription = null;
        }
    }
    
}
