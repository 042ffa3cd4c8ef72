/*
 * Holds the login reply that Gson reads from the JSON keys resultCode, errorDescription, message
 * and crmAccountId.
 */
package br.com.lanvonix.now.data.avsApi.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class LoginResponse(
        @SerializedName("resultCode")
        @Expose
        var resultCode: String,

        @SerializedName("errorDescription")
        @Expose
        var errorDescription: String,

        @SerializedName("message")
        @Expose
        var message: String,

        @SerializedName("crmAccountId")
        @Expose
        var crmAccountId: String
)
