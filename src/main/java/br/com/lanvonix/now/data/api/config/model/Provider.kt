/*
 * Parcelable record of an operator, link label, detail strings and a string-to-string URL map.
 */
package br.com.lanvonix.now.data.api.config.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * All four properties are nullable, so readers must handle absent values.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Provider(val detail: MutableList<String>?,
                    val operator: String?,
                    val linkLabel: String?,
                    val urls: HashMap<String, String>?) : Parcelable
