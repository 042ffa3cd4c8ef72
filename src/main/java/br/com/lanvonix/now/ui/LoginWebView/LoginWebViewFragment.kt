/*
 * Hosts the login web page inside LoginActivity and acts on the result that LoginWebViewClient
 * reports. setupWebView wipes the WebView's cookies, history and cache, copies the app's stored
 * cookies onto the target host, and loads the form target taken from the activity's providers
 * voucher. The listener callbacks toggle the progress bar, send certain URLs to an external
 * browser, and on success save the user and either start first-login setup or return RESULT_OK
 * with the original extras; on error they return RESULT_CANCELED. The activity reference is set
 * only through newInstance, so without it the title change, page load and result calls are all
 * skipped.
 */
package br.com.lanvonix.now.ui.LoginWebView

import br.com.lanvonix.now.extensions.requireView
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.widget.ProgressBar
import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.NetNowApp
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.data.api.user.FirstLoginInfo
import br.com.lanvonix.now.data.avsApi.model.User
import br.com.lanvonix.now.data.cookies.CookiesManager
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.BaseFragment
import br.com.lanvonix.now.ui.LoginWebView.Listeners.LoginWebViewClientListener
import br.com.lanvonix.now.ui.login.LoginActivity
import br.com.lanvonix.now.ui.pushNotification.PinpointSettings
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper
import okhttp3.HttpUrl
import timber.log.Timber

class LoginWebViewFragment : BaseFragment(), LoginWebViewClientListener {
    private var referenceActivity: LoginActivity? = null
    private var content: Content? = null
    private var loginForMyVideos: String? = null

    companion object {
        /**
         * The given bundle, which may be null, becomes the arguments; its LOGIN_CONTENT and
         * LOGIN_MY_VIDEOS entries are read in onViewCreated and passed back by setupData.
         */
        fun newInstance(referenceActivity: LoginActivity, data: Bundle?): LoginWebViewFragment {
            val fragment = LoginWebViewFragment()
            fragment.arguments = data
            fragment.referenceActivity = referenceActivity
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_web_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The login activity's extras, returned with the result after a successful login.
        content = arguments?.getParcelable(LoginActivity.LOGIN_CONTENT)
        loginForMyVideos = arguments?.getString(LoginActivity.LOGIN_MY_VIDEOS)
        if (referenceActivity != null) {
            val message = getString(R.string.login_native_activity_screen_degustacao_text)
            referenceActivity!!.changeActionBarTitle(message)
        }
        setupWebView()
        super.onViewCreated(view, savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // From LOLLIPOP_MR1 on, all cookies are removed without a callback and then flushed, and
        // web content debugging is turned on only in development builds. Older versions go through
        // CookieSyncManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            if (NetNowApp.getInstance().isDevelopment) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        } else {
            CookieSyncManager.createInstance(context)
            CookieManager.getInstance().removeAllCookie()
        }
        // Together with the cookie wipe, clearing history and cache means each login starts
        // without a previous WebView session.
        requireView().findViewById<WebView>(R.id.fragmentWebView).clearHistory()
        requireView().findViewById<WebView>(R.id.fragmentWebView).clearCache(true)
        val webViewClient = LoginWebViewClient(this)
        requireView().findViewById<WebView>(R.id.fragmentWebView).isVerticalScrollBarEnabled = true
        requireView().findViewById<WebView>(R.id.fragmentWebView).webViewClient = webViewClient
        requireView().findViewById<WebView>(R.id.fragmentWebView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.fragmentWebView).settings.domStorageEnabled = true
        // Without the activity, its providers or its voucher, no page is loaded.
        val login = referenceActivity?.getProviders()?.let {
            if (referenceActivity == null || it == null) null
            else it.voucher
        }
        // The voucher entry under "form" supplies the target URL to load.
        val loginForm = login?.get("form")
        val urlStr = loginForm?.target

        if (urlStr != null) {
            // HttpUrl.parse returns null for a malformed string, leaving a null host and URL
            // below.
            val url = HttpUrl.parse(urlStr)
            val cookieManager = CookiesManager.getInstance()
            // Each cookie the jar returns is written to the WebView's store for the target host as
            // name=value before the page loads.
            val cookies = cookieManager.cookieJar.loadForRequest(null)

            cookies.forEach {
                CookieManager.getInstance().setCookie(url?.host(), it.name() + "=" + it.value())
            }
            requireView().findViewById<WebView>(R.id.fragmentWebView).loadUrl(url?.toString())
        }
    }

    override fun onReceivedSslError() {
        Timber.e("onReceivedSslError: SSL Error")
    }

    override fun onPageStarted(url: String) {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.fragmentWebViewProgressBar)
        progressBar?.visibility = View.VISIBLE

        when {
            // A URL containing this domain fragment opens in an external browser and closes the
            // login activity without setting a result here.
            url.contains(".operator.example/") -> {
                ActivityRoutes.getInstance().openBrowseUrl(context, url)
                referenceActivity?.finish()
            }
        }
    }

    override fun onPageFinished() {
        val progressBar = requireView().findViewById<ProgressBar>(R.id.fragmentWebViewProgressBar)
        progressBar?.visibility = View.GONE
    }

    override fun onLoginSuccess(user: User, firstLoginInfo: FirstLoginInfo) {
        // saveUser returns the stored user, which is used in the else branch. The analytics event
        // instead reads the manager's current user.
        val userSaved = AuthorizationManager.getInstance().saveUser(user)
        GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN,
                GTMHelper.SubCategory.SUCCESS,
                AuthorizationManager.getInstance().user?.contractType?.getContractName())
        // If either flag is set, the activity runs first-login setup and stays open; otherwise the
        // result is set and the activity finishes.
        if (firstLoginInfo.hasToChangePin || firstLoginInfo.hasToSelectDefaultContract) {
            referenceActivity?.setupFirstLogin(firstLoginInfo)
        }else{
            val contractType = userSaved.contractType
            GtmUtils.pushContractTypeEvent(contractType?.getContractName(), GTMHelper.Label.LOGIN)
            PinpointSettings.updatePinpoint(userSaved)
            referenceActivity?.setResult(Activity.RESULT_OK)
            // setupData sets RESULT_OK again with an intent holding the extras. The last setResult
            // before finishing is the one the caller receives.
            setupData()
            referenceActivity?.finish()
        }

    }

    private fun setupData() {
        val intent = Intent()
        // Only the extras that are present are added, under the literal keys "loginContent" and
        // "LoginMyVideos".
        if (content != null) intent.putExtra("loginContent", content as Parcelable)
        if (loginForMyVideos != null) intent.putExtra("LoginMyVideos", loginForMyVideos)
        referenceActivity?.let{
            it.setResult(Activity.RESULT_OK, intent)
            it.finish()
        }
    }

    override fun onLoginError() {
        Timber.e("onLoginError: Error with Login")
        GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN, GTMHelper.SubCategory.ERROR, null)
        // The activity gets RESULT_CANCELED and its setupFail is called before it finishes; the
        // analytics event carries no contract name.
        referenceActivity?.setResult(Activity.RESULT_CANCELED)
        referenceActivity?.setupFail()
        referenceActivity?.finish()
    }
}
