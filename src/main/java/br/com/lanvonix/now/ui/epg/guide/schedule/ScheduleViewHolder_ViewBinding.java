/*
 * Wires a ScheduleViewHolder's five schedule-item views: the constructor looks each one up by id
 * in the given source view and stores it in the holder's matching field, and unbind nulls them all
 * again. The constructor must run against the inflated item view before the holder touches those
 * fields. A given instance may be unbound only once.
 */
package br.com.lanvonix.now.ui.epg.guide.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScheduleViewHolder_ViewBinding implements Unbinder {
  private ScheduleViewHolder target;

  @UiThread
  public ScheduleViewHolder_ViewBinding(ScheduleViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the source or
    // the view found has a different type.
    target.scheduleTitle = Utils.findRequiredViewAsType(source, R.id.epg_guide_schedule_item_title, "field 'scheduleTitle'", TextView.class);
    target.scheduleSubtitle = Utils.findRequiredViewAsType(source, R.id.epg_guide_schedule_item_subtitle, "field 'scheduleSubtitle'", TextView.class);
    target.scheduleTime = Utils.findRequiredViewAsType(source, R.id.epg_guide_schedule_item_time, "field 'scheduleTime'", TextView.class);
    target.scheduleHolder = Utils.findRequiredViewAsType(source, R.id.epg_guide_schedule_item, "field 'scheduleHolder'", LinearLayout.class);
    target.scheduleButton = Utils.findRequiredViewAsType(source, R.id.epg_guide_schedule_item_button, "field 'scheduleButton'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scheduleTitle = null;
    target.scheduleSubtitle = null;
    target.scheduleTime = null;
    target.scheduleHolder = null;
    target.scheduleButton = null;
  }
}
