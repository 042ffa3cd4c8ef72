package br.com.lanvonix.now;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;
import br.com.lanvonix.now.ui.walkthrough.basic.WalkThroughActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher loads the settings from the server and routes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchLoadsSettingsAndGoesToWalkthrough() {
        SplashScreenActivity splash = AppTest.launch(SplashScreenActivity.class, new Intent());
        Intent next = AppTest.nextActivity(splash);

        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        NetPreferenceManager preferences = NetPreferenceManager.getInstance();
        assertNotNull(preferences.getApiConfigSettings());
        assertNotNull(preferences.getLoginProviders());
    }

    @Test
    public void signedInUserGoesHome() {
        NetPreferenceManager.getInstance().setFirstLaunch();
        NetPreferenceManager.getInstance().setMultiteleiWalkthroughSeen();
        AppTest.signIn("ana@example.com", "senha123");

        SplashScreenActivity splash = AppTest.launch(SplashScreenActivity.class, new Intent());

        assertEquals(HomeActivity.class.getName(), AppTest.nextActivity(splash).getComponent().getClassName());
    }
}
