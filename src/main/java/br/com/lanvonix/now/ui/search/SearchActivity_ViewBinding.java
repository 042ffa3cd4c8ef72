/*
 * Binds the search screen's views: the constructors look up each view in a root, which by default
 * is the activity's decor view, and assign it to the activity's fields, and unbind sets those
 * fields back to null.
 */
package br.com.lanvonix.now.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bitmovin.player.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // Using the decor view as the root lets every view in the activity's layout be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Every lookup here is required, so a view that is missing or of another type fails with a
    // message naming the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.activityWelcomeContainer = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_welcome_container, "field 'activityWelcomeContainer'", FrameLayout.class);
    target.activityCarouselContainer = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_carousel_container, "field 'activityCarouselContainer'", FrameLayout.class);
    target.filterFragmentContainer = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.filter_fragment_container, "field 'filterFragmentContainer'", FrameLayout.class);
    target.searchAlphaView = Utils.findRequiredView(source, br.com.lanvonix.now.R.id.search_alpha_view, "field 'searchAlphaView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appbar = null;
    target.activityWelcomeContainer = null;
    target.activityCarouselContainer = null;
    target.filterFragmentContainer = null;
    target.searchAlphaView = null;
  }
}
