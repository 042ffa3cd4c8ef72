/*
 * Kinds of details tag: rent, purchase, subscription, and available or expired download.
 */
package br.com.lanvonix.now.ui.component.buttons;

public enum DetailsCustomTagType {
    RENT,
    PURCHASE,
    SUBSCRIPTION,
    DOWNLOAD_AVAILABLE,
    DOWNLOAD_EXPIRED
}
