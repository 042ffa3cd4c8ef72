/*
 * Binds the views of a NewPurchaseDialog's layout to that dialog's fields, and clears them again.
 * The constructor looks up each view by id in the given root view and casts it to the field's
 * type; ButterKnife's Utils fails with an exception naming the field if a view is missing or has
 * the wrong type. unbind sets every field back to null and can run only once per binding, so it
 * should be called when the dialog's views are released.
 */
package br.com.lanvonix.now.ui.component.pin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bitmovin.player.R;

public class NewPurchaseDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields are filled in; set to null by unbind, which marks the binding as
   * cleared.
   */
  private NewPurchaseDialog target;

  @UiThread
  public NewPurchaseDialog_ViewBinding(NewPurchaseDialog target, View source) {
    this.target = target;

    // The quoted field name is used only in the exception message when the lookup fails.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.newPurchaseDialogTitle = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.new_purchase_dialog_title, "field 'newPurchaseDialogTitle'", TextView.class);
    target.newPurchaseRadioGroup = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.new_purchase_radio_group, "field 'newPurchaseRadioGroup'", RadioGroup.class);
    target.newPurchaseDialogConfirmButton = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.new_purchase_dialog_confirm_button, "field 'newPurchaseDialogConfirmButton'", CenteredIconTextButton.class);
    target.newPurchaseDialogClaroDescription = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.new_purchase_dialog_claro_description, "field 'newPurchaseDialogClaroDescription'", TextView.class);
    target.newPurchaseDialogHolder = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.new_purchase_dialog_holder, "field 'newPurchaseDialogHolder'", LinearLayout.class);
    target.newPurchaseDialogInsertCoupon = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.new_purchase_dialog_insert_coupon, "field 'newPurchaseDialogInsertCoupon'", LinearLayout.class);
    target.newPurchaseDialogRealizedDiscount = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.new_purchase_dialog_realized_discount, "field 'newPurchaseDialogRealizedDiscount'", LinearLayout.class);
    target.newPurchaseDialogTxtValue = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.new_purchase_dialog_txt_value, "field 'newPurchaseDialogTxtValue'", TextView.class);
    target.newPurchaseDialogTxtDiscount = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.new_purchase_dialog_txt_discount, "field 'newPurchaseDialogTxtDiscount'", TextView.class);
  }

  /**
   * Takes a local copy of the target, clears the shared reference, and then nulls each bound field
   * so the dialog no longer holds its views.
   */
  @Override
  @CallSuper
  public void unbind() {
    NewPurchaseDialog target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appbar = null;
    target.newPurchaseDialogTitle = null;
    target.newPurchaseRadioGroup = null;
    target.newPurchaseDialogConfirmButton = null;
    target.newPurchaseDialogClaroDescription = null;
    target.newPurchaseDialogHolder = null;
    target.newPurchaseDialogInsertCoupon = null;
    target.newPurchaseDialogRealizedDiscount = null;
    target.newPurchaseDialogTxtValue = null;
    target.newPurchaseDialogTxtDiscount = null;
  }
}
