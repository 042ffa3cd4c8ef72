/*
 * Drives the PIN prompt for renting, buying or subscribing to a content product, and reports each
 * PIN outcome as an analytics event through GtmUtils. The constructor registers the dialog as its
 * own pinListener, so the PinDialog results it receives arrive in onPinSuccess, onPinFail,
 * onPinError and onPinCanceled. Most events carry the purchase category, a price string from
 * ContentHelper and an outcome. They go to pushOfferEvent when the matching rent, subscription or
 * purchase offer has a discounted price, and to pushContentEvent otherwise. A correct PIN hands
 * type, product, context, listener and voucher price to
 * PurchasePinDialogHelper.initPurchaseProcess.
 */
package br.com.lanvonix.now.ui.component.pin;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.ContentHelper;
import br.com.lanvonix.now.ui.details.PurchaseFailListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.GTMHelper.Category;
import br.com.lanvonix.now.ui.utils.GTMHelper.SubCategory;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

public class PurchasePinDialog extends PinDialog implements PinListener {

    protected PurchaseType purchaseType;
    private PurchaseFailListener onPurchaseListener;
    protected ContentProduct contentProduct;

    /**
     * Used only for rent price strings and for initPurchaseProcess; subscription and purchase
     * prices are built without it.
     */
    private final Float priceWithVoucherDiscount;

    public PurchasePinDialog(final PurchaseFailListener onPurchaseListener, final Context context, final ContentProduct contentProduct, final PurchaseType purchaseType,
                             final Float priceWithVoucherDiscount) {
        super(context);
        this.onPurchaseListener = onPurchaseListener;
        this.contentProduct = contentProduct;
        // Points the inherited pinListener field at this instance, so PIN results reported through
        // that field reach the overrides in this class.
        pinListener = this;
        this.purchaseType = purchaseType;
        this.priceWithVoucherDiscount = priceWithVoucherDiscount;
    }

