/*
 * Fills the one child-view field of a TeamCarouselItemView by resource id and sets it back to null
 * on unbind. The one-argument constructor uses the item view as both target and source.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TeamCarouselItemView_ViewBinding implements Unbinder {
  private TeamCarouselItemView target;

  @UiThread
  public TeamCarouselItemView_ViewBinding(TeamCarouselItemView target) {
    this(target, target);
  }

  @UiThread
  public TeamCarouselItemView_ViewBinding(TeamCarouselItemView target, View source) {
    this.target = target;

    // The lookup throws if the id is missing under source or the view is not a TextView.
    target.teamName = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_center_text, "field 'teamName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamCarouselItemView target = this.target;
    // Unbinding twice throws IllegalStateException, because this.target is cleared on the first
    // call before the field is released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.teamName = null;
  }
}
