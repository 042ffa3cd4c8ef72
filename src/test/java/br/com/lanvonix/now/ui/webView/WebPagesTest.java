/*
 * Checks the web pages reached from Home's drawer and the Smart TV balloon. Before each test, both
 * walkthrough flags are set, a user signs in and the splash runs once, so the stored API config
 * read later is present. pageOf clicks a drawer row, checks which activity it starts, launches
 * that activity and waits for its WebView to load an address. The last test reads the stored
 * config, changes its devices part and saves it again, so Home's drawer reflects the change.
 */
package br.com.lanvonix.now.ui.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.config.model.ConfigAvsClient;
import br.com.lanvonix.now.data.api.model.Devices;
import br.com.lanvonix.now.tdu.TDUAndPolicyActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.intervention.InterventionSmartTvActivity;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J37 and J38: the web pages opened from Home's drawer, and the Smart TV balloon. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void signedInWithServerSettings() {
        NetPreferenceManager.getInstance().setFirstLaunch();
        NetPreferenceManager.getInstance().setMultiteleiWalkthroughSeen();
        AppTest.signIn("ana@example.com", "senha123");
        // The splash's next intent is discarded; running it here is what sets up the signed-in
        // state, and each test launches Home itself.
        AppTest.nextActivity(AppTest.launch(SplashScreenActivity.class, new Intent()));
    }

    /** Starts the page the drawer row opens and returns the address its web view loads. */
    private static String pageOf(Activity home, int row, Class<? extends Activity> screen) {
        // The expected class is asserted before launching, so a row that starts the wrong screen
        // fails here and not in the web view wait.
        home.findViewById(row).performClick();
        Intent intent = AppTest.nextActivity(home);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity page = AppTest.launch(screen, intent);
        return AppTest.waitFor(() -> {
            WebView webView = page.findViewById(R.id.fragmentWebView);
            // Polls until the page's WebView exists and Robolectric's shadow reports a loaded URL;
            // null keeps the wait going.
            return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        });
    }

    @Test
    public void termsAndPrivacyPagesOpenFromTheDrawer() {
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        assertTrue(pageOf(home, R.id.drawer_tdu_button, TDUAndPolicyActivity.class).endsWith("terms-of-use.pdf"));
        assertTrue(pageOf(home, R.id.drawer_privacy_policy_button, TDUAndPolicyActivity.class).endsWith("privacy-policy.pdf"));
    }

    @Test
    public void smartTvBalloonShowsOnceAndActivationPageOpens() {
        // Clearing the stored flag makes the first Home launch show the balloon. The preference
        // must still report true right after, and the next Home launch must hide the balloon.
        NetPreferenceManager.getInstance().removePreference(NetPreferenceManager.SMART_TV_INTERVENTATION);
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        View balloon = home.findViewById(R.id.balloon_intervention_active_smart_tv_card_view);
        assertEquals(View.VISIBLE, balloon.getVisibility());
        assertTrue(NetPreferenceManager.getInstance().showSmartTvInterventation());

        // Clicking the balloon's text must start InterventionSmartTvActivity; the drawer row then
        // opens the activation web page.
        AppTest.click(balloon, home.getString(R.string.smart_tv_intervention_balloon));
        assertEquals(InterventionSmartTvActivity.class.getName(), AppTest.nextActivity(home).getComponent().getClassName());
        assertTrue(pageOf(home, R.id.drawer_config_activate_smart, GenericWebView.class).contains("web/smart-tv"));

        HomeActivity again = AppTest.launch(HomeActivity.class, new Intent());
        assertEquals(View.GONE, again.findViewById(R.id.balloon_intervention_active_smart_tv_card_view).getVisibility());

        // With the server's smart-tv devices off, the drawer offers no activation.
        ConfigAvsClient config = NetPreferenceManager.getInstance().getApiConfigSettings();
        // Only the devices part is rebuilt, with smart TV off; banners, epg and tooltip are kept,
        // so any change in the drawer comes from that one switch.
        NetPreferenceManager.getInstance().setApiConfigSettings(new ConfigAvsClient(config.getBanners(), new Devices(false), config.getEpg(), config.getTooltip()));
        assertEquals(View.GONE, AppTest.launch(HomeActivity.class, new Intent()).findViewById(R.id.drawer_config_activate_smart).getVisibility());
    }
}
