/*
 * Shows a full-screen dialog where the user types a discount voucher code, checks it against the
 * API for rentals, and reports the result to the fragment that opened it. newInstance puts the
 * product and purchase type in the arguments and sets the opener as target fragment. onCreateView
 * reads those values back, from saved state when there is one, and onViewCreated wires the
 * keyboard Done action and the confirm button to voucherApply. voucherApply runs the validation
 * request and shows or hides loading through the listener. On success it dismisses the dialog and
 * passes on the result; on failure errorHandler maps the error to a message and an analytics
 * event.
 */
package br.com.lanvonix.now.ui.component.pin.discountCouponDialog

import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import br.com.lanvonix.now.FlavorApp
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.avsApi.AVSApi
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse
import br.com.lanvonix.now.data.avsApi.model.VoucherResponse
import br.com.lanvonix.now.ui.component.pin.PurchaseType
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper
import br.com.lanvonix.now.ui.utils.ObserverHelper
import br.com.lanvonix.now.ui.viewModel.ContentProduct

import kotlinx.android.synthetic.main.discount_coupon_dialog.*

import rx.Observable
import rx.Subscription

import timber.log.Timber

class DiscountCouponDialog : DialogFragment() {

    /**
     * May be null. The request then sends a null item id, and the analytics label is built from
     * null content.
     */
    var contentProduct: ContentProduct? = null

    /**
     * Set only in onCreateView, so onSaveInstanceState and getValidateVoucherObservable depend on
     * that method having already run.
     */
    private lateinit var purchaseType: PurchaseType

    /**
     * Holds the running validation so onDestroy can cancel it. Each voucherApply call replaces the
     * stored reference.
     */
    private var getValidateVoucherSubscription: Subscription? = null

