/*
 * Builds the top of a TV show details screen: a banner image sized to the screen, the title, a row
 * of info items separated by dividers, and a rating bar that a signed-in user can set. When the
 * isTablet resource is true, the header also carries the description, cast, directors, channel
 * chips and product buttons, and those views are nullable. The host activity must implement
 * OnRatingUpdate and OnDetailsChangedListener. A rating change is applied to the show at once,
 * sent through the base class's rating observable and rolled back if it fails. updateContent
 * refreshes rating, favorite and product state on tablets, and only the rating on phones.
 */
package br.com.lanvonix.now.ui.details;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.component.CustomRatingBar;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomHorizontalButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.textViews.ExpandableTextView;
import br.com.lanvonix.now.ui.content.banner.OnRatingUpdate;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.liangfeizc.flowlayout.FlowLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;

public class TvShowDetailsHeaderFragment extends TvShowDetailsBaseFragment implements SubscriptionOptionListener {

    @BindView(R.id.fragment_tv_show_details_header_banner_image)
    ImageView tvShowDetailsHeaderBannerImage;
    @BindView(R.id.fragment_tv_show_details_header_title)
    TextView tvShowDetailsHeaderTitle;
    @BindView(R.id.fragment_tv_show_details_header_info_linear_layout)
    FlowLayout tvShowDetailsHeaderInfo;
    @BindView(R.id.fragment_tv_show_details_header_content_rating)
    CustomRatingBar tvShowDetailsHeaderContentRating;

