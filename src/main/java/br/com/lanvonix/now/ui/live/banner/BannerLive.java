/*
 * Layout that hosts an auto-scrolling carousel of live channels. The list-based constructor
 * inflates the banner layout, binds the pager with ButterKnife and gives it a BannerLiveAdapter
 * over the same list this view keeps. updateItems later merges new channels into that list and
 * tells the adapter to redraw. Callers start and stop auto-scroll, and it is also stopped when the
 * view leaves the window.
 */
package br.com.lanvonix.now.ui.live.banner;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.ui.component.viewPager.AutoScrollViewPager;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import timber.log.Timber;

public class BannerLive extends PercentRelativeLayout {
  private final BannerLiveAdapter bannerLiveAdapter;

  private List<LiveChannel> liveChannels;
  @BindView(R.id.banner_live) AutoScrollViewPager bannerCarousel;

  /**
   * Used when inflating from XML. It creates neither the banner view nor the adapter, so only the
   * list-based constructor prepares the carousel.
   */
  public BannerLive(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    bannerLiveAdapter = null;
  }

  public BannerLive(final Context context, final List<LiveChannel> liveChannels, OnLiveClick onLiveClick) {
    super(context);
    this.liveChannels = liveChannels;

    View bannerView = inflate(context, R.layout.banner_live, this);
    ButterKnife.bind(this, bannerView);

    bannerLiveAdapter = new BannerLiveAdapter(context, liveChannels, onLiveClick);
    bannerCarousel.setAdapter(bannerLiveAdapter);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Ends auto-scroll on detach so the pager stops paging a view that is no longer in the window.
    bannerCarousel.stopAutoScroll();
  }

  public void stopAutoScroll() {
    bannerCarousel.stopAutoScroll();
  }

  public void startAutoScroll() {
    bannerCarousel.startAutoScroll();
  }

  private void onGetBannerError(Throwable throwable) {
    Timber.e(throwable, "onGetBannerError: %s", throwable.getMessage());
  }

  public void updateItems(List<LiveChannel> channels) {
    // The adapter holds this same list reference, so whatever the helper changes in liveChannels
    // is what notifyDataSetChanged redraws.
    LiveContentHelper.updateLiveChannelList(liveChannels, channels);
    bannerLiveAdapter.notifyDataSetChanged();
  }
}
