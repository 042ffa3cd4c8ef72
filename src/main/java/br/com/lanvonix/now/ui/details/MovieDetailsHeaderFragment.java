/*
 * Builds the header of the movie details screen: banner and cover images, title, rating bar and a
 * row of info items, plus description, cast, directors, channel chips and action buttons on
 * tablets. onCreateView inflates and binds the layout, then runs setupHeader,
 * setupButtonsListeners and setupButtons in that order, all reading the inherited movie and
 * product. A signed-in user can rate the movie: the movie is updated at once, rolled back if the
 * request fails, and the result goes to the hosting activity, which must implement OnRatingUpdate.
 * Purchase, rent and subscription success, removing a download, and updateContent all rebuild the
 * buttons by calling setupButtons again.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.component.CustomRatingBar;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomHorizontalButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomVerticalButton;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DetailsDownloadButton;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadButtonListener;
import br.com.lanvonix.now.ui.component.textViews.ExpandableTextView;
import br.com.lanvonix.now.ui.content.banner.OnRatingUpdate;
import br.com.lanvonix.now.ui.details.episodeFragment.OnPlayClickListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.liangfeizc.flowlayout.FlowLayout;
import com.squareup.picasso.Picasso;
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements OnPurchaseListener so that successful purchase, rent and subscription results can
 * refresh the buttons, while failures are ignored.
 */
public class MovieDetailsHeaderFragment extends MovieDetailsBaseFragment implements OnPurchaseListener {

    /**
     * Bundle key under which newInstance stores the ContentProduct argument.
     */
    private static final String CONTENT_PRODUCT = "ContentProduct";

    @Nullable
    @BindView(R.id.fragment_movie_details_header_highlight_button)
    CenteredIconTextButton movieDetailsHeaderHighlightButton;
    @Nullable
    @BindView(R.id.fragment_movie_details_header_channel_holder)
    FlexboxLayout movieDetailsHeaderChannelHolder;
    @BindView(R.id.fragment_movie_details_header_banner_image)
    ImageView movieDetailsHeaderBannerImage;
    @BindView(R.id.fragment_movie_details_header_title)
    TextView movieDetailsHeaderTitle;
    @Nullable
    @BindView(R.id.fragment_movie_details_header_cover)
    ImageView movieDetailsHeaderCover;
    @BindView(R.id.fragment_movie_details_header_content_rating)
    CustomRatingBar movieDetailsHeaderContentRating;
    @BindView(R.id.fragment_movie_details_header_info_linear_layout)
    FlowLayout movieDetailsHeaderInfo;
    @BindView(R.id.fragment_movie_item_play_button)
    ImageButton movieDetailsHeaderPlayButton;
    @Nullable
    @BindView(R.id.fragment_movie_details_header_custom_buttons_holder)
    LinearLayout movieDetailsHeaderCustomButtonsHolder;
    @Nullable
    @BindView(R.id.fragment_movie_details_header_custom_purchase_button)
    DetailsCustomVerticalButton movieDetailsHeaderPurchaseButton;
    @Nullable
    @BindView(R.id.fragment_movie_details_header_custom_trailer_button)
    DetailsCustomVerticalButton movieDetailsHeaderTrailerButton;
    @Nullable
    @BindView(R.id.fragment_movie_details_header_custom_list_button)
    DetailsCustomVerticalButton movieDetailsHeaderListButton;
    @Nullable
    @BindView(R.id.fragment_movie_details_header_single_button)
    DetailsCustomHorizontalButton movieDetailsHeaderSingleButton;
    @Nullable
    @BindView(R.id.fragment_movie_details_header_tag)
    DetailsCustomTag movieDetailsHeaderTag;
    @Nullable
    @BindView(R.id.fragment_movie_details_description)
    ExpandableTextView movieDetailsDescription;
    @Nullable
    @BindView(R.id.fragment_movie_details_cast)
    LinearLayout movieDetailsCast;
    @Nullable
    @BindView(R.id.fragment_movie_details_cast_text)
    ExpandableTextView movieDetailsCastText;
    @Nullable
    @BindView(R.id.fragment_movie_details_director)
    LinearLayout movieDetailsDirector;
    @Nullable
    @BindView(R.id.fragment_movie_details_director_text)
    ExpandableTextView movieDetailsDirectorText;
    @Nullable
    @BindView(R.id.fragment_movie_details_header_custom_download_button)
    DetailsDownloadButton movieDetailsHeaderDownloadButton;

