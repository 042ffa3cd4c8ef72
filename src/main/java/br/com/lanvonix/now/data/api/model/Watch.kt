/*
 * Holds an item's playback state as parsed by Gson and passed between Android components as a
 * Parcelable; the JSON key "available" fills isAvailable.
 */
package br.com.lanvonix.now.data.api.model

import android.annotation.SuppressLint
import android.os.Parcelable
import br.com.lanvonix.now.extensions.AcquiredTypes
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Watch(

    @Expose
    @SerializedName("available")
    val isAvailable: Boolean,

    @Expose
    val availableFor: Long?,

    @Expose
    val bookmark: Int,

    @Expose
    val acquiredType: AcquiredTypes?,

    @Expose
    val isDownloaded: Boolean
) : Parcelable {
    /**
     * The no-argument form gives an unavailable, undownloaded item with zero bookmark and no
     * acquired type.
     */
    constructor() : this(false, 0L, 0, null, false)
}
