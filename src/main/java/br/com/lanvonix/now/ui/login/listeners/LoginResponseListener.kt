/*
 * Callback for a login outcome: on success it receives the user paired with first-login info that
 * may be null, and on failure a throwable that may itself be null.
 */
package br.com.lanvonix.now.ui.login.listeners

import br.com.lanvonix.now.data.api.user.FirstLoginInfo
import br.com.lanvonix.now.data.avsApi.model.User

interface LoginResponseListener {
    fun onLoginSuccess(userFirstLoginInfoPair: Pair<User, FirstLoginInfo?>)
    fun onLoginResponseError(throwable: Throwable?)
}
