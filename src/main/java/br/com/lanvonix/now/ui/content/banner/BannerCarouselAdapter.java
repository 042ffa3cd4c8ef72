/*
 * Supplies the pages of a swipeable banner carousel, with one page per content/product pair in a
 * shared list. instantiateItem inflates one of two layouts. Live content gets a page with time,
 * progress and a play button. Other content gets a clickable page that, on tablets with a network
 * connection, also shows an info row, a purchase button and a rating bar. Purchase and rating
 * actions call remote services through Rx observables, write their results back into the list and
 * call notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, each such call makes
 * the pager rebuild every page from the current list, and the public mutators add, replace or
 * remove entries by content id.
 */
package br.com.lanvonix.now.ui.content.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.ContentHelper;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.data.avsApi.model.Rating;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseActivity;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.component.CustomRatingBar;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.pin.NewPurchaseDialog;
import br.com.lanvonix.now.ui.component.pin.PurchaseType;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.details.DetailsHelper;
import br.com.lanvonix.now.ui.details.FlowLayoutType;
import br.com.lanvonix.now.ui.details.RentOptionListener;
import br.com.lanvonix.now.ui.details.SubscriptionOptionListener;
import br.com.lanvonix.now.ui.drawer.HomeType;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import butterknife.ButterKnife;

import com.liangfeizc.flowlayout.FlowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.CropTransformation;

import rx.Observable;

import timber.log.Timber;

/**
 * Also receives the outcome of rating requests through OnRatingUpdate, so the rating listener
 * below can report back to the same instance.
 */
public class BannerCarouselAdapter extends PagerAdapter implements OnRatingUpdate {
    /**
     * Must be an Activity for some actions: the details button casts it to Activity and the
     * purchase dialogs cast it to BaseActivity, so any other Context throws ClassCastException
     * when those buttons are pressed.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Page position equals index in this list. The constructor stores the caller's list reference
     * rather than a copy, so in-place adds, removes and replacements here change that same list,
     * until setContentList swaps in another one.
     */
    private List<ContentProduct> contentProductList;
    private OnCarouselListener onCarouselListener;
    private OnBannerPurchase onBannerPurchase;
    /**
     * Starts empty, so isRecommended returns false for every item until
     * setRecommendedContentsOnBanner supplies a list.
     */
    private List<Content> recommendedContentsOnBanner = new ArrayList<>();
    private AVSApi avsApi;
    private HomeType homeType;

    BannerCarouselAdapter(final Context context, final List<ContentProduct> contentProductList, final OnCarouselListener onCarouselListener,
                          final OnBannerPurchase onBannerPurchase, final HomeType homeType) {
        super();

        this.context = context;
        // Obtained once and reused both for page layouts and for the divider views in the info
        // row.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentProductList = contentProductList;
        this.onCarouselListener = onCarouselListener;
        this.onBannerPurchase = onBannerPurchase;
        // Used only to send user ratings, through setRatingObservable.
        this.avsApi = AVSApi.getInstance();
        this.homeType = homeType;
    }

