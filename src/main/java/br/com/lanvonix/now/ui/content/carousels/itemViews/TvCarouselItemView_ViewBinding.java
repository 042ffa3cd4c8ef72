/*
 * Fills the child-view fields of a TvCarouselItemView by resource id and sets them back to null on
 * unbind. The one-argument constructor searches the item view's own hierarchy.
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

public class TvCarouselItemView_ViewBinding implements Unbinder {
  private TvCarouselItemView target;

  @UiThread
  public TvCarouselItemView_ViewBinding(TvCarouselItemView target) {
    // This delegates with the target as its own source view.
    this(target, target);
  }

  @UiThread
  public TvCarouselItemView_ViewBinding(TvCarouselItemView target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing under source or the view is of another
    // class, naming the field in the message.
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_banner_image, "field 'bannerImage'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_subtitle, "field 'subtitle'", TextView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_logo, "field 'channelLogo'", FrameLayout.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.chip_layout_item_title, "field 'channelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TvCarouselItemView target = this.target;
    // A second unbind throws, because this.target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the item's view fields are null, and bindTo or resetView would throw until the
    // view is bound again.
    target.bannerImage = null;
    target.title = null;
    target.subtitle = null;
    target.channelLogo = null;
    target.channelTitle = null;
  }
}
