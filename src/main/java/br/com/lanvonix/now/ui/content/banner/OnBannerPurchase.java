/*
 * Callback the banner code calls when a subscription purchase succeeds.
 */
package br.com.lanvonix.now.ui.content.banner;

public interface OnBannerPurchase {

    void onBannerSubscriptionSuccess();

}
