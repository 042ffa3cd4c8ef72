/*
 * Renders one TV grid cell: a landscape cover, a title, an optional channel name and, for
 * episodes, a subtitle. bindTo only switches the optional parts on, and resetView switches them
 * off and restores the placeholder image, so a reused cell needs resetView before bindTo or it
 * keeps the previous content's channel or subtitle.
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
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

public class TvContentGridItemView extends ContentGridItemView {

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

    public TvContentGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindTo(Content content) {
        // getFraction with base and parent base of 1 returns the raw fraction value, which becomes
        // the cell's aspect ratio.
        setRatio(getResources().getFraction(R.fraction.content_grid_tv_ratio, 1,  1));

        // Loads the cover resized to the TV image height; fit and centerCrop fill the banner, and
        // noPlaceholder leaves the drawable set by resetView showing until the image arrives.
        Picasso.with(context)
                .load(ConverterHelper.imageResizerHeight(content.getImages().getCoverLandscape(), getResources().getDimensionPixelSize(R.dimen.editorial_tv_image_height)))
                .noPlaceholder()
                .fit()
                .centerCrop()
                .into(bannerImage);

        title.setText(content.getTitle());
        // Only single-channel content shows a logo, taking the first channel's name; other channel
        // types leave the logo hidden.
        if (content.getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            channelLogo.setVisibility(View.VISIBLE);
            channelTitle.setText(content.getTvChannel().get(0).getName());
        }

        if (content instanceof Episode) {
            // Episodes keep the title to one line so the subtitle fits beneath it.
            title.setMaxLines(1);
            Episode episode = (Episode) content;
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(EpisodeHelper.getEpisodeSubtitle(getContext(), episode));
        }
    }

    @Override
    public void resetView() {
        title.setText(null);
        channelTitle.setText(null);
        channelLogo.setVisibility(View.GONE);
        subtitle.setVisibility(View.GONE);
        subtitle.setText(null);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_placeholder_img);
        bannerImage.setImageDrawable(drawable);
    }
}
