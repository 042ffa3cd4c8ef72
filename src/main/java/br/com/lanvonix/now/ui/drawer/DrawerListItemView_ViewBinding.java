/*
 * Fills a DrawerListItemView's title and indicator fields from its own children and clears them on
 * unbind. A missing or wrongly typed child makes the lookup throw.
 */
package br.com.lanvonix.now.ui.drawer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DrawerListItemView_ViewBinding implements Unbinder {
  private DrawerListItemView target;

  @UiThread
  public DrawerListItemView_ViewBinding(DrawerListItemView target) {
    // The view is both target and source, since its children live inside it.
    this(target, target);
  }

  @UiThread
  public DrawerListItemView_ViewBinding(DrawerListItemView target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.drawer_list_item_title, "field 'title'", TextView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.drawer_list_item_indicator, "field 'indicator'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerListItemView target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.indicator = null;
  }
}
