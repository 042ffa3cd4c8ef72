/*
 * Binds an InQueueOptionsBottomSheet to its inflated view, filling four TextView fields by id in
 * the constructor and clearing them in unbind. It uses the same ids as the downloading sheet, and
 * the layout must contain all four.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InQueueOptionsBottomSheet_ViewBinding implements Unbinder {
  private InQueueOptionsBottomSheet target;

  @UiThread
  public InQueueOptionsBottomSheet_ViewBinding(InQueueOptionsBottomSheet target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when an id is missing or its view is not a TextView.
    target.bottomSheetTitle = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_title, "field 'bottomSheetTitle'", TextView.class);
    target.bottonSheetPauseButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_pause_button, "field 'bottonSheetPauseButton'", TextView.class);
    target.bottonSheetStopButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_stop_button, "field 'bottonSheetStopButton'", TextView.class);
    target.bottonSheetOpenOfflineContentButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_open_offline_content_button, "field 'bottonSheetOpenOfflineContentButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InQueueOptionsBottomSheet target = this.target;
    // Calling unbind twice throws, because the target reference is dropped before its fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomSheetTitle = null;
    target.bottonSheetPauseButton = null;
    target.bottonSheetStopButton = null;
    target.bottonSheetOpenOfflineContentButton = null;
  }
}
