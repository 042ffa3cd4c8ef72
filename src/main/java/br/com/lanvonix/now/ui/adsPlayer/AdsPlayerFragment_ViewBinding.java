/*
 * Copies the ad video player, the ad container frame and the loading spinner from an
 * AdsPlayerFragment's layout into the fragment's fields, and sets those fields to null again on
 * unbind.
 */
package br.com.lanvonix.now.ui.adsPlayer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class AdsPlayerFragment_ViewBinding implements Unbinder {
  private AdsPlayerFragment target;

  @UiThread
  public AdsPlayerFragment_ViewBinding(AdsPlayerFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type, so a
    // layout without any of these views cannot be bound.
    target.adsVideoPlayer = Utils.findRequiredViewAsType(source, R.id.ads_video_player, "field 'adsVideoPlayer'", SampleVideoPlayer.class);
    target.videoAdContainer = Utils.findRequiredViewAsType(source, R.id.ads_video_container, "field 'videoAdContainer'", FrameLayout.class);
    target.contentPlayerProgressbar = Utils.findRequiredViewAsType(source, R.id.fragment_home_loading_view, "field 'contentPlayerProgressbar'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdsPlayerFragment target = this.target;
    // target is cleared first, so a repeated unbind finds null and throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adsVideoPlayer = null;
    target.videoAdContainer = null;
    target.contentPlayerProgressbar = null;
  }
}