    @Override
    public int getCount() {
        // The pager only picks up a changed size after notifyDataSetChanged, which every
        // list-changing method here calls except addContentProductIfNeeded.
        return contentProductList.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The click and rating lambdas below capture this object and position, so they act on the
        // content held when the page was built, even if the list entry is later replaced.
        final Content content = contentProductList.get(position).getContent();
        View view;
        ImageView bannerImage;
        ImageView logo;
        TextView title;

        // Live items use their own layout and never get the tablet info row, purchase button or
        // rating bar.
        if(content instanceof LiveContent) {
            view = layoutInflater.inflate(R.layout.banner_live_item, container, false);
            bannerImage = ButterKnife.findById(view, R.id.banner_live_item_banner_image);
            logo = ButterKnife.findById(view, R.id.banner_live_item_logo);
            title = ButterKnife.findById(view, R.id.banner_live_item_title);
            final TextView time = ButterKnife.findById(view, R.id.banner_live_item_time);
            final ImageButton playButton = ButterKnife.findById(view, R.id.banner_live_play_button);
            final MaterialHorizontalProgressBar progressBar = ButterKnife.findById(view, R.id.banner_live_item_progress);

            time.setText(LiveContentHelper.getFormattedTime(context, (LiveContent)content));
            // The bar's max is passed in so the helper returns a value already scaled to the bar's
            // range.
            progressBar.setProgress(LiveContentHelper.getProgress((LiveContent)content, progressBar.getMax()));

            playButton.setOnClickListener(v -> {
                // The analytics event is pushed only while the schedule is live now; the click is
                // forwarded to the listener in both cases.
                if(((LiveContent) content).isScheduleLiveNow()) {
                    GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_LIVE_FROM_BANNER, GTMHelper.getInstance().getContentLabel(content));
                }
                // The tag goes on the clicked button, not the page; the page itself carries its
                // position as its tag.
                v.setTag("liveBanner");
                // isRecommended pushes a recommendation event whenever it finds a match, so each
                // click on a recommended item also logs one such event before the listener runs.
                onCarouselListener.onContentItemClick(
                        v, content, new CarouselExtraInfo(position, context.getString(R.string.banner_ecommerce_title), isRecommended(content, GTMHelper.SubCategory.BANNER.toString()), null));
            });

            // Kept so the page's position can be read back from the view, as setupDetailsElements
            // does for regular pages.
            view.setTag(position);
        } else {
            view = layoutInflater.inflate(R.layout.banner_carousel_item, container, false);
            bannerImage = ButterKnife.findById(view, R.id.banner_carousel_item_banner_image);
            logo = ButterKnife.findById(view, R.id.banner_carousel_item_logo);
            title = ButterKnife.findById(view, R.id.banner_carousel_item_title);

            view.setOnClickListener(v -> onCarouselListener.onContentItemClick(v, content, new CarouselExtraInfo(position, context.getString(R.string.banner_ecommerce_title), isRecommended(content, GTMHelper.SubCategory.BANNER.toString()), null)));
            // Must be set before setupDetailsElements, which reads the position from the tag; with
            // no tag, the (Integer) null would fail when unboxed for the list lookup.
            view.setTag(position);

            // Details are added only on tablets and only if the network is up when the page is
            // built; a later rebuild after connectivity returns adds them then.
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                if (ConnectivityHelper.isNetworkAvailable()) {
                    setupDetailsElements(view);
                }
            }
        }


        // A single-channel item shows the logo of the first channel, so its channel list must hold
        // at least one entry; other types hide the logo.
        if(content.getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            logo.setVisibility(View.VISIBLE);
            Picasso.with(context).load(content.getTvChannel().get(0).getLogo()).into(logo);

        } else {
            logo.setVisibility(View.GONE);
        }

        title.setText(content.getTitle());
        // The page is attached before the images load; Picasso fills the ImageViews
        // asynchronously.
        container.addView(view);

        // On landscape tablets the banner is cropped to a width-to-height ratio of 2.3333333,
        // centred horizontally and anchored to the top. For example, a 1400 px wide image keeps
        // its top 600 px.
        if(context.getResources().getBoolean(R.bool.isTablet) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The image URL is resized to the screen width by the helper. With no placeholder and
            // no fade, the view stays empty until the image arrives and then shows it at once.
            Picasso.with(context)
                    .load(ConverterHelper.imageResizerWidth(content.getImages().getBanner(), ActivityHelper.getScreenWidth(context)))
                    .transform(new CropTransformation(
                            2.3333333F, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.TOP))
                    .noPlaceholder()
                    .noFade()
                    .into(bannerImage);
        } else {
            Picasso.with(context)
                    .load(ConverterHelper.imageResizerWidth(content.getImages().getBanner(), ActivityHelper.getScreenWidth(context)))
                    .noPlaceholder()
                    .noFade()
                    .into(bannerImage);
        }

        // The page view itself is the key object, which isViewFromObject compares by identity.
        return view;
    }

    /**
     * Linear scan by id. The first match pushes a recommendation event with the home path and the
     * lowercased label and returns true. With an empty list, or no match, it returns false and
     * logs nothing.
     */
    private Boolean isRecommended(Content content, String label) {
        for(Content recommendedContent : recommendedContentsOnBanner) {
            if(content.getId().equals(recommendedContent.getId())) {
                GtmUtils.pushRecommendationEvent(homeType.getPath(), label.toLowerCase(), GTMHelper.getInstance().getContentLabel(content));
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the page position from the view's tag, sets up the purchase button and rating bar,
     * then fills the info row for movies and TV shows; other content types get no info row.
     */
    private void setupDetailsElements(View view) {
        final CenteredIconTextButton purchaseButton = ButterKnife.findById(view, R.id.banner_carousel_purchase_button);
        final TextView rentedText = ButterKnife.findById(view, R.id.banner_carousel_rented_text);
        final FlowLayout infoLayout = ButterKnife.findById(view, R.id.banner_carousel_item_info);
        final TextView subtitle = ButterKnife.findById(view, R.id.banner_carousel_item_subtitle);
        final CustomRatingBar ratingBar = ButterKnife.findById(view, R.id.banner_carousel_item_content_rating);

        Content content = contentProductList.get((Integer) view.getTag()).getContent();
        setupPurchaseButton(purchaseButton, (Integer) view.getTag());
        setupRatingBar(ratingBar, (Integer) view.getTag());

        // The order of the adds below fixes the display order: age rating, genres, year, duration
        // (movies only), audio type, country.
        List<View> elementList = new ArrayList<>();

        if(content instanceof Movie) {
            Movie movie = (Movie) contentProductList.get((Integer) view.getTag()).getContent();

            if(movie.getAgeRating()!= null) {
                elementList.add(DetailsHelper.getAgeRatingView(movie.getAgeRating(), context, FlowLayoutType.BANNER));
            }

            if(movie.getGenres() != null && (movie.getGenres().size() > 0)) {
                // Genres are joined with ", ", so ["Drama", "Comedy"] shows as "Drama, Comedy".
                elementList.add(DetailsHelper.getTextInfoView(TextUtils.join(", ", movie.getGenres()), context, FlowLayoutType.BANNER));
            }

            if (DetailsHelper.isTextInfoValid(movie.getReleaseYear())) {
                elementList.add(DetailsHelper.getTextInfoView(movie.getReleaseYear(), context, FlowLayoutType.BANNER));
            }

            // A duration of 0 is treated as unknown and skipped; any other value is converted from
            // seconds by the helper.
            if (movie.getDuration() != 0) {
                String duration = ConverterHelper.secondsToMinutes(movie.getDuration(), context);

                elementList.add(DetailsHelper.getTextInfoView(duration, context, FlowLayoutType.BANNER));
            }

            if (DetailsHelper.isTextInfoValid(movie.getAudioType())) {
                elementList.add(DetailsHelper.getTextInfoView(movie.getAudioType(), context, FlowLayoutType.BANNER));
            }

            if (DetailsHelper.isTextInfoValid(movie.getCountry())) {
                elementList.add(DetailsHelper.getTextInfoView(movie.getCountry(), context, FlowLayoutType.BANNER));
            }


            // Dividers go only between elements, so n elements give n - 1 dividers. For example, 3
            // elements give element, divider, element, divider, element, and an empty list adds
            // nothing.
            for(int i = 0; i < elementList.size(); i++) {
                infoLayout.addView(elementList.get(i));

                if (i + 1 < elementList.size()) {
                    // Inflated with no parent, so its layout params are set by hand, with the
                    // height taken from the age-rating side dimension.
                    final FrameLayout divider = (FrameLayout) layoutInflater.inflate(R.layout.details_info_divider, null, false);
                    divider.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(R.dimen.banner_carousel_age_rating_side)));
                    infoLayout.addView(divider);
                }
            }
        } else if(content instanceof TvShow) {
            // Same steps as the movie branch, but with no duration element.
            TvShow tvShow = (TvShow) contentProductList.get((Integer) view.getTag()).getContent();

            if(tvShow.getAgeRating()!= null) {
                elementList.add(DetailsHelper.getAgeRatingView(tvShow.getAgeRating(), context, FlowLayoutType.BANNER));
            }

            if(tvShow.getGenres() != null && (tvShow.getGenres().size() > 0)) {
                elementList.add(DetailsHelper.getTextInfoView(TextUtils.join(", ", tvShow.getGenres()), context, FlowLayoutType.BANNER));
            }

            if (DetailsHelper.isTextInfoValid(tvShow.getReleaseYear())) {
                elementList.add(DetailsHelper.getTextInfoView(tvShow.getReleaseYear(), context, FlowLayoutType.BANNER));
            }

            if (DetailsHelper.isTextInfoValid(tvShow.getAudioType())) {
                elementList.add(DetailsHelper.getTextInfoView(tvShow.getAudioType(), context, FlowLayoutType.BANNER));
            }

            if (DetailsHelper.isTextInfoValid(tvShow.getCountry())) {
                elementList.add(DetailsHelper.getTextInfoView(tvShow.getCountry(), context, FlowLayoutType.BANNER));
            }


            for(int i = 0; i < elementList.size(); i++) {
                infoLayout.addView(elementList.get(i));

                if (i + 1 < elementList.size()) {
                    final FrameLayout divider = (FrameLayout) layoutInflater.inflate(R.layout.details_info_divider, null, false);
                    divider.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(R.dimen.banner_carousel_age_rating_side)));
                    infoLayout.addView(divider);
                }
            }
        }
    }

    /**
     * Only movies get a purchase button, and the first matching branch wins. Rent plus subscribe
     * leads to details, rent alone to a rent dialog, subscribe while not rented to a subscription
     * dialog, and rented or subscribed to a play button. For example, canRent true and
     * canSubscribe false gives the rent button. If no branch matches, the button keeps its layout
     * default.
     */
    private void setupPurchaseButton(CenteredIconTextButton purchaseButton, int position) {
        Content content = contentProductList.get(position).getContent();
        Product product = contentProductList.get(position).getProduct();

        if(content instanceof Movie) {
            if (ProductHelper.canRent(product) && ProductHelper.canSubscribe(product)) {
                setupChoosePurchaseButton(purchaseButton, content, position);
            } else if (ProductHelper.canRent(product)) {
                setupRentButton(purchaseButton, position, content, product);
            } else if (ProductHelper.canSubscribe(product) && !ProductHelper.isRented(product)) {
                setupSubscriptionButton(purchaseButton, content, product);
            } else if (ProductHelper.isRented(product) || ProductHelper.isSubscribed(product)) {
                setupCanWatchButton(purchaseButton, content, product);
            }
        }
    }

    /**
     * Shows a play label and icon. A click logs a play-from-banner event and opens the offline
     * player for this content.
     */
    private void setupCanWatchButton(CenteredIconTextButton purchaseButton, Content content, Product product) {
        purchaseButton.setVisibility(View.VISIBLE);
        purchaseButton.setText(context.getResources().getString(R.string.all_details_play_button));
        purchaseButton.setIcon(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_play_arrow_24dp, null));
        purchaseButton.setOnClickListener(view -> {
            GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_FROM_BANNER, GTMHelper.getInstance().getContentLabel(content));
            ActivityRoutes.getInstance().openOfflinePlayerActivity(context, content);
        });
    }


    private void setupSubscriptionButton(CenteredIconTextButton purchaseButton, Content content, Product product) {
        purchaseButton.setVisibility(View.VISIBLE);
        // The helper writes the subscription price label straight into the button.
        ContentHelper.getSubPriceButtonText(context, product, purchaseButton);

        purchaseButton.setOnClickListener(view -> {
            // A new dialog is built on every click. On success it hides the button, notifies the
            // banner purchase listener and opens the player; unlike the rent path, it neither
            // updates the list entry nor rebuilds the pages.
            NewPurchaseDialog newPurchaseDialog = NewPurchaseDialog.newInstance(context, new ContentProduct(content, product), PurchaseType.SUBSCRIPTION);
            newPurchaseDialog.setListener(new SubscriptionOptionListener() {
                @Override
                public void onSubscribeSuccess() {
                    purchaseButton.setVisibility(View.GONE);
                    onBannerPurchase.onBannerSubscriptionSuccess();
                    ActivityRoutes.getInstance().openPlayerActivity(context, content, false, null, null);
                }

                @Override
                public void onPurchaseFail() {
                    Toast.makeText(context, R.string.all_purchase_fail, Toast.LENGTH_SHORT).show();
                }
            });
            // Needs the context to be a BaseActivity to reach its support fragment manager.
            newPurchaseDialog.show(((BaseActivity) context).getSupportFragmentManager(), null);
        });
    }

    private void setupRentButton(CenteredIconTextButton purchaseButton, int position, Content content, Product product) {
        purchaseButton.setVisibility(View.VISIBLE);
        // The helper writes the rent price label straight into the button.
        ContentHelper.getRentPriceButtonText(context, product, purchaseButton);

        purchaseButton.setOnClickListener(view -> {
            // The rent dialog is built on every click, pairing the content with the product held
            // when the button was set up.
            NewPurchaseDialog newPurchaseDialog = NewPurchaseDialog.newInstance(context, new ContentProduct(content, product), PurchaseType.RENT);
            newPurchaseDialog.setListener(new RentOptionListener() {
                @Override
                public void onRentSuccess() {
                    purchaseButton.setVisibility(View.GONE);
                    // updateProduct runs asynchronously. The following notifyDataSetChanged
                    // rebuilds the pages with the product as it was before the rent, and
                    // updateProduct rebuilds them again once the new product arrives.
                    updateProduct(content, position);
                    notifyDataSetChanged();
                    ActivityRoutes.getInstance().openPlayerActivity(context, content, false, null, null);
                }

                @Override
                public void onPurchaseFail() {
                    Toast.makeText(context, R.string.all_purchase_fail, Toast.LENGTH_SHORT).show();
                }
            });
            newPurchaseDialog.show(((BaseActivity) context).getSupportFragmentManager(), null);
        });
    }

    /**
     * Used when both rent and subscribe are possible, so the choice is made on the details screen.
     * The extra info marks the item as not recommended, and no recommendation event is pushed.
     */
    private void setupChoosePurchaseButton(CenteredIconTextButton purchaseButton, Content content, int position) {
        purchaseButton.setVisibility(View.VISIBLE);
        purchaseButton.setText(context.getResources().getString(R.string.carousel_banner_button));

        purchaseButton.setOnClickListener(view -> ActivityRoutes.getInstance()
                .openDetailsActivity((Activity) context, content, new CarouselExtraInfo(position, context.getString(R.string.banner_ecommerce_title),false, null)));
    }

    /**
     * Only movies and TV shows get a rating. The bar shows the average and stays read-only unless
     * a user is signed in. A signed-in user's rating is shown only if above 0: a user rating of 0
     * shows just the average, but the bar is still made editable.
     */
    private void setupRatingBar(CustomRatingBar ratingBar, int position) {
        int userRating;
        float averageRating;

        if(contentProductList.get(position).getContent() instanceof Movie) {
            userRating = ((Movie)(contentProductList.get(position).getContent())).getUserRating();
            averageRating = ((Movie)(contentProductList.get(position).getContent())).getAverageRating();

            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setAverageRating(((Movie)(contentProductList.get(position).getContent())).getAverageRating());
        } else if(contentProductList.get(position).getContent() instanceof TvShow) {
            userRating = (((TvShow)contentProductList.get(position).getContent())).getUserRating();
            averageRating = (((TvShow)contentProductList.get(position).getContent())).getAverageRating();
        } else {
            // Any other content type leaves the bar in its layout state.
            return;
        }

        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setAverageRating(averageRating);
        // The bar is set read-only first and made editable only after the change listener is
        // attached, and only for a signed-in user.
        ratingBar.setIsIndicator(true);

        if(AuthorizationManager.getInstance().getUser() != null) {
            if(userRating > 0) {
                ratingBar.setUserRating(userRating);
            }

            setUserRatingChangeListener(ratingBar, contentProductList.get(position).getContent());
            ratingBar.setIsIndicator(false);
        }
    }

    private void setUserRatingChangeListener(final CustomRatingBar ratingBar, final Content content) {
        // Each change stores the rating on the content object and logs an analytics event before
        // the request is sent, so the local value is set before the server answers.
        ratingBar.setOnUserRatingChangeListener(rating -> {
            if(content instanceof Movie) {
                GtmUtils.pushContentEvent(
                        GTMHelper.Category.SET_RATING_MOVIE,
                        String.valueOf(rating),
                        GTMHelper.getInstance().getContentLabel(content));
                ((Movie)content).setUserRating(rating);

            } else if(content instanceof TvShow) {
                GtmUtils.pushContentEvent(
                        GTMHelper.Category.SET_RATING_TV_SHOW,
                        String.valueOf(rating),
                        GTMHelper.getInstance().getContentLabel(content));
                ((TvShow)content).setUserRating(rating);
            }

            // A response with result code "OK" goes to onSetRatingSuccess. Any other code is
            // turned into an exception carrying the server message and goes to onSetRatingFail.
            setRatingObservable(content)
                    .subscribe(
                            avsApiResponse -> {
                                if (avsApiResponse.getResultCode().equals("OK")) {
                                    onSetRatingSuccess(avsApiResponse, content);

                                } else {
                                    onSetRatingFail(new Exception(avsApiResponse.getMessage()));
                                }
                            },
                            throwable -> {
                                // Only the error path clears the bar's user-rating state; a non-OK
                                // response reaches onSetRatingFail without this reset.
                                ratingBar.setIsUserRating(false);

                                onSetRatingFail(throwable);
                            });
        });
    }

    /**
     * Builds the rating request from the device type and content and composes in the shared
     * scheduler setup; the caller subscribes to send it.
     */
    public Observable<AvsApiResponse<Rating>> setRatingObservable(final Content content) {
        return avsApi
                .setRating(FlavorApp.getInstance().getDeviceType(), content)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Identity check, matching instantiateItem, which returns the page view as the key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the page view; nothing else is held per page that would need releasing.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on each
        // notifyDataSetChanged. Pages therefore always match the list, at the cost of rebuilding
        // all live pages and reloading their images.
        return POSITION_NONE;
    }

    /**
     * Each content is first appended if its id is absent, then its entry is replaced by a pair
     * built from the content alone. replaceContent notifies once per match, so n contents can
     * trigger up to n + 1 rebuilds.
     */
    public void setContentDetailsList(List<Content> contentList) {
        for(Content content : contentList) {
            addContentProductIfNeeded(content);
            this.replaceContent(new ContentProduct(content));
        }

        notifyDataSetChanged();
    }

    /**
     * Appends, in order, each content whose id is not yet present. A duplicate id inside the
     * incoming list is added only once, because the inner scan also sees entries appended earlier
     * in this loop. Notifies even if nothing was added.
     */
    public void addContentIfNeeded(List<Content> contentList) {
        for(Content content : contentList) {
            boolean contentIsInList = false;

            for(ContentProduct contentProduct : contentProductList) {
                if(content.getId().equals(contentProduct.getContent().getId())) {
                    contentIsInList = true;
                }
            }

            if(!contentIsInList) {
                contentProductList.add(new ContentProduct(content));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Single-item version that stops at the first id match and does not notify, so callers must
     * call notifyDataSetChanged themselves.
     */
    public void addContentProductIfNeeded(Content content) {
        boolean contentIsInList = false;

        for(ContentProduct contentProduct : contentProductList) {
            if(content.getId().equals(contentProduct.getContent().getId())) {
                contentIsInList = true;
                break;
            }
        }

        if(!contentIsInList) {
            contentProductList.add(new ContentProduct(content));
        }
    }

    /**
     * Removes the recommended items from the pages by id, then clears the list. That list is the
     * object handed to setRecommendedContentsOnBanner, which stores the reference, so the caller's
     * list is emptied too.
     */
    public void removeRecommendedContents() {
        if (recommendedContentsOnBanner != null) {
            removeContent(recommendedContentsOnBanner);
            recommendedContentsOnBanner.clear();
        }
    }

    /**
     * For each content to remove, only the first entry with a matching id is dropped, because the
     * inner loop breaks. For example, removing [A] from [A, B, A] leaves [B, A]. A null or empty
     * input changes nothing and skips the rebuild.
     */
    public void removeContent(List<Content> contentList) {
        if(contentList != null && contentList.size() > 0) {

            for (int removeCount = 0; removeCount < contentList.size(); removeCount++) {
                for (int listCount = 0; listCount < contentProductList.size(); listCount++) {
                    if (contentProductList.get(listCount).getContent().getId().equals(contentList.get(removeCount).getId())) {
                        contentProductList.remove(listCount);
                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Replaces only the first entry with the same id and rebuilds; with no match, the list and
     * pages are left unchanged.
     */
    public void replaceContent(ContentProduct contentProduct) {
        for(int i = 0; i < contentProductList.size(); i++) {
            if(contentProductList.get(i).getContent().getId().equals(contentProduct.getContent().getId())) {
                contentProductList.set(i, contentProduct);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Live entries are matched by the id of their first channel, so both sides need at least one
     * channel. With no break, every live entry on that channel is replaced, and each replacement
     * triggers a rebuild.
     */
    public void replaceLiveContent(LiveContent liveContent) {
        for(int i = 0; i < contentProductList.size(); i++) {
            if(contentProductList.get(i).getContent() instanceof LiveContent) {
                if(contentProductList.get(i).getContent().getTvChannel().get(0).getId().equals(liveContent.getTvChannel().get(0).getId())) {
                    contentProductList.set(i, new ContentProduct(liveContent));
                    notifyDataSetChanged();
                }
            }
        }
    }

    // OnRatingUpdate
    @Override
    public void onSetRatingSuccess(AvsApiResponse<Rating> avsApiResponse, Content content) {
        // Matches by reference, not by id, so only the entry holding this exact content object
        // takes the server's rating. It then rebuilds the pages and shows a toast.
        for(int i = 0; i < contentProductList.size(); i++) {
            if (contentProductList.get(i).getContent() == content) {
                if (content instanceof Movie) {
                    ((Movie) contentProductList.get(i).getContent()).setUserRating(avsApiResponse.getResult().getUserRating());

                } else if (content instanceof TvShow) {
                    ((TvShow) contentProductList.get(i).getContent()).setUserRating(avsApiResponse.getResult().getUserRating());
                }
            }
        }

        notifyDataSetChanged();

        Toast.makeText(context, R.string.other_rating_update_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSetRatingFail(Throwable throwable) {
        // Only logs and shows a toast; the list and pages are left unchanged.
        Timber.e(throwable, throwable.getMessage());

        Toast.makeText(context, R.string.other_rating_update_fail, Toast.LENGTH_SHORT).show();
    }
    // OnRatingUpdate

    private void updateProduct(Content content, int position) {
        // Fetches the product, and on each completion subscribes again after 250 ms. Zipping
        // completions with range(0, 3) allows at most 3 repeats, so at most 4 requests. takeUntil
        // stops after the first emission whose watch is available, and that emission is still
        // delivered.
        getProductObservable(content)
                .repeatWhen(
                        completedObservable -> {
                            return completedObservable
                                    .delay(250, TimeUnit.MILLISECONDS)
                                    .zipWith(
                                            Observable.range(0, 3),
                                            (aVoid, integer) -> aVoid);
                        })
                .takeUntil(contentProduct -> contentProduct.getProduct().getWatch().isAvailable())
                .subscribe(
                        newContentProduct -> {
                            // The product is only written back on tablets and when online. The
                            // pages are then rebuilt so the new product shows at once.
                            if (context.getResources().getBoolean(R.bool.isTablet)) {
                                if (ConnectivityHelper.isNetworkAvailable()) {
                                    // Writes to the index captured when the rent button was set
                                    // up, not to an entry looked up by id.
                                    contentProductList.get(position).setProduct(newContentProduct.getProduct());
                                    notifyDataSetChanged();
                                }
                            }
                        },
                        throwable -> {
                            // Errors are only logged; the entry keeps its old product.
                            Timber.e(throwable, "updateProduct: %s", throwable.getMessage());
                        });
    }

    public Observable<ContentProduct> getProductObservable(Content content) {
        // Fetches the product by content id through the content API and pairs it with the given
        // content, so the subscriber gets a ready-made entry.
        return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API))
                .getProductIgnoringUserErrors(FlavorApp.getInstance().getDeviceType(), content.getId())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .map(product -> new ContentProduct(content, product));
    }

    /**
     * Swaps the list reference and rebuilds. Later mutations act on the new list, and the previous
     * list is no longer changed by this adapter.
     */
    public void setContentList(List<ContentProduct> contentProductList) {
        this.contentProductList = contentProductList;
        notifyDataSetChanged();
    }

    /**
     * Shows the formatted rental time for a rented movie; in every other case the view is left as
     * it is.
     */
    private void setupRentedText(TextView rentedTextTxt, int position) {
        Content content = contentProductList.get(position).getContent();
        Product product = contentProductList.get(position).getProduct();

        if(content instanceof Movie && ProductHelper.isRented(product)) {
            rentedTextTxt.setVisibility(View.VISIBLE);
            rentedTextTxt.setText(ConverterHelper.getFormattedTime(context, product));
        }
    }


    /**
     * A null list is ignored, keeping the previous one. Otherwise the reference is stored and any
     * items not yet on a page are appended, which also triggers a rebuild.
     */
    public void setRecommendedContentsOnBanner(List<Content> recommendedContentsOnBanner) {
        if (recommendedContentsOnBanner != null) {
            this.recommendedContentsOnBanner = recommendedContentsOnBanner;
            addContentIfNeeded(recommendedContentsOnBanner);
        }
    }
}
