/*
 * Binds MultiteleiDialog's exit button, checkbox and two text views from the fragment's root view
 * and sets them to null on unbind. Each lookup is required and typed, so a missing id or the wrong
 * view class fails at bind time rather than on later use.
 */
package br.com.lanvonix.now.ui.multitelei;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MultiteleiDialog_ViewBinding implements Unbinder {
  private MultiteleiDialog target;

  /**
   * Only the target-and-source constructor exists, matching ButterKnife.bind(this, baseView) in
   * onCreateView.
   */
  @UiThread public MultiteleiDialog_ViewBinding(MultiteleiDialog target, View source) {
    this.target = target;

    target.multiteleiExitButton =
        Utils.findRequiredViewAsType(source, R.id.multitelei_exit_button, "field 'multiteleiExitButton'", ImageButton.class);
    target.multiteleiNeverAgainCheckbox =
        Utils.findRequiredViewAsType(source, R.id.multitelei_never_again_checkbox, "field 'multiteleiNeverAgainCheckbox'",
            CheckBox.class);
    target.multiteleiText = Utils.findRequiredViewAsType(source, R.id.multitelei_text, "field 'multiteleiText'", TextView.class);
    target.multiteleiText2 = Utils.findRequiredViewAsType(source, R.id.multitelei_text2, "field 'multiteleiText2'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    MultiteleiDialog target = this.target;
    // Unbinding twice throws, so each bind must be paired with exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiteleiExitButton = null;
    target.multiteleiNeverAgainCheckbox = null;
    target.multiteleiText = null;
    target.multiteleiText2 = null;
  }
}
