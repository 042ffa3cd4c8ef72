/*
 * Parcelable pair of schedule day counts, read from the JSON keys previous-days and next-days.
 * Both fields are exposed to Gson.
 */
package br.com.lanvonix.now.data.api.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Epg(@Expose @SerializedName("previous-days") val previousDaysSchedule: Int,
               @Expose @SerializedName("next-days") val nextDaySchedule: Int):Parcelable
