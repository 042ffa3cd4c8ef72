/*
 * Parcelable default contract with its description and type. @Expose lets Gson builders that
 * honour it include these fields.
 */
package br.com.lanvonix.now.data.api.model

import android.os.Parcelable
import br.com.lanvonix.now.data.api.user.ContractType
import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DefaultContractId(@Expose val defaultContractId: String, @Expose val description: String, @Expose val contractType: ContractType) :Parcelable
