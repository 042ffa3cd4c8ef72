/*
 * Watches a login web page and turns the LoginInfo cookie it sets into a login result for its
 * listener. Page start and finish events go straight to the listener; after each finished page,
 * loginNET reads that URL's cookies, extracts and unescapes LoginInfo, parses it as a
 * LoginResponse, and then either stores the cookies and asks AuthorizationManager for the user and
 * first-login info, or reports an error. Once a LoginInfo value other than "null" has been taken,
 * later pages are not parsed, so each client produces at most one result. authHost holds the host
 * of the first intercepted request and limits which host is given HTTP auth credentials.
 */
package br.com.lanvonix.now.ui.LoginWebView

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.data.api.user.FirstLoginInfo
import br.com.lanvonix.now.data.avsApi.model.LoginResponse
import br.com.lanvonix.now.data.avsApi.model.User
import br.com.lanvonix.now.data.cookies.CookiesManager
import br.com.lanvonix.now.ui.LoginWebView.Listeners.LoginWebViewClientListener
import com.google.gson.Gson
import kotlin.Pair
import rx.functions.Action1
import timber.log.Timber

class LoginWebViewClient(val listener: LoginWebViewClientListener) : WebViewClient() {
    private val KO = "KO"
    /**
     * These three codes, matched case-insensitively against errorDescription or message, turn an
     * empty or KO result into the same extra-info login as a success.
     */
    private val RESULT_CODE_MULTIPLE_SERVICES = "ACN_3247"
    private val RESULT_CODE_PLAYBACK_NOT_ALLOWED = "ACN_NET_0003"
    private val RESULT_CODE_EXTRA_INFO_MISSING = "ACN_NET_3248"
    private val COOKIE_LOGIN_INFO = "LoginInfo"
    /**
     * Set only once a LoginInfo other than "null" is parsed; after that onPageFinished skips
     * loginNET, so no later page can report a second result.
     */
    private var loginInfoAlreadyReceived = false
    /**
     * Volatile because WebView calls shouldInterceptRequest on a background thread, while
     * onReceivedHttpAuthRequest reads the field on the UI thread.
     */
    @Volatile
    private var authHost: String? = null

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        // Only the first intercepted request sets the host; a first request to host A followed by
        // one to host B leaves authHost at A.
        if (authHost == null) {
            authHost = Uri.parse(url).host
        }
        return super.shouldInterceptRequest(view, url)
    }

    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        // Every navigation loads in this same WebView, and returning true keeps links out of an
        // external browser, so each page still passes through this client's callbacks.
        webView.loadUrl(url)
        return true
    }

    override fun onReceivedSslError(webView: WebView, handler: SslErrorHandler, error: SslError) {
        // Any certificate error stops the page; the listener is told only that one occurred.
        handler.cancel()
        listener.onReceivedSslError()
    }

    override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
        listener.onPageStarted(url)
        super.onPageStarted(webView, url, favicon)
    }

    override fun onPageFinished(webView: WebView, url: String) {
        listener.onPageFinished()
        if (!loginInfoAlreadyReceived) loginNET(url)
        super.onPageFinished(webView, url)
    }

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        val expectedHost = authHost
        // Credentials are given only when a host has been recorded and the challenging host equals
        // it, ignoring case; in every other case the request is cancelled and the method returns
        // early.
        if (expectedHost != null && host.equals(expectedHost, true)) {
            handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD")
        } else {
            handler.cancel()
            return
        }
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    /**
     * Método que loga o usuário baseado nos response do WebView
     */
    private fun loginNET(url: String) {
        // getCookie returns null when the URL has no cookies; nothing happens then, and the next
        // finished page tries again.
        val cookies = CookieManager.getInstance().getCookie(url)

        if (cookies != null) {
            val loginInfo = getLoginInfoFromCookie(cookies)
            // A missing cookie is only logged, so later pages are retried. The literal text "null"
            // ends the flow with an error.
            if (loginInfo != null) {
                if (loginInfo != "null") {
                    loginInfoAlreadyReceived = true
                    val loginResponse = Gson().fromJson(loginInfo, LoginResponse::class.java)
                    // A failure is an empty or KO resultCode. Any other code counts as success.
                    if (loginResponse.resultCode.isEmpty() || loginResponse.resultCode.equals(KO, true)) {
                        if (loginResponse.errorDescription.equals(RESULT_CODE_MULTIPLE_SERVICES, true) ||
                                loginResponse.message.equals(RESULT_CODE_MULTIPLE_SERVICES, true) ||
                                loginResponse.errorDescription.equals(RESULT_CODE_EXTRA_INFO_MISSING, true) ||
                                loginResponse.message.equals(RESULT_CODE_EXTRA_INFO_MISSING, true) ||
                                loginResponse.errorDescription.equals(RESULT_CODE_PLAYBACK_NOT_ALLOWED, true) ||
                                loginResponse.message.equals(RESULT_CODE_PLAYBACK_NOT_ALLOWED, true)) {
                            storeCookies(url, cookies)
                            AuthorizationManager.getInstance().loginExtraInfo()
                                    .subscribe(Action1<Pair<User, FirstLoginInfo>> { success ->
                                        Timber.i("loginSuccess")
                                        // The pair's first element is the user and its second is
                                        // the first-login info.
                                        listener.onLoginSuccess(success.first, success.second)
                                    }, Action1<Throwable> { failure ->
                                        Timber.e(failure, "login zip error: %s", failure.message)
                                        listener.onLoginError()
                                    })
                        } else {
                            Timber.d("loginNET: errorDescription: %s", loginResponse.errorDescription)
                            listener.onLoginError()
                        }
                    } else {
                        storeCookies(url, cookies)
                        AuthorizationManager.getInstance().loginExtraInfo()
                                .subscribe(Action1<Pair<User, FirstLoginInfo>> { success ->
                                    Timber.i("loginSuccess")
                                    listener.onLoginSuccess(success.first, success.second)
                                }, Action1<Throwable> { failure ->
                                    Timber.e(failure, "login zip error: %s", failure.message)
                                    listener.onLoginError()
                                })
                    }
                } else {
                    Timber.e("loginNET: Error with login, login equals string null")
                    listener.onLoginError()
                }
            } else {
                Timber.w("loginNET: LoginInfo Null")
            }
        }
    }

    /**
     * Método que armazena os cookies caso não esteja vazio
     */
    private fun storeCookies(url: String, cookies: String?) {
        // Null or empty cookie strings are not saved.
        if (cookies != null && cookies.isNotEmpty()) {
            CookiesManager.getInstance().saveFromWebViewResponse(url, cookies)
        }
    }

    /**
     * Método que retorna o LogiInfo encontrado dentro dos cookies
     * Ele deve vir decodado e removido os "\" que formam o jSon
     */
    private fun getLoginInfoFromCookie(cookiesStr: String): String? {
        var loginInfo: String? = null
        // Splits on "; ", the separator used in CookieManager's cookie string, and drops trailing
        // empty pieces.
        val cookies = cookiesStr.split("; ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (cookie in cookies) {
            val map = cookie.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The name must match exactly, and the loop does not stop at a match, so when the name
            // repeats, the last LoginInfo cookie wins.
            if (map.size > 1 && map[0] == COOKIE_LOGIN_INFO) {
                // After URL-decoding, every backslash is removed, and quotes around braces are
                // stripped. For example, {\"a\":\"{\"b\":1}\"} becomes {"a":{"b":1}}, so a nested
                // object stored as a string parses as an object.
                loginInfo = Uri.decode(map[1])
                        .replace("\\", "")
                        .replace("\"{", "{")
                        .replace("}\"", "}")
            }
        }
        return loginInfo
    }
}
