/*
 * Tests the browser redirects for a voucher account. The first is the expired-voucher alert on the
 * home, limited by a next-allowed timestamp stored in NetPreferenceManager. The second is the
 * purchase confirmation on a movie's details page. press clicks a dialog's positive button and
 * idles the main looper so the click's work runs. assertBrowser then checks that the next started
 * intent is a VIEW of the URL held in a string resource.
 */
package br.com.lanvonix.now.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.ui.component.pin.NewPurchaseDialog;
import br.com.lanvonix.now.ui.details.DetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J41: an expired voucher and the paywall send the user to the subscription pages in the browser. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeLinksTest {

    @Test
    public void expiredVoucherModalAtMostEvery8HoursAndPaywallOpenBrowser() {
        AppTest.signIn("carla@example.com", "senha789");
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // waitFor polls until an alert dialog has been shown at all.
        Dialog modal = AppTest.waitFor(ShadowAlertDialog::getLatestDialog);
        assertTrue(modal.isShowing());
        press(modal);
        assertBrowser(home, R.string.voucher_modal_url_expired);
        // The stored value is the time the alert may show again, so subtracting now gives about 8
        // hours (28,800,000 ms), allowed to be off by up to one minute.
        long next = NetPreferenceManager.getInstance().expiredVoucherModalPresentedTime() - System.currentTimeMillis();
        assertTrue(Math.abs(next - 8 * 3600_000L) < 60_000L);

        AppTest.launch(HomeActivity.class, new Intent());
        // Inside that 8-hour window a new home shows no alert, so the latest dialog is still the
        // same instance.
        assertSame(modal, ShadowAlertDialog.getLatestDialog());

        // The paywall of a title a voucher user can't buy.
        UrlType.MOVIE.setPath("101");
        DetailsActivity details = AppTest.launch(DetailsActivity.class, new Intent().putExtra("urlKey", UrlType.MOVIE.ordinal()));
        // The highlight button wraps a centered_button, and that inner view takes the click.
        View rent = AppTest.waitFor(() -> details.findViewById(R.id.fragment_movie_details_body_highlight_button));
        AppTest.waitUntil(() -> rent.getVisibility() == View.VISIBLE);
        rent.findViewById(R.id.centered_button).performClick();
        // The purchase dialog is a fragment. Fragments are polled until one has a created view.
        NewPurchaseDialog dialog = AppTest.waitFor(() -> {
            for (Fragment f : details.getSupportFragmentManager().getFragments()) {
                if (f instanceof NewPurchaseDialog && f.getView() != null) return (NewPurchaseDialog) f;
            }
            return null;
        });
        dialog.getView().findViewById(R.id.new_purchase_dialog_confirm_button).findViewById(R.id.centered_button).performClick();
        // Confirming raises an alert, and its positive button opens the purchase page in the
        // browser.
        press(ShadowAlertDialog.getLatestDialog());
        assertBrowser(details, R.string.all_voucher_url_purchase);
    }

    private static void press(Dialog dialog) {
        // android.R.id.button1 is the positive button of a framework alert dialog.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBrowser(Activity activity, int url) {
        Intent intent = AppTest.nextActivity(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(url), String.valueOf(intent.getData()));
    }
}
