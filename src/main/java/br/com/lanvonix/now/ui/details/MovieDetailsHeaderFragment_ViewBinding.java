/*
 * Binds the views of MovieDetailsHeaderFragment's layout to its fields, wires the play button's
 * click to onPlayClick, and undoes all of it in unbind. The constructor runs on the UI thread
 * against the inflated root view. Four display views and the play button are required; every other
 * view is optional and left null when the layout lacks it. unbind clears the target and every
 * field, then detaches the click listener, and may run only once per binding.
 */
package br.com.lanvonix.now.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.CustomRatingBar;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomHorizontalButton;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomTag;
import br.com.lanvonix.now.ui.component.buttons.DetailsCustomVerticalButton;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DetailsDownloadButton;
import br.com.lanvonix.now.ui.component.textViews.ExpandableTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.liangfeizc.flowlayout.FlowLayout;

/**
 * This object is the Unbinder that ButterKnife.bind returns to the fragment; the fragment keeps it
 * so the views can be released later.
 */
public class MovieDetailsHeaderFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which also serves as the marker that the bindings are already
     * cleared.
     */
    private MovieDetailsHeaderFragment target;
    /**
     * Kept so that unbind can detach the click listener set in the constructor.
     */
    private View playButtonView;

    @UiThread
    public MovieDetailsHeaderFragment_ViewBinding(MovieDetailsHeaderFragment target, View source) {
        this.target = target;

        // Required lookups throw an exception naming the field when the id is missing or has the
        // wrong view type.
        target.movieDetailsHeaderBannerImage = Utils.findRequiredViewAsType(source,
                R.id.fragment_movie_details_header_banner_image, "field 'movieDetailsHeaderBannerImage'", ImageView.class);
        target.movieDetailsHeaderTitle = Utils.findRequiredViewAsType(source,
                R.id.fragment_movie_details_header_title, "field 'movieDetailsHeaderTitle'", TextView.class);
        target.movieDetailsHeaderContentRating = Utils.findRequiredViewAsType(source,
                R.id.fragment_movie_details_header_content_rating, "field 'movieDetailsHeaderContentRating'", CustomRatingBar.class);
        target.movieDetailsHeaderInfo = Utils.findRequiredViewAsType(source,
                R.id.fragment_movie_details_header_info_linear_layout, "field 'movieDetailsHeaderInfo'", FlowLayout.class);

        View view;
        // Looked up once and used twice: cast to ImageButton for the field, and used as the target
        // of the click listener.
        view = Utils.findRequiredView(source, R.id.fragment_movie_item_play_button, "field 'movieDetailsHeaderPlayButton' and method 'onPlayClick'");
        target.movieDetailsHeaderPlayButton = Utils.castView(view, R.id.fragment_movie_item_play_button, "field 'movieDetailsHeaderPlayButton'", ImageButton.class);
        playButtonView = view;
        // The debouncing listener filters rapid repeated taps before it calls the fragment's
        // onPlayClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPlayClick();
            }
        });

        // Optional lookups return null when the layout lacks the id, which is why the fragment
        // declares these fields @Nullable and null-checks some of them.
        target.movieDetailsDescription = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_description, "field 'movieDetailsDescription'", ExpandableTextView.class);
        target.movieDetailsCast = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_cast, "field 'movieDetailsCast'", LinearLayout.class);
        target.movieDetailsCastText = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_cast_text, "field 'movieDetailsCastText'", ExpandableTextView.class);
        target.movieDetailsDirector = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_director, "field 'movieDetailsDirector'", LinearLayout.class);
        target.movieDetailsDirectorText = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_director_text, "field 'movieDetailsDirectorText'", ExpandableTextView.class);
        target.movieDetailsHeaderCover = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_cover, "field 'movieDetailsHeaderCover'", ImageView.class);
        target.movieDetailsHeaderChannelHolder = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_channel_holder, "field 'movieDetailsHeaderChannelHolder'", FlexboxLayout.class);
        target.movieDetailsHeaderHighlightButton = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_highlight_button, "field 'movieDetailsHeaderHighlightButton'", CenteredIconTextButton.class);
        target.movieDetailsHeaderSingleButton = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_single_button, "field 'movieDetailsHeaderSingleButton'", DetailsCustomHorizontalButton.class);
        target.movieDetailsHeaderCustomButtonsHolder = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_custom_buttons_holder, "field 'movieDetailsHeaderCustomButtonsHolder'", LinearLayout.class);
        target.movieDetailsHeaderPurchaseButton = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_custom_purchase_button, "field 'movieDetailsHeaderPurchaseButton'", DetailsCustomVerticalButton.class);
        target.movieDetailsHeaderDownloadButton = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_custom_download_button, "field 'movieDetailsHeaderDownloadButton'", DetailsDownloadButton.class);
        target.movieDetailsHeaderTrailerButton = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_custom_trailer_button, "field 'movieDetailsHeaderTrailerButton'", DetailsCustomVerticalButton.class);
        target.movieDetailsHeaderListButton = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_custom_list_button, "field 'movieDetailsHeaderListButton'", DetailsCustomVerticalButton.class);
        target.movieDetailsHeaderTag = Utils.findOptionalViewAsType(source,
                R.id.fragment_movie_details_header_tag, "field 'movieDetailsHeaderTag'", DetailsCustomTag.class);
    }

    /**
     * Releases every view reference held by the fragment and the click listener; subclasses
     * overriding it must call this version.
     */
    @CallSuper
    @Override
    public void unbind() {
        MovieDetailsHeaderFragment movieDetailsHeaderFragment = this.target;
        if (movieDetailsHeaderFragment == null) {
            // A second unbind throws, because the first one already cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the binding counts as released from this point on.
        this.target = null;

        // Nulls every bound field so the fragment no longer holds references to views of a
        // destroyed layout.
        movieDetailsHeaderFragment.movieDetailsHeaderBannerImage = null;
        movieDetailsHeaderFragment.movieDetailsHeaderTitle = null;
        movieDetailsHeaderFragment.movieDetailsHeaderContentRating = null;
        movieDetailsHeaderFragment.movieDetailsHeaderInfo = null;
        movieDetailsHeaderFragment.movieDetailsHeaderPlayButton = null;
        movieDetailsHeaderFragment.movieDetailsDescription = null;
        movieDetailsHeaderFragment.movieDetailsCast = null;
        movieDetailsHeaderFragment.movieDetailsCastText = null;
        movieDetailsHeaderFragment.movieDetailsDirector = null;
        movieDetailsHeaderFragment.movieDetailsDirectorText = null;
        movieDetailsHeaderFragment.movieDetailsHeaderCover = null;
        movieDetailsHeaderFragment.movieDetailsHeaderChannelHolder = null;
        movieDetailsHeaderFragment.movieDetailsHeaderHighlightButton = null;
        movieDetailsHeaderFragment.movieDetailsHeaderSingleButton = null;
        movieDetailsHeaderFragment.movieDetailsHeaderCustomButtonsHolder = null;
        movieDetailsHeaderFragment.movieDetailsHeaderPurchaseButton = null;
        movieDetailsHeaderFragment.movieDetailsHeaderDownloadButton = null;
        movieDetailsHeaderFragment.movieDetailsHeaderTrailerButton = null;
        movieDetailsHeaderFragment.movieDetailsHeaderListButton = null;
        movieDetailsHeaderFragment.movieDetailsHeaderTag = null;

        // Removes the click listener so the play button can no longer call into the fragment.
        playButtonView.setOnClickListener(null);
        playButtonView = null;
    }
}
