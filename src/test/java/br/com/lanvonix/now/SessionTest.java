/*
 * Robolectric tests of session handling against the test back end: renewing the session when
 * connectivity returns, logging out locally when the server rejects the saved cookie, the periodic
 * keep-alive call, and logout from the drawer. Each test starts from a fresh sign-in with the last
 * session check moved two minutes back. reconnect sends the connectivity broadcasts for a drop and
 * a return, and jSession reads the JSESSIONID value the cookie jar holds, which the tests compare
 * before and after.
 */
package br.com.lanvonix.now;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import br.com.lanvonix.now.data.cookies.CookiesManager;
import br.com.lanvonix.now.ui.home.HomeActivity;

import java.time.Duration;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J8, J9: staying signed in and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void signedIn() {
        // The manager is a process-wide singleton, so a user left by an earlier test is cleared
        // before signing in again.
        AuthorizationManager.getInstance().logout();
        AppTest.signIn("ana@example.com", "senha123");
        // Two minutes back is past the one-minute spacing the first test checks, so the first
        // reconnect is free to renew.
        AuthorizationManager.getInstance().setLastCheckTime(new DateTime().minusMinutes(2));
    }

    @Test
    public void reconnectRenewsTheSessionAtMostOnceAMinute() {
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // Captured before the reconnect so the wait below can tell a renewed session from the old
        // one.
        String session = jSession();
        // The first try meets a connection that the server closed while it sat idle.
        TestFlavorApp.server.cutOff = "AutoLoginNET";
        reconnect();
        // The wait ends only when a different JSESSIONID is stored, so the app has to get past the
        // failed first attempt and renew.
        AppTest.waitUntil(() -> jSession() != null && !jSession().equals(session));
        assertNotNull(AuthorizationManager.getInstance().getUser());

        String renewed = jSession();
        // A second reconnect right after the renewal falls inside the one-minute spacing.
        reconnect();
        long end = System.currentTimeMillis() + 1000;
        // Keeps idling the main looper for one second, giving any renewal time to land before the
        // value is compared.
        AppTest.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(renewed, jSession());
    }

    @Test
    public void sessionTheServerNoLongerKnowsLogsOutLocally() {
        HttpUrl server = HttpUrl.parse(TestFlavorApp.server.getBaseUrl());
        // Stores an avs_cookie value the server has never issued, so the next session check is
        // rejected.
        CookiesManager.getInstance().getCookieJar().saveFromResponse(server,
                Collections.singletonList(Cookie.parse(server, "avs_cookie=forgotten; Path=/")));
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        reconnect();

        // Once the user is cleared, the login-problem toast and the emptied user preference
        // confirm it was the app that logged out.
        AppTest.waitUntil(() -> AuthorizationManager.getInstance().getUser() == null);
        assertEquals(home.getString(R.string.login_problem_toast), ShadowToast.getTextOfLatestToast());
        assertNull(NetPreferenceManager.getInstance().getUserPreference());
    }

    /** KeepAlive reads the clock through System.currentTimeMillis: instrumented, it follows the looper's clock. */
    @Test
    @Config(instrumentedPackages = "br.com.lanvonix.now.ui.KeepAlive")
    public void keepAliveCallsTheServerOnItsPeriodWhileLoggedIn() {
        AppTest.launch(HomeActivity.class, new Intent());
        int before = TestFlavorApp.server.keepAlives.get();
        // At most 240 steps of five seconds, twenty minutes of looper time, stopping as soon as
        // the keep-alive count rises.
        for (int i = 0; i < 240 && TestFlavorApp.server.keepAlives.get() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Idles the main looper once more so work posted back from background threads runs
            // within this step.
            AppTest.waitUntil(() -> true);
        }
        // Fails after thirty seconds if no keep-alive reached the server during the loop.
        AppTest.waitUntil(() -> TestFlavorApp.server.keepAlives.get() > before);
    }

    @Test
    public void drawerLogOutClearsUserAndCookiesAndShowsLoggedOutHeader() {
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // Opens the user drawer, asks to log out, and the next line confirms with the dialog's
        // positive button.
        home.findViewById(R.id.player_user_drawer_button).performClick();
        home.findViewById(R.id.drawer_logout_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(() -> AuthorizationManager.getInstance().getUser() == null);

        assertNull(NetPreferenceManager.getInstance().getUserPreference());
        // Logout must also empty the cookie cache and leave a drawer header without the signed-in
        // user's text view.
        assertTrue(CookiesManager.getInstance().getCookieJar().getCookiesFromCache().isEmpty());
        assertNull(home.findViewById(R.id.player_user_drawer_text));
    }

    private static String jSession() {
        return CookiesManager.getInstance().getCookieJar().getCookieValue("JSESSIONID");
    }

    /** The network drops and comes back, as the connectivity broadcast reports it. */
    private static void reconnect() {
        Context app = FlavorApp.getInstance();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // A disconnected Wi-Fi network info stands in for the lost connection before the broadcast
        // is sent.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles the main looper once so the receiver handles each state before the next one is
        // set.
        AppTest.waitUntil(() -> true);
        // Restores the network info saved above, so the app sees the same network come back.
        shadowOf(manager).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTest.waitUntil(() -> true);
    }
}
