/*
 * Shows one category screen as a stack of carousels: it loads the category (either nested
 * subcategories or a flat content list), merges any live-channel banner entries into it and builds
 * the carousel views. onStart either reloads through setCategoryObservable, which zips the
 * category stream with the live banner stream before calling setupCarousels, or rebuilds from the
 * cached category when the user-content filter has not changed since onPause. The banner gets
 * recommendations for logged-in users when the API config maps the home path to a recommendation
 * type, and login, logout and banner subscription events refresh it. Item clicks go to an
 * externally set carousel listener if there is one; otherwise they open the matching activity.
 */
package br.com.lanvonix.now.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.NewRecommendedType;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.CategoryTypes;
import br.com.lanvonix.now.data.api.model.Channel;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.ContentCategory;
import br.com.lanvonix.now.data.api.model.Link;
import br.com.lanvonix.now.data.api.model.LinkType;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveChannelAvailability;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Team;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManager;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentType;
import br.com.lanvonix.now.ui.component.contentGrid.OnContentGridListener;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.content.carousels.LiveCarousel;
import br.com.lanvonix.now.ui.drawer.DrawerListItemView;
import br.com.lanvonix.now.ui.drawer.DrawerListListener;
import br.com.lanvonix.now.ui.drawer.HomeType;
import br.com.lanvonix.now.ui.drawer.LoginListener;
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;
import br.com.lanvonix.now.ui.retainers.CategoryFragmentRetainer;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import rx.Observable;

import timber.log.Timber;

public class CategoryFragment extends BaseCategoryCarouselFragment implements OnCarouselListener, LoginListener, DrawerListListener {
    /**
     * Compared by reference with a view's tag in onContentItemClick; items whose view carries this
     * tag skip the play-live analytics event.
     */
    public static final String LIVE_BANNER_ITEM_TAG = "liveBanner";
    // Max content recommendation to be added in the promotion banner
    protected static final int BANNER_RECOMMENDED_CONTENT_SIZE = 3;
    /**
     * Key for the CategoryObject in both the fragment arguments and the saved instance state.
     */
    protected static final String CATEGORY_OBJECT = "CategoryObject";
    /**
     * Key for the filter flag; onSaveInstanceState writes it only when a user is logged in, so
     * otherwise it reads back as false.
     */
    private static final String FILTER_USER_CONTENT = "FilterUserContent";
    /**
     * Loaded category tree. It is null until the first load completes or the retainer restores it,
     * and setupCarousels reads it without a null check.
     */
    protected Category category;
    private OnFragmentResumeListener onCategoryFragmentResumeListener;
    private EpgApi epgApi;
    /**
     * Filter setting recorded at the last pause or restore; onStart compares it with the current
     * setting to decide whether to reload.
     */
    private boolean filterUserContent;
    /**
     * Set in onStart and cleared in onStop, so the routing methods that use it need the fragment
     * to be started.
     */
    private Context context;

