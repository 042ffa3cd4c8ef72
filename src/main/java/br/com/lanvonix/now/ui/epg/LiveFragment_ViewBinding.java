/*
 * Connects LiveFragment's three view fields to views in its inflated root and clears them again.
 * The options container is required and lookup fails if it is missing. The tab layout and pager
 * are optional and stay null in a layout without them, such as the tablet layout. unbind nulls
 * every field and works only once.
 */
package br.com.lanvonix.now.ui.epg;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LiveFragment_ViewBinding implements Unbinder {
  private LiveFragment target;

  @UiThread
  public LiveFragment_ViewBinding(LiveFragment target, View source) {
    this.target = target;

    target.activityLiveOptionsContainer = Utils.findRequiredViewAsType(source, R.id.activity_live_options_container, "field 'activityLiveOptionsContainer'", FrameLayout.class);
    // Optional lookups return null instead of failing, which matches the @Nullable fields in
    // LiveFragment.
    target.fragmentEpgScheduleTablayout = Utils.findOptionalViewAsType(source, R.id.fragment_epg_schedule_tablayout, "field 'fragmentEpgScheduleTablayout'", TabLayout.class);
    target.fragmentEpgSchedulePager = Utils.findOptionalViewAsType(source, R.id.fragment_epg_schedule_pager, "field 'fragmentEpgSchedulePager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveFragment target = this.target;
    // A second unbind call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activityLiveOptionsContainer = null;
    target.fragmentEpgScheduleTablayout = null;
    target.fragmentEpgSchedulePager = null;
  }
}
