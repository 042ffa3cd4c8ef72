/*
 * Binds the activity's toolbar, container and drawer layout fields and clears them again on
 * unbind, which throws if called a second time.
 */
package br.com.lanvonix.now.ui.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bitmovin.player.R;

public class CategoryActivity_ViewBinding implements Unbinder {
  private CategoryActivity target;

  @UiThread
  public CategoryActivity_ViewBinding(CategoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CategoryActivity_ViewBinding(CategoryActivity target, View source) {
    this.target = target;

    // The toolbar id comes from the imported player library's R class, while the other two ids use
    // the app's own R by full name.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.activityCategoryContainer = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_category_container, "field 'activityCategoryContainer'", FrameLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.drawer_layout, "field 'drawerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.activityCategoryContainer = null;
    target.drawerLayout = null;
  }
}
