/*
 * Keeps the signed-in user as one shared instance: it is read from preferences when the instance
 * is built, replaced by saveUser and cleared by logout. Both explicit login and auto-login chain
 * the login call into a user-info request and then a first-login request. The result is one
 * Observable that emits the user paired with its first-login data. onConnection starts an
 * auto-login only when a user exists, and it is throttled by lastCheckTime, which autoLogin stamps
 * on each result. An auto-login failure while the network is up logs the user out.
 */
package br.com.lanvonix.now

import android.content.Context
import android.widget.Toast

import br.com.lanvonix.now.data.api.config.LoginRequestType
import br.com.lanvonix.now.data.api.netApi.NetApi
import br.com.lanvonix.now.data.api.netApi.NetApiType
import br.com.lanvonix.now.data.api.user.ContractType
import br.com.lanvonix.now.data.api.user.FirstLoginInfo
import br.com.lanvonix.now.data.api.user.UserApi
import br.com.lanvonix.now.data.avsApi.AVSApi
import br.com.lanvonix.now.data.avsApi.model.User
import br.com.lanvonix.now.data.avsApi.model.changeContractTypeBasedOnDefaultServiceIdIfNeeded
import br.com.lanvonix.now.data.cookies.CookiesManager
import br.com.lanvonix.now.helpers.ConnectivityHelper
import br.com.lanvonix.now.dorsafen.download.DownloadsManager
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.drawer.LoginListener
import br.com.lanvonix.now.ui.login.Credentials
import br.com.lanvonix.now.ui.login.listeners.LoginResponseListener
import br.com.lanvonix.now.ui.player.PlayerActivity
import br.com.lanvonix.now.ui.pushNotification.PinpointSettings
import br.com.lanvonix.now.ui.tagManager.AnalyticsDimensions
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper
import br.com.lanvonix.now.ui.utils.ObserverHelper

import com.crashlytics.android.Crashlytics

import kotlin.jvm.JvmStatic

import org.joda.time.DateTime

import rx.Observable

import timber.log.Timber

/**
 * The private constructor makes mInstance in the companion the only instance.
 */
class AuthorizationManager private constructor() {
    var user: User?
        private set
    var isUserContentEnabled: Boolean = false
    var filterUserContent: Boolean = false
    /**
     * Holds the time of the last auto-login result. It stays null until autoLogin or
     * setLastCheckTime sets it, and while it is under a minute old onConnection does not log in
     * again.
     */
    private var lastCheckTime: DateTime? = null
    private val avsApi: AVSApi

    init {
        val preferenceManager = NetPreferenceManager.getInstance()
        user = preferenceManager.userPreference
        avsApi = AVSApi.getInstance()
    }

    fun setLastCheckTime(lastCheckTime: DateTime) {
        this.lastCheckTime = lastCheckTime
    }

    /**
     * Adjusts the contract type, persists the user under the "UserName" key that logout removes,
     * and tags crash reports with the CRM account id. It then caches the user in memory and
     * returns the same object.
     */
    fun saveUser(user: User): User {
        user.changeContractTypeBasedOnDefaultServiceIdIfNeeded()
        NetPreferenceManager.getInstance().savePreference("UserName", user)
        Crashlytics.setUserIdentifier(user.crmAccountId)
        this.user = user
        return user
    }

    /**
     * The login response itself is dropped: flatMap moves on to loginExtraInfo, so the emitted
     * pair comes from the follow-up requests. Nothing here calls saveUser.
     */
    fun doLogin(loginRequestType: LoginRequestType?,
                url: String,
                credentials: Credentials): Observable<Pair<User, FirstLoginInfo>> {
        return (NetApi.getApi(NetApiType.USER_API) as UserApi)
                .loginUser(url, credentials,
                        FlavorApp.getInstance().deviceType, loginRequestType)
                .flatMap { loginExtraInfo() }
                .compose(ObserverHelper.getInstance().applySchedulers())
    }

    /**
     * The first-login request starts only after the user-info request emits, and each user it
     * emits is paired with its own first-login info.
     */
    fun loginExtraInfo(): Observable<Pair<User, FirstLoginInfo>> {
        return getUserInfoObservable()
                .flatMap { user ->
                    getFirstLoginInfo(user)
                }
                .compose(ObserverHelper.getInstance().applySchedulers())
    }


