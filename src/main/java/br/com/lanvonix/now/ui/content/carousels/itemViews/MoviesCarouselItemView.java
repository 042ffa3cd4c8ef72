/*
 * A movie carousel item that shows a portrait cover, the content title, and a channel chip for
 * single-channel content. bindTo fills these from a Content, and resetView restores the banner
 * placeholder and hides the chip between uses. It adds no fields of its own beyond the bound
 * views, and it loads images with the context it inherits from ContentCarouselItemView.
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
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.helpers.ConverterHelper;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

public class MoviesCarouselItemView extends ContentCarouselItemView {

    /**
     * These views are assigned by MoviesCarouselItemView_ViewBinding and are null until it runs.
     */
    @BindView(R.id.content_carousel_item_banner_image)
    protected ImageView bannerImage;
    @BindView(R.id.chip_layout_item_title)
    protected TextView channelTitle;
    @BindView(R.id.content_carousel_item_title)
    protected TextView contentTitle;
    @BindView(R.id.content_carousel_item_logo)
    protected FrameLayout channelLogo;

    //region constructors and initialisers
    public MoviesCarouselItemView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    @Override
    public void bindTo(Content content) {
        // The portrait cover URL is resized to the editorial_movies_image_height dimension in
        // pixels. noPlaceholder leaves the placeholder from resetView in place until the image
        // arrives.
        Picasso.with(this.context)
                .load(ConverterHelper.imageResizerHeight(content.getImages().getCoverPortrait(),
                        this.getResources().getDimensionPixelSize(R.dimen.editorial_movies_image_height)))
                .noPlaceholder()
                .fit().centerCrop()
                .into(this.bannerImage);

        // A null title clears contentTitle, since resetView does not clear it.
        if (content.getTitle() != null) {
            this.contentTitle.setText(content.getTitle());
        } else {
            this.contentTitle.setText(null);
        }


        // Only single-channel content shows the chip, with the name of the first channel cast to
        // TvChannel, and an empty list throws here. Otherwise the chip stays hidden as resetView
        // left it.
        if (content.getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            this.channelLogo.setVisibility(View.VISIBLE);
            this.channelTitle.setText(((TvChannel) content.getTvChannel().get(0)).getName());
        }
    }

    @Override
    public void resetView() {
        // Resets the banner and the chip only; the title is handled in bindTo, as the comment
        // there explains.
        final Drawable placeholderImage = ContextCompat.getDrawable(this.context, R.drawable.ic_placeholder_img);
        this.bannerImage.setImageDrawable(placeholderImage);

        this.channelLogo.setVisibility(GONE);
        this.channelTitle.setText(null);
    }
}
