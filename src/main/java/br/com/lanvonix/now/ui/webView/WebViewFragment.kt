/*
 * Hosts a WebView on the URL given to newInstance, after copying the cookies returned by the app's
 * OkHttp cookie jar into the platform CookieManager. A WebViewClient shows the progress view at
 * each page start and hides it at each finish. The URL travels in the fragment arguments, which is
 * where onViewCreated reads it back.
 */
package br.com.lanvonix.now.ui.webView

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.cookies.CookiesManager
import br.com.lanvonix.now.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_web_view.view.*

/**
 * Shows a web page of the service in a WebView that carries the app's session cookies, with a
 * spinner while a page loads.
 */
class WebViewFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_web_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copy the app's session cookies into the WebView before the first request
        CookiesManager.getInstance().getCookieJar().loadForRequest(null).forEach { cookie ->
            CookieManager.getInstance().setCookie(cookie.domain(), "${cookie.name()}=${cookie.value()}")
        }
        // JavaScript is off by default in a WebView, so it is switched on before the first load.
        view.fragmentWebView.settings.javaScriptEnabled = true
        view.fragmentWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                // The safe call turns this into a no-op when the progress view isn't found in the
                // layout.
                view.progress_circular?.visibility = View.VISIBLE
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                view.progress_circular?.visibility = View.GONE
            }
        }
        // With no arguments or no stored URL the value passed here is null.
        view.fragmentWebView.loadUrl(arguments?.getString(WEBVIEW_URL))
    }

    companion object {
        private const val WEBVIEW_URL = "webviewUrl"

        @JvmStatic
        fun newInstance(url: String?): WebViewFragment {
            val fragment = WebViewFragment()
            // Kept in the arguments bundle rather than a field, so the URL is still there when the
            // system re-creates the fragment.
            fragment.arguments = Bundle().apply { putString(WEBVIEW_URL, url) }
            return fragment
        }
    }
}
