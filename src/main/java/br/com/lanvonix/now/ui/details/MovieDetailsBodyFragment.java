/*
 * Builds the body section of a movie details screen from the `movie` and `product` state it
 * inherits. onCreateView inflates the layout and binds views first, then fills the description,
 * cast, director and channel chips once, and then configures the tag, highlight button and action
 * buttons. setupButtons is the shared rebuild step. It runs again after a download is removed,
 * after a purchase, rent or subscribe success, and after updateContent, so button state always
 * reflects the latest content. Body views are only ever switched to VISIBLE here and never hidden
 * again.
 */
package br.com.lanvonix.now.ui.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomHorizontalButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomVerticalButton;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DetailsDownloadButton;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadButtonListener;
import br.com.lanvonix.now.ui.component.textViews.ExpandableTextView;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.transitionseverywhere.TransitionManager;

import java.util.Arrays;
import java.util.List;

/**
 * Implementing OnPurchaseListener lets purchase outcomes redraw the buttons in place without
 * recreating the fragment.
 */
public class MovieDetailsBodyFragment extends MovieDetailsBaseFragment implements OnPurchaseListener {

    @BindView(R.id.fragment_movie_details_body_description)
    ExpandableTextView movieDetailsBodyDescription;
    @BindView(R.id.fragment_movie_details_body_cast)
    LinearLayout movieDetailsBodyCast;
    @BindView(R.id.fragment_movie_details_body_cast_text)
    ExpandableTextView movieDetailsBodyCastText;
    @BindView(R.id.fragment_movie_details_body_director)
    LinearLayout movieDetailsBodyDirector;
    @BindView(R.id.fragment_movie_details_body_director_text)
    ExpandableTextView movieDetailsBodyDirectorText;
    @BindView(R.id.fragment_movie_details_body_carousels)
    LinearLayout movieDetailsBodyCarousels;
    @BindView(R.id.fragment_movie_details_body_channel_holder)
    FlexboxLayout movieDetailsBodyChannelHolder;
    @BindView(R.id.fragment_movie_details_body)
    LinearLayout movieDetailsBody;
    @BindView(R.id.fragment_movie_details_body_highlight_button)
    CenteredIconTextButton movieDetailsBodyHighlightButton;
    @BindView(R.id.fragment_movie_details_body_single_button)
    DetailsCustomHorizontalButton movieDetailsBodySingleButton;
    @BindView(R.id.fragment_movie_details_body_custom_buttons_holder)
    LinearLayout movieDetailsBodyCustomButtonsHolder;
    @BindView(R.id.fragment_movie_details_body_custom_purchase_button)
    DetailsCustomVerticalButton movieDetailsBodyPurchaseButton;
    @BindView(R.id.fragment_movie_details_body_custom_download_button)
    DetailsDownloadButton movieDetailsBodyDownloadButton;
    @BindView(R.id.fragment_movie_details_body_custom_trailer_button)
    DetailsCustomVerticalButton movieDetailsBodyTrailerButton;
    @BindView(R.id.fragment_movie_details_body_custom_list_button)
    DetailsCustomVerticalButton movieDetailsBodyListButton;
    @BindView(R.id.fragment_movie_details_body_tag)
    DetailsCustomTag movieDetailsBodyTag;

    /**
     * The ContentProduct goes into the arguments Bundle rather than a constructor, because Android
     * recreates fragments through the no-arg constructor and restores only the arguments.
     */
    public static MovieDetailsBodyFragment newInstance(ContentProduct contentProduct) {
        Bundle args = new Bundle();
        args.putParcelable("ContentProduct", contentProduct);

        MovieDetailsBodyFragment fragment = new MovieDetailsBodyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_movie_details_body, container, false);
        // Binding must come before the setup calls, since all of them read the bound view fields;
        // the Unbinder is kept so the bindings can be released later.
        unbinder = ButterKnife.bind(this, view);

        setupBody();
        // Listeners are attached before the first setupButtons, so a download removal that fires
        // at any later point already triggers a rebuild.
        setupButtonsListeners();
        setupButtons();

