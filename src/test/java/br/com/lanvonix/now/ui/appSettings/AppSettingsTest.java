/*
 * Exercises the app settings screen against the stored preferences and the download manager. The
 * first test gives the device a fingerprint sensor through Robolectric's shadow and signs in. It
 * then toggles Wi-Fi only, picks a quality in its dialog and turns the purchase PIN off through
 * its expansion screen and PIN dialog, checking each choice in NetPreferenceManager and on screen.
 * The second test drives the activity lifecycle by hand to check that download updates refresh the
 * storage legend only while the screen is resumed.
 */
package br.com.lanvonix.now.ui.appSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.ui.component.settings.PurchaseCustomSwitchExpansionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** J33: the app settings store what the user picks, and the app reads it back. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void settingsAreStoredAndReadBack() {
        // Hardware present with one enrolled fingerprint is the set-up under which the fingerprint
        // login option is later expected to be VISIBLE.
        FingerprintManager sensor = (FingerprintManager) FlavorApp.getInstance().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager shadowSensor = Shadow.extract(sensor);
        shadowSensor.setIsHardwareDetected(true);
        shadowSensor.setDefaultFingerprints(1);
        // Signed in through the native form, which marks the user so.
        AppTest.signIn("ana@example.com", "senha123").setNativeLogged(true);
        AppSettingsActivity settings = AppTest.launch(AppSettingsActivity.class, new Intent());
        NetPreferenceManager preferences = NetPreferenceManager.getInstance();

        // Wi-Fi only (on at first) holds downloads on mobile data, the device's network here.
        CompoundButton wifiOnly = settings.findViewById(R.id.activity_app_config_wifi_switch);
        // The switch starts on, so downloads are refused on the current network until it is
        // cleared.
        assertTrue(wifiOnly.isChecked());
        assertFalse(DownloadsManager.getInstance().canDownloadInCurrentNetwork());
        // The click goes to the row, not to the switch, and it must both flip the switch and store
        // false.
        settings.findViewById(R.id.activity_app_config_wifi).performClick();
        assertFalse(wifiOnly.isChecked());
        assertFalse(preferences.getWifiOnly());
        assertTrue(DownloadsManager.getInstance().canDownloadInCurrentNetwork());

        settings.findViewById(R.id.activity_app_config_quality).performClick();
        // Picking the high radio in the latest dialog must store quality 2 and set the subtitle to
        // the high label.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.single_choice_two_lines_radio_high).performClick();
        assertEquals(2, preferences.getQuality());
        assertEquals(settings.getString(R.string.app_settings_config_quality_high), text(settings, R.id.activity_app_config_quality_subtitle));
        assertTrue(text(settings, R.id.activity_app_config_quality_legend_free).length() > 0);
        assertTrue(text(settings, R.id.activity_app_config_quality_legend_now).contains("0"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_login_fingerprint_option).getVisibility());

        // Purchase PIN: turning it off asks the PIN; a purchase then confirms in one click.
        settings.findViewById(R.id.settings_purchase_pin_option).findViewById(R.id.settingsCustomSwitchComponent).performClick();
        // Clicking the switch records a start request for the expansion screen, which the test
        // then launches from that intent.
        Intent next = AppTest.nextActivity(settings);
        PurchaseCustomSwitchExpansionActivity purchasePin = AppTest.launch(PurchaseCustomSwitchExpansionActivity.class, next);
        purchasePin.findViewById(R.id.switchButton).performClick();
        AlertDialog pin = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pin_edit_text)).setText("1234");
        // The PIN check is asynchronous, so the switch is read only after the stored flag has
        // turned off.
        AppTest.waitUntil(() -> !preferences.isPurchasePinEnabled());
        assertFalse(((CompoundButton) purchasePin.findViewById(R.id.switchButton)).isChecked());
    }

    /** The storage figures follow the downloads while the screen is in front, and again once it returns. */
    @Test
    public void storageFiguresFollowTheDownloadsOnlyWhileShown() {
        AppTest.signIn("ana@example.com", "senha123");
        // Built through ActivityController rather than AppTest.launch, so that pause and resume
        // can be called directly.
        ActivityController<AppSettingsActivity> screen = Robolectric.buildActivity(AppSettingsActivity.class, new Intent()).setup();
        TextView free = screen.get().findViewById(R.id.activity_app_config_quality_legend_free);
        screen.pause();
        // Cleared first, so any later refresh shows up as non-empty text.
        free.setText("");
        // An update pushed while paused must leave the cleared text untouched.
        DownloadsManager.getInstance().downloadManagerUpdateSubject.onNext(null);
        assertEquals("", free.getText().toString());
        // Resuming must fill the legend again, even though no update is pushed after it.
        screen.resume();
        assertTrue(free.getText().length() > 0);
    }

    /**
     * Reads a view's text by id; the id must name a TextView, or the cast fails.
     */
    private static String text(AppSettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
