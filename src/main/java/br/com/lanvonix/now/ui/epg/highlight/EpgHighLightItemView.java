/*
 * Renders one live content as a highlight card with a channel logo, title, time, progress bar,
 * optional episode subtitle and a play button whose clicks go to an OnLiveClick. Child views are
 * bound once after inflation. bindTo fills them from a LiveContent, and resetView returns the card
 * to a blank placeholder state. A recycled flag, read and written by the owning adapter, records
 * whether the card has already been filled, so the adapter knows to reset it before the next bind.
 */
package br.com.lanvonix.now.ui.epg.highlight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentFrameLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.ViewLocationType;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

public class EpgHighLightItemView extends PercentFrameLayout {

    @BindView(R.id.epg_highlight_item_banner_image)
    ImageView epgHighlightItemBannerImage;

    @BindView(R.id.content_carousel_item_text_protection)
    ImageView contentCarouselItemTextProtection;

    @BindView(R.id.epg_highlight_item_title)
    TextView epgHighlightItemTitle;

    @BindView(R.id.epg_highlight_item_subtitle)
    TextView epgHighlightItemSubtitle;

    @BindView(R.id.epg_highlight_item_time)
    TextView epgHighlightItemTime;

    @BindView(R.id.epg_highlight_item_progress)
    MaterialHorizontalProgressBar epgHighlightItemProgress;

    @BindView(R.id.banner_live_play_button)
    ImageButton epgHighlightPlayButton;

    @BindView(R.id.epg_highlight_item_logo)
    ImageView epgHighlightItemLogo;

    private final Context context;
    /**
     * This stays false until the first bind. The adapter sets it afterwards so that later binds
     * clear stale content first.
     */
    private boolean recycled = false;

    public EpgHighLightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The annotated fields stay null until this runs, so bindTo and resetView work only on a
        // fully inflated card.
        ButterKnife.bind(this);
    }

    /**
     * The subtitle is set only for episodes and is never hidden here. A card reused for a
     * non-episode keeps the old subtitle unless resetView ran first.
     */
    public void bindTo(LiveContent liveContent, final OnLiveClick onLiveClick, ViewLocationType viewLocationType) {
        // Show or hide the channel logo
        if (liveContent.getTvChannel() != null && !liveContent.getTvChannel().isEmpty() && !((TvChannel) liveContent.getTvChannel().get(0)).getLogo().isEmpty()) {
            // The logo shows only when the channel list is non-null and non-empty and the first
            // channel's logo string is non-empty. Any further channels in the list are ignored.
            epgHighlightItemLogo.setVisibility(View.VISIBLE);
            Picasso.with(context).load(((TvChannel) liveContent.getTvChannel().get(0)).getLogo()).into(epgHighlightItemLogo);
        } else {
            epgHighlightItemLogo.setVisibility(View.GONE);
        }

        epgHighlightItemTitle.setText(liveContent.getTitle());
        epgHighlightItemTime.setText(LiveContentHelper.getFormattedTime(context, liveContent));
        epgHighlightItemProgress.setProgress(LiveContentHelper.getProgress(liveContent, epgHighlightItemProgress.getMax()));
        // The banner URL is resized to the screen width, then fit and centerCrop scale it to the
        // view's bounds. With noPlaceholder, the view keeps its current drawable (the reset
        // placeholder on a reused card) until the new image loads.
        Picasso.with(context).load(ConverterHelper.imageResizerWidth(liveContent.getImages().getBanner(), ActivityHelper.getScreenWidth(context))).noPlaceholder().fit().centerCrop().into(epgHighlightItemBannerImage);

        epgHighlightPlayButton.setOnClickListener(v -> {
            // The analytics event is pushed only for content airing now that is shown in the live
            // highlight location. The click is forwarded to onLiveClick in every case.
            if (liveContent.isScheduleLiveNow() && viewLocationType == ViewLocationType.LIVE_HIGHLIGHT) {
                GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_LIVE_FROM_HIGHLIGHT,
                        GTMHelper.getInstance().getContentLabel(liveContent));
            }
            onLiveClick.onLiveItemClick(v, liveContent, false, viewLocationType);
        });

        if (liveContent instanceof LiveEpisode) {
            //noinspection ConstantConditions
            epgHighlightItemSubtitle.setText(EpisodeHelper.getEpisodeSubtitle(context, (LiveEpisode) liveContent));
            epgHighlightItemSubtitle.setVisibility(VISIBLE);
        }
    }

    public void resetView() {
        // Progress and the play listener are left alone because every bindTo call replaces both.
        Drawable placeHolder = ContextCompat.getDrawable(context, R.drawable.ic_placeholder_img);
        epgHighlightItemBannerImage.setImageDrawable(placeHolder);
        epgHighlightItemLogo.setVisibility(View.GONE);
        epgHighlightItemTitle.setText("");
        epgHighlightItemTime.setText("");

        epgHighlightItemSubtitle.setText(null);
        epgHighlightItemSubtitle.setVisibility(GONE);
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }
}