    @Override
    public void onPinFail(final PinErrorCode pinErrorCode) {
        String[] properties = null;
        boolean discount = false;

        // The reset-pin click sends a two-element content event, the enum constant name plus
        // RESET_PIN, with no price, whatever the discount state.
        if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED_RESET_CLICK == pinErrorCode) {
            GtmUtils.pushContentEvent(new String[]{purchaseType.name(), SubCategory.RESET_PIN.toString()}, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
        } else {
            // Builds a four-slot array: category, price, PIN_CHECK and outcome. Index 3 is the
            // only slot rewritten below.
            switch (purchaseType) {
                case RENT:
                    properties = new String[]{Category.RENT.toString(),
                            ContentHelper.getDiscountedRentPrice(context, contentProduct, priceWithVoucherDiscount),
                            Category.PIN_CHECK.toString(),
                            SubCategory.FAILED.toString()};
                    // The discount flag comes from the same offer whose price was used, so offer
                    // and price always refer to the same product option.
                    discount = contentProduct.getProduct().getRent().hasDiscountedPrice();
                    break;
                case SUBSCRIPTION:
                    properties = new String[]{Category.SUBSCRIPTION.toString(),
                            ContentHelper.getDiscountedSubscriptionPrice(context, contentProduct),
                            Category.PIN_CHECK.toString(),
                            SubCategory.FAILED.toString()};
                    discount = contentProduct.getProduct().getSubscription().hasDiscountedPrice();
                    break;
                case PURCHASE:
                    properties = new String[]{Category.PURCHASE.toString(),
                            ContentHelper.getDiscountedPurchasePrice(context, contentProduct),
                            Category.PIN_CHECK.toString(),
                            SubCategory.FAILED.toString()};
                    discount = contentProduct.getProduct().getPurchase().hasDiscountedPrice();
                    break;
            }

            // When the retry limit is reached, the failure is sent first and then the same event as blocked
            if (discount) {
                // The array is reused and index 3 is overwritten after the first push. For
                // example, a discounted rent that reaches the retry limit sends [RENT, price,
                // PIN_CHECK, FAILED] and then [RENT, price, PIN_CHECK, BLOCKED]. Any other error
                // code sends only the FAILED event.
                if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == pinErrorCode) {
                    GtmUtils.pushOfferEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                    properties[3] = SubCategory.BLOCKED.toString();
                }
                GtmUtils.pushOfferEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
            } else {
                if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == pinErrorCode) {
                    GtmUtils.pushContentEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                    properties[3] = SubCategory.BLOCKED.toString();
                }
                GtmUtils.pushContentEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
            }
        }
    }

    @Override
    public void onPinSuccess() {
        // Purchasing starts only after PIN validation. Purchase failures are reported to
        // onPurchaseListener, which this dialog only forwards.
        PurchasePinDialogHelper.initPurchaseProcess(purchaseType, contentProduct, context, onPurchaseListener, priceWithVoucherDiscount);
    }

    /**
     * A cancelled PIN entry sends no analytics event and starts nothing.
     */
    @Override
    public void onPinCanceled() {
    }

    /**
     * Mirrors onPinFail with ERROR as the outcome. There is no retry-limit or reset branch, so
     * exactly one event is pushed per call when purchaseType is RENT, SUBSCRIPTION or PURCHASE.
     */
    @Override
    public void onPinError() {
        String[] properties = null;
        boolean discount = false;

        switch (purchaseType) {
            case RENT:
                properties = new String[]{Category.RENT.toString(),
                        ContentHelper.getDiscountedRentPrice(context, contentProduct, priceWithVoucherDiscount),
                        Category.PIN_CHECK.toString(),
                        SubCategory.ERROR.toString()};
                discount = contentProduct.getProduct().getRent().hasDiscountedPrice();
                break;
            case SUBSCRIPTION:
                properties = new String[]{Category.SUBSCRIPTION.toString(),
                        ContentHelper.getDiscountedSubscriptionPrice(context, contentProduct),
                        Category.PIN_CHECK.toString(),
                        SubCategory.ERROR.toString()};
                discount = contentProduct.getProduct().getSubscription().hasDiscountedPrice();
                break;
            case PURCHASE:
                properties = new String[]{Category.PURCHASE.toString(),
                        ContentHelper.getDiscountedPurchasePrice(context, contentProduct),
                        Category.PIN_CHECK.toString(),
                        SubCategory.ERROR.toString()};
                discount = contentProduct.getProduct().getPurchase().hasDiscountedPrice();
                break;
        }

        if (discount) {
            GtmUtils.pushOfferEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
        } else {
            GtmUtils.pushContentEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
        }
    }

    /**
     * sendGTM controls only the SHOW analytics event; the dialog is shown either way. The returned
     * dialog comes from the inherited show(title, message) overload.
     */
    @Override
    public AlertDialog show(final boolean sendGTM) {
        AlertDialog alertDialog = null;
        switch (purchaseType) {
            case SUBSCRIPTION:
                if (sendGTM) {
                    // SHOW events use a three-element array, category, price and SHOW, without the
                    // PIN_CHECK slot used by the failure and error events.
                    final String[] properties = new String[]{Category.SUBSCRIPTION.toString(),
                            ContentHelper.getDiscountedSubscriptionPrice(context, contentProduct),
                            SubCategory.SHOW.toString()};

                    if (contentProduct.getProduct().getSubscription().hasDiscountedPrice()) {
                        GtmUtils.pushOfferEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                    } else {
                        GtmUtils.pushContentEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                    }

                }

                // Neither the subscription price nor its alert text receives the voucher price.
                alertDialog = show(context.getResources().getString(R.string.all_purchase_subscribe_title), ContentHelper.getSubPriceAlertText(context, contentProduct));
                break;
            case PURCHASE:
                if (sendGTM) {
                    final String[] properties = new String[]{Category.PURCHASE.toString(),
                            ContentHelper.getDiscountedPurchasePrice(context, contentProduct),
                            SubCategory.SHOW.toString()};

                    if (contentProduct.getProduct().getPurchase().hasDiscountedPrice()) {
                        GtmUtils.pushOfferEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                    } else {
                        GtmUtils.pushContentEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                    }

                }

                alertDialog = show(context.getResources().getString(R.string.all_purchase_purchase_title), ContentHelper.getPurchasePriceAlertText(context, contentProduct));
                break;
            // The default branch treats every type other than SUBSCRIPTION and PURCHASE as a rent.
            default:
                if (sendGTM) {
                    final String[] properties = new String[]{Category.RENT.toString(),
                            ContentHelper.getDiscountedRentPrice(context, contentProduct, priceWithVoucherDiscount),
                            SubCategory.SHOW.toString()};

                    if (contentProduct.getProduct().getRent().hasDiscountedPrice()) {
                        GtmUtils.pushOfferEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                    } else {
                        GtmUtils.pushContentEvent(properties, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
                    }

                }
                // Rent is the only branch whose alert text and tracked price both take
                // priceWithVoucherDiscount.
                alertDialog = show(context.getResources().getString(R.string.purchase_rent_title), ContentHelper.getRentPriceAlertText(context, contentProduct, priceWithVoucherDiscount));
        }
        return alertDialog;
    }

    /**
     * Asks for a plain yes or no confirmation instead of a PIN, using the listener passed in
     * rather than this dialog. Confirming calls onPinSuccess and cancelling calls onPinCanceled,
     * so a caller can reuse the PIN flow's callbacks. No analytics events are sent here.
     */
    public void oneClickConfirmation(final PinListener pinListener) {
        String positiveButtonText;
        String message;
        switch (purchaseType) {
            case SUBSCRIPTION: {
                positiveButtonText = context.getString(R.string.one_click_subscribe);
                message = context.getString(R.string.one_click_dialog_subscription_confirmation);
                break;
            }

            case PURCHASE: {
                positiveButtonText = context.getString(R.string.one_click_purchase);
                message = context.getString(R.string.one_click_dialog_purchase_confirmation);
                break;
            }

            // As in show, any type other than subscription or purchase gets the rent wording.
            default: {
                positiveButtonText = context.getString(R.string.one_click_rent);
                message = context.getString(R.string.one_click_dialog_rent_confirmation);
                break;
            }
        }

        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // it ends only through a button and one of the two listener callbacks always runs. The
        // cancel button dismisses the dialog before notifying the listener.
        new AlertDialog.Builder(context).setTitle(R.string.all_attention).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveButtonText, (dialog, which) -> pinListener.onPinSuccess()).setNegativeButton(
                context.getString(R.string.one_click_cancel), (dialog, id) -> {
                    dialog.dismiss();
                    pinListener.onPinCanceled();
                }).show();
    }
}
