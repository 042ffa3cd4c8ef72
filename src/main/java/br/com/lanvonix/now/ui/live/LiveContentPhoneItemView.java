/*
 * Renders one schedule entry of a live channel as a phone row. bindTo stores the channel, list
 * type, click callback and currently playing content. It collapses the row when the channel has no
 * schedules; otherwise it loads the logo and fills title, time, episode, progress and button from
 * the schedule at the list type's position. bindTo never restores visibility, height, episode
 * visibility or the button icon, so resetView must run before a recycled row is bound again.
 */
package br.com.lanvonix.now.ui.live;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveChannelAvailability;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class LiveContentPhoneItemView extends LiveContentItemView {

    /**
     * Alpha used to dim rows for channels the signed-in user cannot watch.
     */
    private static final float UNAVAILABLE_ITEM_ALPHA = 0.5f;
    private static final float AVAILABLE_ITEM_ALPHA = 1.0f;
    @BindView(R.id.live_schedule_item_logo) ImageView liveScheduleItemLogo;
    @BindView(R.id.live_schedule_next_now_item_title) TextView liveScheduleItemTitle;
    @BindView(R.id.live_schedule_item_episode) TextView liveScheduleItemEpisode;
    @BindView(R.id.live_schedule_item_time) TextView liveScheduleItemTime;
    @BindView(R.id.live_schedule_item_watching) TextView liveScheduleItemWatching;
    @BindView(R.id.live_schedule_item_progress) MaterialHorizontalProgressBar liveScheduleItemProgress;
    @BindView(R.id.live_schedule_item_play) ImageButton liveScheduleItemButton;
    @BindView(R.id.live_schedule_clickable_area) FrameLayout liveScheduleClickableArea;
    @BindView(R.id.live_schedule_item_content_holder) RelativeLayout liveScheduleContentHolder;
    /**
     * These four fields hold the last bindTo arguments, read by setupContent and the click
     * listener.
     */
    private LiveScheduleListType liveScheduleListType;
    private LiveChannel liveChannel;
    private OnLiveScheduleItemClick onLiveScheduleItemClick;
    private Content currentContent;

    public LiveContentPhoneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindTo(LiveChannel liveChannel, LiveScheduleListType liveScheduleListType, OnLiveScheduleItemClick onLiveScheduleItemClick, Content currentContent) {
        // Alpha is reset first because setupContent may lower it and the row may be reused.
        setAlpha(AVAILABLE_ITEM_ALPHA);
        this.liveChannel = liveChannel;
        this.liveScheduleListType = liveScheduleListType;
        this.onLiveScheduleItemClick = onLiveScheduleItemClick;
        this.currentContent = currentContent;
        // An empty schedule collapses the row to zero height as well as hiding it. The cast
        // requires the row's parent to be a RecyclerView; resetView later restores the height.
        if(liveChannel.getSchedules().size() == 0) {
            setVisibility(GONE);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
            layoutParams.height = 0;
            setLayoutParams(layoutParams);
            Timber.w("Live Channel %s is Empty", liveChannel.getName());
        } else {
            setupChannel();
            setupContent();
        }
    }

    private void setupContent() {
        // The list type's position is an index into the schedules. For example, position 1 with a
        // single schedule gives 1 <= 1, so the click area is hidden and nothing else is filled.
        if(liveChannel.getSchedules().size() <= liveScheduleListType.getPosition()) {
            liveScheduleClickableArea.setVisibility(GONE);
            Timber.w("Could not get the LiveContent from %s", liveChannel.getName());
            return;
        }
        // Dims the row for any list type when the channel is NOT_AVAILABLE, a user is signed in
        // and content filtering is on.
        if (liveChannel.getLiveChannelAvailability() == LiveChannelAvailability.NOT_AVAILABLE && AuthorizationManager.getInstance().getUser() != null && AuthorizationManager.getInstance().getFilterUserContent()) {
            setAlpha(UNAVAILABLE_ITEM_ALPHA);
        }
        // Assumes every schedule entry is a LiveContent; any other type fails this cast.
        LiveContent liveContent = (LiveContent) liveChannel.getSchedules().get(liveScheduleListType.getPosition());
        if (liveContent == null) {
            liveScheduleClickableArea.setVisibility(GONE);
            return;
        }
        // The listener captures this bind's channel and content, so rebinding replaces it with one
        // for the new entry.
        liveScheduleClickableArea.setOnClickListener(view -> onLiveScheduleItemClick.onLiveScheduleItemClick(view, liveChannel, liveContent));
        liveScheduleItemTitle.setText(liveContent.getTitle());
        liveScheduleItemTime.setText(LiveContentHelper.getFormattedTime(getContext(), liveContent));
        // Only episodes show a subtitle; for other content the episode view keeps the GONE state
        // set by resetView.
        if (liveContent instanceof LiveEpisode) {
            liveScheduleItemEpisode.setVisibility(VISIBLE);
            liveScheduleItemEpisode.setText(LiveContentHelper.getEpisodeSubtitle(getContext(), ((LiveEpisode) liveContent)));
        }
        // NOW and NOW_PLAYER rows show progress scaled to the bar's maximum and a play button.
        // Unavailable channels with a signed-in user get a lock icon. Dimming again uses the same
        // alpha as above, so it has no further effect.
        if (liveScheduleListType == LiveScheduleListType.NOW || liveScheduleListType == LiveScheduleListType.NOW_PLAYER) {
            liveScheduleItemProgress.setVisibility(VISIBLE);
            liveScheduleItemProgress.setProgress(LiveContentHelper.getProgress(liveContent, liveScheduleItemProgress.getMax()));
            liveScheduleItemButton.setVisibility(VISIBLE);
            if (liveChannel.getLiveChannelAvailability() == LiveChannelAvailability.NOT_AVAILABLE && AuthorizationManager.getInstance().getUser() != null) {
                liveScheduleItemButton.setImageResource(R.drawable.live_lock_button);
                if (AuthorizationManager.getInstance().getFilterUserContent()) {
                    setAlpha(UNAVAILABLE_ITEM_ALPHA);
                }
            }
        }
        // Tablet player lists give the logo and content area the player's background colour.
        if (liveScheduleListType == LiveScheduleListType.NOW_PLAYER && context.getResources().getBoolean(R.bool.isTablet)) {
            liveScheduleItemLogo.setBackgroundColor(ContextCompat.getColor(context, R.color.player_live_schedule_background));
            liveScheduleContentHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.player_live_schedule_background));
        }
        // Applies only when currentContent is a LiveContent; otherwise these three views keep
        // their earlier state. It reads the first TV channel of currentContent as a TvChannel, so
        // that list must be non-empty.
        if (currentContent instanceof LiveContent) {
            if (((TvChannel) currentContent.getTvChannel().get(0)).getId().equals(liveChannel.getId()) && ((LiveContent) currentContent).isScheduleLiveNow()) {
                // The channel being watched live shows the watching label and cannot be clicked or
                // played again.
                liveScheduleItemWatching.setVisibility(VISIBLE);
                liveScheduleClickableArea.setVisibility(GONE);
                liveScheduleItemButton.setVisibility(GONE);
            } else {
                liveScheduleItemWatching.setVisibility(GONE);
                liveScheduleClickableArea.setVisibility(VISIBLE);
                // Any list type other than NOW and NOW_PLAYER hides the button.
                liveScheduleItemButton.setVisibility(liveScheduleListType == LiveScheduleListType.NOW || liveScheduleListType == LiveScheduleListType.NOW_PLAYER ? VISIBLE : GONE);
            }
        }
    }

    private void setupChannel() {
        // Only a non-empty logo is loaded; otherwise the image stays cleared by resetView.
        if (liveChannel.getLogo() != null && !liveChannel.getLogo().isEmpty()) {
            Picasso.with(context).load(liveChannel.getLogo()).into(liveScheduleItemLogo);
        }
    }

    @Override
    public void resetView() {
        setVisibility(VISIBLE);
        // Restores the height that bindTo zeroes for empty channels.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.live_schedule_item_height);
        liveScheduleItemTitle.setText(null);
        // Cancelling the pending load stops an earlier channel's logo from arriving in the reused
        // row.
        Picasso.with(context).cancelRequest(liveScheduleItemLogo);
        liveScheduleItemLogo.setImageDrawable(null);
        liveScheduleItemWatching.setVisibility(GONE);
        liveScheduleItemTime.setText(null);
        liveScheduleItemEpisode.setText(null);
        liveScheduleItemProgress.setVisibility(GONE);
        liveScheduleItemButton.setVisibility(GONE);
        liveScheduleItemEpisode.setVisibility(GONE);
        liveScheduleClickableArea.setVisibility(VISIBLE);
        // The play icon is restored because setupContent may have swapped in the lock icon.
        liveScheduleItemButton.setImageResource(R.drawable.live_play_button);
    }

}
