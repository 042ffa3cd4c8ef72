/*
 * Renders one entry of an episode selector: a landscape banner, a title, an optional description,
 * a play icon or a watching label, a channel logo, and a tappable area that hands the item's
 * content to a listener. ButterKnife fills the child-view fields in onFinishInflate, so bindTo and
 * resetView need a fully inflated view. bindTo reads a Watching item and sets the views for its
 * content, and resetView clears the title, logo and banner so the view can be reused. The recycled
 * flag is only stored here, and callers set and read it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.player.listeners.OnEpisodeSelectorItemClick;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

public class EpisodeCarouselItemView extends LinearLayout {

    //region fields
    protected Context context;
    @BindView(R.id.player_episode_selector_item_banner_image)
    ImageView bannerImage;
    @BindView(R.id.player_episode_selector_item_progress)
    MaterialHorizontalProgressBar progressBar;
    @BindView(R.id.player_episode_selector_item_play_image)
    ImageView playImage;
    @BindView(R.id.player_episode_selector_item_label)
    TextView watchingLabel;
    @BindView(R.id.player_episode_selector_item_text)
    TextView title;
    @BindView(R.id.player_episode_selector_item_logo)
    ImageView channelLogo;
    @BindView(R.id.player_episode_selector_item_description)
    TextView description;
    @BindView(R.id.player_episode_selector_item_clickable_area)
    FrameLayout clickableArea;
    /**
     * Changed only through setRecycled and read only through isRecycled; bindTo and resetView
     * never touch it.
     */
    protected boolean recycled = false;
    //endregion

    //region constructors and initialisers
    public EpisodeCarouselItemView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    //endregion

    //region public methods

    public void bindTo(@NonNull final Watching assets, final boolean showDescription, final boolean isWatching,
                       @NonNull final OnEpisodeSelectorItemClick onEpisodeSelectorItemClick) {

        // The landscape cover URL is resized to the editorial_tv_image_height dimension in pixels.
        // noPlaceholder stops Picasso from setting a placeholder, so the drawable already shown
        // (such as the one resetView sets) stays until the load ends. fit().centerCrop() scales
        // the image to the measured bounds of the view.
        Picasso.with(this.context)
                .load(ConverterHelper.imageResizerHeight(assets.getContent().getImages().getCoverLandscape(),
                        this.getResources().getDimensionPixelSize(R.dimen.editorial_tv_image_height)))
                .noPlaceholder()
                .fit().centerCrop()
                .into(this.bannerImage);


        // Only Episode content gets the numbered title, the description and the watching state.
        // Other content gets its plain title and leaves the click area, play icon and label in
        // whatever state the last bind left them.
        if (assets.getContent() instanceof Episode) {
            Episode episode = (Episode) assets.getContent();
            // The episode number and the episode title are passed as the two format arguments of
            // episode_selector_item_title.
            this.title.setText(this.getResources().getString(R.string.episode_selector_item_title, episode.getEpisodeNumber(), episode.getTitle()));

            // When showDescription is false, the description's visibility and text are left as
            // they were.
            if (showDescription) {
                this.description.setVisibility(View.VISIBLE);
                this.description.setText(episode.getDescription());
            }

            if (isWatching) {//Verifica se o lemento esta sendo assistido
                // A disabled click area does not fire its listener, so the item that is already
                // playing cannot be selected again.
                this.clickableArea.setEnabled(false);
                this.playImage.setVisibility(View.GONE);
                this.watchingLabel.setVisibility(View.VISIBLE);

            } else {
                this.clickableArea.setEnabled(true);
                this.playImage.setVisibility(View.VISIBLE);
                this.watchingLabel.setVisibility(View.GONE);
            }
        } else {
            this.title.setText(assets.getContent().getTitle());
        }

        // The SINGLE_CHANNEL case reads element 0 of the channel list and casts it to TvChannel.
        // An empty list throws IndexOutOfBoundsException, and an element of another type throws
        // ClassCastException.
        if (assets.getContent().getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            channelLogo.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(((TvChannel) assets.getContent().getTvChannel().get(0)).getLogo())
                    .into(channelLogo);
        }

        // The listener is set on every bind and replaces the previous one, so a reused view
        // reports the content it shows now and not older content.
        this.clickableArea.setOnClickListener((v) -> onEpisodeSelectorItemClick.onEpisodeSelectorItemClick(assets.getContent()));//listener de click pro whatching
    }

    //region carousel item recycler
    public void resetView() {
        // Undoes the title, logo and banner that bindTo sets. The description, play icon, watching
        // label and click area keep their last state.
        this.title.setText(null);
        this.channelLogo.setImageDrawable(null);
        this.channelLogo.setVisibility(GONE);

        // The placeholder drawable is looked up again on each reset and shown until the next
        // Picasso load replaces it.
        Drawable placeholderImage = ContextCompat.getDrawable(this.context, R.drawable.ic_placeholder_img);
        this.bannerImage.setImageDrawable(placeholderImage);
    }
    //endregion

    //endregion

    //region overridden methods
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding runs after super.onFinishInflate so the child views exist; until then every
        // @BindView field is null.
        ButterKnife.bind(this);
    }
    //endregion

    //region logic
    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
    //endregion
}
