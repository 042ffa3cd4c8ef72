/*
 * Connects MyVideosActivity's annotated view fields to the views in its layout and later clears
 * them. Each field is filled by an id lookup with a type cast, and unbind nulls the same three
 * fields.
 */
package br.com.lanvonix.now.ui.myVideos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bitmovin.player.R;

public class MyVideosActivity_ViewBinding implements Unbinder {
  private MyVideosActivity target;

  @UiThread
  public MyVideosActivity_ViewBinding(MyVideosActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyVideosActivity_ViewBinding(MyVideosActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing or the view has
    // another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.activityMyVideosViewPager = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_my_videos_frame_layout, "field 'activityMyVideosViewPager'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyVideosActivity target = this.target;
    // Nulling target before the fields makes a second unbind call throw instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appbar = null;
    target.activityMyVideosViewPager = null;
  }
}
