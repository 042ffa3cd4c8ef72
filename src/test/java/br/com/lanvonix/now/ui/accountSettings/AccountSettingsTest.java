/*
 * Checks the account page flow. From Home, the drawer's settings button asks for
 * AccountSettingsActivity, whose web view loads an account URL that carries a deviceId.
 * pickContractOnPage plays the page's contract choice by requesting that URL with a contract
 * parameter through the app's cookie jar, then copies the response's Set-Cookie headers into the
 * web view's CookieManager. Going back gives RESULT_OK, which is handed to Home by hand. The test
 * then waits until the user's default service id matches the chosen contract.
 */
package br.com.lanvonix.now.ui.accountSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.data.cookies.CookiesManager;
import br.com.lanvonix.now.ui.home.HomeActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J36: the account page, and Home picking up the contract chosen there. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** What the web view does when the user picks a contract on the page: the server's cookies land in the web view. */
    private static void pickContractOnPage(String url, String contractId) throws Exception {
        // Uses the app's own cookie jar, so the request carries the session that the sign-in
        // stored.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(CookiesManager.getInstance().getCookieJar()).build();
        // The URL already holds a query string ("...?deviceId=..."), so the contract is appended
        // with "&"; try-with-resources closes the response.
        try (Response response = client.newCall(new Request.Builder().url(url + "&contract=" + contractId).build()).execute()) {
            for (String cookie : response.headers("Set-Cookie")) {
                // The whole header is stored, attributes included, under the account page URL.
                CookieManager.getInstance().setCookie(url, cookie);
            }
        }
    }

    @Test
    public void changedContractOnAccountPageReloadsUser() throws Exception {
        AppTest.signIn("bruno@example.com", "senha456");
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.drawer_config_button).performClick();
        Intent intent = AppTest.nextActivity(home);
        assertEquals(AccountSettingsActivity.class.getName(), intent.getComponent().getClassName());

        AccountSettingsActivity account = AppTest.launch(AccountSettingsActivity.class, intent);
        // Waits for both the web view and its first load, since either can be missing right after
        // launch.
        String url = AppTest.waitFor(() -> {
            WebView webView = account.findViewById(R.id.fragmentWebView);
            return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        });
        assertTrue(url.contains("web/account?deviceId="));
        pickContractOnPage(url, "11987654321");
        account.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        // Delivers the account screen's result to Home through the shadow, pairing it with the
        // same intent Home sent, so Home's result handling runs.
        shadowOf(home).receiveResult(intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        // The user reload is asynchronous, so the wait ends once the default service id equals the
        // contract picked on the page.
        AppTest.waitUntil(() -> "11987654321".equals(AuthorizationManager.getInstance().getUser().getDefaultServiceId()));
    }
}
