/*
 * Decides whether a content item may be played and turns each outcome of a ContentPlayPermission
 * into a dialog, screen change, toast or listener call. checkPermission shows a shared progress
 * dialog and starts a new permission object, with this instance as its PlayPermissionListener; the
 * permission then calls back with success, refusal, error, a parental-control need or a purchase
 * need. Parental approval either reuses a PIN check the caller already did or shows a PIN dialog,
 * and the isPinChecked flag then picks which success method the PlayerAuthManagerListener
 * receives. Purchase dialogs report back through the OnPurchaseListener side, which re-runs the
 * CDN check and forwards the result to the caller's purchase listener.
 */
package br.com.lanvonix.now.playerAuth;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.avsApi.AvsKOException;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseActivity;
import br.com.lanvonix.now.ui.component.pin.NewPurchaseDialog;
import br.com.lanvonix.now.ui.component.pin.ParentalPinDialog;
import br.com.lanvonix.now.ui.component.pin.PinErrorCode;
import br.com.lanvonix.now.ui.component.pin.PinListener;
import br.com.lanvonix.now.ui.component.pin.PurchaseType;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.player.ContentPlayPermission;
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;
import br.com.lanvonix.now.ui.player.listeners.OnStopContentNeededListener;
import br.com.lanvonix.now.ui.player.listeners.PlayPermissionListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import javax.annotation.Nullable;

import timber.log.Timber;

/**
 * All state belongs to the latest checkPermission call, so callbacks always reach whichever
 * listeners that call stored.
 */
public class PlayerAuthManager implements PlayPermissionListener, OnPurchaseListener{
    @Nullable PlayerAuthManagerListener playerAuthManagerListener;
    @Nullable OnPurchaseListener onPurchaseListener;
    @Nullable OnStopContentNeededListener onStopContentNeededListener;
    AlertDialog progressDialog;
    Context context;
    /**
     * Set by the caller; when true, needParentalControlApproval grants approval without showing
     * the PIN dialog.
     */
    boolean pinHasAlreadyBeenChecked;
    /**
     * True once parental approval was granted during the current check; onSuccess uses it to
     * choose canPlayPinChecked over canPlay.
     */
    boolean isPinChecked;
    /**
     * Replaced on each checkPermission; the purchase-success callbacks call checkCDN on it, so
     * checkPermission must run before any purchase dialog reports back.
     */
    ContentPlayPermission contentPlayPermission;
    /**
     * Used only to label the analytics events pushed during the PIN flow.
     */
    @Nullable  Content content;

    public PlayerAuthManager(Context context){
        this.context = context;
        // A single progress dialog is reused for every check: it is shown when a check starts and
        // dismissed or hidden by each outcome callback.
        progressDialog = ActivityHelper.progressDialog(context);
    }

    /**
     * Each call replaces the listeners and the permission object. isPinChecked is cleared
     * here, so no value set by an earlier call on this instance carries over.
     */
    public void checkPermission(Content content, PlayerAuthManagerListener playerAuthManagerListener, OnPurchaseListener onPurchaseListener, boolean pinHasAlreadyBeenChecked, OnStopContentNeededListener onStopContentNeededListener) {
        this.playerAuthManagerListener = playerAuthManagerListener;
        this.onPurchaseListener = onPurchaseListener;
        this.pinHasAlreadyBeenChecked = pinHasAlreadyBeenChecked;
        this.isPinChecked = false;
        this.onStopContentNeededListener = onStopContentNeededListener;
        // Shown before init so it is already visible when the permission starts reporting back.
        progressDialog.show();
        this.content = content;
        this.contentPlayPermission = new ContentPlayPermission(this, content, this.onStopContentNeededListener);
        this.contentPlayPermission.init();
    }

    @Override
    public void onSuccess(CDNResult cdnResult, ContentProduct cp) {
        progressDialog.dismiss();
        // For example, approval through a previously checked PIN or through the PIN dialog sets
        // the flag, so canPlayPinChecked is called; with no parental step, canPlay is called.
        if(isPinChecked) {
            playerAuthManagerListener.canPlayPinChecked(cdnResult, cp);
        }else{
            playerAuthManagerListener.canPlay(cdnResult, cp);
        }
    }

