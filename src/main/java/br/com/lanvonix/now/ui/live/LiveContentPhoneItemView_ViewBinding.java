/*
 * Fills the nine annotated child views of a phone live schedule row from its own view tree, and
 * nulls them again on unbind. It implements Unbinder directly, with no parent binding.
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

public class LiveContentPhoneItemView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes any further unbind call throw.
   */
  private LiveContentPhoneItemView target;

  @UiThread
  public LiveContentPhoneItemView_ViewBinding(LiveContentPhoneItemView target) {
    // The row itself is the lookup root because its children sit in its own view hierarchy.
    this(target, target);
  }

  @UiThread
  public LiveContentPhoneItemView_ViewBinding(LiveContentPhoneItemView target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has a different
    // class. For example, replacing the play ImageButton in the layout with a plain ImageView
    // fails the ImageButton check.
    target.liveScheduleItemLogo = Utils.findRequiredViewAsType(source, R.id.live_schedule_item_logo, "field 'liveScheduleItemLogo'", ImageView.class);
    target.liveScheduleItemTitle = Utils.findRequiredViewAsType(source, R.id.live_schedule_next_now_item_title, "field 'liveScheduleItemTitle'", TextView.class);
    target.liveScheduleItemEpisode = Utils.findRequiredViewAsType(source, R.id.live_schedule_item_episode, "field 'liveScheduleItemEpisode'", TextView.class);
    target.liveScheduleItemTime = Utils.findRequiredViewAsType(source, R.id.live_schedule_item_time, "field 'liveScheduleItemTime'", TextView.class);
    target.liveScheduleItemWatching = Utils.findRequiredViewAsType(source, R.id.live_schedule_item_watching, "field 'liveScheduleItemWatching'", TextView.class);
    // The layout must use this custom progress bar class for the cast to succeed.
    target.liveScheduleItemProgress = Utils.findRequiredViewAsType(source, R.id.live_schedule_item_progress, "field 'liveScheduleItemProgress'", MaterialHorizontalProgressBar.class);
    target.liveScheduleItemButton = Utils.findRequiredViewAsType(source, R.id.live_schedule_item_play, "field 'liveScheduleItemButton'", ImageButton.class);
    target.liveScheduleClickableArea = Utils.findRequiredViewAsType(source, R.id.live_schedule_clickable_area, "field 'liveScheduleClickableArea'", FrameLayout.class);
    target.liveScheduleContentHolder = Utils.findRequiredViewAsType(source, R.id.live_schedule_item_content_holder, "field 'liveScheduleContentHolder'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveContentPhoneItemView target = this.target;
    // Rejects a second unbind instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the row's references to its child views.
    target.liveScheduleItemLogo = null;
    target.liveScheduleItemTitle = null;
    target.liveScheduleItemEpisode = null;
    target.liveScheduleItemTime = null;
    target.liveScheduleItemWatching = null;
    target.liveScheduleItemProgress = null;
    target.liveScheduleItemButton = null;
    target.liveScheduleClickableArea = null;
    target.liveScheduleContentHolder = null;
  }
}
