/*
 * Carries a purchase offer's price strings and item id, and returns prices with the decimal point
 * swapped for a comma.
 */
package br.com.lanvonix.now.data.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Purchase(
    @Expose
    private val price: String,

    @Expose
    private val discountedPrice: String,

    @Expose
    val itemId: String?,
) : Parcelable {
    fun getPrice() = price.replace('.', ',')

    fun getDiscountedPrice() = discountedPrice.replace('.', ',')

    /**
     * True whenever the two formatted strings differ, e.g. "9.90" against "7.90"; equal strings
     * mean there is no discount.
     */
    fun hasDiscountedPrice() = getDiscountedPrice() != getPrice()
}
