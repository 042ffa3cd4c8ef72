/*
 * Starts a rent, subscription or purchase request for a content product and reports the result
 * both to the tag-manager event helpers and to the caller's listener. initPurchaseProcess pushes
 * an offer or content event first, then purchaseContent sends the request through AVSApi while a
 * progress dialog is shown. On success, selling and asset-ID events are pushed and the callback
 * for the chosen type is invoked. On error, errorHandler pushes failure events and may show an
 * alert for known error codes; otherwise it calls onPurchaseFail. Every member is static, and no
 * state is kept between calls.
 */
package br.com.lanvonix.now.ui.component.pin;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.ContentHelper;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.user.ContractType;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.ui.details.PurchaseFailListener;
import br.com.lanvonix.now.ui.details.PurchaseOptionListener;
import br.com.lanvonix.now.ui.details.RentOptionListener;
import br.com.lanvonix.now.ui.details.SubscriptionOptionListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import timber.log.Timber;

public class PurchasePinDialogHelper
{
	// ***** VALIDATE PIN ***** //

	private static final String NO_CREDIT        = "ACN_8003";
	/**
	 * Like NO_CREDIT above, these codes are matched against the message of the error's cause in
	 * errorHandler, after trimming and ignoring case. NO_CREDIT, MISSING_BILLING_CODE and
	 * PURCHASE_ERROR are checked only for rentals, and NOT_ELEGIBLE only for subscriptions.
	 */
	private static final String MISSING_BILLING_CODE   = "ACN_8004";
	private static final String PURCHASE_ERROR   = "ACN_8005";
	private static final String NOT_ELEGIBLE     = "ACN_3150";
	public static final String SMS_COULD_NOT_BE_SENT = "ACN_8012";
	public static final String INVALIDATE_AUTHCODE   = "ERR_300";


	// ***** PURCHASE ***** //

