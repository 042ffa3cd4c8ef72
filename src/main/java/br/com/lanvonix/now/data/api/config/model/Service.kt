/*
 * Parcelable pairing of a title with a list of Provider entries.
 */
package br.com.lanvonix.now.data.api.config.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Both properties accept null, and the provider list is mutable.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Service(val title: String?,
                   val providers: MutableList<Provider>?) : Parcelable
