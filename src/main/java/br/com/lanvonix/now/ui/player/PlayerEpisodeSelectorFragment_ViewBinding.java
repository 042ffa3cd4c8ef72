/*
 * Wires the episode selector's view fields to views found by id in the inflated layout and clears
 * them on unbind. The constructor fills each field from source, and each view must exist with the
 * given type; the quoted string names the field in the failure message. unbind works once: it
 * drops the fragment reference first, so a second call throws IllegalStateException, then nulls
 * every field so the fragment keeps no views once the layout is gone.
 */
package br.com.lanvonix.now.ui.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class PlayerEpisodeSelectorFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as a repeated call.
   */
  private PlayerEpisodeSelectorFragment target;

  @UiThread
  public PlayerEpisodeSelectorFragment_ViewBinding(PlayerEpisodeSelectorFragment target, View source) {
    this.target = target;

    // A missing or wrongly typed view makes findRequiredViewAsType throw during ButterKnife.bind
    // in onCreateView, before any field is used.
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.player_overlay_episode_selector_close, "field 'closeButton'", ImageButton.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.player_overlay_episode_selector_title, "field 'title'", TextView.class);
    target.fragmentTvShowDetailsEpisodeListTitle = Utils.findRequiredViewAsType(source, R.id.fragment_season_episode_selector_title, "field 'fragmentTvShowDetailsEpisodeListTitle'", TextView.class);
    target.tvShowDetailsSeasonTabs = Utils.findRequiredViewAsType(source, R.id.fragment_season_episode_selector_list_tabs, "field 'tvShowDetailsSeasonTabs'", TabLayout.class);
    target.fragmentTvShowDetailsEpisodeListHolder = Utils.findRequiredViewAsType(source, R.id.fragment_season_episode_selector_list_holder, "field 'fragmentTvShowDetailsEpisodeListHolder'", FrameLayout.class);
    target.seasonFragment = Utils.findRequiredViewAsType(source, R.id.fragment_season_episode_selector, "field 'seasonFragment'", LinearLayout.class);
    target.errorMessageView = Utils.findRequiredViewAsType(source, R.id.error_view_with_retry_button, "field 'errorMessageView'", FrameLayout.class);
    target.errorViewRetryButton = Utils.findRequiredViewAsType(source, R.id.error_view_with_retry_tryAgain_button, "field 'errorViewRetryButton'", CenteredIconTextButton.class);
    target.playerOverlayEpisodeSelectorHolder = Utils.findRequiredViewAsType(source, R.id.player_overlay_episode_selector_holder, "field 'playerOverlayEpisodeSelectorHolder'", FrameLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'loadingView'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerEpisodeSelectorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same set of fields the constructor filled, so a new binding has to be added in
    // both places.
    target.closeButton = null;
    target.title = null;
    target.fragmentTvShowDetailsEpisodeListTitle = null;
    target.tvShowDetailsSeasonTabs = null;
    target.fragmentTvShowDetailsEpisodeListHolder = null;
    target.seasonFragment = null;
    target.errorMessageView = null;
    target.errorViewRetryButton = null;
    target.playerOverlayEpisodeSelectorHolder = null;
    target.loadingView = null;
  }
}
