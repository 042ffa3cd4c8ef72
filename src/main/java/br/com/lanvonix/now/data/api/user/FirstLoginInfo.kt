/*
 * Carries two mutable first-login flags, one for default contract selection and one for a PIN
 * change, parcelable between Android components.
 */
package br.com.lanvonix.now.data.api.user

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class FirstLoginInfo(
        var hasToSelectDefaultContract: Boolean,
        var hasToChangePin: Boolean) : Parcelable
