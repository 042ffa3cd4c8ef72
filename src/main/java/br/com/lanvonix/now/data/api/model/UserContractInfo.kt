/*
 * Bundles a user's contract list with the default contract id, contract type and message text.
 */
package br.com.lanvonix.now.data.api.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize

/**
 * contractList is an Array, so the generated equals and hashCode compare it by reference rather
 * than by content.
 */
@Parcelize
data class UserContractInfo(
    @Expose
    val defaultContractId: String,

    @Expose
    val contractType: String,

    @Expose
    val message: String,

    @Expose
    val moreInfo: String,

    @Expose
    val contractList: Array<UserContract>
): Parcelable
