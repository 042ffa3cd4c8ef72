/*
 * A live-content carousel item that shows a title, a formatted time, the first channel's name in a
 * chip, a banner sized to the screen width, and a progress bar. bindTo accepts only LiveContent
 * and fills every one of these views, and resetView restores all of them, so binding and resetting
 * form a full cycle for recycling. Child views are bound by ButterKnife in onFinishInflate, and
 * the recycled flag is kept in this class's own field behind the overridden accessors.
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
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

public class LiveCarouselItemView extends ContentCarouselItemView {
    //region fields
    protected Context context;
    @BindView(R.id.content_carousel_item_banner_image)
    protected ImageView bannerImage;
    @BindView(R.id.content_carousel_item_title)
    protected TextView title;
    @BindView(R.id.content_carousel_item_time)
    protected TextView time;
    @BindView(R.id.content_carousel_item_logo)
    protected FrameLayout channelLogo;
    @BindView(R.id.content_carousel_item_progress)
    protected MaterialHorizontalProgressBar progressBar;
    @BindView(R.id.chip_layout_item_title)
    protected TextView channelTitle;
    /**
     * Returned by isRecycled and changed only through setRecycled; binding and resetting leave it
     * untouched.
     */
    protected boolean recycled = false;
    //endregion

    //region constructors and initialisers
    public LiveCarouselItemView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    //endregion

    //region overridden methods
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding after super.onFinishInflate means the @BindView fields are null until inflation
        // finishes, and bindTo or resetView would fail before that.
        ButterKnife.bind(this);
    }
    //endregion

    //region public methods
    @Override
    public void bindTo(final Content content) {
        // Content that is not a LiveContent falls to the else branch and throws
        // ClassCastException, so callers must pass only live items.
        if (content instanceof LiveContent) {
            LiveContent liveContent = (LiveContent) content;
            if (liveContent instanceof LiveEpisode) {
                // For a LiveEpisode, the content title and the episode subtitle built by
                // LiveContentHelper are combined through the live_content_carousel_title format
                // string.
                this.title.setText(this.getResources().getString(R.string.live_content_carousel_title,
                        content.getTitle(),
                        LiveContentHelper.getEpisodeSubtitle(this.getContext(), (LiveEpisode) content)));
            } else {
                this.title.setText(liveContent.getTitle());
            }

            // Visibility is set on every bind because resetView hides the time view.
            this.time.setVisibility(View.VISIBLE);
            this.time.setText(LiveContentHelper.getFormattedTime(this.getContext(), liveContent));

            // A null or empty channel list hides the chip. Otherwise the chip shows the name of
            // element 0, cast to TvChannel.
            if (liveContent.getTvChannel() != null && !liveContent.getTvChannel().isEmpty()) {
                this.channelLogo.setVisibility(View.VISIBLE);
                this.channelTitle.setText(((TvChannel) liveContent.getTvChannel().get(0)).getName());
            } else {
                this.channelLogo.setVisibility(View.GONE);
            }

            // The banner URL is resized to the screen width in pixels rather than to a fixed
            // dimension. noPlaceholder keeps the placeholder set by resetView until the image
            // arrives.
            Picasso.with(this.context)
                    .load(ConverterHelper.imageResizerWidth(liveContent.getImages().getBanner(),
                            ActivityHelper.getScreenWidth(context)))
                    .noPlaceholder()
                    .fit().centerCrop()
                    .into(this.bannerImage);

            // The bar's own maximum is passed to the helper, and the value it returns is applied
            // as the progress without change.
            this.progressBar.setProgress(LiveContentHelper.getProgress(liveContent, this.progressBar.getMax()));
        } else {
            throw new ClassCastException("content must be a LiveContent");
        }
    }

    //region carousel item recycler
    @Override
    public void resetView() {
        // Restores every view that bindTo changes: the banner placeholder, the hidden chip and its
        // cleared name, zero progress, and an empty title and time with the time view hidden.
        final Drawable placeholderImage = ContextCompat.getDrawable(this.context, R.drawable.ic_placeholder_img);
        this.bannerImage.setImageDrawable(placeholderImage);

        this.channelLogo.setVisibility(GONE);
        this.channelTitle.setText(null);
        this.progressBar.setProgress(0);
        this.title.setText(null);
        this.time.setText(null);
        this.time.setVisibility(View.GONE);
    }
    //endregion

    //endregion

    //region logic
    @Override
    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
    //endregion
}
