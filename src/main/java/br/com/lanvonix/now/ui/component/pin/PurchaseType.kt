/*
 * The kind of purchase made, used to choose a payment method.
 */
package br.com.lanvonix.now.ui.component.pin

enum class PurchaseType {
    RENT, SUBSCRIPTION, PURCHASE
}
