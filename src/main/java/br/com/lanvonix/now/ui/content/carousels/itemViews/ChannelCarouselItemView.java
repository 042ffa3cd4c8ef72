/*
 * Shows a TV channel card with the channel's landscape cover loaded by Picasso, its id as text and
 * a live flag. bindTo expects the image to load and switches to the placeholder only when Picasso
 * reports an error. resetView returns the card to its placeholder state before reuse.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;

import butterknife.BindView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ChannelCarouselItemView extends ContentCarouselItemView {

    @BindView(R.id.content_carousel_item_banner_image)
    protected ImageView bannerImage;
    @BindView(R.id.content_carousel_item_placeholder_image)
    protected ImageView placeholder;
    @BindView(R.id.content_carousel_item_live_flag)
    protected FrameLayout liveFlag;
    @BindView(R.id.content_carousel_channel_id)
    protected TextView channelIdField;

    public ChannelCarouselItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindTo(Content carouselItem) {
        // The banner is shown before the load finishes; noPlaceholder keeps whatever drawable the
        // banner holds until the image arrives, which after resetView is ic_placeholder_img.
        bannerImage.setVisibility(VISIBLE);
        placeholder.setVisibility(GONE);
        channelIdField.setText(carouselItem.getId());
        Picasso.with(context)
                .load(carouselItem.getImages().getCoverLandscape())
                .fit()
                .centerInside()
                .noPlaceholder()
                .into(bannerImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        placeholder.setVisibility(GONE);
                        bannerImage.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // After a failed load, the separate placeholder view takes the banner's
                        // place.
                        placeholder.setVisibility(VISIBLE);
                        bannerImage.setVisibility(GONE);
                    }
                });

        // This only ever shows the flag; hiding it for channels that are not live depends on
        // resetView having run before this bind.
        if (carouselItem.hasLive()) {
            liveFlag.setVisibility(VISIBLE);
        }
    }

    @Override
    public void resetView() {
        placeholder.setVisibility(VISIBLE);
        bannerImage.setVisibility(GONE);
        channelIdField.setText("");
        // Also puts the placeholder drawable into bannerImage, so a reused card does not show the
        // previous channel's cover while the new one loads.
        Drawable bannerPlaceholder = ContextCompat.getDrawable(context, R.drawable.ic_placeholder_img);
        bannerImage.setImageDrawable(bannerPlaceholder);
        liveFlag.setVisibility(GONE);
    }
}
