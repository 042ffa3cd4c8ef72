/*
 * Carries two Boolean tooltip flags parsed by Gson.
 */
package br.com.lanvonix.now.data.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The got property has no SerializedName, so Gson matches it by its property name.
 */
@Parcelize
data class Tooltip(
    @SerializedName("smart-tv")
    val smartTv: Boolean,
    val got: Boolean
) : Parcelable
