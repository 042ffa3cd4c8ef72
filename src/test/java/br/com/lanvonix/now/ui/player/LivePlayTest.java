/*
 * Opens live programmes the way users reach them, through play links and legacy deep links
 * launched into the splash screen and forwarded to home, and through the live details screen. It
 * checks that the player starts, that start-over and go-live switch the live label's colour, and
 * that refusals show the expected dialog, toast or PIN prompt. The open helper returns the home
 * activity. Each test then polls home's started activities for the player intent, or waits on
 * dialogs and toasts. Accounts are switched with AppTest.signIn within a test to reach different
 * permission outcomes.
 */
package br.com.lanvonix.now.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21: a live link runs the live permission checks and plays the channel, or shows the refusal; J20 start-over, go-live. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    /** Opens the link through the launcher, as Android does, and returns the home it forwards to. */
    private HomeActivity open(Intent link) {
        // Both flags are set before the splash is launched. The assertion below requires the
        // splash to forward straight to home.
        NetPreferenceManager.getInstance().setFirstLaunch();
        NetPreferenceManager.getInstance().setMultiteleiWalkthroughSeen();
        SplashScreenActivity splash = AppTest.launch(SplashScreenActivity.class, link);
        // The link intent is expected to travel on to home, which runs the live checks.
        Intent next = AppTest.nextActivity(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return AppTest.launch(HomeActivity.class, next);
    }

    @Test
    public void playLinkPlaysTheChannelsLiveProgramme() {
        AppTest.signIn("ana@example.com", "senha123");
        HomeActivity home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ClaroBrasilNow://live/11/play")));

        // getNextStartedActivity consumes each intent it returns. A non-player intent makes the
        // lambda return null, so it is discarded and polling goes on until a player intent
        // appears.
        Intent player = AppTest.waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next == null || PlayerActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        LiveContent content = player.getParcelableExtra("content");
        assertEquals("11", content.getTvChannel().get(0).getId());
        // A play link is expected to resolve to the programme airing now on that channel.
        assertTrue(content.isScheduleLiveNow());
        PlayerActivity activity = AppTest.launch(PlayerActivity.class, player);
        AppTest.waitUntil(activity::isPlaying);
    }

    /** The kids channel's programmes all allow start-over: the "live" label turns white while it plays from the start. */
    @Test
    public void startOverPlaysTheProgrammeFromItsStartAndGoLiveReturns() {
        AppTest.signIn("ana@example.com", "senha123");
        HomeActivity home = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ClaroBrasilNow://live/12/play")));
        PlayerActivity player = AppTest.launch(PlayerActivity.class, AppTest.waitFor(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next == null || PlayerActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }));
        AppTest.waitUntil(player::isPlaying);
        // The total-time view doubles as the live label. Its colour is the signal checked here:
        // accent while live, white during start-over.
        TextView live = player.findViewById(R.id.player_overlay_total_time);
        int accent = player.getResources().getColor(R.color.player_live_accent);
        assertEquals(accent, live.getCurrentTextColor());

        // Lets pending main-thread work and any click debounce run out before the click, as
        // PlayTest.click does.
        AppTest.waitUntil(() -> true);
        player.findViewById(R.id.player_overlay_start_over).performClick();
        // Start-over stops playback at once, and the wait below covers the restart.
        assertFalse(player.isPlaying());
        AppTest.waitUntil(player::isPlaying);
        assertEquals(player.getResources().getColor(R.color.white), live.getCurrentTextColor());
        // The position is in milliseconds, so under 5000 means playback restarted within five
        // seconds of the programme's start.
        assertTrue(player.getCurrentPosition() < 5000);

        AppTest.waitUntil(() -> true);
        // The label itself is the go-live control.
        live.performClick();
        assertFalse(player.isPlaying());
        // Both conditions are polled together, since the colour may change only once live playback
        // resumes.
        AppTest.waitUntil(() -> player.isPlaying() && live.getCurrentTextColor() == accent);
    }

    /** From a live programme's details: play opens the player; above the user's parental level it asks the PIN first. */
    @Test
    public void playFromLiveDetailsOpensThePlayerOrAsksThePin() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = liveDetails("14");
        // The remember button is hidden because the programme is already on air, while
        // ReminderTest sets a reminder on a future one.
        assertEquals(View.GONE, details.findViewById(R.id.fragmentLiveDetailsRememberButtonHolder).getVisibility());
        details.findViewById(R.id.fragmentLiveDetailsPlayButton).performClick();
        assertEquals(PlayerActivity.class.getName(), AppTest.nextActivity(details).getComponent().getClassName());

        // Bruno's level is 10; the programme is rated 14.
        AppTest.signIn("bruno@example.com", "senha456");
        // The same details are opened again after the account switch, so only the parental level
        // changes the outcome.
        liveDetails("14").findViewById(R.id.fragmentLiveDetailsPlayButton).performClick();
        AppTest.waitForPinDialog();
    }

    /** The details of the channel's programme on now, as its link opens them. */
    private static DetailsActivity liveDetails(String channel) {
        // UrlType.LIVE is an enum constant, so the path set here is shared state. It stays in
        // place until the next call replaces it.
        UrlType.LIVE.setPath(channel);
        // Only the enum's ordinal travels in the intent; the details screen must read the path
        // from the constant itself.
        DetailsActivity details = AppTest.launch(DetailsActivity.class, new Intent().putExtra("urlKey", UrlType.LIVE.ordinal()));
        // The play holder becomes visible only once the programme has loaded, which is when the
        // play button can be clicked.
        AppTest.waitUntil(() -> details.findViewById(R.id.fragmentLiveDetailsPlayButtonHolder) != null
                && details.findViewById(R.id.fragmentLiveDetailsPlayButtonHolder).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Legacy links name a schedule: yesterday's first and second programmes of the sports channel. */
    @Test
    public void channelOutsideThePackagesIsRefusedAndBlackoutIsShown() {
        AppTest.signIn("bruno@example.com", "senha456");
        HomeActivity home = open(legacyLink("livecontent|130000"));
        // The dialog and its message view may appear before the text is set, so all three are
        // checked in one polled condition.
        AppTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && home.getString(R.string.all_purchase_error_cannot_be_bought_message).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));

        AppTest.signIn("ana@example.com", "senha123");
        HomeActivity second = open(legacyLink("livecontent|130001"));
        // A blackout is reported by a toast, not a dialog, and no player is started.
        AppTest.waitUntil(() -> second.getString(R.string.all_permission_error_blackout).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    private static Intent legacyLink(String content) {
        // The content value is nested in a Bundle carried under deep_link_extras, which is the
        // form the legacy link arrives in.
        Bundle extras = new Bundle();
        extras.putString("content", content);
        return new Intent().putExtra("deep_link_extras", extras);
    }
}