    /**
     * Captured in onCreateView before any setup method runs, because setupHeader and setupButtons
     * both read it.
     */
    private Context context;
    private Resources resources;
    /**
     * The inflater handed to onCreateView, kept so that setupInfo can inflate the dividers between
     * info items.
     */
    private LayoutInflater inflater;
    /**
     * The hosting activity, cast in onCreateView; it receives the success or failure of each
     * rating request.
     */
    private OnRatingUpdate onRatingUpdate;

    /**
     * Parcels the ContentProduct into the fragment arguments under CONTENT_PRODUCT, so it is still
     * available when the system re-creates the fragment.
     */
    public static MovieDetailsHeaderFragment newInstance(final ContentProduct contentProduct) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CONTENT_PRODUCT, contentProduct);
        MovieDetailsHeaderFragment fragment = new MovieDetailsHeaderFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            // The cast comes first, so a host that does not implement OnRatingUpdate fails here,
            // carrying the original cast message, before any view work.
            onRatingUpdate = (OnRatingUpdate) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must implement onRatingUpdate: " + e.getMessage());
        }

        resources = getResources();

        View view = inflater.inflate(R.layout.fragment_movie_details_header, container, false);
        // Binding must come before the setup calls, which read the bound views; the unbinder field
        // is inherited and later undoes this binding.
        unbinder = ButterKnife.bind(this, view);
        // Context is stored before setupHeader and setupButtons run, since both read it.
        this.context = getContext();
        this.inflater = inflater;

        // The header content is filled first, then the download listener is attached, then the
        // buttons are configured.
        setupHeader();
        setupButtonsListeners();
        setupButtons();

        return view;
    }

    private void setupButtonsListeners() {
        // The download button is optional. When it exists, removing a download rebuilds the
        // buttons so they show the new state, while a completed download changes nothing here.
        if(movieDetailsHeaderDownloadButton!=null) {
            this.movieDetailsHeaderDownloadButton.setDownloadButtonListener(new DownloadButtonListener() {
                @Override
                public void onDownloadCompleted() {

                }

                @Override
                public void onDownloadRemoved() {
                    setupButtons();
                }
            });
        }
    }

    private void setupButtons() {
        // The tag, the highlight button and the single or list button group are configured only on
        // tablets; phones get only the play button.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            setupTag(ProductHelper.getTagToBeDisplayed(product, movie), movieDetailsHeaderTag);
            setupHighlightButton(ProductHelper.getDetailsHighlightButtonType(product), movieDetailsHeaderHighlightButton);

            // SINGLE shows one horizontal button and hides the holder. LIST shows the holder with
            // its purchase, download, list and trailer buttons.
            switch (getLayoutButtonMode()) {
                case SINGLE:
                    movieDetailsHeaderSingleButton.setVisibility(View.VISIBLE);
                    movieDetailsHeaderCustomButtonsHolder.setVisibility(View.GONE);
                    setupListButton(movieDetailsHeaderSingleButton);
                    break;
                case LIST:
                    movieDetailsHeaderSingleButton.setVisibility(View.GONE);
                    movieDetailsHeaderCustomButtonsHolder.setVisibility(View.VISIBLE);
                    setupButtonList();
                    break;
            }

            // Ends any running transitions on the holder, so its children jump straight to their
            // final state instead of animating after a rebuild.
            if (movieDetailsHeaderCustomButtonsHolder != null) {
                TransitionManager.endTransitions(movieDetailsHeaderCustomButtonsHolder);
            }
        }

        // Runs on every device and on every rebuild.
        setupPlayButton(movieDetailsHeaderPlayButton);

    }

    /**
     * Configures the four buttons of the LIST-mode holder; each inherited setup method receives a
     * view that may be null.
     */
    private void setupButtonList() {
        setupPurchaseButton(movieDetailsHeaderPurchaseButton);
        setupDownloadButton(movieDetailsHeaderDownloadButton);
        setupListButton(movieDetailsHeaderListButton);
        setupTrailerButton(movieDetailsHeaderTrailerButton);
    }

    /**
     * Loads each image with Picasso, with no placeholder, fitted and center-cropped into its view;
     * ConverterHelper resizes each URL to the target size.
     */
    private void setupHeader() {

        if(context.getResources().getBoolean(R.bool.isTablet)){
            // On tablets the banner width is the screen width capped at details_windows_max_size.
            // For example, a 2560 px screen with a 1200 px cap requests a 1200 px image; the
            // dimension float is truncated by the int cast.
            int screenWidth = ActivityHelper.getScreenWidth(context);

            int maxSize = (int) resources.getDimension(R.dimen.details_windows_max_size);
            int finalWidth = (screenWidth > maxSize) ? maxSize : screenWidth;

            String bannerUrl = ConverterHelper.imageResizerHeight(movie.getImages().getBanner(), finalWidth);

            Picasso.with(context).load(bannerUrl)
                    .noPlaceholder()
                    .fit()
                    .centerCrop()
                    .into(movieDetailsHeaderBannerImage);
        } else {

            // On phones the portrait cover is shown in the banner slot, requested at the full
            // screen width.
            String coverPortrait = movie.getImages().getCoverPortrait();

            int width = ActivityHelper.getScreenWidth(context);
            String url = ConverterHelper.imageResizerHeight(coverPortrait, width);

            Picasso.with(context).load(url)
                    .noPlaceholder()
                    .fit()
                    .centerCrop()
                    .into(movieDetailsHeaderBannerImage);
        }

        // The title is set on every device, between the banner and the optional cover.
        movieDetailsHeaderTitle.setText(movie.getTitle());

        // The separate cover view exists only in some layouts; its image is requested at the
        // details_image_height pixel size.
        if(movieDetailsHeaderCover != null) {

            String imageCoverUrl = ConverterHelper.imageResizerHeight(
                    movie.getImages().getCoverPortrait(), resources.getDimensionPixelSize(R.dimen
                            .details_image_height));

            Picasso.with(context).load(imageCoverUrl)
                    .noPlaceholder()
                    .fit()
                    .centerCrop()
                    .into(movieDetailsHeaderCover);
        }

        setupRatingBar();

        setupInfo(movie);

        // The tablet-only sections are filled after the rating bar and the info row.
        if (resources.getBoolean(R.bool.isTablet)) {
            setupTabletHeader();
        }

    }

    /**
     * Each section is shown only when it has content. Views keep the visibility the layout gives
     * them unless made VISIBLE here; nothing is hidden.
     */
    private void setupTabletHeader() {

        //Description
        if (!TextUtils.isEmpty(movie.getDescription())) {
            movieDetailsDescription.setVisibility(View.VISIBLE);
            movieDetailsDescription.setText(movie.getDescription());
        }

        //Casting
        List<String> actors = movie.getActors();
        if (actors != null) {
            // Strips empty, single-space and null entries from the list returned by getActors, so
            // ["A", "", null, "B"] is joined as "A, B"; an entry of two spaces survives.
            actors.removeAll(Arrays.asList("", " ", null));
            if (!actors.isEmpty()) {
                movieDetailsCast.setVisibility(View.VISIBLE);
                movieDetailsCastText.setText(TextUtils.join(", ", actors));
            }
        }

        //Director
        List<String> directors = movie.getDirectors();
        if (directors != null) {
            directors.removeAll(Arrays.asList("", " ", null));
            if (!directors.isEmpty()) {
                movieDetailsDirector.setVisibility(View.VISIBLE);
                movieDetailsDirectorText.setText(TextUtils.join(", ", directors));
            }
        }

        // Only multi-channel content gets chips: one inflated chip per channel, appended to the
        // flex holder in list order.
        if (movie.getTvChannelType() == Content.TvChannelType.MULTI_CHANNEL) {
            movieDetailsHeaderChannelHolder.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (TvChannel tvChannel : movie.getTvChannel()) {

                // Inflated without a parent, so the chip gets default layout params from the
                // holder when it is added.
                View chipView = inflater.inflate(R.layout.chip_details_channel_layout_item, null);
                TextView chipTitle = ButterKnife.findById(chipView, R.id.chip_layout_item_title);
                chipTitle.setText(tvChannel.getName());

                movieDetailsHeaderChannelHolder.addView(chipView);
            }
        }
    }

    /**
     * The average is first shown as read-only. A signed-in user gets an editable bar, prefilled
     * with their own rating when it is above zero, together with the change listener.
     */
    private void setupRatingBar() {
        movieDetailsHeaderContentRating.setAverageRating(movie.getAverageRating());
        movieDetailsHeaderContentRating.setIsIndicator(true);

        if (AuthorizationManager.getInstance().getUser() != null) {
            if (movie.getUserRating() > 0) {
                movieDetailsHeaderContentRating.setUserRating(movie.getUserRating());
            }
            setUserRatingChangeListener();
            movieDetailsHeaderContentRating.setIsIndicator(false);
        }
    }

    /**
     * Registers the handler that records a changed rating and sends it.
     */
    private void setUserRatingChangeListener() {
        movieDetailsHeaderContentRating.setOnUserRatingChangeListener((userRating) -> {

            // Skips an unchanged rating, so picking the same value again sends no request.
            if (movie.getUserRating() == userRating) return;

            // Keeps the old rating so the error path can restore it; the movie takes the new value
            // before the request is sent.
            int savedRating = movie.getUserRating();
            movie.setUserRating(userRating);

            // The analytics event is pushed before the request and is not withdrawn if the request
            // fails.
            GtmUtils.pushContentEvent(GTMHelper.Category.SET_RATING_MOVIE, String.valueOf(userRating), GTMHelper.getInstance().getContentLabel(movie));

            // On success both the activity and the details listener are told. On error the bar
            // drops its user-rating state, the movie gets its saved rating back and the activity
            // reports the failure.
            setRatingObservable()
                    .subscribe((apiResponse -> {
                        onRatingUpdate.onSetRatingSuccess(apiResponse, movie);
                        onDetailsChangedListener.onDetailsChanged(movie, DetailsChangeType.RATING);
                    }), (error) -> {
                        movieDetailsHeaderContentRating.setIsUserRating(false);
                        movie.setUserRating(savedRating);
                        onRatingUpdate.onSetRatingFail(error);
                    });
        });

    }

    /**
     * Click handler bound to the play button. The activity must implement OnPlayClickListener and
     * receives the button along with the movie; otherwise a ClassCastException is thrown.
     */
    @OnClick(R.id.fragment_movie_item_play_button)
    void onPlayClick() {
        try {
            ((OnPlayClickListener) getActivity()).onMoviePlayClick(movieDetailsHeaderPlayButton, movie);
        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must implement OnPlayClickListener");
        }
    }

    /**
     * Collects info views in a fixed order and skips missing values: genres joined by commas,
     * release year, country, duration, audio type and age rating.
     */
    public void setupInfo(Movie movie) {

        ArrayList<View> views = new ArrayList<>();

        if (movie.getGenres() != null && movie.getGenres().size() > 0) {
            View textView = DetailsHelper.getTextInfoView(
                    TextUtils.join(", ", movie.getGenres()), context, FlowLayoutType.DETAILS);
            views.add(textView);
        }

        if (DetailsHelper.isTextInfoValid(movie.getReleaseYear())) {
            View textView = DetailsHelper.getTextInfoView(
                    movie.getReleaseYear(), context, FlowLayoutType.DETAILS);
            views.add(textView);
        }

        if (DetailsHelper.isTextInfoValid(movie.getCountry())) {
            View textView = DetailsHelper.getTextInfoView(
                    movie.getCountry(), context, FlowLayoutType.DETAILS);
            views.add(textView);
        }

        // A duration of zero means there is no duration to show; otherwise ConverterHelper turns
        // the value, in seconds, into a minutes label.
        if (movie.getDuration() != 0) {
            String duration = ConverterHelper.secondsToMinutes(movie.getDuration(), context);

            View textView = DetailsHelper.getTextInfoView(duration, context,
                    FlowLayoutType.DETAILS);

            views.add(textView);
        }

        if (DetailsHelper.isTextInfoValid(movie.getAudioType())) {
            View textView = DetailsHelper.getTextInfoView(
                    movie.getAudioType(), context, FlowLayoutType.DETAILS);
            views.add(textView);
        }

        if (movie.getAgeRating() != null) {
            View ageIndicator = DetailsHelper.getAgeRatingView(movie.getAgeRating(), context, FlowLayoutType.DETAILS);
            views.add(ageIndicator);
        }

        // Adds a divider after every view except the last, so three views give view, divider,
        // view, divider, view. Everything is appended after what the layout already holds.
        for (int i = 0; i < views.size(); i++) {
            movieDetailsHeaderInfo.addView(views.get(i));

            if (i + 1 < views.size()) {
                FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.details_info_divider, null, false);
                movieDetailsHeaderInfo.addView(frameLayout);
            }
        }

    }

    /**
     * Picks the button matching the current mode, either the single horizontal button or the list
     * button in the holder, for the base update. Then it refreshes the rating bar and the buttons
     * for the new content.
     */
    protected void updateContent(final ContentProduct contentProduct, final boolean simulongcast) {

        LinearLayout view;

        if (getLayoutButtonMode() == DetailsButtonMode.SINGLE) {
            view = movieDetailsHeaderSingleButton;
        } else {
            view = movieDetailsHeaderListButton;
        }

        super.updateContent(contentProduct, simulongcast, view);
        setupRatingBar();
        setupButtons();
    }

    /**
     * Successful rent, subscription and purchase each rebuild the buttons.
     */
    @Override
    public void onRentSuccess() {
        setupButtons();
    }

    /**
     * A failure leaves the buttons as they are.
     */
    @Override
    public void onPurchaseFail() {

    }

    @Override
    public void onSubscribeSuccess() {
        setupButtons();
    }

    @Override
    public void onPurchaseSuccess() {
        setupButtons();
    }

}
