/*
 * Fills the child-view fields of a LiveCarouselItemView by resource id and sets them back to null
 * on unbind. The one-argument constructor uses the item view as both target and source.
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

public class LiveCarouselItemView_ViewBinding implements Unbinder {
  private LiveCarouselItemView target;

  @UiThread
  public LiveCarouselItemView_ViewBinding(LiveCarouselItemView target) {
    this(target, target);
  }

  @UiThread
  public LiveCarouselItemView_ViewBinding(LiveCarouselItemView target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing under source or the view has the wrong
    // class, naming the field in the message.
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_banner_image, "field 'bannerImage'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_time, "field 'time'", TextView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_logo, "field 'channelLogo'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_progress, "field 'progressBar'", MaterialHorizontalProgressBar.class);
    // The chip title is found by id anywhere under source, so it may sit in a nested layout inside
    // the item.
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.chip_layout_item_title, "field 'channelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveCarouselItemView target = this.target;
    // Unbinding twice throws IllegalStateException, because this.target is set to null on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the item's view fields are null, and bindTo or resetView would throw until the
    // view is bound again.
    target.bannerImage = null;
    target.title = null;
    target.time = null;
    target.channelLogo = null;
    target.progressBar = null;
    target.channelTitle = null;
  }
}
