/*
 * Holds a subscription offer's title, price strings and optional item id, and returns prices with
 * a comma as the decimal separator.
 */
package br.com.lanvonix.now.data.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Subscription(
    @Expose
    val title: String,

    @Expose
    private val discountedPrice: String,

    @Expose
    private val price: String,

    @Expose
    val itemId: String?,
) : Parcelable {

    fun getPrice() = price.replace('.', ',')

    fun getDiscountedPrice() = discountedPrice.replace('.', ',')

    /**
     * Compares strings, not numbers, so "10.0" and "10.00" count as different prices.
     */
    fun hasDiscountedPrice() = getDiscountedPrice() != getPrice()
}
