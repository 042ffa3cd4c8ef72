/*
 * Describes one login form by its target, provider type, request verb and field list, all of them
 * nullable config values.
 */
package br.com.lanvonix.now.data.api.config

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class LoginForm (
    val target: String?,
    val type: LoginProviderType?,
    val verb: LoginRequestType?,
    val fields: List<LoginField>?
): Parcelable
