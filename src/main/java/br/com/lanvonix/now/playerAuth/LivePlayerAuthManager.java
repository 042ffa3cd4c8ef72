/*
 * Checks whether a live channel may be played and turns each outcome into UI and listener calls.
 * checkPermission records the content, listeners and flags, shows a progress dialog unless live is
 * already playing, then starts a LiveContentPlayPermission that answers through the
 * PlayPermissionListener methods below. Success forwards the CDN result to the
 * LivePlayerAuthManagerListener. Refusals and errors show dialogs or toasts, hide the progress
 * dialog and call onError. A parental-control request opens a PIN dialog whose success either lets
 * current playback go on or resumes the permission check. The constructor builds progressDialog,
 * which every later path uses.
 */
package br.com.lanvonix.now.playerAuth;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.user.ContractType;
import br.com.lanvonix.now.data.avsApi.AvsKOException;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.component.pin.ParentalPinDialog;
import br.com.lanvonix.now.ui.component.pin.PinErrorCode;
import br.com.lanvonix.now.ui.component.pin.PinListener;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.player.ContentPlayPermission;
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;
import br.com.lanvonix.now.ui.player.LiveContentPlayPermission;
import br.com.lanvonix.now.ui.player.listeners.OnStopContentNeededListener;
import br.com.lanvonix.now.ui.player.listeners.PlayPermissionListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import timber.log.Timber;

public class LivePlayerAuthManager implements PlayPermissionListener {

    private Context context;
    /**
     * Built in the constructor, shown by checkPermission only when nothing is playing yet, and
     * dismissed on most outcomes.
     */
    private AlertDialog progressDialog;
    private LivePlayerAuthManagerListener playerAuthManagerListener;
    private Content content;
    private OnPurchaseListener onPurchaseListener;
    private ContentPlayPermission contentPlayPermission;
    /**
     * Set only in onPinSuccess when live was not yet playing; nothing shown clears it, so later
     * onSuccess calls on the same instance take the pin-checked path.
     */
    private boolean isPinChecked;
    /**
     * Decides both whether the progress dialog appears and what a successful PIN does.
     */
    private boolean isLiveAlreadyPlaying;
    private OnStopContentNeededListener onStopContentNeededListener;



    /**
     * All fields are assigned before init() because the callbacks triggered by the permission
     * check read them.
     */
    public void checkPermission(LiveContent liveContent,
                                LivePlayerAuthManagerListener livePlayerAuthManagerListener,
                                OnPurchaseListener onPurchaseListener, boolean isLiveAlreadyPlaying,
                                boolean isInteractiveSession,
                                OnStopContentNeededListener onStopContentNeededListener) {

        this.content = liveContent;
        this.playerAuthManagerListener = livePlayerAuthManagerListener;
        this.onPurchaseListener = onPurchaseListener;
        this.isLiveAlreadyPlaying = isLiveAlreadyPlaying;
        this.onStopContentNeededListener = onStopContentNeededListener;

        if (!isLiveAlreadyPlaying)
            progressDialog.show();
        contentPlayPermission = new LiveContentPlayPermission(this, liveContent, isLiveAlreadyPlaying, isInteractiveSession, onStopContentNeededListener);
        contentPlayPermission.init();
    }

    public LivePlayerAuthManager(Context context) {
        this.context = context;
        progressDialog = ActivityHelper.progressDialog(context);
    }

    /**
     * Reports a granted play with its CDN result, picking canPlayPinChecked when a PIN was
     * accepted during this check.
     */
    @Override
    public void onSuccess(CDNResult cdnResult, ContentProduct contentProduct) {
        if (isPinChecked)
            playerAuthManagerListener.canPlayPinChecked(cdnResult, contentProduct);
        else
            playerAuthManagerListener.canPlay(cdnResult, contentProduct);
        progressDialog.dismiss();
    }

