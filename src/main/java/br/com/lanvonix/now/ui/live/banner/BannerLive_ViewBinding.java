/*
 * Binds BannerLive's pager field to the view with the banner_live id and clears it again on
 * unbind. A missing or wrongly typed view fails at bind time.
 */
package br.com.lanvonix.now.ui.live.banner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.viewPager.AutoScrollViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BannerLive_ViewBinding implements Unbinder {
  private BannerLive target;

  @UiThread public BannerLive_ViewBinding(BannerLive target) {
    // The target itself is the view searched for the pager.
    this(target, target);
  }

  @UiThread public BannerLive_ViewBinding(BannerLive target, View source) {
    this.target = target;

    target.bannerCarousel =
        Utils.findRequiredViewAsType(source, R.id.banner_live, "field 'bannerCarousel'", AutoScrollViewPager.class);
  }

  @CallSuper @Override public void unbind() {
    BannerLive target = this.target;
    // A second unbind throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerCarousel = null;
  }
}
