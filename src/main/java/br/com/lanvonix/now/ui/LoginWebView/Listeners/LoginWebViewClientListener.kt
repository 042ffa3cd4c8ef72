/*
 * Callback contract for a login web view client: page load start and finish, SSL errors, and login
 * success or failure.
 */
package br.com.lanvonix.now.ui.LoginWebView.Listeners

import br.com.lanvonix.now.data.api.user.FirstLoginInfo
import br.com.lanvonix.now.data.avsApi.model.User

interface LoginWebViewClientListener {
    fun onPageFinished()
    fun onPageStarted(url: String)
    fun onReceivedSslError()
    fun onLoginSuccess(user: User, firstLoginInfo: FirstLoginInfo)
    fun onLoginError()
}
