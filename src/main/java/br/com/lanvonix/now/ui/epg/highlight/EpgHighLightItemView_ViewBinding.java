/*
 * Connects an EpgHighLightItemView to its eight child views: it looks each one up by id, assigns
 * it to the card's field, and unbind detaches them all again. The one-argument constructor
 * searches the card itself, since the children live inside it. The two-argument form searches any
 * given source view that contains those ids.
 */
package br.com.lanvonix.now.ui.epg.highlight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EpgHighLightItemView_ViewBinding implements Unbinder {
  private EpgHighLightItemView target;

  @UiThread
  public EpgHighLightItemView_ViewBinding(EpgHighLightItemView target) {
    this(target, target);
  }

  @UiThread
  public EpgHighLightItemView_ViewBinding(EpgHighLightItemView target, View source) {
    this.target = target;

    // A missing id or a view of another class stops binding with an exception that names the
    // field. The layout must therefore provide all eight ids with exactly these view types.
    target.epgHighlightItemBannerImage = Utils.findRequiredViewAsType(source, R.id.epg_highlight_item_banner_image, "field 'epgHighlightItemBannerImage'", ImageView.class);
    target.contentCarouselItemTextProtection = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_text_protection, "field 'contentCarouselItemTextProtection'", ImageView.class);
    target.epgHighlightItemTitle = Utils.findRequiredViewAsType(source, R.id.epg_highlight_item_title, "field 'epgHighlightItemTitle'", TextView.class);
    target.epgHighlightItemSubtitle = Utils.findRequiredViewAsType(source, R.id.epg_highlight_item_subtitle, "field 'epgHighlightItemSubtitle'", TextView.class);
    target.epgHighlightItemTime = Utils.findRequiredViewAsType(source, R.id.epg_highlight_item_time, "field 'epgHighlightItemTime'", TextView.class);
    target.epgHighlightItemProgress = Utils.findRequiredViewAsType(source, R.id.epg_highlight_item_progress, "field 'epgHighlightItemProgress'", MaterialHorizontalProgressBar.class);
    target.epgHighlightPlayButton = Utils.findRequiredViewAsType(source, R.id.banner_live_play_button, "field 'epgHighlightPlayButton'", ImageButton.class);
    target.epgHighlightItemLogo = Utils.findRequiredViewAsType(source, R.id.epg_highlight_item_logo, "field 'epgHighlightItemLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpgHighLightItemView target = this.target;
    // Reading target into a local and clearing the field first makes a second unbind throw rather
    // than run twice. The card's fields are then nulled through the local copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.epgHighlightItemBannerImage = null;
    target.contentCarouselItemTextProtection = null;
    target.epgHighlightItemTitle = null;
    target.epgHighlightItemSubtitle = null;
    target.epgHighlightItemTime = null;
    target.epgHighlightItemProgress = null;
    target.epgHighlightPlayButton = null;
    target.epgHighlightItemLogo = null;
  }
}
