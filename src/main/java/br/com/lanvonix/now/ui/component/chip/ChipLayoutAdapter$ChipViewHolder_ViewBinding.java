/*
 * Wires ChipViewHolder's title to the TextView with id chip_layout_item_title, and drops that
 * reference on unbind. The instance is created by ButterKnife.bind in the holder's constructor.
 */
package br.com.lanvonix.now.ui.component.chip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChipLayoutAdapter$ChipViewHolder_ViewBinding implements Unbinder {
  private ChipLayoutAdapter.ChipViewHolder target;

  @UiThread
  public ChipLayoutAdapter$ChipViewHolder_ViewBinding(ChipLayoutAdapter.ChipViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with that id or the view is not a
    // TextView, and it names the field in the message.
    target.title = Utils.findRequiredViewAsType(source, R.id.chip_layout_item_title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChipLayoutAdapter.ChipViewHolder target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
