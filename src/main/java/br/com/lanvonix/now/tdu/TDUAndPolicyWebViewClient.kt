/*
 * Keeps the document web view on a single address. A link is followed only when it equals the URL
 * given at construction. SSL errors cancel the load, and each finished page is reported to the
 * fragment so it can hide its spinner.
 */
package br.com.lanvonix.now.tdu

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

class TDUAndPolicyWebViewClient(
    val urlPdf: String?,
    val listenerTdu: TDUAndPrivacyWebFragment?
): WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        listenerTdu?.onPageFinished()
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, null)
    }

    // Only the document URL itself may be loaded; all other navigation is blocked
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if(url.equals(urlPdf) && view != null) {
            view.loadUrl(url)
        }
        // Returning true in every case stops the WebView from handling the navigation itself, so a
        // link that does not match does nothing.
        return true
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Cancelling the handler aborts the load on any SSL error.
        handler?.cancel()
        super.onReceivedSslError(view, handler, error)
    }
}
