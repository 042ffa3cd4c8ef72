/*
 * Binds the child views of an EpisodeItemView to its fields and wires the play button so a tap
 * calls onPlayClick on the item, then undoes both in unbind. All twelve lookups are required, so
 * any missing id or wrong view type makes the constructor throw. The play button view is also kept
 * in a field, because unbind must remove its click listener as well as null the fields. unbind can
 * run only once.
 */
package br.com.lanvonix.now.ui.details.episodeFragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EpisodeItemView_ViewBinding implements Unbinder {
  private EpisodeItemView target;

  /**
   * Play button view, kept so unbind can remove the click listener set in the constructor.
   */
  private View view2131362395;

  /**
   * The item is itself the root to search, so the lookups below run against its own children.
   */
  @UiThread
  public EpisodeItemView_ViewBinding(EpisodeItemView target) {
    this(target, target);
  }

  @UiThread
  public EpisodeItemView_ViewBinding(final EpisodeItemView target, View source) {
    this.target = target;

    View view;
    target.tvShowItemLabel = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_label, "field 'tvShowItemLabel'", TextView.class);
    target.tvShowItemTitle = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_title, "field 'tvShowItemTitle'", TextView.class);
    target.tvShowItemWatchedProgress = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_watched_progress, "field 'tvShowItemWatchedProgress'", ProgressBar.class);
    target.tvShowItemWatchedTime = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_watched_time, "field 'tvShowItemWatchedTime'", TextView.class);
    target.tvShowItemWatched = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_watched, "field 'tvShowItemWatched'", LinearLayout.class);
    target.tvShowItemDuration = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_duration, "field 'tvShowItemDuration'", TextView.class);
    target.tvShowItemContentHolder = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_content_holder, "field 'tvShowItemContentHolder'", LinearLayout.class);
    target.tvShowItemMainHolder = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_main_holder, "field 'tvShowItemMainHolder'", RelativeLayout.class);
    target.tvShowItemLoading = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_loading, "field 'tvShowItemLoading'", ProgressBar.class);
    target.tvShowItemIndicator = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_indicator, "field 'tvShowItemIndicator'", FrameLayout.class);
    // Looked up as a plain View first so the same view can be cast into the field and also receive
    // the listener. The description names both the field and the method because a missing view
    // breaks both.
    view = Utils.findRequiredView(source, R.id.fragment_tv_show_item_play_button, "field 'playButton' and method 'onPlayClick'");
    target.playButton = Utils.castView(view, R.id.fragment_tv_show_item_play_button, "field 'playButton'", ImageButton.class);
    view2131362395 = view;
    // The debouncing listener ignores a further click that arrives before it re-enables itself on
    // the main thread, so a quick double tap calls onPlayClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPlayClick();
      }
    });
    target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_item_download_icon, "field 'downloadIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodeItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvShowItemLabel = null;
    target.tvShowItemTitle = null;
    target.tvShowItemWatchedProgress = null;
    target.tvShowItemWatchedTime = null;
    target.tvShowItemWatched = null;
    target.tvShowItemDuration = null;
    target.tvShowItemContentHolder = null;
    target.tvShowItemMainHolder = null;
    target.tvShowItemLoading = null;
    target.tvShowItemIndicator = null;
    target.playButton = null;
    target.downloadIcon = null;

    // Removing the listener stops the anonymous class, which captures target, from calling
    // onPlayClick after unbind or keeping the item reachable through the button.
    view2131362395.setOnClickListener(null);
    view2131362395 = null;

    this.target = null;
  }
}
