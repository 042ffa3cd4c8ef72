/*
 * Holds a rent offer's price strings and required item id; its getters swap the decimal point for
 * a comma, and a helper computes a voucher's amount off.
 */
package br.com.lanvonix.now.data.api.model

import android.annotation.SuppressLint
import android.os.Parcelable

import br.com.lanvonix.now.extensions.formatToPrice

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Rent(
    @Expose
    private val price: String,

    @Expose
    private val discountedPrice: String,

    @Expose
    val itemId: String,
) : Parcelable {

    fun getPrice() = price.replace('.', ',')

    fun getDiscountedPrice() = discountedPrice.replace('.',',')

    fun hasDiscountedPrice() = getDiscountedPrice() != getPrice()

    /**
     * Parses the raw price rather than the comma form, so "10.00" with 7.5 gives 2.5 before
     * formatToPrice. A price that is not a number throws NumberFormatException.
     */
    fun getDiscountPriceFromVoucher(priceWithDiscount: Float) = (price.toFloat() - priceWithDiscount).formatToPrice()
}
