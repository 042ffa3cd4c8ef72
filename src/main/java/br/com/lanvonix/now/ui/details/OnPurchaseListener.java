/*
 * Combines purchase, rent and subscription success callbacks with one shared failure callback.
 */
package br.com.lanvonix.now.ui.details;

public interface OnPurchaseListener extends PurchaseOptionListener, RentOptionListener, SubscriptionOptionListener {
}
