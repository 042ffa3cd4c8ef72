/*
 * Connects a BannerCarousel to its views. The constructor looks up the auto-scrolling pager and
 * the circle page indicator by id and stores them in the carousel's fields. unbind() later sets
 * both fields back to null.
 */
package br.com.lanvonix.now.ui.content.banner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.viewPager.AutoScrollViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.relex.circleindicator.CircleIndicator;

public class BannerCarousel_ViewBinding implements Unbinder {
  private BannerCarousel target;

  @UiThread
  public BannerCarousel_ViewBinding(BannerCarousel target) {
    // Uses the carousel itself as the view root, so both ids must be found inside the carousel's
    // own hierarchy.
    this(target, target);
  }

  @UiThread
  public BannerCarousel_ViewBinding(BannerCarousel target, View source) {
    this.target = target;

    target.bannerCarousel = Utils.findRequiredViewAsType(source, R.id.player_live_list_viewpager, "field 'bannerCarousel'", AutoScrollViewPager.class);
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.view_pager_indicator, "field 'viewPagerIndicator'", CircleIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerCarousel target = this.target;
    // Unbinding twice throws. The target is cleared first, so any later call sees null and fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerCarousel = null;
    target.viewPagerIndicator = null;
  }
}
