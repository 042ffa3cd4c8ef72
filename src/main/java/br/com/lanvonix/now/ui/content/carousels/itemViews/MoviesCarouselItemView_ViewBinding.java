/*
 * Fills the four child-view fields of a MoviesCarouselItemView by resource id and sets them back
 * to null on unbind. The one-argument constructor searches the item view's own hierarchy.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MoviesCarouselItemView_ViewBinding implements Unbinder {
  private MoviesCarouselItemView target;

  @UiThread
  public MoviesCarouselItemView_ViewBinding(MoviesCarouselItemView target) {
    // This delegates with the target as its own source view.
    this(target, target);
  }

  @UiThread
  public MoviesCarouselItemView_ViewBinding(MoviesCarouselItemView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has the wrong class, and the quoted
    // field name appears in the error.
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_banner_image, "field 'bannerImage'", ImageView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_logo, "field 'channelLogo'", FrameLayout.class);
    target.contentTitle = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_title, "field 'contentTitle'", TextView.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.chip_layout_item_title, "field 'channelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoviesCarouselItemView target = this.target;
    // A second unbind throws, because the stored target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the binding stops holding the child views, and later use throws
    // until the view is bound again.
    target.bannerImage = null;
    target.channelLogo = null;
    target.contentTitle = null;
    target.channelTitle = null;
  }
}
