/*
 * Describes one input field of a login form, read by Gson from JSON config and passed between
 * Android components as a Parcelable, with every property nullable.
 */
package br.com.lanvonix.now.data.api.config

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The maxLenght property is read from the JSON key "maxlenght" through SerializedName.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class LoginField (
    val label: String?,
    @SerializedName("maxlenght") val maxLenght: Int?,
    val name: String?,
    val placeholder: String?,
    val type: String?,
    val value: String?
): Parcelable
