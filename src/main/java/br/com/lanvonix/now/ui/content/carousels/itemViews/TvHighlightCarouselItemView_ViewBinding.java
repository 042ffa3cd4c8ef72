/*
 * Connects TvHighlightCarouselItemView's view fields to the views in its layout. The constructor
 * looks up each view by id and type and stores it in the target. unbind nulls those fields and
 * releases the target.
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

public class TvHighlightCarouselItemView_ViewBinding implements Unbinder {
  private TvHighlightCarouselItemView target;

  @UiThread
  public TvHighlightCarouselItemView_ViewBinding(TvHighlightCarouselItemView target) {
    // Uses the item view itself as the tree to search, so its children must already be inflated.
    this(target, target);
  }

  @UiThread
  public TvHighlightCarouselItemView_ViewBinding(TvHighlightCarouselItemView target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if an id is missing or has another view type,
    // rather than leaving a null field.
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_banner_image, "field 'bannerImage'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_subtitle, "field 'subtitle'", TextView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_logo, "field 'channelLogo'", FrameLayout.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.chip_layout_item_title, "field 'channelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TvHighlightCarouselItemView target = this.target;
    // A second unbind throws, because the target reference was already cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the target's references to its views.
    target.bannerImage = null;
    target.title = null;
    target.subtitle = null;
    target.channelLogo = null;
    target.channelTitle = null;
  }
}
