/*
 * A TV carousel item that shows a banner, a title, a subtitle for episodes, and a channel chip for
 * single-channel content. bindTo chooses between series and plain titles by content type, and
 * resetView undoes every view bindTo may change so a recycled view starts blank. Images load with
 * the inherited context.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class TvCarouselItemView extends ContentCarouselItemView {
    //region fields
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
    //endregion

    //region constructors and initialisers
    public TvCarouselItemView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region public methods
    @Override
    public void bindTo(Content content) {
        // The banner URL is resized to the editorial_tv_image_height dimension in pixels.
        // noPlaceholder keeps the placeholder from resetView until the image arrives.
        Picasso.with(this.context)
                .load(ConverterHelper.imageResizerHeight(content.getImages().getBanner(),
                        this.getResources().getDimensionPixelSize(R.dimen.editorial_tv_image_height)))
                .noPlaceholder()
                .fit().centerCrop()
                .into(this.bannerImage);

        // An Episode shows its series title with a subtitle built by EpisodeHelper; other content
        // shows only its own title.
        if (content instanceof Episode) {
            Episode episode = (Episode) content;
            this.title.setText(episode.getSeriesTitle());

            // Visibility is set here because resetView hides the subtitle.
            this.subtitle.setVisibility(View.VISIBLE);
            this.subtitle.setText(EpisodeHelper.getEpisodeSubtitle(this.getContext(), episode));
        } else {
            this.title.setText(content.getTitle());
        }

        // The chip appears only for SINGLE_CHANNEL content, with the first channel's name cast to
        // TvChannel, and an empty list throws here. In other cases the chip stays hidden after
        // resetView.
        if (content.getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            this.channelLogo.setVisibility(View.VISIBLE);
            this.channelTitle.setText(((TvChannel) content.getTvChannel().get(0)).getName());
        }
    }

    @Override
    public void resetView() {
        // Clears the titles, hides the chip and subtitle, and shows the placeholder, matching each
        // change bindTo can make.
        this.title.setText(null);
        this.channelTitle.setText(null);
        this.channelLogo.setVisibility(GONE);
        this.subtitle.setVisibility(GONE);
        this.subtitle.setText(null);

        Drawable placeholderImage = ContextCompat.getDrawable(this.context, R.drawable.ic_placeholder_img);
        this.bannerImage.setImageDrawable(placeholderImage);
    }
    //endregion
}
