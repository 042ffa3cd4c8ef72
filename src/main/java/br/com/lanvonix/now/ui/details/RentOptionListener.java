/*
 * Rent listener: success is declared here, failure comes from PurchaseFailListener.
 */
package br.com.lanvonix.now.ui.details;

public interface RentOptionListener extends PurchaseFailListener {
    void onRentSuccess();
}
