/*
 * Assigns LiveActivity's four annotated view fields from its view tree and nulls them on unbind.
 * It implements Unbinder directly, with no parent binding.
 */
package br.com.lanvonix.now.ui.live;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bitmovin.player.R;

public class LiveActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes any later unbind call throw.
   */
  private LiveActivity target;

  @UiThread
  public LiveActivity_ViewBinding(LiveActivity target) {
    // The decor view is the lookup root, so setContentView must have run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveActivity_ViewBinding(LiveActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view is not of the given
    // class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.activityLiveContainer = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_live_container, "field 'activityLiveContainer'", FrameLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.drawer_layout, "field 'drawerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveActivity target = this.target;
    // Unbinding twice is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the activity's view references.
    target.toolbar = null;
    target.appbar = null;
    target.activityLiveContainer = null;
    target.drawerLayout = null;
  }
}
