/*
 * Supports login: it holds a LoginProvider, read from NetPreferenceManager at construction and
 * replaced whenever the observable from loginProvidersSubscription emits, and checks that it has
 * services. retrieveJsonError saves the body of a 401 response in errorBody, and
 * retrieveUsernameFromAvsBasedOnExistingErrorBody parses that saved body again, so it must follow
 * retrieveJsonError on the same instance. The other methods pass through to UserApi for contracts,
 * or finish setup by updating push and tag settings, or log out on failure.
 */
package br.com.lanvonix.now.ui.login

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.NetNowApp
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.data.api.config.ConfigApi
import br.com.lanvonix.now.data.api.config.LoginProvider
import br.com.lanvonix.now.data.api.model.DefaultContractId
import br.com.lanvonix.now.data.api.model.UserContractInfo
import br.com.lanvonix.now.data.api.netApi.NetApi
import br.com.lanvonix.now.data.api.netApi.NetApiType
import br.com.lanvonix.now.data.api.user.FirstLoginInfo
import br.com.lanvonix.now.data.api.user.UserApi
import br.com.lanvonix.now.ui.pushNotification.PinpointSettings
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper
import br.com.lanvonix.now.ui.utils.ObserverHelper

import com.google.gson.JsonParser

import retrofit2.HttpException

import rx.Observable
import rx.functions.Func1

import timber.log.Timber

class LoginHelper {
    var loginInfoProvider: LoginProvider? = null
    private var errorBody: String? = null
    internal var firstLoginInfo: FirstLoginInfo? = null

    init {
        loginInfoProvider = NetPreferenceManager.getInstance().loginProviders
    }

    /**
     * The map step saves each emitted provider and passes it on unchanged, so loginInfoProvider
     * only changes once a caller subscribes.
     */
    internal fun loginProvidersSubscription(): Observable<LoginProvider> {
        return (NetApi.getApi(NetApiType.CONFIG_API) as ConfigApi).getLoginProviders(NetNowApp.getInstance().deviceType)
                .compose(ObserverHelper.getInstance().applySchedulers<LoginProvider>())
                .map(object : Func1<LoginProvider, LoginProvider> {
                    override fun call(providerInfo: LoginProvider): LoginProvider {
                        loginInfoProvider = providerInfo
                        return providerInfo
                    }
                })

    }

    /**
     * False when the provider is null, its services list is null, or that list is empty.
     */
    val isLoginInfoValid: Boolean
        get() = loginInfoProvider != null && loginInfoProvider!!.services != null && !loginInfoProvider!!.services!!.isEmpty()

    fun retrieveJsonError(error: Throwable?): String? {
        // Cleared first so a body saved by an earlier call is never reused for a different error.
        errorBody = null
        if (error is HttpException) {
            if (error.code() == 401) {
                errorBody = error.response().errorBody()?.string()
                try {
                    // Returns the "error" string nested under "response"; if the 401 body lacks
                    // that shape, the exception falls back to the invalid-login code, while
                    // non-401 or non-HTTP errors return null below.
                    return JsonParser().parse(errorBody)
                            .asJsonObject
                            .get("response")
                            .asJsonObject
                            .get("error")
                            .asString

                } catch (e: Exception) {
                    return NativeLoginExceptions.INVALID_LOGIN_ERROR.error
                }

            }
        }
        return null
    }

    /**
     * Reads "username" under "response" from the body saved by the last retrieveJsonError; if
     * nothing was saved or the field is missing, the exception is caught and null is returned.
     */
    internal fun retrieveUsernameFromAvsBasedOnExistingErrorBody(): String? {
        try {
            return JsonParser().parse(errorBody)
                    .asJsonObject
                    .get("response")
                    .asJsonObject
                    .get("username")
                    .asString

        } catch (e: Exception) {
            return null
        }

    }

    fun getAvailableUserContracts(): Observable<UserContractInfo> {
        return UserApi.getInstance().contracts
    }

    fun setDefaultUserContract(contractId: String?): Observable<DefaultContractId> {
        // Sends the chosen contract id together with the device type value and device id.
        return UserApi.getInstance().putDefaultContractId(contractId, NetNowApp.getInstance().deviceType.value, NetNowApp.getInstance().deviceId_2)
    }

    internal fun setupDone() {
        val editableUser = AuthorizationManager.getInstance().user
        Timber.d("setupDone")
        PinpointSettings.updatePinpoint(editableUser)
        // The !! calls throw if there is no user or it has no contract type, so this must run only
        // after the user is fully set up.
        GtmUtils.pushContractTypeEvent(AuthorizationManager.getInstance().user!!.contractType!!.getContractName(), GTMHelper.Label.LOGIN)
    }

    internal fun setupFail() {
        Timber.d("setupFail")
        // Counterpart to setupDone when setup fails, clearing the session through
        // AuthorizationManager.
        AuthorizationManager.getInstance().logout()
    }
}
