/*
 * Shows a character card with its banner image loaded by Picasso. The title appears in the centred
 * text only when the content is a Character flagged as not found. resetView restores the
 * placeholder image and hides the text before reuse.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Character;
import br.com.lanvonix.now.data.api.model.Content;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

public class CharactersCarouselItemView extends ContentCarouselItemView {

    @BindView(R.id.content_carousel_item_banner_image)
    protected ImageView bannerImage;
    @BindView(R.id.content_carousel_item_center_text)
    protected TextView centerText;

    public CharactersCarouselItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindTo(Content carouselItem) {
        // centerCrop fills the banner and crops the overflow; noPlaceholder leaves the current
        // drawable showing until the image loads.
        Picasso.with(context)
                .load(carouselItem.getImages().getBanner())
                .noPlaceholder()
                .fit()
                .centerCrop()
                .into(bannerImage);

        // Any other content, or a character that was found, leaves the text as resetView left it:
        // hidden and empty.
        if (carouselItem instanceof Character && ((Character) carouselItem).isNotFound()) {
            centerText.setText(carouselItem.getTitle());
            centerText.setVisibility(VISIBLE);
        }
    }

    @Override
    public void resetView() {
        Drawable bannerPlaceholder = ContextCompat.getDrawable(context, R.drawable.ic_placeholder_img);
        bannerImage.setImageDrawable(bannerPlaceholder);
        centerText.setVisibility(GONE);
        centerText.setText(null);
    }
}
