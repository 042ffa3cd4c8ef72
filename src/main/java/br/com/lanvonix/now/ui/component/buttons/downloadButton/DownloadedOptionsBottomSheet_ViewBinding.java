/*
 * Wires a DownloadedOptionsBottomSheet to its inflated layout. The constructor looks up five
 * TextViews in the source view by id and stores them in the sheet's package-private fields, and
 * unbind later nulls those same fields. The constructor must run on the UI thread after inflation,
 * and unbind can succeed only once per binding.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DownloadedOptionsBottomSheet_ViewBinding implements Unbinder {
  private DownloadedOptionsBottomSheet target;

  @UiThread
  public DownloadedOptionsBottomSheet_ViewBinding(DownloadedOptionsBottomSheet target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from the layout or its
    // view is not a TextView, so a mismatched layout fails at bind time rather than later.
    target.bottomSheetTitle = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_title, "field 'bottomSheetTitle'", TextView.class);
    target.bottomSheetSubtitle = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_subtitle, "field 'bottomSheetSubtitle'", TextView.class);
    target.bottomSheetWatchButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_watch_button, "field 'bottomSheetWatchButton'", TextView.class);
    target.bottomSheetCancelButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_cancel_button, "field 'bottomSheetCancelButton'", TextView.class);
    target.bottomSheetOpenOfflineContentButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_open_offline_content_button, "field 'bottomSheetOpenOfflineContentButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadedOptionsBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomSheetTitle = null;
    target.bottomSheetSubtitle = null;
    target.bottomSheetWatchButton = null;
    target.bottomSheetCancelButton = null;
    target.bottomSheetOpenOfflineContentButton = null;
  }
}
