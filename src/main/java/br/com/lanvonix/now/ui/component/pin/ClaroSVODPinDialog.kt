/*
 * Shows a purchase confirmation dialog where the user types a code received by SMS, and can ask
 * for that SMS to be sent again. show builds the dialog through pinDialog, which attaches the text
 * watcher from getEditTextWatcher. Once four characters are typed, checkSmsValidate sends the code
 * to AVSApi and then either reports success to pinListener or rebuilds the dialog with an error
 * toast. Each result of sending or checking the SMS is also pushed as a GtmUtils content event.
 * The title and message passed to show are kept in fields so a failed check can rebuild the dialog
 * with the same text.
 */
package br.com.lanvonix.now.ui.component.pin

import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import br.com.lanvonix.now.FlavorApp
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.content.ContentHelper
import br.com.lanvonix.now.data.avsApi.AVSApi
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse
import br.com.lanvonix.now.helpers.ActivityHelper
import br.com.lanvonix.now.ui.details.PurchaseFailListener
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.ErrorHandler
import br.com.lanvonix.now.ui.utils.GTMHelper
import br.com.lanvonix.now.ui.utils.ObserverHelper
import br.com.lanvonix.now.ui.viewModel.ContentProduct

import rx.Observable

import timber.log.Timber

class ClaroSVODPinDialog(onPurchaseListener: PurchaseFailListener,
                         context: Context,
                         contentProduct: ContentProduct,
                         purchaseType: PurchaseType,
                         priceWithVoucherDiscount: Float?)
    : PurchasePinDialog(onPurchaseListener, context, contentProduct, purchaseType, priceWithVoucherDiscount) {

    /**
     * Set by each call to show and read by checkSmsValidate when it reopens the dialog after a
     * failed check.
     */
    var title: String? = null
    var message: String? = null
    /**
     * One progress dialog shared by every resend request of this instance; it is shown on
     * subscribe, hidden on terminate, and dismissed along with the PIN dialog.
     */
    val loading: AlertDialog = ActivityHelper.progressDialog(context)

    /**
     * Builds and shows a new dialog on every call without reusing the previous one, so code that
     * reopens it must dismiss the old one first, as checkSmsValidate does.
     */
    override fun show(title: String?, message: String?): AlertDialog {
        this.title = title
        this.message = message
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        // Back press and outside touches do not cancel, so the negative button is the way the user
        // cancels.
        builder.setCancelable(false)
        builder.setTitle(title)
        // cancel, unlike dismiss, also fires the cancel listener set below, which is what reports
        // onPinCanceled.
        builder.setNegativeButton(R.string.all_alert_pin_negative) { dialog, which ->
            dialog.cancel()
        }
        // A null listener leaves AlertDialog's default handling, which would close the dialog on
        // click; the click listener that resends is attached once the dialog is shown.
        builder.setNeutralButton(context.getString(R.string.claro_pin_dialog_resend_sms_title), null)
        val dialog = pinDialog(builder, title, message)
        // Asks for the soft keyboard when the window gets focus, since pinDialog has already
        // requested focus on the edit text.
        dialog.window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Runs on cancel only, so dismissals after a successful or failed check do not report
        // onPinCanceled.
        dialog.setOnCancelListener { _ ->
            pinListener.onPinCanceled()
            Timber.d("onPinCanceled")
        }

        // Hides the progress dialog if the PIN dialog closes while a resend request is still
        // running.
        dialog.setOnDismissListener { _ ->
            if (loading != null) {
                loading.dismiss()
            }
        }

        // The neutral button resends the SMS; its listener is set here so the dialog stays open
        dialog.setOnShowListener { dialogInterface ->
            (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                // The loading dialog appears when the request is subscribed to and is hidden
                // whether the stream completes or fails.
                getSendSmsValidateObservable(contentProduct)
                        .doOnSubscribe { loading.show() }
                        .doOnTerminate { loading.hide() }
                        .subscribe({
                            // A response counts as success only when resultCode is exactly "OK";
                            // any other value is a failure, and errorDescription picks the
                            // message.
                            if (it.resultCode == "OK") {
                                GtmUtils.pushContentEvent(arrayOf(
                                        GTMHelper.Category.SUBSCRIPTION.toString(),
                                        GTMHelper.SubCategory.SEND_SMS.toString(),
                                        GTMHelper.SubCategory.SUCCESS.toString()),
                                        GTMHelper.getInstance().getContentLabel(contentProduct.getContent()))
                                Toast.makeText(context, context.getString(R.string.claro_pin_dialog_resend_sms_message), Toast.LENGTH_LONG).show()
                            } else {
                                // This one error description gets its own failure message, while
                                // every other failure shows the generic error and is logged; both
                                // push the same FAILED event.
                                if (it.errorDescription.equals("ACN_8012")) {
                                    GtmUtils.pushContentEvent(arrayOf(
                                            GTMHelper.Category.SUBSCRIPTION.toString(),
                                            GTMHelper.SubCategory.SEND_SMS.toString(),
                                            GTMHelper.SubCategory.FAILED.toString()),
                                            GTMHelper.getInstance().getContentLabel(contentProduct.getContent()))
                                    ErrorHandler.showToastErrorMessage(context, context.getString(R.string.claro_pin_dialog_failed_send_sms_message))
                                } else {
                                    GtmUtils.pushContentEvent(arrayOf(
                                            GTMHelper.Category.SUBSCRIPTION.toString(),
                                            GTMHelper.SubCategory.SEND_SMS.toString(),
                                            GTMHelper.SubCategory.FAILED.toString()),
                                            GTMHelper.getInstance().getContentLabel(contentProduct.getContent()))
                                    Toast.makeText(context, R.string.all_error_generic_error, Toast.LENGTH_LONG).show()
                                    Timber.e("Failed sending SMS request: ${it.message}")
                                }
                            }
                        }, {
                            // Error callback for requests that end in an exception rather than a
                            // response; tracked as ERROR instead of FAILED.
                            GtmUtils.pushContentEvent(arrayOf(
                                    GTMHelper.Category.SUBSCRIPTION.toString(),
                                    GTMHelper.SubCategory.SEND_SMS.toString(),
                                    GTMHelper.SubCategory.ERROR.toString()),
                                    GTMHelper.getInstance().getContentLabel(contentProduct.getContent()))
                            ErrorHandler.showToastErrorMessage(context, context.getString(R.string.claro_pin_dialog_error_send_sms_message))
                        })
            }
        }
        dialog.show()
        return dialog
    }

    /**
     * Validation starts when the text reaches exactly four characters; for example typing "1234"
     * triggers a check on the fourth keystroke, and shorter input does nothing.
     */
    override fun getEditTextWatcher(alertDialog: AlertDialog, pinListener: PinListener?, title: String?, message: String?): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (editable.length == 4) {
                    // The keyboard is hidden before the request because the dialog is dismissed on
                    // every outcome.
                    hideKeyboard()
                    checkSmsValidate(editable.toString(), alertDialog, pinListener)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
    }

    /**
     * Sends the typed code and resolves the dialog: on "OK" it dismisses and calls onPinSuccess;
     * on any other result or an error it dismisses this dialog, opens a new one through show and
     * shows a toast, so the user retypes the code in an empty field.
     */
    private fun checkSmsValidate(sms: String, alertDialog: AlertDialog, pinListener: PinListener?) {
        getSmsValidateObservable(sms).subscribe({
            if (it.resultCode == "OK") {
                // Events from the check also carry the discounted subscription price as an extra
                // element, which the resend events do not.
                GtmUtils.pushContentEvent(arrayOf(
                        GTMHelper.Category.SUBSCRIPTION.toString(),
                        ContentHelper.getDiscountedSubscriptionPrice(context, contentProduct),
                        GTMHelper.SubCategory.CHECK_SMS.toString(),
                        GTMHelper.SubCategory.SUCCESS.toString())
                        , GTMHelper.getInstance().getContentLabel(contentProduct.getContent()))
                alertDialog.dismiss()
                pinListener?.onPinSuccess()
            } else {
                // Only "ERR_300" gets the invalid-code message; every other description falls to
                // the generic message, and both push the same FAILED event.
                when (it.errorDescription) {
                    "ERR_300" -> {
                        GtmUtils.pushContentEvent(arrayOf(
                                GTMHelper.Category.SUBSCRIPTION.toString(),
                                ContentHelper.getDiscountedSubscriptionPrice(context, contentProduct),
                                GTMHelper.SubCategory.CHECK_SMS.toString(),
                                GTMHelper.SubCategory.FAILED.toString())
                                , GTMHelper.getInstance().getContentLabel(contentProduct.getContent()))
                        alertDialog.dismiss()
                        // Reopens with the fields stored by the last show call, not with the title
                        // and message given to getEditTextWatcher.
                        show(title, message)
                        ErrorHandler.showToastErrorMessage(context, context.getString(R.string.claro_pin_dialog_invalid_code))
                        Timber.e("Error SMS validate request: ${it.message}")
                    }
                    else -> {
                        GtmUtils.pushContentEvent(arrayOf(
                                GTMHelper.Category.SUBSCRIPTION.toString(),
                                ContentHelper.getDiscountedSubscriptionPrice(context, contentProduct),
                                GTMHelper.SubCategory.CHECK_SMS.toString(),
                                GTMHelper.SubCategory.FAILED.toString())
                                , GTMHelper.getInstance().getContentLabel(contentProduct.getContent()))
                        alertDialog.dismiss()
                        show(title, message)
                        ErrorHandler.showToastErrorMessage(context, context.getString(R.string.all_error_generic_error))
                        Timber.e("Error SMS validate request: ${it.message}")
                    }
                }
            }
        }, {
            // A request that ends in an exception is tracked as ERROR and reopens the dialog just
            // like a rejected code.
            GtmUtils.pushContentEvent(arrayOf(
                    GTMHelper.Category.SUBSCRIPTION.toString(),
                    ContentHelper.getDiscountedSubscriptionPrice(context, contentProduct),
                    GTMHelper.SubCategory.CHECK_SMS.toString(),
                    GTMHelper.SubCategory.ERROR.toString())
                    , GTMHelper.getInstance().getContentLabel(contentProduct.getContent()))
            alertDialog.dismiss()
            show(title, message)
            ErrorHandler.showToastErrorMessage(context, context.getString(R.string.claro_pin_dialog_error_check_sms_message))
            Timber.e("Error SMS validate request: ${it.message}")
        })
    }

    /**
     * Validates the code against the subscription itemId of the product, which the safe call turns
     * into null when there is no subscription; applySchedulers sets the threading.
     */
    private fun getSmsValidateObservable(sms: String): Observable<AvsApiResponse<Any>> {
        return AVSApi.getInstance().validateSmsNetPin(FlavorApp.getInstance().deviceType, contentProduct.product.subscription?.itemId, sms)
                .compose(ObserverHelper.getInstance().applySchedulers())
    }

    /**
     * Creates the dialog from the builder and inflates the PIN layout into it; the message
     * argument goes to the dialog's own message area, while pin_message always shows the fixed SMS
     * confirmation text.
     */
    override fun pinDialog(alertBuilder: AlertDialog.Builder, title: String?, message: String?): AlertDialog {
        alertBuilder.setMessage(message)
        val dialog = alertBuilder.create()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.pin_dialog_view, null)
        val editText = rootView.findViewById<EditText>(R.id.pin_edit_text)
        val pinMessage = rootView.findViewById<TextView>(R.id.pin_message)
        dialog.setView(rootView)
        pinMessage.text = context.getString(R.string.claro_pin_dialog_sms_confirmation_message)
        // Only subscription purchases change the input type; other purchase types keep the one
        // from the layout.
        if (purchaseType == PurchaseType.SUBSCRIPTION) {
            editText.inputType = 8192
        }
        // The watcher is bound to this dialog instance, so a check always dismisses the dialog the
        // code was typed in.
        editText.addTextChangedListener(getEditTextWatcher(dialog, pinListener, title, message))
        editText.requestFocus()
        return dialog
    }


    /**
     * Unlike the validation call, the resend request goes through retryOnEOFException before
     * schedulers are applied; itemId is sent as null when the product has no subscription.
     */
    fun getSendSmsValidateObservable(contentProduct: ContentProduct): Observable<AvsApiResponse<*>> {
        return AVSApi.getInstance().sendSmsNetPin(FlavorApp.getInstance().getDeviceType(), contentProduct.product.subscription?.itemId)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .compose(ObserverHelper.getInstance().applySchedulers<AvsApiResponse<*>>())
    }
}
