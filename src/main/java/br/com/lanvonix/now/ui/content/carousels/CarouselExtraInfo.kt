/*
 * Bundles a carousel's layout position, optional title, grid layout type and a mutable recommended
 * flag into a Parcelable value, with @Parcelize generating the parceling code.
 */
package br.com.lanvonix.now.ui.content.carousels

import android.annotation.SuppressLint
import android.os.Parcelable
import br.com.lanvonix.now.ui.component.contentGrid.ContentGridLayoutType
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class CarouselExtraInfo(val layoutPosition: Int,
                             val title: String?,
                             var isRecommended: Boolean,
                             val contentGridLayoutType: ContentGridLayoutType?
) : Parcelable