    /**
     * The dialog that opened this one, kept by the fragment manager as the target fragment, so a
     * dialog recreated after rotation or a process restore reaches the recreated opener.
     */
    private val listener: OnVoucherApplyListener
        get() = targetFragment as OnVoucherApplyListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog reads theme to build the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the same keys that newInstance writes to the arguments, so onCreateView reads
        // either source the same way.
        outState.putParcelable(CONTENT_PRODUCT, contentProduct)
        outState.putSerializable(PURCHASE_TYPE, purchaseType)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds a plain Dialog using the theme chosen in onCreate.
        return Dialog(activity, theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Saved state wins over the arguments, because it holds the values this instance last had.
        if (savedInstanceState != null) {
            contentProduct = savedInstanceState.getParcelable(CONTENT_PRODUCT)
            purchaseType = savedInstanceState.getSerializable(PURCHASE_TYPE) as PurchaseType
        } else {
            contentProduct = arguments?.getParcelable(CONTENT_PRODUCT)
            // With no arguments, null is cast to the non-null PurchaseType and the cast throws, so
            // the dialog must be built through newInstance.
            purchaseType = arguments?.getSerializable(PURCHASE_TYPE) as PurchaseType
        }

        // Asks for the soft keyboard to be shown when the dialog appears, so the code can be typed
        // at once.
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        val v: View = inflater.inflate(R.layout.discount_coupon_dialog, container, false)

        val outMetrics = Rect()
        // The visible frame is the part of the activity window not covered by system decorations.
        // The dialog width is a share of it.
        activity?.window?.decorView?.getWindowVisibleDisplayFrame(outMetrics)

        // Phones get 90% of the width and tablets 40%. For example, 1080 px gives 972 on a phone,
        // and 2048 px gives 819 on a tablet after truncating 819.2.
        if (!resources.getBoolean(R.bool.isTablet)) {
            v.minimumWidth = (outMetrics.width() * 0.9f).toInt()
        } else {
            v.minimumWidth = (outMetrics.width() * 0.4f).toInt()
        }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning true for Done consumes the action. Any other action returns false, so the
        // editor keeps its default handling.
        editDiscountCode.setOnEditorActionListener{ _ , actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    voucherApply()
                    true
                }
                else -> false
            }
        }

        btnConfirmDiscount.setOnClickListener {
            voucherApply()
        }

        btnCancelDiscount.setOnClickListener {
            // Closes the dialog without calling the listener, so the opener gets no result.
            dismiss()
        }
    }

    /**
     * Only an empty field counts as blank. A field of spaces passes this check and is sent as an
     * empty code once spaces are removed.
     */
    private fun voucherApply() {
        if (editDiscountCode.text.length == 0) {
            handleModalError(resources.getString(R.string.voucher_error_voucher_blank))
        } else {
            // Only plain spaces are stripped, so "AB 12 CD" becomes "AB12CD". doOnTerminate hides
            // loading on both success and error, but not when the request is unsubscribed;
            // onDestroy covers that case.
            getValidateVoucherSubscription = getValidateVoucherObservable(
                editDiscountCode.text.toString().replace(" ", "")
            )
                ?.doOnSubscribe { listener.showLoading() }
                ?.doOnTerminate { listener.hideLoading() }
                ?.subscribe({
                    // The dialog closes first. Then a rent/voucher/check/success event is pushed,
                    // and the opener receives the validated result.
                    dismiss()
                    GtmUtils.pushContentEvent(
                        arrayOf(GTMHelper.Category.RENT.toString(),
                            GTMHelper.SubCategory.VOUCHER.toString(),
                            GTMHelper.SubCategory.CHECK.toString(),
                            GTMHelper.SubCategory.SUCCESS.toString()),
                        GTMHelper.getInstance().getContentLabel(contentProduct?.content)
                    )
                    listener.onVoucherAppliedWithSuccess(it.result)
                },{
                    errorHandler(it)
                })
        }
    }

    override fun onDestroy() {
        // If the request is still running, loading is hidden here because doOnTerminate will not
        // fire after unsubscribe. Unsubscribing stops later callbacks from reaching this dialog's
        // views.
        getValidateVoucherSubscription?.let {
            if (!it.isUnsubscribed) {
                listener.hideLoading()
                it.unsubscribe()
            }
        }
        super.onDestroy()
    }

    /**
     * Matches on the trimmed message of the throwable's cause, not the throwable's own message. A
     * missing cause or message gives null, which matches no code and falls through to the generic
     * branch.
     */
    private fun errorHandler(it: Throwable) {
        val cause = it.cause?.message?.trim()
        // Each known code follows the same steps: push a rent/voucher/check/failed event with the
        // code appended, show the matching message under the field, and return.
        if (cause == VoucherExceptions.CAMPAIGN_NOT_STARTED.error) {
            GtmUtils.pushContentEvent(
                arrayOf(GTMHelper.Category.RENT.toString(),
                    GTMHelper.SubCategory.VOUCHER.toString(),
                    GTMHelper.SubCategory.CHECK.toString(),
                    GTMHelper.SubCategory.FAILED.toString(),
                    VoucherExceptions.CAMPAIGN_NOT_STARTED.error
                ),
                GTMHelper.getInstance().getContentLabel(contentProduct?.content)
            )

            handleModalError(resources.getString(R.string.voucher_error_campaign_not_started))
            return
        }

        if (cause == VoucherExceptions.VOUCHER_TYPE_INVALID.error) {
            GtmUtils.pushContentEvent(
                arrayOf(GTMHelper.Category.RENT.toString(),
                    GTMHelper.SubCategory.VOUCHER.toString(),
                    GTMHelper.SubCategory.CHECK.toString(),
                    GTMHelper.SubCategory.FAILED.toString(),
                    VoucherExceptions.VOUCHER_TYPE_INVALID.error),
                GTMHelper.getInstance().getContentLabel(contentProduct?.content)
            )
            handleModalError(resources.getString(R.string.voucher_error_voucher_type_invalid))
            return
        }

        if (cause == VoucherExceptions.VOUCHER_NOT_FOUND.error) {
            GtmUtils.pushContentEvent(
                arrayOf(GTMHelper.Category.RENT.toString(),
                    GTMHelper.SubCategory.VOUCHER.toString(),
                    GTMHelper.SubCategory.CHECK.toString(),
                    GTMHelper.SubCategory.FAILED.toString(),
                    VoucherExceptions.VOUCHER_NOT_FOUND.error),
                GTMHelper.getInstance().getContentLabel(contentProduct?.content)
            )
            handleModalError(resources.getString(R.string.voucher_error_voucher_not_found))
            return
        }

        if (cause == VoucherExceptions.VOUCHER_DISABLED.error) {
            GtmUtils.pushContentEvent(
                arrayOf(GTMHelper.Category.RENT.toString(),
                    GTMHelper.SubCategory.VOUCHER.toString(),
                    GTMHelper.SubCategory.CHECK.toString(),
                    GTMHelper.SubCategory.FAILED.toString(),
                    VoucherExceptions.VOUCHER_DISABLED.error),
                GTMHelper.getInstance().getContentLabel(contentProduct?.content)
            )
            handleModalError(resources.getString(R.string.voucher_error_voucher_disabled))
            return
        }

        if (cause == VoucherExceptions.VOUCHER_ALREADY_REDEEMED.error) {
            GtmUtils.pushContentEvent(
                arrayOf(GTMHelper.Category.RENT.toString(),
                    GTMHelper.SubCategory.VOUCHER.toString(),
                    GTMHelper.SubCategory.CHECK.toString(),
                    GTMHelper.SubCategory.FAILED.toString(),
                    VoucherExceptions.VOUCHER_ALREADY_REDEEMED.error),
                GTMHelper.getInstance().getContentLabel(contentProduct?.content)
            )
            handleModalError(resources.getString(R.string.voucher_error_voucher_already_redeemed))
            return
        }

        if (cause == VoucherExceptions.VOUCHER_REDEMPTIONS_LIMIT.error) {
            GtmUtils.pushContentEvent(
                arrayOf(GTMHelper.Category.RENT.toString(),
                    GTMHelper.SubCategory.VOUCHER.toString(),
                    GTMHelper.SubCategory.CHECK.toString(),
                    GTMHelper.SubCategory.FAILED.toString(),
                    VoucherExceptions.VOUCHER_REDEMPTIONS_LIMIT.error),
                GTMHelper.getInstance().getContentLabel(contentProduct?.content)
            )
            handleModalError(resources.getString(R.string.voucher_error_voucher_redemptions_limit))
            return
        }

        if (cause == VoucherExceptions.VOUCHER_EXPIRED.error) {
            GtmUtils.pushContentEvent(
                arrayOf(GTMHelper.Category.RENT.toString(),
                    GTMHelper.SubCategory.VOUCHER.toString(),
                    GTMHelper.SubCategory.CHECK.toString(),
                    GTMHelper.SubCategory.FAILED.toString(),
                    VoucherExceptions.VOUCHER_EXPIRED.error),
                GTMHelper.getInstance().getContentLabel(contentProduct?.content)
            )
            handleModalError(resources.getString(R.string.voucher_error_voucher_expired))
            return
        }

        // This branch and the billing-code branch below show the same message text.
        if (cause == VoucherExceptions.VOUCHER_CANNOT_BE_USED.error) {
            GtmUtils.pushContentEvent(
                arrayOf(GTMHelper.Category.RENT.toString(),
                    GTMHelper.SubCategory.VOUCHER.toString(),
                    GTMHelper.SubCategory.CHECK.toString(),
                    GTMHelper.SubCategory.FAILED.toString(),
                    VoucherExceptions.VOUCHER_CANNOT_BE_USED.error),
                GTMHelper.getInstance().getContentLabel(contentProduct?.content)
            )
            handleModalError(resources.getString(R.string.voucher_error_insufficient_coupon))
            return
        }

        if (cause == VoucherExceptions.BILLING_CODE_ERROR.error) {
            GtmUtils.pushContentEvent(
                arrayOf(GTMHelper.Category.RENT.toString(),
                    GTMHelper.SubCategory.VOUCHER.toString(),
                    GTMHelper.SubCategory.CHECK.toString(),
                    GTMHelper.SubCategory.FAILED.toString(),
                    VoucherExceptions.BILLING_CODE_ERROR.error),
                GTMHelper.getInstance().getContentLabel(contentProduct?.content)
            )
            handleModalError(resources.getString(R.string.voucher_error_insufficient_coupon))
            return
        }

        // For unmatched errors, an error event is pushed with no code, and a toast is shown
        // instead of a field error. Any error already under the field stays as it was.
        GtmUtils.pushContentEvent(
            arrayOf(GTMHelper.Category.RENT.toString(),
                GTMHelper.SubCategory.VOUCHER.toString(),
                GTMHelper.SubCategory.CHECK.toString(),
                GTMHelper.SubCategory.ERROR.toString()),
            GTMHelper.getInstance().getContentLabel(contentProduct?.content)
        )
        Toast.makeText(context, resources.getString(R.string.voucher_error_voucher_generic), Toast.LENGTH_SHORT).show()
    }

    private fun handleModalError(message: String) {
        // The error text is always set. The icon is added only while the fragment still has both a
        // context and an activity.
        couponTextInputLayout.error = message
        if (context != null && activity != null) {
            val errorIcon = ContextCompat.getDrawable(context!!, R.drawable.ic_error_outline)
            // MULTIPLY blends the icon's pixels with yellow, giving a yellow-tinted icon on the
            // right side of the input.
            errorIcon?.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(activity!!, R.color.yellow),
                PorterDuff.Mode.MULTIPLY)
            editDiscountCode.setCompoundDrawablesWithIntrinsicBounds(
                /* left = */ null,
                /* top = */ null,
                /* right = */ errorIcon,
                /* bottom = */ null
            )
        }
    }

    /**
     * Only RENT sends a request: device type, the cleaned code and the rent item id, composed with
     * the shared scheduler transformer. Any other type logs and emits a single null item.
     */
    private fun getValidateVoucherObservable(coupon: String): Observable<AvsApiResponse<VoucherResponse>>? {
        return when (purchaseType) {
            PurchaseType.RENT -> AVSApi.getInstance().validateVoucher(FlavorApp.getInstance().getDeviceType(),coupon,contentProduct?.product?.rent?.itemId).compose(ObserverHelper.getInstance().applySchedulers())
            else -> {
                Timber.d("getValidateVoucherObservable: purchase type not supported")
                Observable.just(null)
            }
        }
    }

    companion object {

        /**
         * The bundle keys below are shared by the arguments and the saved instance state.
         */
        private const val CONTENT_PRODUCT: String = "ContentProduct"

        private const val PURCHASE_TYPE: String = "PurchaseType"

        @JvmStatic
        fun newInstance(contentProduct: ContentProduct? = null, listener: OnVoucherApplyListener, purchaseType: PurchaseType): DiscountCouponDialog {
            val args = Bundle()
            val discountCouponDialogFragment = DiscountCouponDialog()

            args.putParcelable(CONTENT_PRODUCT, contentProduct)
            args.putSerializable(PURCHASE_TYPE, purchaseType)
            discountCouponDialogFragment.arguments = args

            discountCouponDialogFragment.setTargetFragment(listener as Fragment, 0)
            return discountCouponDialogFragment
        }
    }
}
