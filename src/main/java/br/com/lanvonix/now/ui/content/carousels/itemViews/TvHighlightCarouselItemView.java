/*
 * Shows one Content as a highlight carousel item. bindTo loads a height-resized banner with
 * Picasso and sets the title; for an Episode it uses the series title plus an episode subtitle,
 * and for single-channel content it shows the channel name. resetView puts the item back to its
 * empty state: placeholder image, no text, and hidden subtitle and logo. bindTo only ever makes
 * the subtitle and logo visible, never hides them, so a reused item must go through resetView
 * before it is bound again.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

public class TvHighlightCarouselItemView extends ContentCarouselItemView {

    /**
     * These view fields are filled by TvHighlightCarouselItemView_ViewBinding and set back to null
     * by its unbind.
     */
    @BindView(R.id.content_carousel_item_banner_image)
    protected ImageView bannerImage;
    @BindView(R.id.content_carousel_item_title)
    protected TextView title;
    @BindView(R.id.content_carousel_item_subtitle)
    protected TextView subtitle;
    @BindView(R.id.content_carousel_item_logo)
    protected FrameLayout channelLogo;
    @BindView(R.id.chip_layout_item_title)
    protected TextView channelTitle;

    public TvHighlightCarouselItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindTo(Content content) {
        // The banner URL is resized to the item's image height in pixels, so the downloaded image
        // matches the height the item draws.
        String bannerUrl = ConverterHelper.imageResizerHeight(
                content.getImages().getBanner(),
                getResources().getDimensionPixelSize(R.dimen.editorial_tv_highlight_image_height)
        );

        // noPlaceholder leaves the current drawable, which is the placeholder set by resetView, in
        // place while loading. fit waits for the view's measured size, and centerCrop fills it.
        Picasso.with(context)
                .load(bannerUrl)
                .noPlaceholder()
                .fit()
                .centerCrop()
                .into(bannerImage);

        // ==========================================================================
        // TEXT SECTION
        // ==========================================================================

        if (content instanceof Episode) {
            Episode episode = (Episode) content;

            // Episodes show the series name as the title, and the subtitle row comes from
            // EpisodeHelper. Other content keeps the subtitle in whatever state resetView left it.
            title.setText(episode.getSeriesTitle());
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(EpisodeHelper.getEpisodeSubtitle(getContext(), episode));
        } else {
            title.setText(content.getTitle());
        }

        // Only single-channel content shows a channel. The cast and get(0) need the channel list
        // to be non-empty and its first element to be a TvChannel.
        if (content.getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            channelLogo.setVisibility(View.VISIBLE);
            channelTitle.setText(((TvChannel) content.getTvChannel().get(0)).getName());
        }
    }

    @Override
    public void resetView() {
        // Clears every field bindTo may have set, so a recycled item shows nothing left over from
        // its last content.
        title.setText(null);
        channelTitle.setText(null);
        channelLogo.setVisibility(GONE);

        subtitle.setVisibility(View.GONE);
        subtitle.setText(null);

        // Puts back the placeholder that the Picasso load later replaces.
        Drawable banner = ContextCompat.getDrawable(context, R.drawable.ic_placeholder_img);
        bannerImage.setImageDrawable(banner);
    }
}
