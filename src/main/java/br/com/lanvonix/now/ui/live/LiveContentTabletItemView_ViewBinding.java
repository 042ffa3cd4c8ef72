/*
 * Connects LiveContentTabletItemView's annotated fields to the child views of an inflated layout.
 * The constructor looks up every required id in the source view, checks it has the field's type
 * and stores it in the target's field. unbind sets the same fields back to null. Fifteen fields
 * are handled in each direction, and every field assigned in the constructor is cleared in unbind.
 */
package br.com.lanvonix.now.ui.live;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LiveContentTabletItemView_ViewBinding implements Unbinder {
  /**
   * Holds the view until unbind. Once unbind has run this is null, which marks the bindings as
   * cleared.
   */
  private LiveContentTabletItemView target;

  /**
   * A custom view is both the target and the root of its own layout, so it serves as the source
   * for the lookups.
   */
  @UiThread public LiveContentTabletItemView_ViewBinding(LiveContentTabletItemView target) {
    this(target, target);
  }

  /**
   * source is the view whose children are searched. The target's fields are written directly, so
   * they must not be private.
   */
  @UiThread
  public LiveContentTabletItemView_ViewBinding(LiveContentTabletItemView target, View source) {
    this.target = target;

    // With ButterKnife's findRequiredViewAsType, a missing id or a view of the wrong type fails
    // here, and the quoted text names the field in the error.
    target.liveScheduleItemLogo =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_item_logo, "field 'liveScheduleItemLogo'",
            ImageView.class);
    target.liveScheduleNextNowItemTitle =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_next_now_item_title,
            "field 'liveScheduleNextNowItemTitle'", TextView.class);
    target.liveScheduleNowItemPlay =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_now_item_play, "field 'liveScheduleNowItemPlay'",
            ImageButton.class);
    target.liveScheduleNowItemEpisode =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_now_item_episode, "field 'liveScheduleNowItemEpisode'",
            TextView.class);
    target.liveScheduleNowItemTime =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_now_item_time, "field 'liveScheduleNowItemTime'",
            TextView.class);
    target.liveScheduleNowItemProgress =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_now_item_progress,
            "field 'liveScheduleNowItemProgress'", MaterialHorizontalProgressBar.class);
    target.liveScheduleItemWatching =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_now_item_watching,
            "field 'liveScheduleItemWatching'", TextView.class);
    target.liveScheduleNowClickableArea =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_now_clickable_area,
            "field 'liveScheduleNowClickableArea'", FrameLayout.class);
    // The two container frames are bound even though the row code shown only uses their clickable
    // areas.
    target.liveScheduleNow = Utils.findRequiredViewAsType(source, R.id.live_schedule_now,
        "field 'liveScheduleNow'", FrameLayout.class);
    target.liveScheduleNextItemTitle =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_next_item_title,
            "field 'liveScheduleNextItemTitle'", TextView.class);
    target.liveScheduleNextItemEpisode =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_next_item_episode,
            "field 'liveScheduleNextItemEpisode'", TextView.class);
    target.liveScheduleNextItemTime =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_next_item_time, "field 'liveScheduleNextItemTime'",
            TextView.class);
    target.liveScheduleNextClickableArea =
        Utils.findRequiredViewAsType(source, R.id.live_schedule_next_clickable_area,
            "field 'liveScheduleNextClickableArea'", FrameLayout.class);
    target.liveScheduleNext = Utils.findRequiredViewAsType(source, R.id.live_schedule_next,
        "field 'liveScheduleNext'", FrameLayout.class);
    // contentCarouselItem is bound last but is the first field declared in the view.
    target.contentCarouselItem =
        Utils.findRequiredViewAsType(source, R.id.content_carousel_item, "field 'contentCarouselItem'",
            RelativeLayout.class);
  }

  /**
   * Can be called only once. A second call finds target null and throws IllegalStateException.
   * target is cleared before the fields so that a repeat call is caught right away.
   */
  @Override @CallSuper public void unbind() {
    LiveContentTabletItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each view reference to null stops the row from holding onto views after unbinding.
    target.liveScheduleItemLogo = null;
    target.liveScheduleNextNowItemTitle = null;
    target.liveScheduleNowItemPlay = null;
    target.liveScheduleNowItemEpisode = null;
    target.liveScheduleNowItemTime = null;
    target.liveScheduleNowItemProgress = null;
    target.liveScheduleItemWatching = null;
    target.liveScheduleNowClickableArea = null;
    target.liveScheduleNow = null;
    target.liveScheduleNextItemTitle = null;
    target.liveScheduleNextItemEpisode = null;
    target.liveScheduleNextItemTime = null;
    target.liveScheduleNextClickableArea = null;
    target.liveScheduleNext = null;
    target.contentCarouselItem = null;
  }
}
