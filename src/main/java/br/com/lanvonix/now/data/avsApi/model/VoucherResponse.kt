/*
 * Wraps a voucher amount in a Gson-exposed Parcelable model.
 */
package br.com.lanvonix.now.data.avsApi.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class VoucherResponse constructor(@Expose val amount: Float) : Parcelable
