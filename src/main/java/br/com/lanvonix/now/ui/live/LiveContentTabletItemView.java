/*
 * Draws one live-channel row in the tablet list, with the channel logo, the programme on now
 * (progress bar, play or lock button, "watching" label) and the programme after it. bindTo stores
 * the channel, the click callback and the content now playing in fields. It then does one of two
 * things. If the channel has no schedules, it collapses the row to zero height. Otherwise it runs
 * setupChannel, setupContentNow and setupContentNext in that order, and those methods read the
 * stored fields. Before a recycled row is bound again, the adapter calls resetView to put
 * visibility, texts, icons and height back to their defaults.
 */
package br.com.lanvonix.now.ui.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class LiveContentTabletItemView extends LiveContentItemView {

  /**
   * Opacity for the whole row. The half value is used only when the channel is NOT_AVAILABLE, a
   * user is signed in and content filtering is on.
   */
  private static final float AVAILABLE_ITEM_ALPHA = 1.0f;
  private static final float UNAVAILABLE_ITEM_ALPHA = 0.5f;

  /**
   * Each of these views is assigned by LiveContentTabletItemView_ViewBinding and set back to null
   * by its unbind.
   */
  @BindView(R.id.content_carousel_item) RelativeLayout contentCarouselItem;
  @BindView(R.id.live_schedule_item_logo) ImageView liveScheduleItemLogo;
  @BindView(R.id.live_schedule_next_now_item_title) TextView liveScheduleNextNowItemTitle;
  @BindView(R.id.live_schedule_now_item_play) ImageButton liveScheduleNowItemPlay;
  @BindView(R.id.live_schedule_now_item_episode) TextView liveScheduleNowItemEpisode;
  @BindView(R.id.live_schedule_now_item_time) TextView liveScheduleNowItemTime;
  @BindView(R.id.live_schedule_now_item_progress) MaterialHorizontalProgressBar liveScheduleNowItemProgress;
  @BindView(R.id.live_schedule_now_item_watching) TextView liveScheduleItemWatching;
  @BindView(R.id.live_schedule_now_clickable_area) FrameLayout liveScheduleNowClickableArea;
  @BindView(R.id.live_schedule_now) FrameLayout liveScheduleNow;
  @BindView(R.id.live_schedule_next_item_title) TextView liveScheduleNextItemTitle;
  @BindView(R.id.live_schedule_next_item_episode) TextView liveScheduleNextItemEpisode;
  @BindView(R.id.live_schedule_next_item_time) TextView liveScheduleNextItemTime;
  @BindView(R.id.live_schedule_next_clickable_area) FrameLayout liveScheduleNextClickableArea;
  @BindView(R.id.live_schedule_next) FrameLayout liveScheduleNext;

  /**
   * Overwritten on every bindTo. The click lambdas read liveChannel and onLiveScheduleItemClick
   * when the click happens, so they use whatever the latest bind stored.
   */
  private LiveChannel liveChannel;
  private Content currentContent;
  private OnLiveScheduleItemClick onLiveScheduleItemClick;

  public LiveContentTabletItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void bindTo(LiveChannel liveChannel, LiveScheduleListType type,
      OnLiveScheduleItemClick onLiveScheduleItemClick, Content currentContent) {

    // Alpha goes back to full first because resetView does not touch alpha. Without this, a
    // recycled row that was dimmed for an unavailable channel would stay dimmed.
    setAlpha(AVAILABLE_ITEM_ALPHA);
    this.liveChannel = liveChannel;
    this.onLiveScheduleItemClick = onLiveScheduleItemClick;
    this.currentContent = currentContent;
    if (liveChannel.getSchedules().size() == 0) {
      // Collapse the row when the channel has no schedules
      setVisibility(GONE);
      // The cast assumes the row sits in a RecyclerView. Setting GONE together with zero height
      // stops an empty channel from taking up space. resetView restores the height from
      // live_schedule_item_height.
      ViewGroup.LayoutParams lp = getLayoutParams();
      RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams) lp;
      rlp.height = 0;
      setLayoutParams(rlp);
      Timber.w("Live Channel %s is Empty", liveChannel.getName());
    } else {
      // setupChannel and setupContentNow can both dim the row. Either one is enough, because each
      // only ever lowers alpha after the reset above.
      setupChannel();
      setupContentNow();
      setupContentNext();
    }
  }

  private void setupContentNow() {
    // Guards the get below against a list shorter than the NOW index. In that case the now area is
    // hidden and nothing else in the now half is filled in.
    if (liveChannel.getSchedules().size() <= LiveScheduleListType.NOW.getValue()) {
      liveScheduleNowClickableArea.setVisibility(GONE);
      Timber.w("Could not get the LiveContent from %s", liveChannel.getName());
      return;
    }
    final LiveContent liveContentNow =
        liveChannel.getSchedules().get(LiveScheduleListType.NOW.getValue());
    if (liveContentNow != null) {
      // The lambda captures this bind's now-entry, so a tap reports the programme that was shown
      // when the row was bound.
      liveScheduleNowClickableArea.setOnClickListener(
          view -> onLiveScheduleItemClick.onLiveScheduleItemClick(view, liveChannel,
              liveContentNow));
      liveScheduleNextNowItemTitle.setText(liveContentNow.getTitle());
      liveScheduleNowItemTime.setText(
          LiveContentHelper.getFormattedTime(getContext(), liveContentNow));

      // Only a LiveContent can switch between the label and the area. The label replaces the
      // clickable area when that content's first TV channel id equals this channel's id and it is
      // playing neither from catch-up nor from start-over. For any other content, including null,
      // the visibility set by resetView stays: label hidden, area visible.
      if (currentContent instanceof LiveContent) {
        if (currentContent.getTvChannel().get(0).getId().equals(liveChannel.getId())
            && !((LiveContent) currentContent).isPlayFromCatchup()
            && !((LiveContent) currentContent).isPlayFromStartOver()) {
          liveScheduleItemWatching.setVisibility(VISIBLE);
          liveScheduleNowClickableArea.setVisibility(GONE);
        } else {
          liveScheduleItemWatching.setVisibility(GONE);
          liveScheduleNowClickableArea.setVisibility(VISIBLE);
        }
      }

      // Only a LiveEpisode gets a subtitle. For other types the view stays GONE from resetView.
      if (liveContentNow instanceof LiveEpisode) {
        liveScheduleNowItemEpisode.setVisibility(VISIBLE);
        liveScheduleNowItemEpisode.setText(
            LiveContentHelper.getEpisodeSubtitle(getContext(), (LiveEpisode) liveContentNow));
      }
      liveScheduleNowItemProgress.setVisibility(VISIBLE);
      // The bar's own max goes to the helper along with the entry, so the value it returns is set
      // directly on this bar.
      liveScheduleNowItemProgress.setProgress(
          LiveContentHelper.getProgress(liveContentNow, liveScheduleNowItemProgress.getMax()));

      liveScheduleNowItemPlay.setVisibility(VISIBLE);
      // For an unavailable channel and a signed-in user, the play icon becomes a lock icon, but
      // the row is dimmed only when filtering is on as well. When no user is signed in, the play
      // icon stays.
      if (liveChannel.getLiveChannelAvailability() == LiveChannelAvailability.NOT_AVAILABLE
          && AuthorizationManager.getInstance().getUser() != null) {
        liveScheduleNowItemPlay.setImageResource(R.drawable.live_lock_button);
        if (AuthorizationManager.getInstance().getFilterUserContent()) {
          setAlpha(UNAVAILABLE_ITEM_ALPHA);
        }
      }
    } else {
      liveScheduleNowClickableArea.setVisibility(GONE);
    }
  }

  private void setupContentNext() {
    // Same bounds guard as in setupContentNow, this time for the NEXT index.
    if (liveChannel.getSchedules().size() <= LiveScheduleListType.NEXT.getValue()) {
      liveScheduleNextClickableArea.setVisibility(GONE);
      Timber.w("Could not get the LiveContent from " + liveChannel.getName());
      return;
    }

    final LiveContent liveContentNext =
        liveChannel.getSchedules().get(LiveScheduleListType.NEXT.getValue());
    // Made visible on purpose: resetView restores only the now area. A row that earlier had too
    // few schedules would otherwise keep its next area hidden.
    liveScheduleNextClickableArea.setVisibility(VISIBLE);
    liveScheduleNextClickableArea.setOnClickListener(
        view -> onLiveScheduleItemClick.onLiveScheduleItemClick(view, liveChannel,
            liveContentNext));
    liveScheduleNextItemTitle.setText(liveContentNext.getTitle());
    liveScheduleNextItemTime.setText(
        LiveContentHelper.getFormattedTime(getContext(), liveContentNext));
    if (liveContentNext instanceof LiveEpisode) {
      liveScheduleNextItemEpisode.setVisibility(VISIBLE);
      liveScheduleNextItemEpisode.setText(
          LiveContentHelper.getEpisodeSubtitle(getContext(), (LiveEpisode) liveContentNext));
    }
  }

  /**
   * When the channel has no logo, the image stays empty because resetView already cleared it.
   */
  private void setupChannel() {
    if (liveChannel.getLogo() != null) {
      Picasso.with(context).load(liveChannel.getLogo()).into(liveScheduleItemLogo);
    }
    // Same three conditions as the dimming in setupContentNow, checked here so the row is dimmed
    // even when the now half returns early.
    if (liveChannel.getLiveChannelAvailability() == LiveChannelAvailability.NOT_AVAILABLE
        && AuthorizationManager.getInstance().getUser() != null
        && AuthorizationManager.getInstance().getFilterUserContent()) {
      setAlpha(UNAVAILABLE_ITEM_ALPHA);
    }
  }

  /**
   * Undoes everything that bindTo and the setup methods may have changed. The row height is
   * written back into the existing layout params, which reverses the zero height used for empty
   * channels.
   */
  @Override public void resetView() {
    setVisibility(View.VISIBLE);
    ViewGroup.LayoutParams lp = getLayoutParams();
    RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams) lp;
    rlp.height = (int) getResources().getDimension(R.dimen.live_schedule_item_height);
    liveScheduleNextItemTitle.setText(null);
    liveScheduleNextNowItemTitle.setText(null);
    liveScheduleNextItemTime.setText(null);
    liveScheduleNowItemTime.setText(null);
    liveScheduleNextItemEpisode.setText(null);
    liveScheduleNowItemEpisode.setText(null);
    // Cancels a pending logo load for the previous channel, so a slow image cannot land in this
    // row after it is bound again.
    Picasso.with(context).cancelRequest(liveScheduleItemLogo);
    liveScheduleItemLogo.setImageDrawable(null);
    liveScheduleItemWatching.setVisibility(View.GONE);
    liveScheduleNowItemProgress.setVisibility(View.GONE);
    liveScheduleNowItemPlay.setVisibility(View.GONE);
    // Puts back the play icon, since setupContentNow may have swapped it for the lock.
    liveScheduleNowItemPlay.setImageResource(R.drawable.live_play_button);
    liveScheduleNowItemEpisode.setVisibility(View.GONE);
    liveScheduleNextItemEpisode.setVisibility(View.GONE);
    // The now area is visible by default. setupContentNow hides it for the watching case, a
    // missing entry or a schedule list that is too short.
    liveScheduleNowClickableArea.setVisibility(View.VISIBLE);
  }
}
