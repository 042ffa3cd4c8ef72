/*
 * Binds PlayerLiveListFragment's loading indicator and close button to views found by id, and each
 * view must exist with the given type. unbind works once: it clears the target first, so a second
 * call throws IllegalStateException, then nulls both fields, which is what getData's loadingView
 * null check detects.
 */
package br.com.lanvonix.now.ui.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class PlayerLiveListFragment_ViewBinding implements Unbinder {
  private PlayerLiveListFragment target;

  @UiThread
  public PlayerLiveListFragment_ViewBinding(PlayerLiveListFragment target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'loadingView'", ProgressView.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.player_live_list_close, "field 'closeButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerLiveListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.closeButton = null;
  }
}
