/*
 * Robolectric tests of the launch route. On a fresh install the splash loads the API settings and
 * login providers and opens the walkthrough; with a stored user and both tours marked seen it
 * opens Home and has a JSESSIONID again after the old one was removed. texts walks a view tree
 * depth first and joins the text of each shown TextView, which the first test prints.
 */
package br.com.lanvonix.now;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvonix.now.data.cookies.CookiesManager;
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
        // The splash loads from the server in the background, so this waits for the intent it
        // starts instead of reading it at once.
        Intent next = AppTest.nextActivity(splash);

        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        NetPreferenceManager preferences = NetPreferenceManager.getInstance();
        assertNotNull(preferences.getApiConfigSettings());
        assertNotNull(preferences.getLoginProviders());

        // The README's start command runs this test: it prints what the first screen shows.
        WalkThroughActivity walkThrough = AppTest.launch(WalkThroughActivity.class, next);
        System.out.println("First screen (" + walkThrough.getClass().getSimpleName() + "):" + texts(walkThrough.getWindow().getDecorView()));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Buttons extend TextView, so their labels are collected too; hidden text views add an
            // empty string.
            return view.isShown() ? "\n  " + ((TextView) view).getText() : "";
        }
        StringBuilder texts = new StringBuilder();
        // The ViewGroup check in the loop condition makes a plain leaf View return an empty
        // string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void signedInUserGoesHome() {
        // Marking both tours seen is what recordSeen does at the end of the walkthrough, so the
        // splash has no tour left to route to.
        NetPreferenceManager.getInstance().setFirstLaunch();
        NetPreferenceManager.getInstance().setMultiteleiWalkthroughSeen();
        AppTest.signIn("ana@example.com", "senha123");
        // A restart keeps the user but not the session cookie: the server no longer knows the session.
        CookiesManager.getInstance().getCookieJar().removeJSession();

        SplashScreenActivity splash = AppTest.launch(SplashScreenActivity.class, new Intent());

        assertEquals(HomeActivity.class.getName(), AppTest.nextActivity(splash).getComponent().getClassName());
        // The JSESSIONID removed before launch is present again, so the splash obtained a new
        // session before routing.
        assertNotNull(CookiesManager.getInstance().getCookieJar().getCookieValue("JSESSIONID"));
    }
}
