/*
 * Holds login forms and voucher forms keyed by name, plus a list of services, as Parcelable config
 * parsed from JSON.
 */
package br.com.lanvonix.now.data.api.config

import android.annotation.SuppressLint
import android.os.Parcelable
import br.com.lanvonix.now.data.api.config.model.Service
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class LoginProvider (
    val login: HashMap<String, LoginForm>?,
    val services: List<Service>?,
    val voucher: HashMap<String, LoginForm>?
): Parcelable
