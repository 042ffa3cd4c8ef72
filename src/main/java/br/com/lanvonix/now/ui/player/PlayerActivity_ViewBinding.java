/*
 * Binds a PlayerActivity's overlay, toolbar, player container and image overlay from its view
 * tree; unbind clears them again and throws if it is called a second time.
 */
package br.com.lanvonix.now.ui.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlayerActivity_ViewBinding implements Unbinder {
  private PlayerActivity target;

  @UiThread
  public PlayerActivity_ViewBinding(PlayerActivity target) {
    // For an activity the lookup root is the window's decor view, so the content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayerActivity_ViewBinding(PlayerActivity target, View source) {
    this.target = target;

    target.playerOverlay = Utils.findRequiredViewAsType(source, R.id.playerOverlay, "field 'playerOverlay'", PlayerOverlay.class);
    // The toolbar id comes from the player library's resources rather than the app's own R, so the
    // layout must contain a view with that library id.
    target.toolbar = Utils.findRequiredViewAsType(source, com.bitmovin.player.R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.playerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'playerContainer'", FrameLayout.class);
    target.imageOverlay = Utils.findRequiredViewAsType(source, R.id.imageOverlay, "field 'imageOverlay'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerOverlay = null;
    target.toolbar = null;
    target.playerContainer = null;
    target.imageOverlay = null;
  }
}
