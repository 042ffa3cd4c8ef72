/*
 * Attaches a MediaQualitySelectionBottomSheet to its inflated view. The constructor resolves the
 * title and the four quality buttons by id and stores them in the sheet's fields. unbind nulls
 * those fields and the stored target, so afterwards the sheet holds no views.
 */
package br.com.lanvonix.now.ui.component.buttons.downloadButton;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MediaQualitySelectionBottomSheet_ViewBinding implements Unbinder {
  private MediaQualitySelectionBottomSheet target;

  @UiThread
  public MediaQualitySelectionBottomSheet_ViewBinding(MediaQualitySelectionBottomSheet target,
      View source) {
    this.target = target;

    // Each lookup throws, quoting the field in the message, if the id is not in the layout or its
    // view is not a TextView. A layout missing any of the five ids therefore fails at bind time.
    target.bottomSheetTitle = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_title, "field 'bottomSheetTitle'", TextView.class);
    target.bottomSheetLowQualityButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_low_quality_button, "field 'bottomSheetLowQualityButton'", TextView.class);
    target.bottomSheetMediumQualityButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_medium_quality_button, "field 'bottomSheetMediumQualityButton'", TextView.class);
    target.bottomSheetHighQualityButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_high_quality_button, "field 'bottomSheetHighQualityButton'", TextView.class);
    target.bottomSheetVeryHighQualityButton = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_very_high_quality_button, "field 'bottomSheetVeryHighQualityButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaQualitySelectionBottomSheet target = this.target;
    // A second call throws IllegalStateException; clearing target first is what makes that check
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomSheetTitle = null;
    target.bottomSheetLowQualityButton = null;
    target.bottomSheetMediumQualityButton = null;
    target.bottomSheetHighQualityButton = null;
    target.bottomSheetVeryHighQualityButton = null;
  }
}