    @Nullable
    @BindView(R.id.fragment_tv_show_details_header_content_holder)
    LinearLayout tvShowDetailsHeaderContentHolder;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_header_cover)
    ImageView tvShowDetailsHeaderCover;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_description)
    ExpandableTextView tvShowDetailsDescription;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_cast_text)
    ExpandableTextView tvShowDetailsCastText;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_cast)
    LinearLayout tvShowDetailsCast;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_director_text)
    ExpandableTextView tvShowDetailsDirectorText;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_director)
    LinearLayout tvShowDetailsDirector;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_header_logo_holder)
    FlexboxLayout tvShowDetailsHeaderlogoHolder;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_header_tag)
    DetailsCustomTag tvShowDetailsHeaderTag;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_header_single_button)
    DetailsCustomHorizontalButton tvShowDetailsHeaderSingleButton;
    @Nullable
    @BindView(R.id.fragment_tv_show_details_header_highlight_button)
    CenteredIconTextButton tvShowDetailsHeaderHighlightButton;

    private OnDetailsChangedListener onDetailsChangedListener;
    /**
     * Context, inflater and resources are cached in onCreateView for setupHeader and setupInfo.
     */
    private Context context;
    private OnRatingUpdate onRatingUpdate;
    private Subscription updateContentSubscription;
    private LayoutInflater inflater;
    private Resources resources;

    public static TvShowDetailsHeaderFragment newInstance(ContentProduct contentProduct) {
        Bundle args = new Bundle();
        args.putParcelable("contentProduct", contentProduct);
        TvShowDetailsHeaderFragment fragment = new TvShowDetailsHeaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Both listener casts are checked up front, so a host activity missing either interface
        // fails when the view is created, with a message naming both, rather than on the first
        // rating callback.
        try {
            onRatingUpdate = (OnRatingUpdate) getActivity();
            onDetailsChangedListener = (OnDetailsChangedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(this.toString() + " must implement onRatingUpdate and OnDetailsChangedListener");
        }

        resources = getResources();
        View rootView = inflater.inflate(R.layout.fragment_tv_show_details_header, container, false);
        // The views must be bound before setupHeader writes to them.
        unbinder = ButterKnife.bind(this, rootView);
        context = getContext();
        this.inflater = inflater;
        setupHeader();

        return rootView;
    }

    private void setupHeader() {
        // Tablets load the banner image and phones the landscape cover.
        String bannerUrl = getResources().getBoolean(R.bool.isTablet) ?
            tvShow.getImages().getBanner() : tvShow.getImages().getCoverLandscape();
        int screenWidth = ActivityHelper.getScreenWidth(context);
        // maxSize is the smaller of the screen width and the details_windows_max_size dimension,
        // and is passed with the URL to ConverterHelper.imageResizerHeight. For example, a 1200 px
        // screen with a 900 px cap gives 900, and a 720 px screen gives 720.
        int maxSize = (screenWidth > resources.getDimension(R.dimen.details_windows_max_size)) ?
            (int) resources.getDimension(R.dimen.details_windows_max_size) : screenWidth;

        Picasso.with(context).load(ConverterHelper.imageResizerHeight(bannerUrl, maxSize))
            .noPlaceholder().fit().centerCrop().into(tvShowDetailsHeaderBannerImage);

        tvShowDetailsHeaderTitle.setText(tvShow.getTitle());

        setupInfo();
        setupRatingBar();
        // The tablet-only views and the buttons are filled only on tablets, since on other layouts
        // those nullable fields may not be bound.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setupTabletHeader();
            setupButtons();
        }
    }

    private void setupTabletHeader() {
        // Description
        if (!TextUtils.isEmpty(tvShow.getDescription())) {
            tvShowDetailsDescription.setVisibility(View.VISIBLE);
            tvShowDetailsDescription.setText(tvShow.getDescription());
        }

        // Actors
        List<String> actorList = tvShow.getActors();
        if (actorList != null) {
            // Blank and null names are stripped from the list before joining, as in the body
            // fragment, and a row becomes visible only if a name remains.
            actorList.removeAll(Arrays.asList("", " ", null));
            if (!actorList.isEmpty()) {
                tvShowDetailsCast.setVisibility(View.VISIBLE);
                tvShowDetailsCastText.setText(TextUtils.join(", ", actorList));
            }
        }

        // Directors
        List<String> directorList = tvShow.getDirectors();
        if (directorList != null) {
            directorList.removeAll(Arrays.asList("", " ", null));
            if (!directorList.isEmpty()) {
                tvShowDetailsDirector.setVisibility(View.VISIBLE);
                tvShowDetailsDirectorText.setText(TextUtils.join(", ", directorList));
            }
        }

        // Each channel of a multi-channel show becomes a chip titled with its name and appended to
        // the flexbox.
        if (tvShow.getTvChannelType() == Content.TvChannelType.MULTI_CHANNEL) {
            tvShowDetailsHeaderlogoHolder.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (TvChannel channel : tvShow.getTvChannel()) {
                View view = inflater.inflate(R.layout.chip_details_channel_layout_item, null);
                TextView title = ButterKnife.findById(view, R.id.chip_layout_item_title);
                title.setText(channel.getName());

                tvShowDetailsHeaderlogoHolder.addView(view);
            }
        }
    }

    private void setupButtons() {
        setupTag(ProductHelper.getTagToBeDisplayed(product, tvShow), tvShowDetailsHeaderTag);
        setupHighlightButton(ProductHelper.getDetailsHighlightButtonType(product), tvShowDetailsHeaderHighlightButton);
        setupListButton(tvShowDetailsHeaderSingleButton);
    }

    public void setupInfo() {
        // Info items are collected first so that dividers can go between them. With genres, year
        // and age rating present, the row gets view, divider, view, divider, view, with no
        // trailing divider.
        List<View> views = new ArrayList<>();

        // All genres become one item joined with commas, so ["Drama", "Comedy"] shows as "Drama,
        // Comedy". The other text items must pass DetailsHelper.isTextInfoValid, and the age
        // rating only needs to be non-null.
        if (tvShow.getGenres() != null && tvShow.getGenres().size() > 0) {
            views.add(DetailsHelper.getTextInfoView(TextUtils.join(", ", tvShow.getGenres()), context, FlowLayoutType.DETAILS));
        }

        if (DetailsHelper.isTextInfoValid(tvShow.getReleaseYear())) {
            views.add(DetailsHelper.getTextInfoView(tvShow.getReleaseYear(), context, FlowLayoutType.DETAILS));
        }

        if (DetailsHelper.isTextInfoValid(tvShow.getCountry())) {
            views.add(DetailsHelper.getTextInfoView(tvShow.getCountry(), context, FlowLayoutType.DETAILS));
        }

        if (DetailsHelper.isTextInfoValid(tvShow.getAudioType())) {
            views.add(DetailsHelper.getTextInfoView(tvShow.getAudioType(), context, FlowLayoutType.DETAILS));
        }

        if (tvShow.getAgeRating() != null) {
            views.add(DetailsHelper.getAgeRatingView(tvShow.getAgeRating(), context, FlowLayoutType.DETAILS));
        }

        // Views are appended without clearing the layout, so each call adds a further set.
        for (int i = 0; i < views.size(); i++) {
            tvShowDetailsHeaderInfo.addView(views.get(i));
            if (i + 1 < views.size()) {
                FrameLayout divider = (FrameLayout) inflater.inflate(R.layout.details_info_divider, null, false);
                tvShowDetailsHeaderInfo.addView(divider);
            }
        }
    }

    private void setupRatingBar() {
        // The bar starts read-only and shows the average. Only with a signed-in user is it made
        // editable and given a change listener, and a stored user rating of 0 or less is not
        // displayed.
        tvShowDetailsHeaderContentRating.setIsIndicator(true);
        tvShowDetailsHeaderContentRating.setAverageRating(tvShow.getAverageRating());

        if (AuthorizationManager.getInstance().getUser() != null) {
            if (tvShow.getUserRating() > 0) {
                tvShowDetailsHeaderContentRating.setUserRating(tvShow.getUserRating());
            }

            setUserRatingChangeListener();
            tvShowDetailsHeaderContentRating.setIsIndicator(false);
        }
    }

    private void setUserRatingChangeListener() {
        tvShowDetailsHeaderContentRating.setOnUserRatingChangeListener(rating -> {
            // Picking the rating the show already has does nothing, so no request and no analytics
            // event is sent.
            if (tvShow.getUserRating() == rating) return;

            // The old rating is kept so the failure path can restore it; the new rating is written
            // to the show before the request is made.
            int savedRating = tvShow.getUserRating();
            tvShow.setUserRating(rating);
            GtmUtils.pushContentEvent(GTMHelper.Category.SET_RATING_TV_SHOW, String.valueOf(rating),
                GTMHelper.getInstance().getContentLabel(tvShow));

            // On success the host receives the response and is told that the show's rating
            // changed.
            setRatingObservable().subscribe(
                response -> {
                    onRatingUpdate.onSetRatingSuccess(response, tvShow);
                    onDetailsChangedListener.onDetailsChanged(tvShow, DetailsChangeType.RATING);
                },
                e -> {
                    // On failure the bar drops its user-rating state, the show gets its saved
                    // rating back and the host is told.
                    tvShowDetailsHeaderContentRating.setIsUserRating(false);
                    tvShow.setUserRating(savedRating);
                    onRatingUpdate.onSetRatingFail(e);
                });
        });
    }

    protected void updateContent(boolean shouldShowLoading) {
        // On tablets the rating, favorite and product requests run in sequence, each fed the
        // previous result, and then the rating bar and buttons are redrawn. On phones only the
        // rating is refreshed: the returned content is cast to TvShow and replaces the field
        // before the bar is redrawn.
        if (getResources().getBoolean(R.bool.isTablet)) {
            updateContentSubscription = getRatingObservable(tvShow)
                .flatMap(this::getFavoriteObservable)
                .flatMap(this::getProductObservable)
                .subscribe(product -> {
                    super.updateContent(product, shouldShowLoading, tvShowDetailsHeaderSingleButton);
                    setupRatingBar();
                    setupButtons();
                }, e -> {
                    // Any failure in the chain shows a toast and closes the activity.
                    Toast.makeText(getContext(), R.string.all_update_content_request_error, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                });
        } else {
            updateContentSubscription = getRatingObservable(tvShow)
                .subscribe(content -> {
                    tvShow = (TvShow) content;
                    setupRatingBar();
                }, e -> {
                    Toast.makeText(getContext(), R.string.all_update_content_request_error, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                });
        }
    }

    @Override
    public void onDestroy() {
        // Ending a pending update here keeps its callbacks, which touch views and the activity,
        // from running after the fragment is destroyed.
        if (updateContentSubscription != null && !updateContentSubscription.isUnsubscribed()) {
            updateContentSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onPurchaseFail() {
        // After a failed purchase the tag and buttons are rebuilt from the current product,
        // whereas the body fragment does nothing on this event.
        setupButtons();
    }

    @Override
    public void onSubscribeSuccess() {
        setupButtons();
    }

}
