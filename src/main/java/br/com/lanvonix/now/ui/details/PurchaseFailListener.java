/*
 * Failure callback shared by the purchase, rent and subscription listeners.
 */
package br.com.lanvonix.now.ui.details;

public interface PurchaseFailListener {
    void onPurchaseFail();
}