    /**
     * Arguments are attached only when categoryObject is non-null.
     */
    public static CategoryFragment newInstance(CategoryObject categoryObject) {
        CategoryFragment categoryFragment = new CategoryFragment();
        if (categoryObject != null) {
            Bundle args = new Bundle();
            args.putParcelable(CATEGORY_OBJECT, categoryObject);
            categoryFragment.setArguments(args);
        }
        return categoryFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retainer is initialized before any restore call below.
        CategoryFragmentRetainer.initialize(this);

        // On recreation the category comes from the retainer and the rest from the saved bundle;
        // on first creation both keys are read from the arguments, where FILTER_USER_CONTENT is
        // not put by newInstance and so reads false.
        if (savedInstanceState != null) {
            category = CategoryFragmentRetainer.restore(this);
        } else {
            savedInstanceState = getArguments();
        }
        categoryObject = savedInstanceState.getParcelable(CATEGORY_OBJECT);
        filterUserContent = savedInstanceState.getBoolean(FILTER_USER_CONTENT);

        // Used only by getLiveBannerObservable.
        epgApi = (EpgApi) NetApi.getApi(NetApiType.EPG_API);
        try {
            // Casting here makes an activity that lacks either interface fail at creation; the
            // grid listener local exists only for that check.
            onCategoryFragmentResumeListener = (OnFragmentResumeListener) getActivity();
            OnContentGridListener contentGridListener = (OnContentGridListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must implement OnCategoryFragmentResumeListener and OnContentGridListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetched on every start because onStop clears it.
        context = getContext();
        GtmUtils.addEcommerceImpressionInformation(categoryObject.getTitle(context));
        // Example: paused with the filter off, the user then turns it on, so the stored flag no
        // longer matches and the category is fetched again; otherwise the cached category is
        // turned back into views, which onStop removed.
        if(category == null || filterUserContent != AuthorizationManager.getInstance().getFilterUserContent()) {
            setCategoryObservable(categoryObject.getContent());
        } else {
            setupCarousels();
        }

        categoryObject.startIndex(getContext());
    }

    /**
     * Emits the next schedule for the live channel IDs configured for this home type's path;
     * errors become an empty list, so the zip in setCategoryObservable still gets a value. With no
     * config entry it emits a single empty list.
     */
    private Observable<List<LiveChannel>> getLiveBannerObservable() {
        HashMap<String, List<Integer>> channelsLiveListID = NetPreferenceManager.getInstance().getChannelsLiveListID();
        if (channelsLiveListID != null && categoryObject != null && categoryObject.getHomeType() != null && channelsLiveListID.containsKey(categoryObject.getHomeType().getPath())) {
            List<Integer> liveChannelIdList = channelsLiveListID.get(categoryObject.getHomeType().getPath());
            List<ContentInclude> includes = new ArrayList<>();
            includes.add(ContentInclude.IMAGES);
            return epgApi.getNextSchedule(FlavorApp.getInstance().getDeviceType(), liveChannelIdList, 1, includes, true)
                    .compose(ObserverHelper.getInstance().applySchedulers())
                    .onErrorReturn(err -> {
                        Timber.e(err, "getLiveBannerObservable: %s", err.getMessage());
                        return new ArrayList<>();
                    })
                    .compose(this.bindToLifecycle());
        } else {
            return Observable.just(new ArrayList());
        }
    }

    @Override
    public void setupCarousels() {
        // Both lists missing or empty shows the empty state. When both are present, subcategories
        // win and the flat contents are not rendered.
        if ((category.getContents() == null || category.getContents().size() == 0) && (category.getCategories() == null || category.getCategories().size() == 0)) {
            showError();
        } else {
            if (category.getCategories() != null && category.getCategories().size() > 0) {
                addViewFromCategory(category, this.carouselsLayout, false);
            } else if (category.getContents() != null && category.getContents().size() > 0) {
                // Only the flat-content path hides the loader here; setCategoryObservable also
                // hides it when its stream terminates.
                this.loadingView.setVisibility(View.GONE);
                addViewFromContents(category.getContents());
            }

            if (getActivity() instanceof CarouselLoadListener) {
                ((CarouselLoadListener) getActivity()).onLoadEnd();
            }
        }
    }

    /**
     * With the user-content filter on, shows a dedicated icon and message; otherwise the message
     * is formatted with the category title.
     */
    private void showError() {
        if (AuthorizationManager.getInstance().getFilterUserContent()) {
            emptyIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.img_guide_meu_conteudo, null));
            emptyMessage.setText(getResources().getString(R.string.category_empty_filtered_content_message));
        } else {
            emptyMessage.setText(getResources().getString(R.string.category_content_grid_empty, categoryObject.getTitle(context)));
        }
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides rather than removes, so onLogin can show the same carousels again.
     */
    public void hideUserCarousels() {
        if (recommendedCarousel != null) {
            recommendedCarousel.setVisibility(View.GONE);
        }
        if (newRecommendedCarousel != null) {
            newRecommendedCarousel.setVisibility(View.GONE);
        }
        if (watchingCarousel != null) {
            watchingCarousel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Continue-watching data is user specific, so it is refreshed only when someone is logged
        // in.
        if (watchingCarousel != null && AuthorizationManager.getInstance().getUser() != null) {
            watchingCarousel.updateCarousel();
        }
        if (bannerCarousel != null) {
            bannerCarousel.startAutoScroll();
            bannerCarousel.startUpdatingCheck();
        }
        // Re-obtained because clearAllocations in onStop sets it to null.
        if (onCategoryFragmentResumeListener == null) {
            try {
                onCategoryFragmentResumeListener = (OnFragmentResumeListener) getActivity();
            } catch (ClassCastException e) {
                throw new ClassCastException(toString() + " must implement OnCategoryFragmentResumeListener");
            }
        }
        onCategoryFragmentResumeListener.onFragmentResume(categoryObject);
    }

    /**
     * Called on logout so the later updateBanner call does not keep user-specific entries.
     */
    private void removeRecommendedContentsFromBanner() {
        if (bannerCarousel != null) {
            bannerCarousel.removeRecommendedContentFromBanner();
        }
    }

    @Override
    public void updateBanner() {
        // Add recommended contents to banner carousel if banner hasn't
        // recommended content in it and user is logged in.
        if (bannerCarousel != null && needToAddRecommendationToBanner() && !bannerCarousel.hasRecommendedContent() &&
                AuthorizationManager.getInstance().getUser() != null) {
            // needToAddRecommendationToBanner has already checked every link of this chain for
            // null, and that the path maps to a non-null type.
            CategoryTypes bannerType = NetPreferenceManager.getInstance()
                    .getApiConfigSettings()
                    .getBanners()
                    .getRecommendation()
                    .get(categoryObject.getHomeType().getPath());
            // Success and failure both end in updateContentsOnBanner, as does the skip branch, so
            // banner details refresh in every case.
            getRecommendedObservable(bannerType)
                    .subscribe(recommendedList -> {
                        bannerCarousel.addRecommendedContentsToBanner(recommendedList);
                        updateContentsOnBanner();
                    }, throwable -> {
                        Timber.e(throwable, "updateBanner: %s", throwable.getMessage());
                        updateContentsOnBanner();
                    });
        } else {
            updateContentsOnBanner();
        }
    }

    /**
     * True only when the config, its banners, the recommendation map, categoryObject and its home
     * type all exist and the map holds a non-null type for the home type's path.
     */
    private boolean needToAddRecommendationToBanner() {
        return NetPreferenceManager.getInstance().getApiConfigSettings() != null &&
                NetPreferenceManager.getInstance().getApiConfigSettings().getBanners() != null &&
                NetPreferenceManager.getInstance()
                        .getApiConfigSettings()
                        .getBanners()
                        .getRecommendation() != null &&
                categoryObject != null &&
        categoryObject.getHomeType() != null &&
                NetPreferenceManager.getInstance()
                        .getApiConfigSettings()
                        .getBanners()
                        .getRecommendation()
                        .containsKey(categoryObject.getHomeType().getPath()) &&
                NetPreferenceManager.getInstance()
                        .getApiConfigSettings()
                        .getBanners()
                        .getRecommendation()
                        .get(categoryObject.getHomeType().getPath()) != null;
    }


    /**
     * Loads details for the banner's content IDs; failures go to onServerError.
     */
    public void updateContentsOnBanner() {
        if (bannerCarousel != null) {
            bannerCarousel.getContentIdsObservable()
                    .compose(bindToLifecycle())
                    .map(list -> {
                        // removeAll with a singleton removes every null entry, not only the first.
                        list.removeAll(Collections.singleton(null));
                        return list;
                    })
                    .subscribe(list -> bannerCarousel.setContentDetailsList(list),
                    this::onServerError);
        }
    }

    /**
     * KIDS variants set ignoreRemoveWatched to false and the others leave it true; any type not
     * listed falls to SVOD_TVOD. Example: RECOMMENDED_TVOD_KIDS gives TVOD with
     * ignoreRemoveWatched false. The request asks for BANNER_RECOMMENDED_CONTENT_SIZE items.
     */
    public Observable<List<Content>> getRecommendedObservable(CategoryTypes type) {
        ContentApi contentApi = (ContentApi) NetApi.getApi(NetApiType.CONTENT_API);
        boolean ignoreRemoveWatched = true;
        NewRecommendedType newRecommendedType;
        // Stays null when there is no banner carousel; either way it is passed to the request.
        List<Content> contentsFromBannerCarousel = null;
        if (bannerCarousel != null) {
            contentsFromBannerCarousel = bannerCarousel.getContentList();
        }

        switch (type) {
            case RECOMMENDED_SVOD_KIDS:
                newRecommendedType = NewRecommendedType.SVOD;
                ignoreRemoveWatched = false;
                break;
            case RECOMMENDED_SVOD:
                newRecommendedType = NewRecommendedType.SVOD;
                break;
            case RECOMMENDED_TVOD_KIDS:
                newRecommendedType = NewRecommendedType.TVOD;
                ignoreRemoveWatched = false;
                break;
            case RECOMMENDED_TVOD:
                newRecommendedType = NewRecommendedType.TVOD;
                break;
            case RECOMMENDED_SVOD_TVOD_KIDS:
                newRecommendedType = NewRecommendedType.SVOD_TVOD;
                ignoreRemoveWatched = false;
                break;
            case RECOMMENDED_SVOD_TVOD:
            default:
                newRecommendedType = NewRecommendedType.SVOD_TVOD;
        }

        return contentApi.getNewRecommended(FlavorApp.getInstance().getDeviceType(),
                        AuthorizationManager.getInstance().getUser(), ignoreRemoveWatched, newRecommendedType,
                        null, BANNER_RECOMMENDED_CONTENT_SIZE, contentsFromBannerCarousel)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(ObserverHelper.getInstance().applyTimeOutRetry());
    }

    /**
     * Wraps the content in a ContentProduct and hands it to the banner's replaceContent; without a
     * banner it does nothing.
     */
    public void updateBannerContent(Content content) {
        if (bannerCarousel != null) {
            bannerCarousel.replaceContent(new ContentProduct(content));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only RESULT_OK reads the "content" extra and pushes it
        // into the banner.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            Content content = extras.getParcelable("content");
            if (bannerCarousel != null) {
                bannerCarousel.replaceContent(new ContentProduct(content));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The first doOnError hides the loader and reports the error. retryWhen then pairs each error
     * with the next emission of the shared publish subject, so the source is subscribed again only
     * when that subject emits, and the stream stays pending until then.
     */
    public Observable<Category> getCategoryObservable(Observable<Category> categoryObservable) {
        return categoryObservable
                .compose(ObserverHelper.getInstance().applySchedulers())
                .doOnError(err -> {
                    Timber.e(err, "getContent: %s", err.getMessage());
                    loadingView.setVisibility(View.GONE);
                    onServerError(err);
                })
                .retryWhen(errorObservable -> errorObservable.zipWith(
                        ObserverHelper.getInstance().getPublishSubject(),
                        (throwable, aVoid) -> throwable)
                )
                .doOnError(err -> Timber.e(err, "setCategoryObservable: %s", err.getMessage()))
                .compose(this.bindToLifecycle());
    }

    /**
     * zip waits for both the category and the live channel list before the combiner stores the
     * category, merges live entries and builds the carousels. Live entries are merged only when
     * there are some and the category has a subcategory list.
     */
    public void setCategoryObservable(Observable<Category> categoryObservable) {
        loadingView.setVisibility(View.VISIBLE);
        Observable
                .zip(getCategoryObservable(categoryObservable), getLiveBannerObservable(), (category, liveChannels) -> {
                    this.category = category;
                    if (!liveChannels.isEmpty() && category.getCategories() != null) {
                        addToBannerCarousel(liveChannels);
                    }
                    setupCarousels();
                    return true;
                })
                .doOnTerminate(() -> loadingView.setVisibility(View.GONE))
                .compose(ObserverHelper.getInstance().applySchedulers())
                .subscribe((ignore) -> {
                }, err -> Timber.e(err, "setCategoryObservable: %s", err.getMessage()));
    }

    /**
     * Takes the first schedule of each channel, so every channel must carry at least one schedule.
     */
    private void addToBannerCarousel(List<LiveChannel> liveChannels) {
        List<LiveContent> liveBannerList = new ArrayList<>();
        for (LiveChannel liveChannel : liveChannels) {
            liveBannerList.add(liveChannel.schedules.get(0));
        }

        // Example: an existing banner [A, B] with lives [L1, L2] becomes [L1, L2, A, B]. With no
        // BANNERS category, a new one holding only the lives is inserted at position 0.
        if (!addedLivesToExistentBanner(liveBannerList)) {
            // In case there is no banner category in api, the live banner carousel will be the first category
            Category liveBannerCategory = new Category();
            liveBannerCategory.setType(CategoryTypes.BANNERS);
            liveBannerCategory.setContents(new ArrayList<>(liveBannerList));
            category.getCategories().add(0, liveBannerCategory);
        }
    }

    /**
     * Only the first BANNERS category found is changed. Either branch leaves the live entries at
     * the front of its content list.
     */
    private boolean addedLivesToExistentBanner(List<LiveContent> liveBannerList) {
        for (Category liveCategory : category.getCategories()) {
            if (liveCategory.getType() == CategoryTypes.BANNERS) {
                List<Content> bannerList = liveCategory.getContents();
                if (!bannerList.isEmpty()) {
                    bannerList.addAll(0, liveBannerList);
                } else{
                    bannerList.addAll(liveBannerList);
                }
                liveCategory.setContents(bannerList);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The category goes to the retainer, not the bundle; only categoryObject and the filter
        // flag are written to outState.
        CategoryFragmentRetainer.save(this, category);
        super.onSaveInstanceState(outState);
        outState.putParcelable(CATEGORY_OBJECT, categoryObject);
        if (AuthorizationManager.getInstance().getUser() != null) {
            outState.putBoolean(FILTER_USER_CONTENT, filterUserContent);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Banner timers are stopped before clearAllocations drops the reference to the banner.
        if (bannerCarousel != null) {
            bannerCarousel.stopAutoScroll();
            bannerCarousel.stopUpdatingCheck();
        }
        clearAllocations();
    }

    /**
     * Removes every carousel view and drops references, so the next onStart must rebuild through
     * setupCarousels or a reload.
     */
    private void clearAllocations() {
        if (carouselsLayout != null) {
            carouselsLayout.removeAllViews();
        }
        bannerCarousel = null;
        onCarouselListener = null;
        watchingCarousel = null;
        recommendedCarousel = null;
        liveCarousel = null;
        context = null;
        onCategoryFragmentResumeListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerCarousel != null) {
            // Only auto-scroll stops here; the banner's update check keeps running until onStop.
            bannerCarousel.stopAutoScroll();
        }
        if (liveCarousel != null) {
            ((LiveCarousel) liveCarousel).stopUpdatingCheck();
        }
        // Recorded so onStart can detect a filter change made while the fragment was paused.
        filterUserContent = AuthorizationManager.getInstance().getFilterUserContent();
    }

    /**
     * Removes the views only; the carousel references stay set.
     */
    protected void clearCarousels() {
        if (carouselsLayout != null) {
            carouselsLayout.removeAllViews();
        }
    }

    @Override
    public void onBannerSubscriptionSuccess() {
        // A banner subscription may change what the user can be recommended, so the banner is
        // rebuilt.
        updateBanner();
    }

    /**
     * Once set, all three click handlers delegate to this listener instead of routing themselves;
     * onStop clears it.
     */
    public void setOnCarouselListener(OnCarouselListener carouselListener) {
        onCarouselListener = carouselListener;
    }

    @Override
    public void onContentItemClick(View view, Content contentItem, CarouselExtraInfo extra) {
        if (onCarouselListener != null) {
            onCarouselListener.onContentItemClick(view, contentItem, extra);
        } else {
            if (contentItem instanceof LiveContent && ((LiveContent) contentItem).isScheduleLiveNow()) {
                // Reference comparison against the constant, so only views tagged with that exact
                // string skip the event.
                if (view.getTag() != LIVE_BANNER_ITEM_TAG) {
                    GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_LIVE_FROM_CAROUSEL, GTMHelper.getInstance().getContentLabel(contentItem));
                }
            }
            openContent(view, contentItem, extra);
        }
    }

    /**
     * Order matters: LiveContent is checked first, then Channel, Team and ContentCategory, and
     * anything else opens details. A LiveContent whose first TV channel is missing or not a
     * LiveChannel is ignored.
     */
    protected void openContent(View view, Content contentItem, CarouselExtraInfo extra) {
        if (contentItem instanceof LiveContent) {
            if (((LiveContent) contentItem).getTvChannel() != null
                    && !((LiveContent) contentItem).getTvChannel().isEmpty()
                    && ((LiveContent) contentItem).getTvChannel().get(0) instanceof LiveChannel) {

                LiveContent liveContent = ((LiveContent) contentItem);
                if (liveContent.isScheduleLiveNow()) {

                    // An unavailable channel blocks playback only for a logged-in user; a guest
                    // still goes to the live player.
                    if (((LiveChannel) liveContent.getTvChannel().get(0)).getLiveChannelAvailability() ==
                            LiveChannelAvailability.NOT_AVAILABLE &&
                            AuthorizationManager.getInstance().getUser() != null) {
                        LivePlayerAuthManager livePlayerAuthManager = new LivePlayerAuthManager(context);
                        livePlayerAuthManager.onCantPlay(ContentPlayPermissionStatus.ERROR_CANNOT_BE_BOUGHT);
                    }
                    else {
                        ActivityRoutes.getInstance().openLivePlayerActivity(context, liveContent, null, null, null, false, false);
                    }
                } else{
                    // A schedule that is not live yet only shows a toast.
                    Toast.makeText(context, R.string.all_permission_error_schedule_not_live_yet, Toast.LENGTH_LONG).show();
                }
            }
        } else if (contentItem instanceof Channel) {
            ActivityRoutes.getInstance().openCategoryActivity(context, new CategoryObject(contentItem));
        } else if (contentItem instanceof Team) {
            ActivityRoutes.getInstance().openTeamDetailsActivity(context, (Team) contentItem);
        } else if (contentItem instanceof ContentCategory) {
            // Requires the clicked view's tag to be a CategoryLayout; any other tag makes this
            // cast throw.
            ActivityRoutes.getInstance().openCategoryGridActivity(context, (CategoryLayout)view.getTag(), CategoryContentType.CONTENT_CATEGORY, contentItem.getId(), contentItem.getTitle());
        } else {
            // Uses the activity rather than the stored context.
            ActivityRoutes.getInstance().openDetailsActivity(getActivity(), contentItem, extra);
        }
    }

    @Override
    public void onLinkItemClick(View view, Link linkItem) {
        if (onCarouselListener != null) {
            onCarouselListener.onLinkItemClick(view, linkItem);
        } else {
            openLink(linkItem);
        }
    }

    /**
     * LINK_LIVE opens the live screen; other types open a category only when a path is present,
     * and otherwise nothing happens.
     */
    protected void openLink(Link linkItem) {
        if (linkItem.getType().equals(LinkType.LINK_LIVE)) {
            ActivityRoutes.getInstance().openLiveActivity(context);
        } else if (linkItem.getPath() != null) {
            ActivityRoutes.getInstance().openCategoryActivity(context, new CategoryObject(linkItem));
        }
    }

    @Override
    public void onWatchingItemClick(View view, Watching watchingItem) {
        // The analytics event is pushed before the delegation check, so it is sent in both cases.
        GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_FROM_CONTINUE_WATCHING, GTMHelper.getInstance().getContentLabel(watchingItem.getContent()));
        if (onCarouselListener != null) {
            onCarouselListener.onWatchingItemClick(view, watchingItem);
        } else {
            openContinueWatching(view, watchingItem);
        }
    }

    protected void openContinueWatching(View view, Watching watchingItem) {
        // Continue-watching items go to the offline player activity.
        ActivityRoutes.getInstance().openOfflinePlayerActivity(context, watchingItem.getContent());
    }

    @Override
    public void onLogout() {
        // Recommended banner entries go first; updateBanner then sees no user and only refreshes
        // banner details.
        removeRecommendedContentsFromBanner();
        hideUserCarousels();
        updateBanner();
    }

    @Override
    public void onLogin() {
        // Carousels are shown before updateBanner, which adds recommendations only if the banner
        // has none yet.
        showRecommendedCarousel();
        showNewRecommendedCarousel();
        showWatchingCarousel();
        updateBanner();
    }

    @Override
    public void onUserContentFilterClick(View view) {
        // Synchronous exceptions while starting the reload show a snackbar; errors from the
        // request itself go through getCategoryObservable.
        clearCarousels();
        try {
            setCategoryObservable(categoryObject.getContent());
        } catch (Exception e) {
            ErrorHandler.showSnackbarErrorMessage(getActivity(), e);
        }
    }

    @Override
    protected void initConfig() {
        // Sets the carousel flow to HOME for this screen.
        carouselFlow = CarouselFlow.HOME;
    }

    @Override
    public void showLiveCarousel() {
        // Reloads only when the network is up and the carousel exists but is hidden; the update
        // check restarts after the new channel list is set.
        if (ConnectivityHelper.isNetworkAvailable() && liveCarousel != null && liveCarousel.getVisibility() == View.GONE) {
            liveCarousel.reset();
            ((LiveCarousel) liveCarousel).getLiveChannelsObservable()
                    .compose(this.bindToLifecycle())
                    .subscribe(liveChannels -> {
                        liveCarousel.setContentList(liveChannels);
                        ((LiveCarousel) liveCarousel).startUpdatingCheck();
                    }, this::onServerError);
        }
    }

    @Override
    public void onDrawerItemClick(DrawerListItemView drawerItem, HomeType homeType) {
        // Do nothing.
    }

    @Override
    public void onDrawerUserItemClick(View view) {
        // Do nothing.
    }
}
