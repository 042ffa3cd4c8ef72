/*
 * Parcelable banner settings: live maps keys to lists of integers, and recommendation may be null.
 */
package br.com.lanvonix.now.data.api.model

import android.os.Parcelable
import java.util.HashMap
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Banners(val live: HashMap<String, List<Int>>, val recommendation: HashMap<String, CategoryTypes>?):Parcelable
