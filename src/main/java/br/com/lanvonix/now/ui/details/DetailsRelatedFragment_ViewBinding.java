/*
 * Connects DetailsRelatedFragment's container field to its layout. The lookup fails if the view is
 * missing, and unbind nulls the field; a second unbind throws.
 */
package br.com.lanvonix.now.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DetailsRelatedFragment_ViewBinding implements Unbinder {
  private DetailsRelatedFragment target;

  @UiThread
  public DetailsRelatedFragment_ViewBinding(DetailsRelatedFragment target, View source) {
    this.target = target;

    // Fails at once if the inflated layout has no LinearLayout with this id.
    target.fragmentDetailsRelatedLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_details_related_linear_layout, "field 'fragmentDetailsRelatedLinearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailsRelatedFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentDetailsRelatedLinearLayout = null;
  }
}
