/*
 * A collapsible list row for one TV episode: it shows the episode's number, title and duration,
 * and on expansion it fetches full details and the best matching product, then fills a lazily
 * inflated panel with description, dates, channel chips, rating and the rent, subscribe, acquire
 * and download controls. The hosting activity must implement several listener interfaces; it
 * receives scroll, loading, details-changed and purchase callbacks. Network results arrive through
 * RxJava observables and are written back into the shared episode and product fields before the
 * panel is populated. After a rent or subscription, buttons are rebuilt by polling the product
 * until it reports as watchable.
 */
package br.com.lanvonix.now.ui.details.episodeFragment;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.ContentHelper;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.api.user.ContractType;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.Rating;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseActivity;
import br.com.lanvonix.now.ui.component.CustomRatingBar;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTagType;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButton;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadButtonListener;
import br.com.lanvonix.now.ui.component.pin.NewPurchaseDialog;
import br.com.lanvonix.now.ui.component.pin.PurchaseType;
import br.com.lanvonix.now.ui.content.banner.OnRatingUpdate;
import br.com.lanvonix.now.ui.details.DetailsChangeType;
import br.com.lanvonix.now.ui.details.OnDetailsChangedListener;
import br.com.lanvonix.now.ui.details.OnDetailsLoadingListener;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.details.PurchaseFailListener;
import br.com.lanvonix.now.ui.details.RentOptionListener;
import br.com.lanvonix.now.ui.details.SubscriptionOptionListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class EpisodeItemView extends LinearLayout implements OnRatingUpdate, OnPurchaseListener {

    /**
     * Line limits for the title: the expanded panel allows up to seven lines, and collapsing goes
     * back to one.
     */
    private static final int MAX_TITLE_LINES = 7;
    private static final int MIN_TITLE_LINES = 1;

    /**
     * These header views come from the row layout and are bound by ButterKnife in init(). The
     * expansion panel's views are looked up separately, only after its stub is inflated.
     */
    @BindView(R.id.fragment_tv_show_item_main_holder) RelativeLayout tvShowItemMainHolder;
    @BindView(R.id.fragment_tv_show_item_label) TextView tvShowItemLabel;
    @BindView(R.id.fragment_tv_show_item_title) TextView tvShowItemTitle;
    @BindView(R.id.fragment_tv_show_item_duration) TextView tvShowItemDuration;
    @BindView(R.id.fragment_tv_show_item_loading) ProgressBar tvShowItemLoading;
    @BindView(R.id.fragment_tv_show_item_indicator) FrameLayout tvShowItemIndicator;
    @BindView(R.id.fragment_tv_show_item_play_button) ImageButton playButton;
    @BindView(R.id.fragment_tv_show_item_content_holder) LinearLayout tvShowItemContentHolder;
    @BindView(R.id.fragment_tv_show_item_watched) LinearLayout tvShowItemWatched;
    @BindView(R.id.fragment_tv_show_item_watched_time) TextView tvShowItemWatchedTime;
    @BindView(R.id.fragment_tv_show_item_watched_progress) ProgressBar tvShowItemWatchedProgress;
    @BindView(R.id.fragment_tv_show_item_download_icon) ImageView downloadIcon;

    /**
     * These callbacks are cast from the hosting activity in init(), so the activity must implement
     * every one of them.
     */
    private OnDetailsChangedListener onDetailsChangedListener;
    private OnEpisodeListener onEpisodeListener;
    private OnEpisodeScrollRequestListener onEpisodeScrollRequest;
    private OnDetailsLoadingListener detailsLoadingListener;
    private OnPurchaseListener activityPurchaseListener;

    /**
     * Views inside the expansion panel stay null until populateContentDetails() runs for the first
     * time. Button, rating and tag setup must not run before that.
     */
    private TextView description;
    private TextView releaseDate;
    private TextView expirationDate;

    private TextView releaseDateTitle;
    private TextView expirationDateTitle;

    private CenteredIconTextButton rentButton;
    private CenteredIconTextButton subscriptionButton;

    private CenteredIconTextButton acquireButton;
    private DetailsCustomTag episodeItemTag;

    private DownloadButton downloadButton;

    private AVSApi avsApi;
    private CustomRatingBar ratingBar;
    private FlexboxLayout channelHolder;

    /**
     * isExpanded tracks the visual state; detailsLoaded is set once expansion has started loading;
     * needRefresh asks the next expansion to refetch and repopulate the panel that is already
     * inflated.
     */
    private boolean isExpanded = false;
    private boolean detailsLoaded = false;
    private boolean needRefresh = false;

    private int position;
    private Resources resources;
    private BaseActivity activity;
    private Content.TvChannelType tvChannelType;
    /**
     * Accumulator used only inside the getProduct() chain. It is null between calls because the
     * chain resets it when it terminates.
     */
    private Product product = null;
    /**
     * Replaced by the fully detailed Episode once details load. The ids list from the original
     * item is carried over, because product lookups depend on it.
     */
    private Episode episode;

    private FrameLayout unavailableTagHolder;
    private TextView unavailableTagText;

    /**
     * The position is stored so the click listener and getPosition() can report where this row
     * sits in its list.
     */
    public EpisodeItemView(BaseActivity activity, Content.TvChannelType tvChannelType, Episode episode,
                           OnEpisodeListener onEpisodeListener, int position) {
        super(activity);
        this.activity = activity;
        this.tvChannelType = tvChannelType;
        this.position = position;

        resources = getResources();

        this.episode = episode;
        this.onEpisodeListener = onEpisodeListener;

        init();
    }

    /**
     * Binds the activity callbacks, inflates the row layout into this view and fills in the
     * header. It must run before any other method, because each one depends on the bound views.
     */
    private void init() {
        try {
            onDetailsChangedListener = (OnDetailsChangedListener) activity;
            onEpisodeScrollRequest = (OnEpisodeScrollRequestListener) activity;
            detailsLoadingListener = (OnDetailsLoadingListener) activity;
            activityPurchaseListener = (OnPurchaseListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException((this.toString() + " must implement OnDetailsChangedListener, " +
                    "OnPurchaseListener, OnEpisodeScrollRequestListener and OnDetailsLoadingListener"));
        }

        // Passing this as the root attaches the inflated layout directly to the row, which is why
        // ButterKnife.bind(this) can find the header views right after.
        inflate(activity, R.layout.fragment_tv_show_details_episode_list_item, this);
        ButterKnife.bind(this);

        this.avsApi = AVSApi.getInstance();

        this.tvShowItemLabel.setText(resources.getString(R.string.episode_details_episode_abrev,
                episode.getEpisodeNumber()));
        this.tvShowItemTitle.setText(episode.getTitle());
        // The duration arrives in seconds and is shown converted to minutes.
        this.tvShowItemDuration.setText(ConverterHelper.secondsToMinutes(episode.getDuration(), activity));

        // When the episode has no download info, the icon keeps its visibility from the layout.
        if (episode.getDownloadToGo() != null)
            this.downloadIcon.setVisibility(episode.getDownloadToGo().canBeDownloaded() ? View.VISIBLE : View.GONE);

        this.tvShowItemWatched.setVisibility(View.GONE);

        // The lambda reads the episode field when the click happens, so once details have loaded
        // it passes the detailed episode rather than the one given to the constructor.
        setOnClickListener(view -> onEpisodeListener.onEpisodeClick((EpisodeItemView)view, episode, position));
    }

    /**
     * Expanding has two paths. If the stub is still uninflated, or a refresh was requested,
     * details are fetched before anything is shown. Otherwise the panel that already exists is
     * re-measured and animated open at once. When offline, only the offline popup appears.
     */
    public void expandItem() {
        if (!ConnectivityHelper.isNetworkAvailable()) {
            ActivityRoutes.launchOfflinePopup(getContext());
        } else {
            this.isExpanded = true;
            // detailsLoaded becomes true before the fetch returns. From then on onPlayClick plays
            // the stored episode without fetching its details again.
            this.detailsLoaded = true;

            // A ViewStub removes itself from the hierarchy when it inflates, so finding the stub
            // here means the panel has never been built.
            if (ButterKnife.findById(this, R.id.fragment_tv_show_item_expansion_stub) != null || needRefresh) {
                tvShowItemLoading.setVisibility(View.VISIBLE);

                // The activity's loading indicator is hidden when the details request ends,
                // whether it succeeds or fails.
                getContentDetails(episode)
                        .doOnTerminate(() -> detailsLoadingListener.hideLoading())
                        .subscribe(content -> {
                            // The product is requested only for a signed-in user. Anonymous users
                            // get a null product, so the purchase controls stay hidden.
                            if (AuthorizationManager.getInstance().getUser() != null) {
                                getProduct(episode.getIds())
                                        .subscribe(product -> setupEpisodeDetails(content, product),
                                                this::onGetEpisodeDetailsError);

                            } else {
                                setupEpisodeDetails(content, null);
                            }
                        }, this::onGetEpisodeDetailsError);

            } else {
                LinearLayout view = ButterKnife.findById(this, R.id.fragment_tv_show_item_expansion);
                // The panel is measured at the row's exact width with unspecified height, which
                // gives animateHeight its full natural height to grow toward.
                view.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The download button's state is refreshed on each reopen, because a download may
                // have changed while the row was collapsed.
                downloadButton.updateState();
                onEpisodeScrollRequest.onEpisodeScrollRequest(this);
                animateHeight(view, true);
                this.tvShowItemTitle.setMaxLines(MAX_TITLE_LINES);
            }
        }
    }

    /**
     * Collapsing needs no network call. The panel is animated shut only if it was ever inflated.
     */
    public void collapseItem() {
        this.isExpanded = false;
        this.tvShowItemTitle.setMaxLines(MIN_TITLE_LINES);

        LinearLayout expand = ButterKnife.findById(this, R.id.fragment_tv_show_item_expansion);

        if (expand != null) animateHeight(expand, false);
    }

    /**
     * Swaps in the fetched Episode and then populates the panel. On the first load this happens
     * through the stub's inflate callback; on a refresh the existing panel is repopulated
     * directly. Content that is not an Episode is ignored.
     */
    private void setupEpisodeDetails(Content content, Product product) {
        if (content instanceof Episode) {
            // Ids are saved before the swap, because the fetched object replaces the field while
            // getProduct() still needs the original id list.
            ArrayList<String> ids = episode != null ? episode.getIds() : null;

            episode = (Episode) content;
            episode.setIds(ids);

            if (needRefresh) {
                populateContentDetails(episode, product);
            } else {
                ViewStub viewStub = ButterKnife.findById(this,
                        R.id.fragment_tv_show_item_expansion_stub);

                // The listener is registered before inflate() so population runs as soon as the
                // panel's views exist.
                viewStub.setOnInflateListener((stub, inflated) -> populateContentDetails(content, product));
                viewStub.inflate();
            }

            GtmUtils.pushContentEvent(GTMHelper.Category.EPISODE_DETAILS, GTMHelper.getInstance().getContentLabel(episode));
        }
    }

    /**
     * Looks up every panel view again, then sets up buttons, rating, description, dates and
     * channel chips, and finally scrolls to the row and animates the panel open. The measure step
     * comes first so the animation knows the target height.
     */
    private void populateContentDetails(Content content, Product product) {
        LinearLayout view = (LinearLayout) findViewById(R.id.fragment_tv_show_item_expansion);
        view.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        this.description = ButterKnife.findById(view, R.id.fragment_tv_show_item_description);
        this.releaseDate = ButterKnife.findById(view, R.id.fragment_tv_show_item_release_date);
        this.expirationDate = ButterKnife.findById(view, R.id.fragment_tv_show_item_expiration_date);

        this.releaseDateTitle = ButterKnife.findById(view, R.id.fragment_tv_show_item_release_title);
        this.expirationDateTitle = ButterKnife.findById(view, R.id.fragment_tv_show_item_expiration_title);

        this.ratingBar = ButterKnife.findById(view, R.id.fragment_tv_show_item_rating);
        this.rentButton = ButterKnife.findById(view, R.id.fragment_tv_show_item_rent_button);
        this.subscriptionButton = ButterKnife.findById(view, R.id.fragment_tv_show_item_sub_button);

        this.downloadButton = ButterKnife.findById(view, R.id.fragment_tv_show_item_download_button);
        this.channelHolder = ButterKnife.findById(view, R.id.fragment_tv_show_item_channel_holder);
        this.episodeItemTag = ButterKnife.findById(view, R.id.fragment_tv_show_item_tag);
        this.acquireButton = ButterKnife.findById(view, R.id.fragment_tv_show_item_acquire_button);

        this.unavailableTagHolder = ButterKnife.findById(view, R.id.fragment_tv_show_item_unavailable_tag_holder);
        this.unavailableTagText = ButterKnife.findById(view, R.id.fragment_tv_show_item_unavailable_tag_text);

        tvShowItemTitle.setMaxLines(MAX_TITLE_LINES);

        setupButtons((Episode) content, product);

        setupRatingBar();

        description.setText(this.episode.getDescription());

        // A date is shown only when the string is non-empty and converts without error. On failure
        // the error is logged and the date and its title keep their layout visibility.
        if (!android.text.TextUtils.isEmpty(episode.getReleaseDate())) {
            try {
                releaseDate.setText(ConverterHelper.dateToText(episode.getReleaseDate()));
                releaseDate.setVisibility(VISIBLE);
                releaseDateTitle.setVisibility(VISIBLE);
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }

        if(!android.text.TextUtils.isEmpty(episode.getExpiresDate())) {
            try {
                expirationDate.setText(ConverterHelper.dateToText(episode.getExpiresDate()));
                expirationDate.setVisibility(VISIBLE);
                expirationDateTitle.setVisibility(VISIBLE);
            } catch (Exception e) {
                Timber.e(e, e.getMessage());
            }
        }

        // Channel chips appear only for multi-channel content that lists at least one channel.
        if (episode.getTvChannel() != null && !episode.getTvChannel().isEmpty() && tvChannelType == Content.TvChannelType.MULTI_CHANNEL) {
            this.channelHolder.setVisibility(View.VISIBLE);
            // Old chips are cleared first so that a refresh does not add a second copy of each
            // channel.
            this.channelHolder.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (TvChannel tvChannel : episode.getTvChannel()) {
                View v = inflater.inflate(R.layout.chip_details_channel_layout_item, null);
                TextView textView = ButterKnife.findById(v, R.id.chip_layout_item_title);
                textView.setText(tvChannel.getName());
                this.channelHolder.addView(v);
            }
        }

        // The scroll request is made here and again when the animation finishes, so the row stays
        // in view as it grows.
        onEpisodeScrollRequest.onEpisodeScrollRequest(this);
        animateHeight(view, true);
        this.tvShowItemLoading.setVisibility(GONE);
        // Clearing the flag means the next expansion reuses this panel, unless
        // setEpisodeRefreshFlag() is called again.
        this.needRefresh = false;
    }

    /**
     * Animates the panel's height between zero and its last measured height, and fades the
     * indicator with it. Both paths rely on view.getMeasuredHeight() from an earlier measure call.
     */
    private void animateHeight(final View view, final boolean expand) {
        int height = view.getMeasuredHeight();

        if (expand) {
            tvShowItemIndicator.setVisibility(View.VISIBLE);
            tvShowItemIndicator.setAlpha(0);
            view.setVisibility(View.VISIBLE);
            // Starting at height zero while visible prevents the full panel from flashing before
            // the first animation frame.
            view.getLayoutParams().height = 0;
        }

        final int finalHeight = height;

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (expand) {
                    tvShowItemIndicator.setAlpha(interpolatedTime);
                    // The last frame switches to WRAP_CONTENT so the panel can resize later if its
                    // content changes, instead of staying locked at the measured pixels.
                    view.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT
                            : (int) (finalHeight * interpolatedTime);
                    view.requestLayout();

                    if (interpolatedTime == 1) {
                        onEpisodeScrollRequest.onEpisodeScrollRequest(EpisodeItemView.this);
                    }

                } else {
                    // Collapsing sets GONE only on the final frame. Until then the height shrinks
                    // linearly: with 400 px at t = 0.25 it becomes 400 - 100 = 300.
                    if (interpolatedTime == 1) {
                        tvShowItemIndicator.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);

                    } else {
                        tvShowItemIndicator.setAlpha(1 - interpolatedTime);
                        view.getLayoutParams().height = finalHeight - (int) (finalHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is about one millisecond per dp of height. For example, 600 px at density
        // 2.0 gives 300 ms. A height of zero gives a zero-length animation.
        a.setDuration((int) (finalHeight / resources.getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * This shared failure path for detail, product and play lookups hides the row spinner, shows a
     * toast built from the error, and logs it.
     */
    public void onGetEpisodeDetailsError(Throwable t) {
        tvShowItemLoading.setVisibility(View.GONE);
        ErrorHandler.showToastErrorMessage(getContext(), t);
        Timber.e(t, "onGetEpisodeDetailsError");
    }

    // Rating============================================================================================================

    private void setupRatingBar() {
        // The bar starts read-only with the average rating. It becomes editable only after the
        // signed-in user's own rating loads. If that request fails, or nobody is signed in, it
        // stays read-only.
        this.ratingBar.setAverageRating(episode.getAverageRating());
        this.ratingBar.setIsIndicator(true);

        if (AuthorizationManager.getInstance().getUser() != null)
            getRatingObservable(episode).subscribe((av) -> {
                        Rating rating = av.getResult();

                        // A user rating of zero or less means the user has not rated, so the bar
                        // keeps showing the average.
                        if (rating.getUserRating() > 0)
                            ratingBar.setUserRating(rating.getUserRating());

                        setUserRatingChangeListener(ratingBar);

                        ratingBar.setIsIndicator(false);
                    },
                    e -> {
                        ratingBar.setIsIndicator(true);
                        Timber.e(e,"setupRatingBar: %s", e.getMessage());
                    });
    }

    /**
     * The new rating is stored on the episode before the request is sent, because
     * setRatingObservable() sends the episode field. On failure the bar leaves user-rating mode,
     * while the value set on the episode stays in place.
     */
    private void setUserRatingChangeListener(CustomRatingBar customRatingBar) {
        customRatingBar.setOnUserRatingChangeListener(rating -> {
            episode.setUserRating(rating);

            GtmUtils.pushContentEvent(GTMHelper.Category.SET_RATING_EPISODE, String.valueOf(rating), GTMHelper.getInstance().getContentLabel(episode));

            setRatingObservable()
                    .subscribe(avsApiResponse -> onSetRatingSuccess(avsApiResponse, episode),
                            e -> {
                                customRatingBar.setIsUserRating(false);
                                onSetRatingFail(e);
                            });
        });
    }

    // Buttons===========================================================================================================

    private void setupButtons(Episode episode, Product product) {
        // Button listeners
        setupButtonsListeners(episode, product);
        // Rent button
        setupRentButton(episode, product);
        // Subscription button
        setupSubscriptionButton(episode, product);
        // Download button
        setupDownloadButton(episode, product);
        // Content unavailable button
        setupContentUnavailableButton(product);
        // Content Tag
        setupTag(ProductHelper.getTagToBeDisplayed(product, this.episode), episodeItemTag, product);
        // Tag unavailable episode
        setupEpisodeUnavailableTag(product, this.episode);

        // The setup steps above run in a fixed order, and each one reads the same possibly null
        // product. This final call then applies the product to the episode. The whole method runs
        // again after a download is removed and on each poll result from updateProductAndButtons.
        ContentHelper.updateContentFromNewProduct(episode, product);
    }

    /**
     * The tag appears only for single-channel content whose product can be subscribed to but is
     * not yet available. Tapping it opens the subscription purchase dialog, and the activity
     * handles a failure.
     */
    private void setupEpisodeUnavailableTag(Product product, Episode episode) {
        if (ProductHelper.canSubscribe(product)
                && !ProductHelper.isAvailable(product)
                && this.tvChannelType != Content.TvChannelType.MULTI_CHANNEL) {

            this.unavailableTagText.setText(getResources().getString(
                    R.string.episode_details_content_unvailable_tag,
                    episode.getSeriesTitle(), product.getSubscription().getTitle()));

            this.unavailableTagHolder.setVisibility(VISIBLE);
            this.unavailableTagHolder.setOnClickListener(view -> {

                if (!ConnectivityHelper.isNetworkAvailable()) {
                    ActivityRoutes.launchOfflinePopup(getContext());
                } else {
                    ContractType contractType =
                            AuthorizationManager.getInstance().getUser().getContractType();
                    ContractType contractType2 = ContractType.CLARO;

                    FragmentManager fragmentManager = activity.getSupportFragmentManager();

                    NewPurchaseDialog dialog = NewPurchaseDialog
                            .newInstance(getContext(), new ContentProduct(episode, product), PurchaseType.SUBSCRIPTION);
                    dialog.setListener((PurchaseFailListener) activity);
                    dialog.show(fragmentManager, null);
                }
            });
        } else {
            this.unavailableTagHolder.setVisibility(GONE);
        }
    }

    /**
     * The acquire button appears only for a signed-in user viewing multi-channel content when the
     * product is unavailable, has no purchase option, and cannot be watched through another
     * product. In every other case it is hidden.
     */
    protected void setupContentUnavailableButton(Product product) {
        // Content unavailable button
        if (AuthorizationManager.getInstance().getUser() != null) {
            if (product != null && tvChannelType == Content.TvChannelType.MULTI_CHANNEL) {
                if (!ProductHelper.isAvailable(product) &&
                        ProductHelper.getPriorityPurchaseType(product) == null
                        && !product.getCanWatchFromAnotherProduct()) {

                    acquireButton.setVisibility(View.VISIBLE);

                    acquireButton.setOnClickListener(view -> {

                        // The dialog depends on the user's contract type. Any contract type not
                        // listed here does nothing when the button is tapped.
                        switch (AuthorizationManager.getInstance().getUser().getContractType()) {
                            case NET:

                                TextView textView1 = (TextView) new AlertDialog.Builder(getContext())
                                        .setTitle(R.string.all_unavailable_content_title)
                                        .setMessage(R.string.purchase_alert_pin_unavailable_content_net_message)
                                        .setPositiveButton(R.string.all_dialog_default_positive,
                                                (dialogInterface, i) -> dialogInterface.dismiss()).show()
                                        .findViewById(android.R.id.message);

                                // The message view is fetched after show(), because it exists only
                                // once the dialog is created. The movement method makes links in
                                // the message text clickable.
                                textView1.setMovementMethod(LinkMovementMethod.getInstance());
                            break;

                            case CLARO:

                                TextView textView = (TextView) new AlertDialog.Builder(getContext())
                                        .setTitle(R.string.all_unavailable_content_title)
                                        .setMessage(R.string.all_unavailable_content_claro)
                                        .setPositiveButton(R.string.all_dialog_default_positive,
                                                (dialogInterface, i) -> dialogInterface.dismiss()).show()
                                        .findViewById(android.R.id.message);

                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                            break;

                            case CLARO_MOVEL_PRE:
                            case CLARO_MOVEL_POS:
                            case CLARO_MOVEL_CTL:

                                TextView textView2 = (TextView) new AlertDialog.Builder(getContext())
                                        .setTitle(R.string.all_unavailable_content_title_claro_movel)
                                        .setMessage(R.string.all_unavailable_content_claro_movel)
                                        .setPositiveButton(R.string.all_dialog_default_positive,
                                                (dialogInterface, i) -> dialogInterface.dismiss()).show()
                                        .findViewById(android.R.id.message);

                                textView2.setMovementMethod(LinkMovementMethod.getInstance());
                            break;

                            case VOUCHER:

                                // Voucher users get a dialog whose positive button opens the
                                // voucher purchase URL in the browser.
                                AlertDialog.Builder adb = new AlertDialog.Builder(getContext())
                                        .setTitle(R.string.all_voucher_title)
                                        .setMessage(R.string.all_voucher_purchase_message)
                                        .setPositiveButton(R.string.all_voucher_positive_button,
                                                (dialogInterface, i) -> ActivityRoutes.getInstance().openBrowseUrl(getContext(),
                                                getContext().getResources().getString(R.string.all_voucher_url_purchase)))
                                        .setNegativeButton(getContext().getResources().getString(R.string.all_voucher_negative_button),
                                                (dialog, which) -> dialog.dismiss());

                                adb.show();
                            break;
                        }
                    });

                } else {
                    acquireButton.setVisibility(View.GONE);
                }
            } else {
                acquireButton.setVisibility(View.GONE);
            }
        } else {
            acquireButton.setVisibility(View.GONE);
        }

    }

    /**
     * When a download is removed, every button is rebuilt from the same episode and product so the
     * controls show the content as no longer downloaded. Completion needs no action.
     */
    private void setupButtonsListeners(Episode content, Product product) {
        downloadButton.setDownloadButtonListener(new DownloadButtonListener() {
            @Override
            public void onDownloadRemoved() {
                setupButtons(content, product);
            }

            @Override
            public void onDownloadCompleted() {
            }
        });
    }

    // Rent button

    private void setupRentButton(Episode episode, Product product) {
        // The rent button shows only when the product allows renting. Its label is filled in from
        // the product's rent price.
        if (ProductHelper.canRent(product)) {
            this.rentButton.setVisibility(View.VISIBLE);
            ContentHelper.getRentPriceButtonText(getContext(), product, rentButton);

            this.rentButton.setOnClickListener(view -> {
                if (!ConnectivityHelper.isNetworkAvailable()) {
                    ActivityRoutes.launchOfflinePopup(getContext());
                } else {
                    NewPurchaseDialog dialog = NewPurchaseDialog
                            .newInstance(getContext(), new ContentProduct(episode, product), PurchaseType.RENT);

                    dialog.setListener(new RentOptionListener() {
                        @Override
                        public void onRentSuccess() {
                            // After a successful rent the activity is told, and the product is
                            // polled until the buttons reflect the rental.
                            onDetailsChangedListener.onDetailsChanged(episode, DetailsChangeType.RENTED);
                            updateProductAndButtons(episode);
                        }

                        @Override
                        public void onPurchaseFail() {
                            Toast.makeText(EpisodeItemView.this.getContext(), R.string.all_purchase_fail, Toast.LENGTH_SHORT).show();
                        }
                    });

                    dialog.show(activity.getSupportFragmentManager(), null);
                }
            });
        } else {
            this.rentButton.setVisibility(View.GONE);
        }
    }

    // Subscription button
    private void setupSubscriptionButton(Content episode, Product product) {
        // The subscribe button appears only for multi-channel content. For single-channel content
        // the unavailable tag offers subscription instead.
        if (ProductHelper.canSubscribe(product) && tvChannelType == Content.TvChannelType.MULTI_CHANNEL) {
            subscriptionButton.setVisibility(View.VISIBLE);
            ContentHelper.getSubPriceButtonText(getContext(), product, subscriptionButton);

            this.subscriptionButton.setOnClickListener((view) -> {
                if (!ConnectivityHelper.isNetworkAvailable()) {
                    ActivityRoutes.launchOfflinePopup(getContext());
                } else {
                    ContractType contractType =
                            AuthorizationManager.getInstance().getUser().getContractType();
                    ContractType contractType2 = ContractType.CLARO;

                    NewPurchaseDialog dialog = NewPurchaseDialog
                            .newInstance(getContext(), new ContentProduct(episode, product), PurchaseType.SUBSCRIPTION);

                    dialog.setListener(new SubscriptionOptionListener() {
                        @Override
                        public void onSubscribeSuccess() {
                            // Success is passed on to the activity's purchase listener, not
                            // handled by this row directly.
                            activityPurchaseListener.onSubscribeSuccess();
                        }

                        @Override
                        public void onPurchaseFail() {
                            Toast.makeText(EpisodeItemView.this.getContext(), R.string.all_purchase_fail, Toast.LENGTH_SHORT).show();
                        }
                    });

                    dialog.show(activity.getSupportFragmentManager(), null);
                }
            });

        } else {
            subscriptionButton.setVisibility(View.GONE);
        }
    }

    // Download button
    private void setupDownloadButton(Episode episode, Product product) {
        // When the product is downloadable but watchable only through another product, tapping the
        // button opens the subscription purchase dialog. When the product is downloadable and
        // itself available, the button is set up for downloading instead. Otherwise it is hidden.
        if (episode.getDownloadToGo() != null && product != null && ProductHelper.canBeDownloaded(product)
                && product.getCanWatchFromAnotherProduct()) {

            this.downloadButton.setVisibility(VISIBLE);

            this.downloadButton.setOnClickListener(view -> {
                if (!ConnectivityHelper.isNetworkAvailable()) {
                    ActivityRoutes.launchOfflinePopup(getContext());
                } else {
                    ContractType contractType =
                            AuthorizationManager.getInstance().getUser().getContractType();
                    ContractType contractType2 = ContractType.CLARO;

                    NewPurchaseDialog dialog = NewPurchaseDialog
                            .newInstance(getContext(), new ContentProduct(episode, product), PurchaseType.SUBSCRIPTION);

                    dialog.setListener(new SubscriptionOptionListener() {
                        @Override
                        public void onSubscribeSuccess() {
                            activityPurchaseListener.onSubscribeSuccess();
                        }

                        @Override
                        public void onPurchaseFail() {
                            Toast.makeText(EpisodeItemView.this.getContext(), R.string.all_purchase_fail, Toast.LENGTH_SHORT).show();
                        }
                    });

                    dialog.show(activity.getSupportFragmentManager(), null);
                }
            });

        } else if (episode.getDownloadToGo() != null && product != null && ProductHelper.canBeDownloaded(product)
                        && ProductHelper.isAvailable(product)) {

            // init gives the download button the episode and product it will act on.
            this.downloadButton.init(getContext(), episode, product);
            this.downloadButton.setVisibility(VISIBLE);
        } else  {
            this.downloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSetRatingSuccess(AvsApiResponse<Rating> ratingAvsApiResponse, Content content) {
        // Success only shows a toast. The rating was already stored on the episode before the
        // request was sent.
        Toast.makeText(getContext(), R.string.other_rating_update_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSetRatingFail(Throwable t) {
        Timber.e(t, t.getMessage());
        Toast.makeText(getContext(), R.string.other_rating_update_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * The product is fetched again up to three more times, 250 ms after each fetch completes,
     * which makes at most four requests. Polling stops early once the product reports it can be
     * watched. Every result rebuilds the buttons, so they update as soon as the backend reflects
     * the change.
     */
    private void updateProductAndButtons(Episode episode) {
        getProduct(this.episode.getIds())
                .repeatWhen(observable -> observable.delay(250, TimeUnit.MILLISECONDS)
                        .zipWith(Observable.range(0, 3), (aVoid, integer) -> aVoid))
                .takeUntil(product -> product.getWatch().isAvailable())
                .subscribe(
                        product -> setupButtons(episode, product),
                        e -> Timber.e(e, "updateProductAndButtons: %s", e.getMessage()));
    }

    // Tag===============================================================================================================
    public void setupTag(DetailsCustomTagType type, DetailsCustomTag tag, Product product) {
        // A null type hides the tag. For SUBSCRIPTION on single-channel content the method returns
        // early, so neither the text nor the visibility changes. Every other type sets text and
        // icon and makes the tag visible.
        if (type != null) {
            switch (type) {
                case RENT:
                    // The rent tag shows time information formatted from the product.
                    tag.setText(ConverterHelper.getFormattedTime(getContext(), product));
                    tag.setIcon(android.support.v4.content.res.ResourcesCompat
                            .getDrawable(getResources(), R.drawable.ic_tag_24dp, null));
                    break;
                case PURCHASE:
                    tag.setText(getResources().getString(R.string.all_details_purchase_text));
                    tag.setIcon(android.support.v4.content.res.ResourcesCompat
                            .getDrawable(getResources(), R.drawable.ic_tag_24dp, null));
                    break;
                case SUBSCRIPTION:

                    if (tvChannelType == Content.TvChannelType.MULTI_CHANNEL) {
                        tag.setText(getResources().getString(R.string.all_details_content_subscribed_text));
                        tag.setIcon(android.support.v4.content.res.ResourcesCompat
                                .getDrawable(getResources(), R.drawable.ic_tag_24dp, null));
                    } else {
                        return;
                    }
                    break;
                case DOWNLOAD_AVAILABLE:
                    tag.setText(getResources().getString(R.string.all_movie_details_available_to_download_text));
                    tag.setIcon(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(),
                            R.drawable.ic_file_download_yellow_24dp, null));
                    break;
                case DOWNLOAD_EXPIRED:
                    tag.setText(getResources().getString(R.string.all_details_expired_content_message));
                    tag.setIcon(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(),
                            R.drawable.ic_warning_yellow_24dp, null));
                    break;
            }

            tag.setVisibility(VISIBLE);
        } else {
            tag.setVisibility(GONE);
        }
    }

    /**
     * The row's index as given when it was created; it is never updated.
     */
    public int getPosition() {
        return position;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Bound by ButterKnife to the play button. If details are not loaded yet, they are fetched
     * behind a progress dialog so the activity always receives a detailed episode. An activity
     * that does not implement OnPlayClickListener causes an exception.
     */
    @OnClick(R.id.fragment_tv_show_item_play_button)
    void onPlayClick() {
        if (!ConnectivityHelper.isNetworkAvailable()) {
            ActivityRoutes.launchOfflinePopup(getContext());
        } else if (activity instanceof OnPlayClickListener) {
            OnPlayClickListener onPlayClickListener = (OnPlayClickListener) activity;

            if (detailsLoaded) {
                onPlayClickListener.onEpisodePlayClick(playButton, episode);

            } else {
                AlertDialog progressDialog = ActivityHelper.progressDialog(activity);
                progressDialog.show();

                getContentDetails(episode).subscribe(content -> {
                    // The ids are kept across the swap here too, for the same reason as in
                    // setupEpisodeDetails.
                    ArrayList<String> ids = episode.getIds();

                    episode = (Episode) content;
                    episode.setIds(ids);

                    onPlayClickListener.onEpisodePlayClick(playButton, episode);
                    progressDialog.dismiss();

                }, t -> {
                    progressDialog.dismiss();
                    onGetEpisodeDetailsError(t);
                });
            }

        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPlayClickListener");
        }
    }

    /**
     * The flag is set only when the panel has already been inflated, meaning the stub is gone. An
     * uninflated row fetches fresh data anyway on its first expansion.
     */
    public void setEpisodeRefreshFlag() {
        if (ButterKnife.findById(this, R.id.fragment_tv_show_item_expansion_stub) == null) {
            this.needRefresh = true;
        }
    }

    /**
     * Buttons exist only after the panel is populated, so rebuilding them is skipped until details
     * have loaded.
     */
    @Override
    public void onRentSuccess() {
        if (detailsLoaded) updateProductAndButtons(episode);
    }

    @Override
    public void onPurchaseSuccess() {
        if (detailsLoaded) updateProductAndButtons(episode);
    }

    /**
     * Purchase failures are reported by the dialogs' own listeners, so this callback has nothing
     * to do.
     */
    @Override
    public void onPurchaseFail() {}

    /**
     * After a subscription the activity is notified, the list is asked to mark rows for refresh,
     * and this row polls the product until it becomes watchable.
     */
    @Override
    public void onSubscribeSuccess() {
        onDetailsChangedListener.onDetailsChanged(episode, DetailsChangeType.SUBSCRIPTION);
        onEpisodeListener.setRefreshFlag();
        updateProductAndButtons(episode);
    }

    public Episode getEpisode() {
        return episode;
    }

    /**
     * Refreshes the rating and buttons and flags the list for refresh. It uses the rating bar and
     * buttons that populateContentDetails() looked up, so the panel must already be populated.
     */
    public void updateContent() {
        setupRatingBar();
        getProduct(episode.getIds()).subscribe(
                (product) -> setupButtons(episode, product),
                this::onGetEpisodeDetailsError);
        onEpisodeListener.setRefreshFlag();
    }

    // Get Episode Details

    private Observable<Product> getProduct(ArrayList<String> episodeIds) {
        // Fetches products for the episode's ids one at a time, in order, and folds them into the
        // product field: a higher download priority replaces the current pick, and an available
        // product marks an unavailable pick as watchable from another product. Fetching stops
        // right after a product with download priority 10. For example, with ids [a, b], where a
        // has priority 5 and is unavailable and b has priority 3 and is available, the result is a
        // with can-watch-from-another-product set to true.
        return Observable.from(episodeIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .concatMap(this::getProductObservable)
                .takeUntil(product -> product != null &&
                        ProductHelper.getPriorityDownload(product) == 10)
                .map(product -> {
                    if (this.product == null) {
                        this.product = product;
                    } else {
                        if (ProductHelper.getPriorityDownload(product) >
                                ProductHelper.getPriorityDownload(this.product)) {
                            this.product = product;
                        } else if (!ProductHelper.isAvailable(this.product) && ProductHelper.isAvailable(product)) {
                            this.product.setCanWatchFromAnotherProduct(true);
                        }
                    }

                    return this.product;
                })
                .lastOrDefault(this.product)
                .doOnTerminate(()->this.product = null);
    }

    /**
     * Requests the content by id with details and images included, which provides the description,
     * dates, channels and ratings used by the panel.
     */
    private Observable<Content> getContentDetails(Content content) {
        List<ContentInclude> includeTypes = new ArrayList<>();
        includeTypes.add(ContentInclude.DETAILS);
        includeTypes.add(ContentInclude.IMAGES);

        return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API))
                .getById(FlavorApp.getInstance().getDeviceType(), includeTypes, content)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    /**
     * Each id in getProduct() is requested separately through this call. It uses the API's variant
     * that ignores user errors.
     */
    private Observable<Product> getProductObservable(String productId) {
        return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API))
                .getProductIgnoringUserErrors(FlavorApp.getInstance().getDeviceType(), productId)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    /**
     * Returns the signed-in user's rating for the given episode. setupRatingBar() uses it to
     * decide whether the bar becomes editable.
     */
    public Observable<AvsApiResponse<Rating>> getRatingObservable(Episode episode) {
        return avsApi
                .getRating(FlavorApp.getInstance().getDeviceType(), episode)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    /**
     * Sends the episode field as it stands, so the user rating set just before the call is what
     * gets saved.
     */
    public Observable<AvsApiResponse<Rating>> setRatingObservable() {
        return avsApi
                .setRating(FlavorApp.getInstance().getDeviceType(), episode)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }
}
