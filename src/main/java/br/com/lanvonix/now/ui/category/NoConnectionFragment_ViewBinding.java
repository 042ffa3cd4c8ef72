/*
 * Binds the retry button of NoConnectionFragment from its inflated view and clears that reference
 * again on unbind.
 */
package br.com.lanvonix.now.ui.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NoConnectionFragment_ViewBinding implements Unbinder {
  private NoConnectionFragment target;

  @UiThread
  public NoConnectionFragment_ViewBinding(NoConnectionFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with that id or if that view is not a
    // CenteredIconTextButton.
    target.fragmentNoConnectionButton = Utils.findRequiredViewAsType(source, R.id.fragment_no_connection_button, "field 'fragmentNoConnectionButton'", CenteredIconTextButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoConnectionFragment target = this.target;
    // Unbinding a second time throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentNoConnectionButton = null;
  }
}