        return view;
    }

    /**
     * This method is safe to call repeatedly: each call recomputes the tag, highlight type and
     * button mode from the current `product` and `movie`.
     */
    private void setupButtons() {
        setupTag(ProductHelper.getTagToBeDisplayed(product, movie), movieDetailsBodyTag);

        setupHighlightButton(ProductHelper.getDetailsHighlightButtonType(product),
                movieDetailsBodyHighlightButton);

        // SINGLE shows only the horizontal button and hides the holder, and LIST does the reverse.
        // Any other mode leaves both visibilities as they were.
        switch (getLayoutButtonMode()) {
            case SINGLE:
                movieDetailsBodySingleButton.setVisibility(View.VISIBLE);
                movieDetailsBodyCustomButtonsHolder.setVisibility(View.GONE);
                setupListButton(movieDetailsBodySingleButton);
                break;
            case LIST:
                movieDetailsBodySingleButton.setVisibility(View.GONE);
                movieDetailsBodyCustomButtonsHolder.setVisibility(View.VISIBLE);
                setupButtonList();
                break;
            default:
                break;
        }

        // This finishes any running transitions in the body container, so the visibility changes
        // above show in their final state at once.
        TransitionManager.endTransitions(movieDetailsBody);
    }

    /**
     * The four vertical buttons in the holder are each configured from the current content, in
     * this order.
     */
    private void setupButtonList() {
        setupPurchaseButton(movieDetailsBodyPurchaseButton);
        setupDownloadButton(movieDetailsBodyDownloadButton);
        setupListButton(movieDetailsBodyListButton);
        setupTrailerButton(movieDetailsBodyTrailerButton);
    }

    private void setupButtonsListeners() {
        movieDetailsBodyDownloadButton.setDownloadButtonListener(new DownloadButtonListener() {
            @Override
            public void onDownloadCompleted() {

            }

            @Override
            public void onDownloadRemoved() {
                // A removed download can change which buttons or states apply, so the whole button
                // set is recomputed.
                setupButtons();
            }
        });
    }

    private void setupBody() {
        if (!TextUtils.isEmpty(movie.getDescription())) {
            movieDetailsBodyDescription.setVisibility(View.VISIBLE);
            movieDetailsBodyDescription.setText(movie.getDescription());
        }

        List<String> cast = movie.getActors();
        if (cast != null) {

            // Entries are removed from the list returned by getActors itself. Only exact "" and "
            // " and nulls go, so ["Ana", "", null, "Bo"] becomes ["Ana", "Bo"] and is shown as
            // "Ana, Bo".
            cast.removeAll(Arrays.asList("", " ", null));

            // If every entry was blank, the cast block stays in its layout visibility.
            if (!cast.isEmpty()) {
                movieDetailsBodyCast.setVisibility(View.VISIBLE);
                movieDetailsBodyCastText.setText(TextUtils.join(", ", cast));
            }
        }

        List<String> director = movie.getDirectors();
        if (director != null) {

            // This applies the same in-place blank filtering as for cast, to the directors list.
            director.removeAll(Arrays.asList("", " ", null));

            if (!director.isEmpty()) {
                movieDetailsBodyDirector.setVisibility(View.VISIBLE);
                movieDetailsBodyDirectorText.setText(TextUtils.join(", ", director));
            }
        }

        // Channel chips appear only for MULTI_CHANNEL content, with one inflated chip per
        // TvChannel added to the flex holder in list order.
        if (movie.getTvChannelType() == Content.TvChannelType.MULTI_CHANNEL) {
            movieDetailsBodyChannelHolder.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (TvChannel tvChannel : movie.getTvChannel()) {
                View view = inflater.inflate(R.layout.chip_details_channel_layout_item, null);
                TextView title = ButterKnife.findById(view, R.id.chip_layout_item_title);
                title.setText(tvChannel.getName());
                movieDetailsBodyChannelHolder.addView(view);
            }
        }
    }

    @Override
    public void onPurchaseSuccess() {
        setupButtons();
    }

    @Override
    public void onRentSuccess() {
        setupButtons();
    }

    @Override
    public void onSubscribeSuccess() {
        setupButtons();
    }

    /**
     * A failed purchase leaves the current buttons unchanged.
     */
    @Override
    public void onPurchaseFail() {

    }

    /**
     * The base overload gets whichever button the current mode shows, the single button or the
     * list button, and then the button set is rebuilt for the updated content.
     */
    protected void updateContent(ContentProduct contentProduct, boolean isLoginResult) {
        super.updateContent(contentProduct, isLoginResult,
                getLayoutButtonMode() == DetailsButtonMode.SINGLE ? movieDetailsBodySingleButton : movieDetailsBodyListButton);
        setupButtons();
    }

}
