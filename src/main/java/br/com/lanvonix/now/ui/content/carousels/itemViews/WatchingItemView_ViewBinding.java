/*
 * Connects WatchingItemView's six view fields, including the custom progress bar, to the views in
 * its layout. The constructor looks each one up by id and required type. unbind nulls them and
 * refuses a second call.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WatchingItemView_ViewBinding implements Unbinder {
  private WatchingItemView target;

  @UiThread
  public WatchingItemView_ViewBinding(WatchingItemView target) {
    // The item view is its own search root, so its children must already exist.
    this(target, target);
  }

  @UiThread
  public WatchingItemView_ViewBinding(WatchingItemView target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view has a different type.
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_banner_image, "field 'bannerImage'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_subtitle, "field 'subtitle'", TextView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_logo, "field 'channelLogo'", FrameLayout.class);
    // The progress bar must be the custom MaterialHorizontalProgressBar type, not a plain
    // ProgressBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_progress, "field 'progressBar'", MaterialHorizontalProgressBar.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.chip_layout_item_title, "field 'channelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WatchingItemView target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, in the same order.
    target.bannerImage = null;
    target.title = null;
    target.subtitle = null;
    target.channelLogo = null;
    target.progressBar = null;
    target.channelTitle = null;
  }
}
