/*
 * Looks up the three views of TeamDetailsActivity by id and assigns them to its bound fields,
 * failing with a descriptive error if a required view is missing or of the wrong type. It clears
 * those fields again on unbind.
 */
package br.com.lanvonix.now.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bitmovin.player.R;
import com.rey.material.widget.ProgressView;

public class TeamDetailsActivity_ViewBinding implements Unbinder {
  private TeamDetailsActivity target;

  @UiThread
  public TeamDetailsActivity_ViewBinding(TeamDetailsActivity target) {
    // With only the activity given, views are searched from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeamDetailsActivity_ViewBinding(TeamDetailsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loadingView = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.loading_view, "field 'loadingView'", ProgressView.class);
    target.activityDetailsContent = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_details_team_content, "field 'activityDetailsContent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeamDetailsActivity target = this.target;
    // unbind may run only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.loadingView = null;
    target.activityDetailsContent = null;
  }
}
