/*
 * Carries the signed-in user as a Parcelable that Gson can serialize and Android can pass between
 * components.
 */
package br.com.lanvonix.now.data.avsApi.model

import android.annotation.SuppressLint
import android.os.Parcelable

import br.com.lanvonix.now.data.api.user.ContractType

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class User(@Expose val crmAccountId: String,
                @SerializedName("defaultServiceID") @Expose var defaultServiceId: String?,
                @Expose val userName: String? = "",
                @Expose var contractType: ContractType?,
                @Expose var expirationDate: Long?,
                @Expose var isNativeLogged: Boolean) : Parcelable
