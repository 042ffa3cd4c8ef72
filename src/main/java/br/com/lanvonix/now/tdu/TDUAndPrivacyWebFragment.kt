/*
 * Hosts a web view that loads one document URL read from the fragment's arguments. Each time the
 * fragment resumes, it clears the WebView's cookies, history and cache, copies the app's own
 * cookies in, attaches the restricting client and loads the URL again. The client reports
 * completion back through onPageFinished, which hides the progress indicator. The fragment must be
 * built with newInstance, because onCreateView reads the URL from the arguments that newInstance
 * sets.
 */
package br.com.lanvonix.now.tdu

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.cookies.CookiesManager
import br.com.lanvonix.now.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_web_view.view.*

class TDUAndPrivacyWebFragment : BaseFragment() {

    private var urlPdf: String? = null

    // A null url gives a fragment with no arguments, so urlPdf stays null.
    fun newInstance(url: String?): TDUAndPrivacyWebFragment {
        val fragment = TDUAndPrivacyWebFragment()
        url?.let {
            val bundle = Bundle()
            bundle.putString("webviewUrl", url)
            fragment.arguments = bundle
        }
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null)
            urlPdf = arguments?.getString("webviewUrl")
        return inflater.inflate(R.layout.fragment_web_view, container, false)

    }

    override fun onResume() {
        // This runs on every resume, so coming back to the fragment reloads the page from a
        // cleared state.
        setupWebView()
        super.onResume()
    }

    private fun setupWebView() {
        // From API level 22 the asynchronous removal plus flush is used. Below that,
        // CookieSyncManager is created before the older synchronous removal.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            CookieSyncManager.createInstance(context)
            CookieManager.getInstance().removeAllCookie()
        }

        // This relies on onCreateView having returned a view, which happens before onResume in the
        // fragment lifecycle.
        view!!.let {
            it.fragmentWebView.clearHistory()
            it.fragmentWebView.clearCache(true)

            // Passing this fragment lets the client call onPageFinished on it.
            val tduAndPrivacyWebViewClient = TDUAndPolicyWebViewClient(urlPdf, this)

            it.fragmentWebView.let {
                it.setVerticalScrollBarEnabled(true)
                it.setWebViewClient(tduAndPrivacyWebViewClient)
                val webSetting = it.settings
                webSetting.javaScriptEnabled = true
                // Copy the app's session cookies into the WebView
                CookiesManager.getInstance().getCookieJar().loadForRequest(null)
                    .forEach { cookie ->
                        CookieManager.getInstance().setCookie(
                            cookie.domain(),
                            "${cookie.name()}=${cookie.value()}"
                        )
                    }
            }
            // The load starts only after the app cookies have been copied in above.
            it.fragmentWebView.loadUrl(urlPdf)
        }
    }

    fun onPageFinished() {
        // The safe calls make this a no-op once the view is gone.
        view?.progress_circular?.visibility = View.GONE
    }
}
