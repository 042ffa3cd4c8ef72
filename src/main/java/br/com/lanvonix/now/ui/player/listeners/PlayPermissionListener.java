/*
 * Outcomes of a play-permission check. Each need* callback asks the user for a step: parental
 * approval, subscription, rental, purchase, or a choice of purchase option. onCantPlay and onError
 * end the check, and the two onSuccess overloads report that it passed. scheduleIsInBlackout
 * reports a blackout in the schedule.
 */
package br.com.lanvonix.now.ui.player.listeners;

import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

public interface PlayPermissionListener {

    void needParentalControlApproval();

    void needSubscription(ContentProduct contentProduct);

    void needRent(ContentProduct contentProduct);

    void needPurchase(ContentProduct contentProduct);

    void needChoosePurchase(ContentProduct contentProduct);

    void onSuccess(CDNResult cdnResultNetResponse, ContentProduct channel);

    void onSuccess();

    void onError(ContentPlayPermissionStatus errorMessageResId, Throwable throwable);

    void onCantPlay(ContentPlayPermissionStatus reason);

    void scheduleIsInBlackout();
}
