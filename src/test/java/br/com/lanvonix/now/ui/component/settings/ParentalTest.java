/*
 * Exercises parental control under Robolectric. Playing a title rated above the profile's level
 * raises a PIN dialog: a wrong PIN keeps the dialog open and starts nothing, and the right PIN
 * leads to the player. The parental settings screen, reached through openParentalSettings, then
 * turns control off with the same PIN, and the title plays with no prompt. The second test turns
 * control on, keeps the PIN behind a fingerprint and unlocks playback with the fake sensor. Both
 * tests set up that sensor with fingerprintSensor before opening the parental screen, and both
 * read and change the enabled flag in the NetPreferenceManager singleton.
 */
package br.com.lanvonix.now.ui.component.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static br.com.lanvonix.now.AppTest.latestDialog;
import static br.com.lanvonix.now.AppTest.openDetails;
import static br.com.lanvonix.now.AppTest.press;
import static br.com.lanvonix.now.AppTest.typePin;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.appSettings.AppSettingsActivity;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** J34: a title above the parental level asks the parental PIN; the settings turn control off with it. */
@RunWith(RobolectricTestRunner.class)
public class ParentalTest {

    @Test
    public void titleAboveLevelAsksPinUntilControlIsTurnedOff() {
        AppTest.signIn("ana@example.com", "senha123");
        // Rated 16, above Ana's level 14.
        DetailsActivity details = openDetails("102", R.id.fragment_movie_item_play_button);
        details.findViewById(R.id.fragment_movie_item_play_button).performClick();
        // The dialog's message is read only after this wait returns, so latestDialog refers to the
        // PIN prompt and not to an earlier dialog.
        AppTest.waitForPinDialog();
        assertEquals(details.getString(R.string.alert_pin_message_parental), message(latestDialog()));
        // A wrong PIN must leave the dialog showing; a null next started activity proves the
        // player was not launched.
        typePin("9999");
        assertTrue(latestDialog().isShowing());
        assertNull(shadowOf(details).getNextStartedActivity());
        typePin("4321");
        // The first right PIN offers to remove control; keeping it plays.
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        // nextActivity gives the intent started from the details screen; comparing the class name
        // confirms it is the player and not some other screen.
        assertEquals(PlayerActivity.class.getName(), AppTest.nextActivity(details).getComponent().getClassName());

        fingerprintSensor();
        ParentalCustomSwitchExpansionActivity parental = openParentalSettings();
        // With control on, tapping the switch asks for the PIN; the result is checked both in the
        // preference singleton and in the switch label.
        parental.findViewById(R.id.switchButton).performClick();
        typePin("4321");
        assertFalse(NetPreferenceManager.getInstance().isParentalControlEnabled());
        assertEquals(parental.getString(R.string.custom_switch_activity_settings_switch_disabled_text),
                ((TextView) parental.findViewById(R.id.switchText)).getText().toString());

        // Same title as before, now with control off: the play click alone must start the player,
        // with no PIN typed.
        details = openDetails("102", R.id.fragment_movie_item_play_button);
        details.findViewById(R.id.fragment_movie_item_play_button).performClick();
        assertEquals(PlayerActivity.class.getName(), AppTest.nextActivity(details).getComponent().getClassName());
    }

    @Test
    public void controlTurnedOnWithPinKeptForFingerprintIsAskedOnPlay() {
        AppTest.signIn("bruno@example.com", "senha456");
        // Forces control off first, so the switch click below always turns it on, whatever the
        // account had stored.
        NetPreferenceManager.getInstance().setParentalControlEnabled(false);
        ShadowFingerprintManager sensor = fingerprintSensor();
        ParentalCustomSwitchExpansionActivity parental = openParentalSettings();
        // No PIN is typed here: the next two assertions expect control enabled and the PIN checker
        // row visible right after the click.
        parental.findViewById(R.id.switchButton).performClick();
        assertTrue(NetPreferenceManager.getInstance().isParentalControlEnabled());
        assertEquals(View.VISIBLE, parental.findViewById(R.id.pinChecker).getVisibility());

        // The fingerprint option asks the PIN, then keeps it behind the finger.
        parental.findViewById(R.id.fingerprintOption).performClick();
        typePin("0000");
        // Polls until the latest dialog holds the fingerprint prompt's circle; only then is the
        // fake sensor told to succeed, so the success reaches that prompt.
        AppTest.waitUntil(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.fingerprint_request_circle) != null);
        sensor.authenticationSucceeds();
        // The fingerprint checker row turning visible is taken as the sign that the PIN is now
        // kept behind the finger.
        AppTest.waitUntil(() -> parental.findViewById(R.id.fingerprintChecker).getVisibility() == View.VISIBLE);

        // Bruno's level 1 asks for every title; the finger unlocks it.
        DetailsActivity details = openDetails("103", R.id.fragment_movie_item_play_button);
        details.findViewById(R.id.fragment_movie_item_play_button).performClick();
        // On play the dialog shows the fingerprint image instead of asking for a typed PIN;
        // nothing is started until the sensor reports success.
        AppTest.waitUntil(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.fingerprint_request_image) != null);
        assertNull(shadowOf(details).getNextStartedActivity());
        sensor.authenticationSucceeds();
        assertEquals(PlayerActivity.class.getName(), AppTest.nextActivity(details).getComponent().getClassName());
    }

    /**
     * Makes the Robolectric shadow of the app's fingerprint service report hardware and one
     * enrolled finger, and returns it so a test can call authenticationSucceeds later.
     */
    private static ShadowFingerprintManager fingerprintSensor() {
        ShadowFingerprintManager sensor = Shadow.extract(FlavorApp.getInstance().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /** App settings' parental row, which opens the parental screen where a fingerprint is enrolled. */
    private static ParentalCustomSwitchExpansionActivity openParentalSettings() {
        // Robolectric records started activities without launching them, so the intent recorded by
        // the parental row's click is passed to launch to get the parental screen.
        AppSettingsActivity settings = AppTest.launch(AppSettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_parental_control_option).findViewById(R.id.settingsCustomSwitchComponent).performClick();
        return AppTest.launch(ParentalCustomSwitchExpansionActivity.class, AppTest.nextActivity(settings));
    }

    private static String message(AlertDialog dialog) {
        // The cast assumes the dialog has a standard android.R.id.message text view, as an
        // AlertDialog built with a message does.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
