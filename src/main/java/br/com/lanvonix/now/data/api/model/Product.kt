/*
 * Holds one catalog item's content id, its optional rent, subscription, purchase and download
 * offers, and a required Watch, as a parcelable model.
 */
package br.com.lanvonix.now.data.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Product(
    @Expose
    val cpId: String?,

    @Expose
    val contentId: Int,

    @Expose
    val rent: Rent?,

    @Expose
    val subscription: Subscription?,

    @Expose
    val purchase: Purchase?,

    @Expose
    val watch: Watch,

    @Expose
    val downloadToGo: DownloadToGo?,

    var canWatchFromAnotherProduct : Boolean = false
) : Parcelable {
    /**
     * Gives an empty instance with null ids and offers, content id 0 and a default Watch.
     */
    constructor() : this(null, 0, null, null, null, Watch(), null)
}
