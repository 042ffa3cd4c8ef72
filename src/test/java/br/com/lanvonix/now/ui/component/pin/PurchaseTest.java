package br.com.lanvonix.now.ui.component.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TestFlavorApp;
import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.ui.component.pin.discountCouponDialog.DiscountCouponDialog;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.player.PlayerActivity;
import br.com.lanvonix.now.ui.webView.GenericWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J24: rent, buy or subscribe from the details through the purchase dialog. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void rentAsksPinThenOneClickFailsUnpaidThenPlaysWhenPaid() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = openDetails("101");
        View rent = details.findViewById(R.id.fragment_movie_details_body_highlight_button);
        click(rent);
        NewPurchaseDialog dialog = purchaseDialog(details);
        View confirm = dialog.getView().findViewById(R.id.new_purchase_dialog_confirm_button);
        assertEquals("Alugar por R$ 7,90", text(confirm, R.id.centered_text));

        click(confirm);
        typePin("9999");
        assertTrue(message(latestDialog()).contains("2"));
        typePin("1234");
        // The first right PIN offers one-click buying; taking it confirms the rent.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        AppTest.waitUntil(() -> TestFlavorApp.server.purchases.contains("rent-101 2"));
        AppTest.waitUntil(() -> !latestDialog().isShowing());
        assertTrue(dialog.isAdded());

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
    public void couponDiscountIsShownAndPinLimitSendsToResetPage() {
        AppTest.signIn("bruno@example.com", "senha456");
        DetailsActivity details = openDetails("104");
        click(details.findViewById(R.id.fragment_movie_details_body_highlight_button));
        NewPurchaseDialog dialog = purchaseDialog(details);
        View confirm = dialog.getView().findViewById(R.id.new_purchase_dialog_confirm_button);
        assertEquals("Alugar por R$ 12,90", text(confirm, R.id.centered_text));

        dialog.getView().findViewById(R.id.new_purchase_dialog_insert_coupon).performClick();
        DialogFragment coupon = AppTest.waitFor(() -> (DialogFragment) details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DiscountCouponDialog && f.getView() != null).findFirst().orElse(null));
        ((EditText) coupon.getView().findViewById(R.id.editDiscountCode)).setText("DESCONTO5");
        coupon.getView().findViewById(R.id.btnConfirmDiscount).performClick();
        AppTest.waitUntil(() -> dialog.getView().findViewById(R.id.new_purchase_dialog_realized_discount).getVisibility() == View.VISIBLE);
        assertEquals("R$ 7,90", text(dialog.getView(), R.id.new_purchase_dialog_txt_value));
        assertEquals("- R$ 5,00", text(dialog.getView(), R.id.new_purchase_dialog_txt_discount));
        assertEquals("Alugar por R$ 7,90", text(confirm, R.id.centered_text));

        click(confirm);
        typePin("9999");
        typePin("9998");
        typePin("9997");
        assertEquals(details.getString(R.string.pin_dialog_wrong_pin_attempts_limit_reached_message), message(latestDialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent reset = AppTest.nextActivity(details);
        assertEquals(GenericWebView.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getStringExtra("webviewUrl").endsWith("web/pin"));
    }

    private static DetailsActivity openDetails(String id) {
        UrlType.MOVIE.setPath(id);
        DetailsActivity details = AppTest.launch(DetailsActivity.class, new Intent().putExtra("urlKey", UrlType.MOVIE.ordinal()));
        AppTest.waitUntil(() -> {
            View button = details.findViewById(R.id.fragment_movie_details_body_highlight_button);
            return button != null && button.getVisibility() == View.VISIBLE;
        });
        return details;
    }

    private static NewPurchaseDialog purchaseDialog(DetailsActivity details) {
        return AppTest.waitFor(() -> {
            for (Fragment f : details.getSupportFragmentManager().getFragments()) {
                if (f instanceof NewPurchaseDialog && f.getView() != null) return (NewPurchaseDialog) f;
            }
            return null;
        });
    }

    /** Clicks one of the app's centred icon buttons, which hand clicks to their inner button. */
    private static void click(View button) {
        button.findViewById(R.id.centered_button).performClick();
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void typePin(String pin) {
        AlertDialog before = latestDialog();
        ((EditText) before.findViewById(R.id.pin_edit_text)).setText(pin);
        AppTest.waitUntil(() -> latestDialog() != before || !before.isShowing());
    }

    private static String message(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
