/*
 * Shows one Watching entry with a progress bar. It binds its own child views after inflation, then
 * bindTo accepts only Movie or Episode content and throws for anything else. The bar's max is the
 * content duration and its progress is the bookmark, so both values must use the same unit.
 * Banner, title, subtitle and channel are filled the same way as in the other carousel items, and
 * resetView undoes all of it, including progress. The recycled flag is only stored here for
 * callers to set and read.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

public class WatchingItemView extends PercentRelativeLayout {

    @BindView(R.id.content_carousel_item_banner_image)
    protected ImageView bannerImage;
    @BindView(R.id.content_carousel_item_title)
    protected TextView title;
    @BindView(R.id.content_carousel_item_subtitle)
    protected TextView subtitle;
    @BindView(R.id.content_carousel_item_logo)
    protected FrameLayout channelLogo;
    @BindView(R.id.content_carousel_item_progress)
    protected MaterialHorizontalProgressBar progressBar;
    @BindView(R.id.chip_layout_item_title)
    protected TextView channelTitle;

    /**
     * Kept for the Picasso load and for the placeholder drawable in resetView.
     */
    protected Context context;
    /**
     * Nothing in this class reads the flag; callers set it and read it through the accessors.
     */
    protected boolean recycled = false;

    public WatchingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds only after the children have been inflated; before this point every view field is
        // null.
        ButterKnife.bind(this);
    }

    public void bindTo(Watching watching) {
        if (watching.getContent() instanceof Movie) {
            // For a movie, the bar's full length is the movie's duration.
            progressBar.setMax(((Movie) watching.getContent()).getDuration());
            title.setText(watching.getContent().getTitle());
        } else if (watching.getContent() instanceof Episode) {
            // For an episode, the bar uses the episode's duration and the title shows the series
            // name, with the episode line as subtitle.
            Episode episode = (Episode) watching.getContent();
            progressBar.setMax(episode.getDuration());
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(EpisodeHelper.getEpisodeSubtitle(getContext(), episode));
            title.setText(episode.getSeriesTitle());
        } else {
            // Throws before any view is changed, so a rejected entry leaves the view exactly as it
            // was.
            throw new ClassCastException("Content must be a Movie or Episode");
        }

        // Progress is set after the max, so it is measured against this item's duration. For
        // example, a duration of 3600 with a bookmark of 900 fills a quarter of the bar.
        progressBar.setProgress(watching.getBookmark());

        // Sizes the banner request to the watching-row image height in pixels.
        String bannerUrl = ConverterHelper.imageResizerHeight(
                watching.getContent().getImages().getBanner(),
                getResources().getDimensionPixelSize(R.dimen.watching_image_height)
        );

        Picasso.with(context)
                .load(bannerUrl)
                .noPlaceholder()
                .fit()
                .centerCrop()
                .into(bannerImage);


        // Needs a non-empty channel list whose first element is a TvChannel.
        if (watching.getContent().getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            channelLogo.setVisibility(View.VISIBLE);
            channelTitle.setText(((TvChannel) watching.getContent().getTvChannel().get(0)).getName());
        }

    }

    /**
     * Resets the image, channel, progress and both texts; the subtitle is hidden again because
     * bindTo only shows it.
     */
    public void resetView() {
        Drawable banner = ContextCompat.getDrawable(context, R.drawable.ic_placeholder_img);

        bannerImage.setImageDrawable(banner);
        channelLogo.setVisibility(GONE);
        channelTitle.setText(null);
        // Zero progress, so a reused view shows an empty bar until its next bind.
        progressBar.setProgress(0);
        title.setText(null);
        subtitle.setText(null);
        subtitle.setVisibility(GONE);
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
