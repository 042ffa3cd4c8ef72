/*
 * Drives the voucher login from start to end under Robolectric: each test starts logged out, opens
 * the login screen, taps the voucher button and then plays the web form's submit by hand.
 * submitVoucher fetches the voucher page from the test server with OkHttp and copies its
 * Set-Cookie values into the platform CookieManager. It then fires the web view client's
 * page-start and page-finish callbacks for that page. Each test then waits on the signed-in user,
 * on the activity finishing or on the latest toast.
 */
package br.com.lanvonix.now.ui.LoginWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TestFlavorApp;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.ui.login.LoginActivity;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5: logging in through the voucher web page. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebViewTest {

    @Before
    public void loggedOutWithSignInDetails() {
        // Runs before every test, so a user found afterwards can only come from the voucher login,
        // and the error test can assert that no user is set.
        AppTest.logOutWithLoginProviders();
    }

    @Test
    public void voucherPageWithOkCookieLogsTheUserIn() throws IOException {
        submitVoucher("DEGUSTA30", new Intent());

        // The login completes asynchronously, so the name is read only once a user exists.
        AppTest.waitUntil(() -> AuthorizationManager.getInstance().getUser() != null);
        assertEquals("Bruno Lima", NetPreferenceManager.getInstance().getUserPreference().getUserName());
    }

    /** Opened to play a title, a voucher login with no first-login step returns the title with its result. */
    @Test
    public void voucherLoginOpenedForATitleReturnsIt() throws IOException {
        Movie movie = new Movie();
        movie.setId("103");
        LoginActivity login = submitVoucher("DEGUSTA7", new Intent().putExtra(LoginActivity.LOGIN_CONTENT, movie));

        // Finishing is what sets the activity's result, so the result intent is read only after
        // it.
        AppTest.waitUntil(login::isFinishing);
        // The title comes back by its id, "103", which is the id set on the Movie passed in the
        // launch intent.
        assertEquals("103", shadowOf(login).getResultIntent().<Content>getParcelableExtra(LoginActivity.LOGIN_CONTENT).getId());
    }

    @Test
    public void voucherPageWithKoCookieShowsTheError() throws IOException {
        LoginActivity login = submitVoucher("EXPIRADO", new Intent());

        // Here finishing follows the error path, so the toast text and the missing user are
        // checked only after it.
        AppTest.waitUntil(login::isFinishing);
        assertEquals(login.getString(R.string.login_error_ocurred), ShadowToast.getTextOfLatestToast());
        assertNull(AuthorizationManager.getInstance().getUser());
    }

    /** Opens the voucher form from the login screen and submits the code as the page does. */
    private static LoginActivity submitVoucher(String code, Intent intent) throws IOException {
        LoginActivity login = AppTest.launch(LoginActivity.class, intent);
        AppTest.<android.view.View>waitFor(() -> login.findViewById(R.id.loginDegustacaoButton)).performClick();
        WebView webView = AppTest.waitFor(() -> login.findViewById(R.id.fragmentWebView));
        String form = TestFlavorApp.server.getBaseUrl() + "web/voucher";
        // The button must have loaded exactly the form URL (the server's base URL plus
        // "web/voucher") before the submit is played.
        assertEquals(form, shadowOf(webView).getLastLoadedUrl());

        // The page's form submit: the stand-in server answers with its cookies, which the web view keeps.
        String page = form + "?voucherCode=" + code;
        // The request goes through OkHttp rather than the web view, so the web view's cookies are
        // filled by hand from this response.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(page).build()).execute();
        for (String cookie : response.headers("Set-Cookie")) {
            // Only the name=value part before the first ";" is stored, which drops attributes:
            // "a=1; Path=/" is stored as "a=1".
            CookieManager.getInstance().setCookie(page, cookie.split(";")[0]);
        }
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Start and then finish, in the order a real load calls them, with the same URL the
        // cookies were set for.
        client.onPageStarted(webView, page, null);
        client.onPageFinished(webView, page);
        return login;
    }
}
