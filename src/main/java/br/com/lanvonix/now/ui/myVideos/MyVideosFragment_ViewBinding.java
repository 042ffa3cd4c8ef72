/*
 * Fills MyVideosFragment's tab layout and pager fields from the fragment's inflated view and
 * clears them again on unbind. The fragment keeps the returned Unbinder, so the fields are set
 * only between bind and unbind.
 */
package br.com.lanvonix.now.ui.myVideos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyVideosFragment_ViewBinding implements Unbinder {
  private MyVideosFragment target;

  @UiThread
  public MyVideosFragment_ViewBinding(MyVideosFragment target, View source) {
    this.target = target;

    // Lookups search the given source view, the fragment's inflated layout, and throw an exception
    // naming the field when an id is missing or the view has the wrong type.
    target.fragmentMyVideosScheduleTablayout = Utils.findRequiredViewAsType(source, R.id.fragment_my_videos_schedule_tablayout, "field 'fragmentMyVideosScheduleTablayout'", TabLayout.class);
    target.fragmentMyVideosSchedulePager = Utils.findRequiredViewAsType(source, R.id.fragment_my_videos_schedule_pager, "field 'fragmentMyVideosSchedulePager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyVideosFragment target = this.target;
    // Clearing target first turns a repeated unbind into an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentMyVideosScheduleTablayout = null;
    target.fragmentMyVideosSchedulePager = null;
  }
}
