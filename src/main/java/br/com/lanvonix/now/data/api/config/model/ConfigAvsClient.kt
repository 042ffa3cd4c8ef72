/*
 * Groups Banners, Devices, Epg and Tooltip values into one Parcelable object, with @Parcelize
 * generating its Parcel code.
 */
package br.com.lanvonix.now.data.api.config.model

import android.os.Parcelable
import br.com.lanvonix.now.data.api.model.Banners
import br.com.lanvonix.now.data.api.model.Devices
import br.com.lanvonix.now.data.api.model.Epg
import br.com.lanvonix.now.data.api.model.Tooltip
import kotlinx.android.parcel.Parcelize

/**
 * Epg is the only non-null property; the other three accept null.
 */
@Parcelize
data class ConfigAvsClient(val banners: Banners?,
                 val devices: Devices?,
                 val epg: Epg,
                 val tooltip: Tooltip?
) : Parcelable
