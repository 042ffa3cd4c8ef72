/*
 * Wires the eight view fields of DownloadsViewHolder to views inside one grid card and clears them
 * again. The constructor looks up each view by its resource id with ButterKnife's
 * findRequiredViewAsType, which throws if a view is missing or has the wrong type. The progress
 * bar and the download icon button are app-specific view classes, so the layout must declare
 * exactly those types. unbind() nulls every field and throws if it runs a second time, so each
 * binding supports one unbind per bind.
 */
package br.com.lanvonix.now.ui.downloads;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadIconButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DownloadsViewHolder_ViewBinding implements Unbinder {
  private DownloadsViewHolder target;

  @UiThread
  public DownloadsViewHolder_ViewBinding(DownloadsViewHolder target, View source) {
    this.target = target;

    // The holder's constructor uses downloadButton straight after super(itemView), so these
    // lookups must already be done when the base class finishes.
    target.downloadsItemBanner = Utils.findRequiredViewAsType(source, R.id.downloads_item_banner, "field 'downloadsItemBanner'", ImageView.class);
    target.downloadsItemBannerStatus = Utils.findRequiredViewAsType(source, R.id.downloads_item_banner_status, "field 'downloadsItemBannerStatus'", TextView.class);
    target.downloadsItemBannerTitle = Utils.findRequiredViewAsType(source, R.id.downloads_item_banner_title, "field 'downloadsItemBannerTitle'", TextView.class);
    target.downloadsItemBannerSubtitle = Utils.findRequiredViewAsType(source, R.id.downloads_item_banner_subtitle, "field 'downloadsItemBannerSubtitle'", TextView.class);
    target.downloadsItemBannerLogo = Utils.findRequiredViewAsType(source, R.id.downloads_item_banner_logo, "field 'downloadsItemBannerLogo'", ImageView.class);
    target.downloadsItemBannerProgress = Utils.findRequiredViewAsType(source, R.id.downloads_item_banner_progress, "field 'downloadsItemBannerProgress'", MaterialHorizontalProgressBar.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'downloadButton'", DownloadIconButton.class);
    // Bound to the field the holder calls removeButton, even though the id is delete_button.
    target.removeButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'removeButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadsViewHolder target = this.target;
    // A second call finds the target already nulled and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.downloadsItemBanner = null;
    target.downloadsItemBannerStatus = null;
    target.downloadsItemBannerTitle = null;
    target.downloadsItemBannerSubtitle = null;
    target.downloadsItemBannerLogo = null;
    target.downloadsItemBannerProgress = null;
    target.downloadButton = null;
    target.removeButton = null;
  }
}
