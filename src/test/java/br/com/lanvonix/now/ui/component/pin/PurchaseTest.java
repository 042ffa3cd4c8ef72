/*
 * Walks the purchase dialog from the details pages and from a home banner. The test server records
 * each purchase request, and its paid flag decides whether a charge succeeds. Helpers find the
 * NewPurchaseDialog and the DiscountCouponDialog among the activity's fragments once their views
 * exist, click the centred buttons through their inner view and read dialog messages. The tests
 * cover a wrong then a right PIN with the one-click offer, a coupon lowering the price, the PIN
 * attempt limit leading to the PIN reset page, a coupon applied after the screen is recreated, a
 * refused buy, and a subscription confirmed by an SMS code.
 */
package br.com.lanvonix.now.ui.component.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static br.com.lanvonix.now.AppTest.latestDialog;
import static br.com.lanvonix.now.AppTest.openDetails;
import static br.com.lanvonix.now.AppTest.press;
import static br.com.lanvonix.now.AppTest.typePin;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TestFlavorApp;
import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.data.api.user.UserApi;
import br.com.lanvonix.now.data.cookies.CookiesManager;
import br.com.lanvonix.now.ui.component.pin.discountCouponDialog.DiscountCouponDialog;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.player.PlayerActivity;
import br.com.lanvonix.now.ui.webView.GenericWebView;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J24: rent, buy or subscribe from the details through the purchase dialog. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void rentAsksPinThenOneClickFailsUnpaidThenPlaysWhenPaid() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = openDetails("101", R.id.fragment_movie_details_body_highlight_button);
        View rent = details.findViewById(R.id.fragment_movie_details_body_highlight_button);
        click(rent);
        NewPurchaseDialog dialog = purchaseDialog(details);
        View confirm = dialog.getView().findViewById(R.id.new_purchase_dialog_confirm_button);
        // Before any coupon, the confirm label shows the full rent price.
        assertEquals("Alugar por R$ 7,90", text(confirm, R.id.centered_text));

        click(confirm);
        typePin("9999");
        assertTrue(message(latestDialog()).contains("2"));
        typePin("1234");
        // The first right PIN offers one-click buying; taking it confirms the rent.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        // The server records "rent-101 2" for this attempt; without paid set it refuses the
        // charge, and the app shows the generic purchase error.
        AppTest.waitUntil(() -> TestFlavorApp.server.purchases.contains("rent-101 2"));
        AppTest.waitUntil(() -> details.getString(R.string.purchase_generic_error).equals(message(latestDialog())));
        press(AlertDialog.BUTTON_POSITIVE);
        // After the failure the purchase dialog stays added, so the same confirm button can be
        // used to retry.
        assertTrue(dialog.isAdded());

        // With paid set, the same confirm now brings the one-click confirmation instead of the
        // PIN, then closes the dialog and shows the play button.
        TestFlavorApp.server.paid = true;
        click(confirm);
        AppTest.waitUntil(() -> details.getString(R.string.one_click_dialog_rent_confirmation).equals(message(latestDialog())));
        press(AlertDialog.BUTTON_POSITIVE);
        AppTest.waitUntil(() -> !dialog.isAdded());
        View play = details.findViewById(R.id.fragment_movie_item_play_button);
        AppTest.waitUntil(() -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        assertEquals(PlayerActivity.class.getName(), AppTest.nextActivity(details).getComponent().getClassName());
    }

    @Test
    public void couponDiscountIsShownAndPinLimitSendsToResetPage() throws Exception {
        AppTest.signIn("bruno@example.com", "senha456");
        DetailsActivity details = openDetails("104", R.id.fragment_movie_details_body_highlight_button);
        click(details.findViewById(R.id.fragment_movie_details_body_highlight_button));
        NewPurchaseDialog dialog = purchaseDialog(details);
        View confirm = dialog.getView().findViewById(R.id.new_purchase_dialog_confirm_button);
        assertEquals("Alugar por R$ 12,90", text(confirm, R.id.centered_text));

        dialog.getView().findViewById(R.id.new_purchase_dialog_insert_coupon).performClick();
        DialogFragment coupon = couponDialog(details);
        ((EditText) coupon.getView().findViewById(R.id.editDiscountCode)).setText("DESCONTO5");
        coupon.getView().findViewById(R.id.btnConfirmDiscount).performClick();
        AppTest.waitUntil(() -> dialog.getView().findViewById(R.id.new_purchase_dialog_realized_discount).getVisibility() == View.VISIBLE);
        // A 5,00 coupon on 12,90 leaves 7,90, which must appear as the value, in the discount line
        // and on the confirm label.
        assertEquals("R$ 7,90", text(dialog.getView(), R.id.new_purchase_dialog_txt_value));
        assertEquals("- R$ 5,00", text(dialog.getView(), R.id.new_purchase_dialog_txt_discount));
        assertEquals("Alugar por R$ 7,90", text(confirm, R.id.centered_text));

        click(confirm);
        typePin("9999");
        typePin("9998");
        typePin("9997");
        // Three wrong PINs in a row must reach the limit message, and accepting it asks for the
        // reset page.
        assertEquals(details.getString(R.string.pin_dialog_wrong_pin_attempts_limit_reached_message), message(latestDialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent reset = AppTest.nextActivity(details);
        assertEquals(GenericWebView.class.getName(), reset.getComponent().getClassName());
        // The reset intent carries the web page URL under "webviewUrl", and that URL ends in
        // "web/pin".
        assertTrue(reset.getStringExtra("webviewUrl").endsWith("web/pin"));
        // The page resets the PIN, which then confirms.
        OkHttpClient web = new OkHttpClient.Builder().cookieJar(CookiesManager.getInstance().getCookieJar()).build();
        // Plays the page's PIN change by requesting the URL with "?pin=5555" through the app's
        // cookie jar, so the request carries the signed-in session.
        try (Response page = web.newCall(new Request.Builder().url(reset.getStringExtra("webviewUrl") + "?pin=5555").build()).execute()) {
            assertTrue(page.isSuccessful());
        }
        click(confirm);
        typePin("5555");
        // The new PIN is accepted, and this time the one-click removal message follows.
        assertEquals(details.getString(R.string.one_click_to_buy_dialog_removal_modal_message), message(latestDialog()));
    }

    /** A coupon applied after the screen turned lowers the price in the purchase dialog shown since. */
    @Test
    public void couponAppliedAfterTheScreenTurnsLowersThePriceShown() {
        AppTest.signIn("bruno@example.com", "senha456");
        // The movie id is set on the UrlType path before launch, while the intent carries only the
        // enum's ordinal under "urlKey".
        UrlType.MOVIE.setPath("104");
        ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("urlKey", UrlType.MOVIE.ordinal())).setup();
        // Waits until the highlight button is both present and shown before clicking it.
        click(AppTest.waitFor(() -> {
            View button = details.get().findViewById(R.id.fragment_movie_details_body_highlight_button);
            return button != null && button.isShown() ? button : null;
        }));
        purchaseDialog(details.get()).getView().findViewById(R.id.new_purchase_dialog_insert_coupon).performClick();
        couponDialog(details.get());

        details.recreate();
        // The coupon dialog is looked up again on the recreated activity's fragment manager.
        DialogFragment coupon = couponDialog(details.get());
        ((EditText) coupon.getView().findViewById(R.id.editDiscountCode)).setText("DESCONTO5");
        coupon.getView().findViewById(R.id.btnConfirmDiscount).performClick();
        // The purchase dialog is also fetched from the recreated activity, so the discount is
        // checked on the dialog shown since the recreation.
        NewPurchaseDialog dialog = purchaseDialog(details.get());
        AppTest.waitUntil(() -> dialog.getView().findViewById(R.id.new_purchase_dialog_realized_discount).getVisibility() == View.VISIBLE);
        assertEquals("R$ 7,90", text(dialog.getView(), R.id.new_purchase_dialog_txt_value));
    }

    /** A refused buy on the details says so, whatever the refusal code; a buy offers no coupon. */
    @Test
    public void refusedBuyOnTheDetailsShowsTheFailure() {
        // Without paid, the server refuses the charge.
        TestFlavorApp.server.paid = false;
        AppTest.signIn("ana@example.com", "senha123");
        // Ana keeps her purchase PIN, past the one-click offer of her first PIN.
        NetPreferenceManager.getInstance().setPurchasePinEnabled(true);
        NetPreferenceManager.getInstance().setPurchasePinPreferenceSetted(true);
        DetailsActivity details = openDetails("104", R.id.fragment_movie_details_body_custom_purchase_button);
        details.findViewById(R.id.fragment_movie_details_body_custom_purchase_button).performClick();
        NewPurchaseDialog dialog = purchaseDialog(details);
        // A buy hides the coupon entry.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.new_purchase_dialog_insert_coupon).getVisibility());
        click(dialog.getView().findViewById(R.id.new_purchase_dialog_confirm_button));
        AppTest.waitForPinDialog();
        typePin("1234");
        AppTest.waitUntil(() -> !dialog.isAdded());
        // The refusal ends with the generic failure toast once the dialog has closed.
        assertEquals(details.getString(R.string.all_purchase_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void mobileContractSubscribesFromBannerWithSmsCode() {
        TestFlavorApp.server.paid = false;
        AppTest.signIn("bruno@example.com", "senha456");
        // Bruno's mobile line as his default contract, as the contract selection sets it.
        AtomicReference<Object> chosen = new AtomicReference<>();
        // Sets the default contract through the user API directly; either the result or the error
        // lands in chosen, so the wait ends in both cases.
        UserApi.getInstance().putDefaultContractId("cm-11987654321", FlavorApp.getInstance().getDeviceType().getValue(),
                FlavorApp.getInstance().getDeviceId_2()).subscribe(chosen::set, chosen::set);
        AppTest.waitFor(chosen::get);
        // Signing in again loads the user with the new default contract.
        AppTest.signIn("bruno@example.com", "senha456");
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // Uses the banner page at index 2, found by its title.
        View subscribe = bannerButton(home, 2, "Noite Clara");

        NewPurchaseDialog dialog = subscribeWithSms(home, subscribe);
        // The description shows the phone number masked, with only its last four digits visible.
        assertTrue(text(dialog.getView(), R.id.new_purchase_dialog_claro_description).contains("(11) *****-4321"));
        // A code that differs only in its first character must be refused with the invalid code
        // toast.
        typePin("x" + TestFlavorApp.server.smsCode.substring(1));
        assertEquals(home.getString(R.string.claro_pin_dialog_invalid_code), ShadowToast.getTextOfLatestToast());
        typePin(TestFlavorApp.server.smsCode);
        AppTest.waitUntil(() -> !dialog.isAdded());
        // The last recorded purchase is the subscription; with paid unset it still fails with the
        // generic toast.
        assertEquals("sub-cinema 1", TestFlavorApp.server.purchases.get(TestFlavorApp.server.purchases.size() - 1));
        assertEquals(home.getString(R.string.all_purchase_fail), ShadowToast.getTextOfLatestToast());

        TestFlavorApp.server.paid = true;
        subscribeWithSms(home, subscribe);
        typePin(TestFlavorApp.server.smsCode);
        // Once paid, the banner's subscribe button must disappear.
        AppTest.waitUntil(() -> subscribe.getVisibility() == View.GONE);
        // Restores the unpaid state on the shared server.
        TestFlavorApp.server.paid = false;
    }

    /** The purchase button of the home banner's page (tablets show it), once shown. */
    private static View bannerButton(HomeActivity home, int position, String title) {
        ViewPager banner = AppTest.waitFor(() -> home.findViewById(R.id.player_live_list_viewpager));
        // Waits for enough pages so that setCurrentItem(position) has a page to move to.
        AppTest.waitUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > position);
        banner.setCurrentItem(position);
        View button = AppTest.waitFor(() -> {
            // Only pages the ViewPager has created are its children, so the search repeats until
            // the titled page is among them.
            for (int i = 0; i < banner.getChildCount(); i++) {
                View page = banner.getChildAt(i);
                if (title.equals(text(page, R.id.banner_carousel_item_title))) return page.findViewById(R.id.banner_carousel_purchase_button);
            }
            return null;
        });
        AppTest.waitUntil(() -> button.getVisibility() == View.VISIBLE);
        return button;
    }

    /** Opens the subscribe option and confirms it; the back end sends the SMS code and the app asks for it. */
    private static NewPurchaseDialog subscribeWithSms(FragmentActivity activity, View subscribe) {
        // Cleared first, so the wait below ends only on a code sent for this attempt.
        TestFlavorApp.server.smsCode = null;
        click(subscribe);
        NewPurchaseDialog dialog = purchaseDialog(activity);
        click(dialog.getView().findViewById(R.id.new_purchase_dialog_confirm_button));
        // Both the sent code and a showing dialog with a PIN field must be present before a code
        // is typed.
        AppTest.waitUntil(() -> TestFlavorApp.server.smsCode != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.pin_edit_text) != null);
        return dialog;
    }

    private static NewPurchaseDialog purchaseDialog(FragmentActivity details) {
        return AppTest.waitFor(() -> {
            for (Fragment f : details.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once it has a view, so callers can read its children
                // right away.
                if (f instanceof NewPurchaseDialog && f.getView() != null) return (NewPurchaseDialog) f;
            }
            return null;
        });
    }

    private static DialogFragment couponDialog(FragmentActivity details) {
        return AppTest.waitFor(() -> (DialogFragment) details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiscountCouponDialog && f.getView() != null).findFirst().orElse(null));
    }

    /** Clicks one of the app's centred icon buttons, which hand clicks to their inner button. */
    private static void click(View button) {
        // Callers pass the outer button, and the click goes to its inner centred_button.
        button.findViewById(R.id.centered_button).performClick();
    }

    private static String message(AlertDialog dialog) {
        // Reads the standard message TextView in the AlertDialog's window.
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