    @Override
    public void onCantPlay(ContentPlayPermissionStatus status) {
        // Each case only shows its own message; the teardown after the switch runs for every
        // status.
        switch (status) {
            case ERROR_NOT_LOGGED:
                // The login screen opens, but the listener still receives onError below.
                ActivityRoutes.getInstance().openLoginActivity(context);
                break;
            // Reached when the PIN dialog is cancelled or its retry limit is hit; nothing is shown
            // and only the common teardown runs.
            case ERROR_CANCELED:
                break;
            case ERROR_CANNOT_BE_BOUGHT:
                // The message depends on the user's contract type; any other contract type shows
                // nothing but still gets onError.
                switch (AuthorizationManager.getInstance().getUser().getContractType()) {
                    case VOUCHER:
                        // Voucher users get a button that opens the purchase URL in a browser.
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.all_voucher_title)
                                .setMessage(R.string.all_voucher_purchase_message)
                                .setPositiveButton(R.string.all_voucher_positive_button, (dialog, which) ->
                                        ActivityRoutes.getInstance().openBrowseUrl(context, context.getResources().getString(R.string.all_voucher_url_purchase)))
                                .setNegativeButton(context.getResources().getString(R.string.all_voucher_negative_button), (dialog, which) -> dialog.dismiss())
                                .show();
                        break;
                    case CLARO_MOVEL_POS:case CLARO_MOVEL_PRE:case CLARO_MOVEL_CTL:
                        TextView messageTvMovel =  (TextView) new AlertDialog.Builder(context)
                                .setTitle(R.string.all_unavailable_content_title_claro_movel)
                                .setMessage(R.string.all_unavailable_content_claro_movel)
                                .setPositiveButton(R.string.all_dialog_default_positive, (dialog, which) -> dialog.dismiss())
                                .show()
                                .findViewById(android.R.id.message);
                        // Makes links inside the message text tappable; the message view can be
                        // found only after show() has built the dialog.
                        messageTvMovel.setMovementMethod(LinkMovementMethod.getInstance());
                        break;
                    case CLARO:
                        TextView message2 = (TextView) new AlertDialog.Builder(context)
                                .setTitle(R.string.all_unavailable_content_title)
                                .setMessage(R.string.all_unavailable_content_claro)
                                .setPositiveButton(R.string.all_dialog_default_positive, (dialog, which) -> dialog.dismiss())
                                .show()
                                .findViewById(android.R.id.message);
                        message2.setMovementMethod(LinkMovementMethod.getInstance());
                        break;
                    case NET:
                        TextView message = (TextView) new AlertDialog.Builder(context)
                                .setTitle(R.string.all_unavailable_content_title)
                                .setMessage(R.string.purchase_alert_pin_unavailable_content_net_message)
                                .setPositiveButton(R.string.all_dialog_default_positive, (dialog, which) -> dialog.dismiss())
                                .show()
                                .findViewById(android.R.id.message);
                        message.setMovementMethod(LinkMovementMethod.getInstance());
                        break;
                    default:
                        break;
                }
                break;
            case ERROR_MAXIMUM_ASSOCIATIONS:
                // The status value is a string resource with a placeholder, filled here from
                // getExtraString.
                String message = context.getString(status.getValue(), status.getExtraString());
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                break;
            case ERROR_FRUITION_EXCEED:
                new AlertDialog.Builder(context)
                        .setTitle(R.string.all_permission_dialog_fruition_title)
                        .setMessage(status.getValue())
                        .setPositiveButton(R.string.all_ok, (dialog1, which) -> dialog1.dismiss()).show();
                break;
            // Any other status, including ERROR_BLACKOUT from scheduleIsInBlackout, is logged and
            // shown as a toast from its string resource.
            default:
                Timber.d("ContentPlayPermission: %s", status);
                Toast.makeText(context, status.getValue(), Toast.LENGTH_LONG).show();
                break;
        }
        // Common teardown for every refusal: the progress dialog is closed and the caller is told
        // the check ended without playback.
        progressDialog.dismiss();
        if(playerAuthManagerListener != null) {
            playerAuthManagerListener.onError();
        }
    }

    @Override
    public void onError(ContentPlayPermissionStatus status, Throwable e) {
        Timber.d("ContentPlayPermission: %s", status.getValue());
        // The cause, not the throwable itself, is inspected; an AvsKOException there carries a
        // message meant for the user.
        if(e.getCause() instanceof AvsKOException){
            String message = ((AvsKOException) e.getCause()).getDisplayableMessage();
            Toast.makeText(context, message,Toast.LENGTH_SHORT).show();
        }else {
            ErrorHandler.showToastErrorMessage(context, e);
        }
        progressDialog.dismiss();
        if(playerAuthManagerListener != null) {
            playerAuthManagerListener.onError();
        }
    }

    @Override
    public void scheduleIsInBlackout() {
        progressDialog.dismiss();
        // Blackout goes through the generic refusal path, so it ends with a toast and onError.
        onCantPlay(ContentPlayPermissionStatus.ERROR_BLACKOUT);
    }

    @Override
    public void needParentalControlApproval() {
        // With the PIN already checked, approval is immediate and the progress dialog stays up
        // while the permission continues; success then routes to canPlayPinChecked.
        if(pinHasAlreadyBeenChecked){
            isPinChecked = true;
            contentPlayPermission.parentalApproved();
        }else{
            // Hidden rather than dismissed because it is shown again in onPinSuccess while the
            // permission continues.
            progressDialog.hide();
            PinListener pinListener = new PinListener() {
                @Override
                public void onPinSuccess() {
                    GtmUtils.pushPlayEvent(new String[]{GTMHelper.Category.PARENTAL_CONTROL.toString(),GTMHelper.Category.PIN_CHECK.toString(),GTMHelper.SubCategory.SUCCESS.toString()},GTMHelper.getInstance().getContentLabel(content));
                    isPinChecked = true;
                    progressDialog.show();
                    contentPlayPermission.parentalApproved();
                }

                @Override
                public void onPinFail(PinErrorCode pinErrorCode) {
                // A reset click only logs an event; the check is neither cancelled nor reported to
                // the listener here.
                if(PinErrorCode.PIN_RETRYS_LIMIT_REACHED_RESET_CLICK == pinErrorCode)
                    GtmUtils.pushPlayEvent(new String[]{GTMHelper.Category.PARENTAL_CONTROL.toString(),GTMHelper.SubCategory.RESET_PIN.toString()},GTMHelper.getInstance().getContentLabel(content));
                else{
                    GtmUtils.pushPlayEvent(new String[]{GTMHelper.Category.PARENTAL_CONTROL.toString(),GTMHelper.Category.PIN_CHECK.toString(),GTMHelper.SubCategory.FAILED.toString()},GTMHelper.getInstance().getContentLabel(content));
                    // Hitting the retry limit logs a blocked event and ends the check as
                    // cancelled, through onCantPlay; any other failure only logs and leaves the
                    // check open.
                    if(PinErrorCode.PIN_RETRYS_LIMIT_REACHED == pinErrorCode){
                        GtmUtils.pushPlayEvent(new String[]{GTMHelper.Category.PARENTAL_CONTROL.toString(),GTMHelper.Category.PIN_CHECK.toString(),GTMHelper.SubCategory.BLOCKED.toString()},GTMHelper.getInstance().getContentLabel(content));
                        onPinCanceled();
                    }

                }
                }

                @Override
                public void onPinCanceled() {
                    onCantPlay(ContentPlayPermissionStatus.ERROR_CANCELED);
                }

                @Override
                public void onPinError() {
                    GtmUtils.pushPlayEvent(new String[]{GTMHelper.Category.PARENTAL_CONTROL.toString(),GTMHelper.Category.PIN_CHECK.toString(),GTMHelper.SubCategory.ERROR.toString()},GTMHelper.getInstance().getContentLabel(content));
                    // Dismisses the progress dialog but, unlike a cancel, does not call the
                    // listener's onError.
                    progressDialog.dismiss();
                }
            };
            ParentalPinDialog pinDialog = new ParentalPinDialog(context, pinListener);

            GtmUtils.pushPlayEvent(GTMHelper.Category.PARENTAL_CONTROL,GTMHelper.SubCategory.SHOW,GTMHelper.getInstance().getContentLabel(content));
            pinDialog.show(true);
        }
    }

    @Override
    public void needChoosePurchase(ContentProduct cp) {
        progressDialog.dismiss();
        // Only the details screen shows an explanation; from any other screen the user is taken to
        // that content's details screen.
        if (context instanceof DetailsActivity) {
            String message = context.getResources().getString(R.string.all_purchase_error_need_to_buy_message);
            // When both the content title and the subscription title are non-empty, the tailored
            // message names both and adds the rent price; otherwise the generic need-to-buy text
            // is used.
            if (!TextUtils.isEmpty(cp.getContent().getTitle()) && !TextUtils.isEmpty(cp.getProduct().getSubscription().getTitle())) {
                message = context.getResources().getString(R.string.all_purchase_rent_or_subscribe_message,
                        cp.getContent().getTitle(),
                        cp.getProduct().getSubscription().getTitle(),
                        cp.getProduct().getRent().getPrice());
            }

            new AlertDialog.Builder(context)
                    .setTitle(R.string.all_alert_pin_title_default)
                    .setMessage(message)
                    .setPositiveButton(R.string.all_dialog_default_positive, (dialog, which) -> dialog.dismiss())
                    .show();
        } else {
            // This branch requires the context to be an Activity.
            ActivityRoutes.getInstance().openDetailsActivity((Activity) context, cp.getContent());
        }
    }

    @Override
    public void needRent(ContentProduct cp) {
        progressDialog.dismiss();
        // This instance is the dialog's listener, so the result returns to onRentSuccess or
        // onPurchaseFail; the context must be a BaseActivity.
        NewPurchaseDialog dialog = NewPurchaseDialog.newInstance(context, cp, PurchaseType.RENT);
        dialog.setListener(this);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), null);
    }

    @Override
    public void needPurchase(ContentProduct cp) {
        progressDialog.dismiss();
        // Same flow as needRent, with the purchase type.
        NewPurchaseDialog dialog = NewPurchaseDialog.newInstance(context, cp, PurchaseType.PURCHASE);
        dialog.setListener(this);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), null);
    }

    @Override
    public void needSubscription(ContentProduct cp) {
        progressDialog.dismiss();
        AuthorizationManager.getInstance().getUser().getContractType();
        // Same flow as needRent, with the subscription type.
        NewPurchaseDialog dialog = NewPurchaseDialog.newInstance(context, cp, PurchaseType.SUBSCRIPTION);
        dialog.setListener(this);
        dialog.show(((BaseActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * The no-argument OnPurchaseListener callback takes no action here.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onRentSuccess() {
        // Re-runs the CDN check on the same permission, so a success arrives at
        // onSuccess(cdnResult, cp) with the isPinChecked flag from this check; the caller's
        // purchase listener is then told.
        contentPlayPermission.checkCDN();
        if(onPurchaseListener != null){
            onPurchaseListener.onRentSuccess();
        }
    }

    @Override
    public void onPurchaseSuccess() {
        contentPlayPermission.checkCDN();
        if(onPurchaseListener != null){
            onPurchaseListener.onPurchaseSuccess();
        }
    }

    @Override
    public void onSubscribeSuccess() {
        contentPlayPermission.checkCDN();
        if(onPurchaseListener != null){
            onPurchaseListener.onSubscribeSuccess();
        }
    }

    @Override
    public void onPurchaseFail() {
        // Only a toast and forwarding: no CDN retry runs and the progress dialog, already
        // dismissed, is not shown again.
        Toast.makeText(context, R.string.all_purchase_fail, Toast.LENGTH_SHORT).show();
        if(onPurchaseListener != null){
            onPurchaseListener.onPurchaseFail();
        }
    }
}
