/*
 * Fills MovieContentGridItemView's image, logo frame and two text fields by looking each one up by
 * id, requiring it to exist and have the expected type. unbind nulls those fields and forgets the
 * target, so only the first unbind call succeeds.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MovieContentGridItemView_ViewBinding implements Unbinder {
  private MovieContentGridItemView target;

  @UiThread
  public MovieContentGridItemView_ViewBinding(MovieContentGridItemView target) {
    // The item view is its own lookup root, so the ids must be in its own layout.
    this(target, target);
  }

  @UiThread
  public MovieContentGridItemView_ViewBinding(MovieContentGridItemView target, View source) {
    this.target = target;

    // Any missing id or mismatched view type makes this lookup throw.
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_image, "field 'bannerImage'", ImageView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_logo, "field 'channelLogo'", FrameLayout.class);
    target.contentTitle = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_title, "field 'contentTitle'", TextView.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.chip_layout_item_title, "field 'channelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieContentGridItemView target = this.target;
    // Throwing on a second call exposes double unbinding instead of ignoring it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerImage = null;
    target.channelLogo = null;
    target.contentTitle = null;
    target.channelTitle = null;
  }
}
