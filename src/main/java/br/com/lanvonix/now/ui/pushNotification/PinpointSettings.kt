/*
 * Pushes the signed-in user's profile, or blank values when the user is null, to this device's
 * Pinpoint endpoint. A single emission is moved onto the IO scheduler, and its handler reads the
 * current endpoint through the mobile client's targeting client. It then adds endpoint attributes
 * on that targeting client and asks it to update the profile. Finally it builds a separate
 * EndpointUser and sends it with a direct AmazonPinpointClient updateEndpoint call, and errors
 * raised in the handler only reach the logging callback.
 */
package br.com.lanvonix.now.ui.pushNotification

import br.com.lanvonix.now.FlavorApp
import br.com.lanvonix.now.data.avsApi.model.User
import br.com.lanvonix.now.helpers.mobilehelper.mobile.AWSMobileClient
import com.amazonaws.services.pinpoint.AmazonPinpointClient
import com.amazonaws.services.pinpoint.model.EndpointRequest
import com.amazonaws.services.pinpoint.model.EndpointUser
import com.amazonaws.services.pinpoint.model.UpdateEndpointRequest
import kotlin.jvm.JvmStatic
import rx.Observable
import rx.schedulers.Schedulers
import timber.log.Timber

class PinpointSettings {

    companion object {

        /**
         * Keys of the user attributes placed on the EndpointUser sent by updateEndpoint.
         */
        private val deviceId = "DeviceID"
        private val crmAccoundId = "CRMAccountID"
        private val userName = "UserName"
        private val defaultServiceId = "DefaultServiceID"


        /**
         * Keys of the endpoint attributes set on the targeting client, with the two possible
         * LoginStatus values.
         */
        private val contractType = "ContractType"
        private val firstName = "FirstName"
        private val loginStatus = "LoginStatus"
        private val logged = "logged"
        private val notLogged = "not_logged"


        @JvmStatic
        fun updatePinpoint(user : User?){
            // just(null) emits exactly one item, so the handler runs once, and observeOn puts the
            // network calls on the IO scheduler instead of the caller's thread.
            Observable.just<Void?>(null).observeOn(Schedulers.io())
                    .subscribe({
                        val apiClient = AWSMobileClient.defaultMobileClient()
                        val pinpointManager = apiClient.pinpointManager
                        val endpointClient = pinpointManager.targetingClient
                        val endpoint = endpointClient.currentEndpoint()

                        //Get Current User
                        val endpointUser = endpoint.user
                        // A null user, or a user without defaultServiceId, clears the user id to
                        // an empty string.
                        endpointUser.setUserId(user?.defaultServiceId ?: "")
                        endpoint.user = endpointUser

                        //Create new UserProfile
                        val attributesUser = EndpointUser().addUserAttributesEntry(deviceId, listOf(if(user!= null) FlavorApp.getInstance().deviceId_2 else ""))
                                .addUserAttributesEntry(crmAccoundId, listOf(if(user!= null) user.crmAccountId else ""))
                                .addUserAttributesEntry(userName, listOf(if(user!= null) user.userName else ""))
                                .addUserAttributesEntry(defaultServiceId, listOf(if(user!= null) user.defaultServiceId else ""))
                                .withUserId(if(user!= null) user.defaultServiceId else "")

                        //Set Values
                        val chanel = AWSMobileClient.defaultMobileClient()
                        val client = chanel.pinpointManager
                        val targetingClient = client.targetingClient
                        // A null user or contract type stores an empty string.
                        targetingClient.addAttribute(contractType, listOf(user?.contractType?.name ?: ""))
                        // Keeps only the text before the first space: "Ana Maria Souza" split with
                        // limit 2 gives ["Ana", "Maria Souza"], so "Ana" is stored; a null user or
                        // userName stores "".
                        targetingClient.addAttribute(firstName, listOf(if(user?.userName!= null) user?.userName?.split(" ".toRegex(), 2)!![0] else ""))
                        targetingClient.addAttribute(loginStatus, listOf(if(user!= null) logged else notLogged))

                        //Update Client
                        val channel = AWSMobileClient.defaultMobileClient()
                        // Sends the targeting client's endpoint profile, which now carries the
                        // three attributes added above.
                        channel.pinpointManager.targetingClient.updateEndpointProfile()

                        // This request carries only the EndpointUser built earlier; the
                        // application and endpoint ids come from the endpoint read at the start of
                        // the handler.
                        val endpointRequest = EndpointRequest()
                        endpointRequest.withUser(attributesUser)

                        val updateEndpointRequest = UpdateEndpointRequest()
                        updateEndpointRequest.withApplicationId(endpoint.applicationId)
                                .withEndpointId(endpoint.endpointId)
                                .withEndpointRequest(endpointRequest)

                        val identity = AWSMobileClient.defaultMobileClient()
                        val credentialsProvider = identity.identityManager.credentialsProvider
                        // The client is built from the identity manager's current credentials for
                        // this one call.
                        val client_ = AmazonPinpointClient(credentialsProvider.credentials)
                        client_.updateEndpoint(updateEndpointRequest)

                        Timber.d("updatePinpoint \nAttributes: ${endpoint.allAttributes.toString()} " +
                                "\nUserId: ${endpointUser.userId} \nUserAttributes: ${attributesUser.userAttributes}")
                    }, {
                        // Failures are logged and not retried or rethrown.
                        Timber.e(it, "updatePinpoint: %s", it.message)
                    })

        }
    }
}