    /**
     * The user is marked native-logged and saved before routing, so the setup screens and the
     * listener see the new user. Contract selection wins over PIN change, and onLoginSuccess runs
     * only when neither is required. Errors from any stage reach onLoginResponseError.
     */
    fun doAutoLogin(context: Context, listener: LoginResponseListener) {
        autoLogin().flatMap {
            loginExtraInfo()
        }.subscribe(
                { loginSuccess ->
                    loginSuccess.first.isNativeLogged = true
                    saveUser(loginSuccess.first)
                    PinpointSettings.updatePinpoint(user)
                    if (loginSuccess.second.hasToSelectDefaultContract)
                        ActivityRoutes.getInstance().openFirstLoginSetup(context, "contractSelection", loginSuccess.second)
                    else if (loginSuccess.second.hasToChangePin) {
                        ActivityRoutes.getInstance().openFirstLoginSetup(context, "createPin", loginSuccess.second)
                    } else listener.onLoginSuccess(loginSuccess)
                }, { throwable ->
            listener.onLoginResponseError(throwable)
        })
    }
    /**
     * Sends the stored user's CRM account id, which is null when no user is held, along with the
     * device identifiers. The time-out retry covers only this request, and each result stamps
     * lastCheckTime before result.result is emitted.
     */
    fun autoLogin(): Observable<User> {
        return avsApi.autoLoginNet(FlavorApp.getInstance().deviceType, user?.crmAccountId, FlavorApp.getInstance().deviceId_2)
            .compose(ObserverHelper.getInstance().applySchedulers())
            .compose(ObserverHelper.getInstance().applyTimeOutRetry())
            .flatMap { result ->
                lastCheckTime = DateTime()
                Observable.just<User>(result.result)
            }
    }


    fun onConnection(context: Context) {
        // Player screens never start a re-login.
        if (context is PlayerActivity) {
            return
        }
        if (user != null) {
            // Re-login at most once per minute
            if (lastCheckTime != null && !lastCheckTime!!.isBefore(DateTime().minusMinutes(1))) {
                // Example: if the last check was at 10:00:30 and the connection event comes at
                // 10:01:00, the check is not before 10:00:00, so this returns.
                return
            }
            val fixedContext = context
            // Only the JSession cookie is dropped here, whereas logout clears the whole cookie
            // jar.
            CookiesManager.getInstance().cookieJar.removeJSession()
            doAutoLogin(fixedContext, object : LoginResponseListener {
                override fun onLoginSuccess(userFirstLoginInfoPair: Pair<User, FirstLoginInfo?>) {
                    Timber.d("onLoginSuccess(): ");
                    val user = AuthorizationManager.getInstance().user
                    // Voucher contracts send a dedicated analytics event. Other contracts report
                    // their contract name, which can be null.
                    if (user?.contractType == ContractType.VOUCHER) {
                        GtmUtils.sendTrackerAnalytics(AnalyticsDimensions.VOUCHER, GtmUtils.Event.EVENT_CONTRACT_TYPE.toString(), GTMHelper.Label.AUTO_LOGIN.toString());
                    } else {
                        val contractName: String? = this@AuthorizationManager.user?.contractType?.getContractName();
                        GtmUtils.pushContractTypeEvent(contractName,
                                GTMHelper.Label.AUTO_LOGIN);
                    }
                    GtmUtils.pushAuthenticationEvent(GTMHelper.Category.AUTO_LOGIN, GTMHelper.SubCategory.SUCCESS, AuthorizationManager.getInstance().user?.contractType?.getContractName())
                }

                override fun onLoginResponseError(throwable: Throwable?) {
                    // Errors are ignored while offline, so losing the network mid-request does not
                    // log the user out.
                    if (ConnectivityHelper.isNetworkAvailable()) {
                        Timber.e(throwable, "onLoginResponseError: %s", throwable?.message);
                        GtmUtils.pushAuthenticationEvent(GTMHelper.Category.AUTO_LOGIN, GTMHelper.SubCategory.ERROR, AuthorizationManager.getInstance().user?.contractType?.getOperatorType(fixedContext))
                        Toast.makeText(fixedContext, R.string.login_problem_toast, Toast.LENGTH_SHORT).show()
                        // After a failed auto-login with the network available, the user is logged
                        // out, and the context is told only if it implements LoginListener.
                        logout()
                        if (fixedContext is LoginListener) {
                            fixedContext.onLogout()
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the persisted user, the highlight setting, the in-memory flags and all cookies.
     * Pinpoint is then updated with the now-null user and the download notification is removed.
     * lastCheckTime is left unchanged.
     */
    fun logout() {
        NetPreferenceManager.getInstance().removePreference("UserName")
        NetPreferenceManager.getInstance().removePreference("HighlightLiveContent")
        user = null
        isUserContentEnabled = false
        filterUserContent = false
        CookiesManager.getInstance().cookieJar.clear()
        PinpointSettings.updatePinpoint(user)
        DownloadsManager.getInstance().downloadNotificationManager.removeDownloadNotification()
    }

    private fun getUserInfoObservable(): Observable<User> {
        return (NetApi.getApi(NetApiType.USER_API) as UserApi)
                .getUserInfo(FlavorApp.getInstance().deviceType)
    }

    private fun getFirstLoginInfo(user: User): Observable<Pair<User, FirstLoginInfo>> {
        val userApi = NetApi.getApi(NetApiType.USER_API) as UserApi
        return userApi.firstLoginInfo.map { firstLoginInfo ->
            Pair(user, firstLoginInfo)
        }
    }

    companion object {

        /**
         * Built eagerly when the companion is initialised, so the stored user is read from
         * preferences once at that point.
         */
        private val mInstance = AuthorizationManager()

        @JvmStatic
        @Synchronized
        fun getInstance(): AuthorizationManager {
            return mInstance
        }
    }
}
