/*
 * Connects a NextContentView to the child views of its inflated layout and wires up its play
 * button. The constructor finds each required view by id, checks it against the expected class and
 * stores it in the target's fields. unbind undoes this by nulling those fields and detaching the
 * click listener, and may run only once per binding.
 */
package br.com.lanvonix.now.ui.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NextContentView_ViewBinding implements Unbinder {
  private NextContentView target;

  /**
   * Kept so that unbind can remove the play button's listener.
   */
  private View view2131362664;

  @UiThread
  public NextContentView_ViewBinding(NextContentView target) {
    // With one argument, the view itself is the root for the lookups, since its layout is inflated
    // into it.
    this(target, target);
  }

  @UiThread
  public NextContentView_ViewBinding(final NextContentView target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the id is missing or the view has a
    // different type.
    target.contentImage = Utils.findRequiredViewAsType(source, R.id.player_overlay_next_content_image, "field 'contentImage'", ImageView.class);
    target.contentTitle = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_title, "field 'contentTitle'", TextView.class);
    target.contentSubtitle = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_subtitle, "field 'contentSubtitle'", TextView.class);
    target.contentChannelLogo = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_logo, "field 'contentChannelLogo'", FrameLayout.class);
    target.nextContentInSeconds = Utils.findRequiredViewAsType(source, R.id.next_content_in_seconds, "field 'nextContentInSeconds'", TextView.class);
    target.nextContentLayout = Utils.findRequiredViewAsType(source, R.id.next_content_layout, "field 'nextContentLayout'", FrameLayout.class);
    target.nextContentBackground = Utils.findRequiredViewAsType(source, R.id.player_overlay_next_episode_background, "field 'nextContentBackground'", ImageView.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.chip_layout_item_title, "field 'channelTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.play_next_content_button, "method 'playNextEpisode'");
    view2131362664 = view;
    // The debouncing listener drops taps that arrive before it re-enables, so a quick double tap
    // does not call playNextEpisode twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playNextEpisode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NextContentView target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentImage = null;
    target.contentTitle = null;
    target.contentSubtitle = null;
    target.contentChannelLogo = null;
    target.nextContentInSeconds = null;
    target.nextContentLayout = null;
    target.nextContentBackground = null;
    target.channelTitle = null;

    view2131362664.setOnClickListener(null);
    view2131362664 = null;
  }
}
