/*
 * Holds a parcelable review record with a timestamp, a major version and a status. The dialog is
 * shown only when the hard-coded major is not reviewed and the record is older than three days.
 */
package br.com.lanvonix.now

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import org.joda.time.DateTime

@Parcelize
data class ReviewInfo (
    val dateUnix : Long,
    val versionMajor : Int,
    val reviewStatus : Boolean
): Parcelable {
    val dateTime get() = DateTime(dateUnix)
    val isReviewsOlderThanThreeDays get() =  dateTime.isBefore(TimeManager.getInstance().currentDateTime.minusDays(3))
    val isThisMajorReviewed get() =  versionMajor == 902 && reviewStatus
    fun shouldDisplayReviewDialog() = !isThisMajorReviewed && isReviewsOlderThanThreeDays
}