	public static void initPurchaseProcess(PurchaseType purchaseType, ContentProduct contentProduct, Context context, PurchaseFailListener purchaseFailListener, Float discount)
	{
        // Each case below builds the same four-slot layout: category, price text, pin-check
        // category, then success sub-category.
        String[] gtmValuesForOfferEvent = null;
        boolean isThereAnOfferPrice = false;

        switch (purchaseType)
		{
			case RENT:
				// Only the rent price uses the discount argument; the subscription and purchase
				// prices come from the product alone.
				gtmValuesForOfferEvent = new String[]
                {
                        GTMHelper.Category.RENT.toString(),
                        ContentHelper.getDiscountedRentPrice(context, contentProduct, discount),
                        GTMHelper.Category.PIN_CHECK.toString(),
                        GTMHelper.SubCategory.SUCCESS.toString()
                };
                isThereAnOfferPrice = contentProduct.getProduct().getRent().hasDiscountedPrice();
				break;
			case SUBSCRIPTION:

                gtmValuesForOfferEvent = new String[]
                {
                        GTMHelper.Category.SUBSCRIPTION.toString(),
                        ContentHelper.getDiscountedSubscriptionPrice(context, contentProduct),
                        GTMHelper.Category.PIN_CHECK.toString(),
                        GTMHelper.SubCategory.SUCCESS.toString()
                };
                isThereAnOfferPrice = contentProduct.getProduct().getSubscription().hasDiscountedPrice();
			    break;

			case PURCHASE:
				gtmValuesForOfferEvent = new String[]
                {
                        GTMHelper.Category.PURCHASE.toString(),
                        ContentHelper.getDiscountedPurchasePrice(context, contentProduct),
                        GTMHelper.Category.PIN_CHECK.toString(),
                        GTMHelper.SubCategory.SUCCESS.toString()
                };
                isThereAnOfferPrice = contentProduct.getProduct().getPurchase().hasDiscountedPrice();
				break;
		}

		// The choice follows the selected option's own discounted-price flag, not the discount
		// argument. For example, a rent with discount null but a discounted rent price still takes
		// the offer path.
		if(isThereAnOfferPrice)
        {
            // The content label is passed with the four values. Only the offer path also pushes a
            // provider event, with EVENT_OFFER.
            GtmUtils.pushOfferEvent(gtmValuesForOfferEvent, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
            GtmUtils.pushContentProviderEvent(GtmUtils.Event.EVENT_OFFER, contentProduct.getContent());
        }
        else
        {
            GtmUtils.pushContentEvent(gtmValuesForOfferEvent, GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
        }

		// hasDiscount depends only on whether a discount object was given: a Float of 0.0 still
		// yields true, and null yields false.
		purchaseContent(purchaseType, contentProduct, context, purchaseFailListener, discount != null);
	}

	private static void purchaseContent(PurchaseType purchaseType, ContentProduct contentProduct, Context context, PurchaseFailListener purchaseFailListener, boolean hasDiscount)
	{
        // The dialog is created here, shown only when the request is subscribed and dismissed when
        // the request terminates, so it closes whether the request succeeds or fails.
        AlertDialog progressDialog = ActivityHelper.progressDialog(context);

        // The device type and hasDiscount are sent with the request. The ObserverHelper scheduler
        // transformer is applied before the dialog hooks and the subscription.
        AVSApi.getInstance()
				.purchaseItem(FlavorApp.getInstance().getDeviceType(), contentProduct, purchaseType, hasDiscount)
						.compose(ObserverHelper.getInstance().applySchedulers())
						.doOnSubscribe(progressDialog::show)
						.doOnTerminate(progressDialog::dismiss)
						.subscribe(response ->
						{
							// Each branch pushes a selling event, then asset IDs, then casts the
							// listener to its success interface. The caller must therefore pass a
							// RentOptionListener, SubscriptionOptionListener or
							// PurchaseOptionListener matching the chosen type, or the cast throws
							// ClassCastException.
							switch (purchaseType)
							{
								case RENT:
									GtmUtils.pushSellingEvent(GTMHelper.Category.TVOD,
											GTMHelper.SubCategory.SUCCESS,
											GTMHelper.getInstance().getContentLabel(contentProduct.getContent()),
											GTMHelper.getInstance().getRentPrice(contentProduct));

                                     	// Episodes report two asset IDs from formatAssetIdLabel:
                                     	// the pair's first element is tagged "Episode" and its
                                     	// second "Series". Any other content reports its own id
                                     	// once, with no tag.
                                     	if(contentProduct.getContent() instanceof Episode)
                                        	{	Pair pairAssetIdLabel = GTMHelper.getInstance().formatAssetIdLabel(contentProduct.getContent());
                                            		GtmUtils.pushAssetID(GTMHelper.Category.RENT, GTMHelper.SubCategory.SUCCESS, (String) pairAssetIdLabel.first, "Episode");
                                            		GtmUtils.pushAssetID(GTMHelper.Category.RENT, GTMHelper.SubCategory.SUCCESS, (String) pairAssetIdLabel.second, "Series");
                                        	}
                                		else
                                        {
                                                GtmUtils.pushAssetID(GTMHelper.Category.RENT, GTMHelper.SubCategory.SUCCESS, contentProduct.getContent().getId());
                                        }
									((RentOptionListener) purchaseFailListener).onRentSuccess();
									break;

								case SUBSCRIPTION:
									// Subscriptions are labelled by package name and subscription
									// price rather than by content label.
									GtmUtils.pushSellingEvent(GTMHelper.Category.SVOD,
											GTMHelper.SubCategory.SUCCESS,
											GTMHelper.getInstance().getSubscriptionPackageName(contentProduct),
											GTMHelper.getInstance().getSubscriptionPrice(contentProduct));
									if(contentProduct.getContent() instanceof Episode)
                                    				{	Pair pairAssetIdLabel = GTMHelper.getInstance().formatAssetIdLabel(contentProduct.getContent());
                                    						GtmUtils.pushAssetID(GTMHelper.Category.SUBSCRIPTION, GTMHelper.SubCategory.SUCCESS, (String) pairAssetIdLabel.first, "Episode");
                                    						GtmUtils.pushAssetID(GTMHelper.Category.SUBSCRIPTION, GTMHelper.SubCategory.SUCCESS, (String) pairAssetIdLabel.second, "Series");
                                    				}
                                                  	else
                                                    {
                                                            GtmUtils.pushAssetID(GTMHelper.Category.SUBSCRIPTION, GTMHelper.SubCategory.SUCCESS, contentProduct.getContent().getId());
                                                    }
									((SubscriptionOptionListener) purchaseFailListener).onSubscribeSuccess();
									break;

								case PURCHASE:
									GtmUtils.pushSellingEvent(GTMHelper.Category.EST,
											GTMHelper.SubCategory.SUCCESS,
											GTMHelper.getInstance().getContentLabel(contentProduct.getContent()),
											GTMHelper.getInstance().getPurchasePrice(contentProduct));
									if(contentProduct.getContent() instanceof Episode)
                                    	{	Pair pairAssetIdLabel = GTMHelper.getInstance().formatAssetIdLabel(contentProduct.getContent());
                                        	GtmUtils.pushAssetID(GTMHelper.Category.PURCHASE, GTMHelper.SubCategory.SUCCESS, (String) pairAssetIdLabel.first, "Episode");
                                        	GtmUtils.pushAssetID(GTMHelper.Category.PURCHASE, GTMHelper.SubCategory.SUCCESS, (String) pairAssetIdLabel.second, "Series");
                                    	}
                                	else
                                    {
                                						GtmUtils.pushAssetID(GTMHelper.Category.PURCHASE, GTMHelper.SubCategory.SUCCESS, contentProduct.getContent().getId());
                    }
									((PurchaseOptionListener) purchaseFailListener).onPurchaseSuccess();
									break;
							}

                            // Pushed after the type-specific events and after the listener
                            // callback, for every purchase type.
                            GtmUtils.pushContentProviderEvent(GtmUtils.Event.EVENT_SELLING, contentProduct.getContent());

                        }, error -> PurchasePinDialogHelper.errorHandler(error, purchaseType, contentProduct, context, purchaseFailListener));
	}

	/**
	 * Every branch logs the error and pushes a selling error event, failed asset IDs and a
	 * provider selling event. Only the error-code branches below return early; those skip
	 * onPurchaseFail, so the caller is not notified in those cases.
	 */
	private static void errorHandler(Throwable error, PurchaseType purchaseType, ContentProduct contentProduct, Context context, PurchaseFailListener purchaseFailListener)
	{
		// The full throwable is logged before any tagging, so its stack trace is kept even when a
		// dialog handles the error.
		Timber.e(error, "errorHandler: %s", error.getMessage());

		switch (purchaseType)
		{
			case RENT:
							GtmUtils.pushSellingEvent(GTMHelper.Category.TVOD,
					GTMHelper.SubCategory.ERROR,
					GTMHelper.getInstance().getContentLabel(contentProduct.getContent()),
					GTMHelper.getInstance().getRentPrice(contentProduct));
                 // In the rent branch the provider event comes before the asset IDs; in the other
                 // two branches it comes after them.
                 GtmUtils.pushContentProviderEvent(GtmUtils.Event.EVENT_SELLING, contentProduct.getContent());

                if(contentProduct.getContent() instanceof Episode)
                {	Pair pairAssetIdLabel = GTMHelper.getInstance().formatAssetIdLabel(contentProduct.getContent());
                    GtmUtils.pushAssetID(GTMHelper.Category.RENT, GTMHelper.SubCategory.FAILED, (String) pairAssetIdLabel.first, "Episode");
                    GtmUtils.pushAssetID(GTMHelper.Category.RENT, GTMHelper.SubCategory.FAILED, (String) pairAssetIdLabel.second, "Series");
                }
                else
                {
                    GtmUtils.pushAssetID(GTMHelper.Category.RENT, GTMHelper.SubCategory.FAILED, contentProduct.getContent().getId());
                }

				// Codes are checked in the order NO_CREDIT, MISSING_BILLING_CODE, PURCHASE_ERROR.
				// An error with no cause, or with any other code, falls through to break and then
				// onPurchaseFail.
				if(error.getCause() != null && error.getCause().getMessage().trim().equalsIgnoreCase(NO_CREDIT))
				{

                    // The price shown is the rent's discounted price, whether or not a discount
                    // was passed to initPurchaseProcess.
                    String rentPrice = contentProduct.getProduct().getRent().getDiscountedPrice();
                    String rentTitle = GTMHelper.getInstance().getContentLabel(contentProduct.getContent()).toString();

					// Only the contract types named in the case labels below get a dialog and an
					// error event. For any other type nothing is shown, yet the return below still
					// skips onPurchaseFail.
					switch (AuthorizationManager.getInstance().getUser().getContractType())
					{
						case CLARO_MOVEL_PRE:
						case CLARO_MOVEL_CTL:
							// Both grouped contract types share this message, which is formatted
							// with the content title and the rent price.
							showDialog(R.string.all_unavailable_content_title_claro_movel, context.getResources().getString(R.string.purchase_alert_pin_no_credit_claro_movel_pre, rentTitle, rentPrice), context);
							GtmUtils.pushClaroMovelErrorEvent(GTMHelper.Category.NO_CREDIT_ERROR,
                                                                                          GTMHelper.SubCategory.ERROR,
                                                                                            GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
							break;
						case CLARO_MOVEL_POS:
							showDialog(R.string.all_unavailable_content_title_claro_movel, context.getResources().getString(R.string.purchase_alert_pin_no_credit_claro_movel_pos, rentTitle, rentPrice), context);
							GtmUtils.pushClaroMovelErrorEvent(GTMHelper.Category.NO_CREDIT_ERROR,
                                                                                            GTMHelper.SubCategory.ERROR,
                                                                                            GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
							break;
					}
					return;

				}
				else if(error.getCause() != null && error.getCause().getMessage().trim().equalsIgnoreCase(MISSING_BILLING_CODE))
				{
					// Billing-code and purchase errors share the generic message and differ only
					// in the event category pushed.
					showDialog(R.string.all_unavailable_content_title_claro_movel, context.getResources().getString(R.string.purchase_generic_error), context);
					GtmUtils.pushClaroMovelErrorEvent(GTMHelper.Category.BILLING_CODE_ERROR,
                                                                                    GTMHelper.SubCategory.ERROR,
                                                                                    GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
					return;

				}
				else if(error.getCause() != null && error.getCause().getMessage().trim().equalsIgnoreCase(PURCHASE_ERROR))
				{
					showDialog(R.string.all_unavailable_content_title_claro_movel, context.getResources().getString(R.string.purchase_generic_error), context);
					GtmUtils.pushClaroMovelErrorEvent(GTMHelper.Category.MSE,
                                                                                    GTMHelper.SubCategory.ERROR,
                                                                                    GTMHelper.getInstance().getContentLabel(contentProduct.getContent()));
					return;

				}

				break;
			case SUBSCRIPTION:
									GtmUtils.pushSellingEvent(GTMHelper.Category.SVOD,
											GTMHelper.SubCategory.ERROR,
											GTMHelper.getInstance().getSubscriptionPackageName(contentProduct),
											GTMHelper.getInstance().getSubscriptionPrice(contentProduct));
                    			if(contentProduct.getContent() instanceof Episode)
                                        	{	Pair pairAssetIdLabel = GTMHelper.getInstance().formatAssetIdLabel(contentProduct.getContent());
                                            		GtmUtils.pushAssetID(GTMHelper.Category.SUBSCRIPTION, GTMHelper.SubCategory.FAILED, (String) pairAssetIdLabel.first, "Episode");
                                            		GtmUtils.pushAssetID(GTMHelper.Category.SUBSCRIPTION, GTMHelper.SubCategory.FAILED, (String) pairAssetIdLabel.second, "Series");
                                        	}
                                               else
                                                {
                                                        GtmUtils.pushAssetID(GTMHelper.Category.SUBSCRIPTION, GTMHelper.SubCategory.FAILED, contentProduct.getContent().getId());
                                                }



				GtmUtils.pushContentProviderEvent(GtmUtils.Event.EVENT_SELLING, contentProduct.getContent());

				// For subscriptions, only NOT_ELEGIBLE gets a dialog; which message is shown, and
				// how, depends on the user's contract type.
				if(error.getCause() != null && error.getCause().getMessage().trim().equalsIgnoreCase(NOT_ELEGIBLE))
				{
					String messageError;
                                        int messageTitle = R.string.all_unavailable_content_title;

                                        if (AuthorizationManager.getInstance().getUser().getContractType() == ContractType.CLARO)
                                        {
					    // showDialog returns the dialog it has shown, so its message TextView can
					    // be looked up. Setting LinkMovementMethod lets link spans in the message
					    // respond to taps.
					    TextView textView = (TextView) showDialog(messageTitle, context.getResources().getString(R.string.all_unavailable_content_claro), context).findViewById(android.R.id.message);
					    textView.setMovementMethod(LinkMovementMethod.getInstance());
                                        }
                                        else
                                        {
                                             	// Every other contract type gets a separate message
                                             	// in a plain dialog, with no movement method set.
                                             	messageError = context.getResources().getString(R.string.purchase_alert_pin_unavailable_content_net_message_without_link);
					        showDialog(messageTitle, messageError, context);
				        }
					return;
				}
				break;

			// Purchases have no code-specific dialogs, so every purchase error ends in
			// onPurchaseFail.
			case PURCHASE:
												GtmUtils.pushSellingEvent(GTMHelper.Category.EST,
											GTMHelper.SubCategory.ERROR,
											GTMHelper.getInstance().getContentLabel(contentProduct.getContent()),
											GTMHelper.getInstance().getPurchasePrice(contentProduct));
                    					if(contentProduct.getContent() instanceof Episode)
                                                {	Pair pairAssetIdLabel = GTMHelper.getInstance().formatAssetIdLabel(contentProduct.getContent());
                                                        	GtmUtils.pushAssetID(GTMHelper.Category.PURCHASE, GTMHelper.SubCategory.FAILED, (String) pairAssetIdLabel.first, "Episode");
                                                        	GtmUtils.pushAssetID(GTMHelper.Category.PURCHASE, GTMHelper.SubCategory.FAILED, (String) pairAssetIdLabel.second, "Series");
                                                }
                                                   else
                                                    {
                                                            GtmUtils.pushAssetID(GTMHelper.Category.PURCHASE, GTMHelper.SubCategory.FAILED, contentProduct.getContent().getId());
                                            }



				GtmUtils.pushContentProviderEvent(GtmUtils.Event.EVENT_SELLING, contentProduct.getContent());
				break;
		}

		// Reached for every error that no early return above has handled.
		purchaseFailListener.onPurchaseFail();
	}


	// ***** AUXILIARY METHODS ***** //

	private static AlertDialog showDialog(int messageTitle, String messageError, Context context)
	{
		// Returns the dialog after it is already shown. The positive button only dismisses it and
		// triggers no other action.
		return new AlertDialog.Builder(context)
				.setTitle(messageTitle)
				.setMessage(messageError)
				.setPositiveButton(R.string.all_dialog_default_positive, (dialog, which) -> dialog.dismiss())
				.show();
	}
}
