/*
 * Connects DetailsActivity's toolbar, scroll view, channel logo, loading holder and snack-bar
 * container to the views of its window. The toolbar id comes from the player library's R class;
 * the other ids come from the app's R class. Most lookups are required and fail if a view is
 * missing. toolbarTextProtection is the exception, so it can be null. unbind nulls every field.
 */
package br.com.lanvonix.now.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bitmovin.player.R;

public class DetailsActivity_ViewBinding implements Unbinder {
  private DetailsActivity target;

  @UiThread
  public DetailsActivity_ViewBinding(DetailsActivity target) {
    // Searches the window's decor view, so the activity's content view must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailsActivity_ViewBinding(DetailsActivity target, View source) {
    this.target = target;

    // The toolbar is resolved through the player library's resource ids, not the app's.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // A plain View with no type check, because only the view itself is needed.
    target.toolbarBackground = Utils.findRequiredView(source, br.com.lanvonix.now.R.id.toolbarBackground, "field 'toolbarBackground'");
    // A plain findViewById with no requirement, so this field is null when the layout has no such
    // view.
    target.toolbarTextProtection = source.findViewById(br.com.lanvonix.now.R.id.toolbarTextProtection);
    target.scrollView = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.details_activity_scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_details_channel_logo, "field 'channelLogo'", ImageView.class);
    target.loadingViewHolder = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.loading_progress_bar_fullscreen_view_holder, "field 'loadingViewHolder'", FrameLayout.class);
    target.detailsSnackBar = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.details_snack_bar, "field 'detailsSnackBar'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailsActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all seven fields, including the optional one.
    target.toolbar = null;
    target.toolbarBackground = null;
    target.toolbarTextProtection = null;
    target.scrollView = null;
    target.channelLogo = null;
    target.loadingViewHolder = null;
    target.detailsSnackBar = null;
  }
}
