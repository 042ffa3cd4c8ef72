/*
 * Fills the child-view fields of an EpisodeCarouselItemView by resource id and sets them back to
 * null on unbind. The one-argument constructor passes the view as both target and source, so the
 * lookups search the item view's own hierarchy.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EpisodeCarouselItemView_ViewBinding implements Unbinder {
  private EpisodeCarouselItemView target;

  @UiThread
  public EpisodeCarouselItemView_ViewBinding(EpisodeCarouselItemView target) {
    this(target, target);
  }

  @UiThread
  public EpisodeCarouselItemView_ViewBinding(EpisodeCarouselItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found under source or the view is not of the
    // given class. The quoted field name is used in that error message.
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_item_banner_image, "field 'bannerImage'", ImageView.class);
    target.playImage = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_item_play_image, "field 'playImage'", ImageView.class);
    target.watchingLabel = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_item_label, "field 'watchingLabel'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_item_text, "field 'title'", TextView.class);
    target.channelLogo = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_item_logo, "field 'channelLogo'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_item_description, "field 'description'", TextView.class);
    target.clickableArea = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_item_clickable_area, "field 'clickableArea'", FrameLayout.class);
    // Each lookup is independent, so the order of these assignments does not affect the result.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.player_episode_selector_item_progress, "field 'progressBar'", MaterialHorizontalProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodeCarouselItemView target = this.target;
    // A second unbind throws instead of running quietly. Clearing this.target first marks the
    // binding as spent before the fields are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the item view's references to its children. Any later use
    // of them throws NullPointerException until the view is bound again.
    target.bannerImage = null;
    target.playImage = null;
    target.watchingLabel = null;
    target.title = null;
    target.channelLogo = null;
    target.description = null;
    target.clickableArea = null;
    target.progressBar = null;
  }
}
