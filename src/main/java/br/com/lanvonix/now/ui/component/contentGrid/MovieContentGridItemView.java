/*
 * A movie cell in the content grid, showing a portrait cover loaded by Picasso, the content title,
 * and a channel name when the content has a single channel. bindTo fills the cell from a Content,
 * and resetView returns it to a placeholder state so the view can be reused for other content.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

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
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.helpers.ConverterHelper;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

public class MovieContentGridItemView extends ContentGridItemView {
    @BindView(R.id.content_carousel_item_image)
    protected ImageView bannerImage;

    @BindView(R.id.content_carousel_item_logo)
    protected FrameLayout channelLogo;

    @BindView(R.id.content_carousel_item_title)
    protected TextView contentTitle;

    @BindView(R.id.chip_layout_item_title)
    protected TextView channelTitle;

    public MovieContentGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindTo(Content content) {
        // Applies the movie aspect ratio from a fraction resource, with base and parent base both
        // 1.
        setRatio(getResources().getFraction(R.fraction.content_grid_movie_ratio, 1, 1));

        // Requests the portrait cover resized to the editorial movie image height in pixels.
        String url = ConverterHelper.imageResizerHeight(content.getImages().getCoverPortrait(), getResources().getDimensionPixelSize(R.dimen.editorial_movies_image_height));

        // fit() defers loading until the image view has been measured, and centerCrop fills it.
        // With no placeholder, the old image stays until the new one loads.
        Picasso.with(context)
                .load(url)
                .noPlaceholder()
                .fit()
                .centerCrop()
                .into(bannerImage);

        // A null title leaves the previous text in place, so resetView must run before a view is
        // rebound.
        if (content.getTitle() != null) {
            contentTitle.setText(content.getTitle());
        }

        // Only single-channel content shows a channel name, taken from the first channel. Other
        // types keep whatever text the view already has.
        if (content.getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            channelTitle.setText(((TvChannel) content.getTvChannel().get(0)).getName());
        }
    }

    @Override
    public void resetView() {
        // Shows the placeholder, hides the logo and clears both texts, undoing what bindTo set.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_placeholder_img);
        bannerImage.setImageDrawable(drawable);
        channelLogo.setVisibility(View.GONE);
        channelTitle.setText(null);
        contentTitle.setText(null);
    }
}
