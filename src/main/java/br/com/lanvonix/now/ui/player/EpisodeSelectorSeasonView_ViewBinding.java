/*
 * Connects an EpisodeSelectorSeasonView to its layout. The constructor looks up the recycler, the
 * retry container, the retry button and the loading view by id and assigns them to the view's
 * fields. It also routes retry button clicks to the view's onClick. unbind reverses this once,
 * clearing the fields and the click listener.
 */
package br.com.lanvonix.now.ui.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EpisodeSelectorSeasonView_ViewBinding implements Unbinder {
  private EpisodeSelectorSeasonView target;

  /**
   * Holds the retry button so unbind can remove its click listener.
   */
  private View view2131362204;

  @UiThread
  public EpisodeSelectorSeasonView_ViewBinding(EpisodeSelectorSeasonView target) {
    // The target itself serves as the root in which the views are looked up.
    this(target, target);
  }

  @UiThread
  public EpisodeSelectorSeasonView_ViewBinding(final EpisodeSelectorSeasonView target,
      View source) {
    this.target = target;

    View view;
    target.playerEpisodeSelectorRecyclerView = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_recycler_view, "field 'playerEpisodeSelectorRecyclerView'", RecyclerView.class);
    target.playerEpisodeSelectorRetryView = Utils.findRequiredViewAsType(source, R.id.error_view_with_retry_button, "field 'playerEpisodeSelectorRetryView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.player_episode_selector_retry_button, "field 'playerEpisodeSelectorRetryButton' and method 'onClick'");
    target.playerEpisodeSelectorRetryButton = Utils.castView(view, R.id.player_episode_selector_retry_button, "field 'playerEpisodeSelectorRetryButton'", CenteredIconTextButton.class);
    view2131362204 = view;
    // The debouncing listener drops clicks that follow each other too quickly, so rapid repeated
    // taps do not start several retries at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_progress_bar, "field 'loadingView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodeSelectorSeasonView target = this.target;
    // A second call to unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerEpisodeSelectorRecyclerView = null;
    target.playerEpisodeSelectorRetryView = null;
    target.playerEpisodeSelectorRetryButton = null;
    target.loadingView = null;

    view2131362204.setOnClickListener(null);
    view2131362204 = null;
  }
}
