/*
 * Connects NotificationCenterActivity's view fields to the views in its layout and clears them
 * again. The constructor looks up each id under the given source view and assigns the cast view to
 * the matching field. By default the source is the window's decor view. A missing view, or one of
 * another type, fails at this point. unbind nulls every field and forgets the target, so it can
 * run only once.
 */
package br.com.lanvonix.now.ui.notificationCenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class NotificationCenterActivity_ViewBinding implements Unbinder {
  private NotificationCenterActivity target;

  @UiThread
  public NotificationCenterActivity_ViewBinding(NotificationCenterActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's content layout
    // is found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationCenterActivity_ViewBinding(NotificationCenterActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.notification_activity_recycler, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", ProgressView.class);
    target.loadingViewHolder = Utils.findRequiredViewAsType(source, R.id.loading_view_holder, "field 'loadingViewHolder'", FrameLayout.class);
    target.notificationActivityEmpty = Utils.findRequiredViewAsType(source, R.id.notification_activity_empty, "field 'notificationActivityEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationCenterActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.appbar = null;
    target.loadingView = null;
    target.loadingViewHolder = null;
    target.notificationActivityEmpty = null;
  }
}
