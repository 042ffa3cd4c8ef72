/*
 * Parcelable device flag, read from the JSON key smart-tv into smartTv.
 */
package br.com.lanvonix.now.data.api.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Devices(@SerializedName("smart-tv") val smartTv: Boolean) :Parcelable
