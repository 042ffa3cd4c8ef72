/*
 * Binds a DownloadingOptionsBottomSheet to its inflated view. The constructor fills the title and
 * the pause, stop and open-offline-content TextViews by id, and unbind clears them along with the
 * stored target.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DownloadingOptionsBottomSheet_ViewBinding implements Unbinder {
  private DownloadingOptionsBottomSheet target;

  @UiThread
  public DownloadingOptionsBottomSheet_ViewBinding(DownloadingOptionsBottomSheet target,
      View source) {
    this.target = target;

    // A missing id, or a view that is not a TextView, throws with the quoted field name in the
    // message.
    target.bottomSheetTitle = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_title, "field 'bottomSheetTitle'", TextView.class);
    target.bottonSheetPauseButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_pause_button, "field 'bottonSheetPauseButton'", TextView.class);
    target.bottonSheetStopButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_stop_button, "field 'bottonSheetStopButton'", TextView.class);
    target.bottonSheetOpenOfflineContentButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_open_offline_content_button, "field 'bottonSheetOpenOfflineContentButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadingOptionsBottomSheet target = this.target;
    // A second unbind call throws, because target is cleared before the fields are nulled.
    // Dropping target also means the binding no longer references the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomSheetTitle = null;
    target.bottonSheetPauseButton = null;
    target.bottonSheetStopButton = null;
    target.bottonSheetOpenOfflineContentButton = null;
  }
}
