/*
 * Looks up the label's text view by id in the item view, stores it in the TimeViewHolder, and
 * clears it again in unbind.
 */
package br.com.lanvonix.now.ui.epg.guide.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeViewHolder_ViewBinding implements Unbinder {
  private TimeViewHolder target;

  @UiThread
  public TimeViewHolder_ViewBinding(TimeViewHolder target, View source) {
    this.target = target;

    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.epg_guide_time_item_text, "field 'timeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeViewHolder target = this.target;
    // Clearing target before nulling the field makes any second unbind call throw instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeTextView = null;
  }
}