    /**
     * Reports that the current live stream may continue; false tells the listener that no PIN was
     * checked.
     */
    @Override
    public void onSuccess() {
        playerAuthManagerListener.canKeepOnPlaying(false);
    }

    @Override
    public void onCantPlay(ContentPlayPermissionStatus status) {
        // Each status gets its own UI reaction; afterwards every branch falls through to hiding
        // progress and notifying the listener.
        switch (status) {
            case ERROR_NOT_LOGGED:
                ActivityRoutes.getInstance().openLoginActivity(context, content);
                break;
            // A cancel, such as from the PIN dialog, shows no message.
            case ERROR_CANCELED:
                break;
            case ERROR_CANNOT_BE_BOUGHT:
                // Picks among three dialogs by contract type: the first kind gets a dialog with
                // tappable links, voucher or trial users get a purchase offer, and everyone else
                // gets a subscription-needed dialog.
                if (AuthorizationManager.getInstance().getUser().getContractType().isClaroMovel()) {
                    TextView msgTxt = (TextView) new AlertDialog.Builder(context)
                            .setTitle(R.string.all_unavailable_content_title_claro_movel)
                            .setMessage(R.string.all_unavailable_content_claro_movel)
                            .setPositiveButton(R.string.all_dialog_default_positive, (dialog1, which) -> dialog1.dismiss())
                            .show().findViewById(android.R.id.message);
                    // The message view is looked up only after show(), since the dialog's views
                    // exist only once shown; LinkMovementMethod makes links in the message text
                    // clickable.
                    msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
                } else if ( AuthorizationManager.getInstance().getUser().getContractType() == ContractType.VOUCHER
                        || AuthorizationManager.getInstance().getUser().getContractType() == ContractType.TRIAL ) {
                    // The positive button opens the purchase page from a string resource in the
                    // browser.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.all_voucher_title)
                            .setMessage(R.string.all_voucher_purchase_message)
                            .setPositiveButton(R.string.all_voucher_positive_button, (dialog1, which) ->
                                    ActivityRoutes.getInstance().openBrowseUrl(context,
                                            context.getResources().getString(R.string.all_voucher_url_purchase)))
                            .setNegativeButton(context.getResources().getString(R.string.all_voucher_negative_button),
                                    (dialog1, which) -> dialog1.dismiss()).show();
                } else {
                    // status.getValue() serves as the message resource id.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.all_permission_error_need_subscription_dialog_title)
                            .setMessage(status.getValue())
                            .setPositiveButton(R.string.all_dialog_default_positive, (dialog1, which) -> dialog1.dismiss())
                            .show();
                }
                break;
            case ERROR_MAXIMUM_ASSOCIATIONS: {
                // The status value is a format resource, filled with the status's extra string.
                String message = context.getString(status.getValue(), status.getExtraString());
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                break;
            }
            default:
                // Statuses without their own case, blackout among them, are logged and shown as a
                // long toast of their message resource.
                Timber.d("ContentPlayPermission: %s", status);
                Toast.makeText(context, status.getValue(), Toast.LENGTH_LONG).show();
        }

        progressDialog.dismiss();
        if( playerAuthManagerListener != null ) {
            playerAuthManagerListener.onError(status);
        }
    }

    @Override
    public void onError(ContentPlayPermissionStatus status, Throwable throwable) {
        Timber.d("ContentPlayPermission: %s", status.getValue());
        String errorMessage;
        if (throwable.getCause() instanceof AvsKOException)
            errorMessage = ((AvsKOException) throwable.getCause()).getDisplayableMessage();
        else
            errorMessage = throwable.getMessage();
        if (errorMessage == null || errorMessage.equals("")) {
            errorMessage = throwable.toString();
        }
        ErrorHandler.showToastErrorMessage(context, errorMessage);
        progressDialog.dismiss();
        // Unlike onCantPlay, this calls the listener's onError with no status.
        playerAuthManagerListener.onError();
    }

