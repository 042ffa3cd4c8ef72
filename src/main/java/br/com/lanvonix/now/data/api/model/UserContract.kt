/*
 * Describes one user contract by id, description and type, and is parcelable across Android
 * components.
 */
package br.com.lanvonix.now.data.api.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize

/**
 * Expose only takes effect when Gson is built to exclude fields that lack it.
 */
@Parcelize
data class UserContract(
    @Expose
    val id: String,

    @Expose
    val description: String,

    @Expose
    val type: String
) : Parcelable
