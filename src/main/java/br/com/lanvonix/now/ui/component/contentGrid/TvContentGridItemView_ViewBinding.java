/*
 * Binds the five view fields of a TvContentGridItemView to their child views by id and clears them
 * on unbind. The one-argument constructor looks the views up inside the target itself. Each lookup
 * throws if the view is missing or of another type, naming the field in the message.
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

public class TvContentGridItemView_ViewBinding implements Unbinder {
  private TvContentGridItemView target;

  @UiThread
  public TvContentGridItemView_ViewBinding(TvContentGridItemView target) {
    this(target, target);
  }

  @UiThread
  public TvContentGridItemView_ViewBinding(TvContentGridItemView target, View source) {
    this.target = target;

    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_banner_image, "field 'bannerImage'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_subtitle, "field 'subtitle'", TextView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_logo, "field 'channelLogo'", FrameLayout.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.chip_layout_item_title, "field 'channelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TvContentGridItemView target = this.target;
    // Unbinding works once: target is nulled, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerImage = null;
    target.title = null;
    target.subtitle = null;
    target.channelLogo = null;
    target.channelTitle = null;
  }
}