    @Override
    public void scheduleIsInBlackout() {
        progressDialog.dismiss();
        onCantPlay(ContentPlayPermissionStatus.ERROR_BLACKOUT);
    }

    @Override
    public void needParentalControlApproval() {
        // Live playback is interrupted before the PIN dialog appears.
        playerAuthManagerListener.interruptLiveContent();
        PinListener pinListener = new PinListener() {
            @Override
            public void onPinFail(PinErrorCode errorCode) {
                // Pressing reset after too many tries only logs a reset event; the dialog outcome
                // is left to the dialog.
                if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED_RESET_CLICK == errorCode) {
                    GtmUtils.pushPlayEvent(new String[]{GTMHelper.Category.PARENTAL_CONTROL.toString(), GTMHelper.SubCategory.RESET_PIN.toString()},
                            GTMHelper.getInstance().getContentLabel(content));
                } else {
                    String[] label = new String[]{GTMHelper.Category.PARENTAL_CONTROL.toString(), GTMHelper.Category.PIN_CHECK.toString(), GTMHelper.SubCategory.FAILED.toString()};
                    GtmUtils.pushPlayEvent(label, GTMHelper.getInstance().getContentLabel(content));
                    if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == errorCode) {
                        // The label array is reused, so hitting the retry limit logs a failed and
                        // then a blocked event before cancelling, which ends in
                        // onCantPlay(ERROR_CANCELED).
                        label[2] = GTMHelper.SubCategory.BLOCKED.toString();
                        GtmUtils.pushPlayEvent(label, GTMHelper.getInstance().getContentLabel(content));
                        onPinCanceled();
                    }
                }
            }

            @Override
            public void onPinSuccess() {
                GtmUtils.pushPlayEvent(new String[]{GTMHelper.Category.PARENTAL_CONTROL.toString(), GTMHelper.Category.PIN_CHECK.toString(), GTMHelper.SubCategory.SUCCESS.toString()},
                        GTMHelper.getInstance().getContentLabel(content));
                // If live is already playing, the listener is told to keep playing with a PIN
                // checked; otherwise the flag is set and the permission check resumes, later
                // reaching onSuccess on the pin-checked path.
                if( isLiveAlreadyPlaying ) {
                    playerAuthManagerListener.canKeepOnPlaying(true);
                    progressDialog.dismiss();
                }
                else {
                    isPinChecked = true;
                    contentPlayPermission.parentalApproved();
                }
            }

            @Override
            public void onPinCanceled() {
                onCantPlay(ContentPlayPermissionStatus.ERROR_CANCELED);
            }

            @Override
            public void onPinError() {
                // A PIN error only hides progress and logs; the listener is not notified.
                progressDialog.dismiss();
                GtmUtils.pushPlayEvent(new String[]{GTMHelper.Category.PARENTAL_CONTROL.toString(), GTMHelper.Category.PIN_CHECK.toString(), GTMHelper.SubCategory.ERROR.toString()},
                        GTMHelper.getInstance().getContentLabel(content));
            }
        };
        ParentalPinDialog parentalControlDialog = new ParentalPinDialog(context, pinListener);
        GtmUtils.pushPlayEvent(GTMHelper.Category.PARENTAL_CONTROL, GTMHelper.SubCategory.SHOW, GTMHelper.getInstance().getContentLabel(content));
        parentalControlDialog.show(true);
    }

    //region need* methods
    @Override
    public void needRent(ContentProduct contentProduct) {
        // For live content each need* callback only hides the progress dialog; no purchase flow
        // starts here.
        progressDialog.dismiss();
    }

    @Override
    public void needSubscription(ContentProduct contentProduct) {
        progressDialog.dismiss();
    }

    @Override
    public void needChoosePurchase(ContentProduct contentProduct) {
        progressDialog.dismiss();
    }

    @Override
    public void needPurchase(ContentProduct contentProduct) {
        progressDialog.dismiss();
    }
    //endregion
}
