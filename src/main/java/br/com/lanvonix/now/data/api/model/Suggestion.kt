/*
 * Holds one search suggestion that Gson parses from JSON and that can be passed between Android
 * components as a Parcelable.
 */
package br.com.lanvonix.now.data.api.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The type property reads the JSON key object_subtype, not type.
 */
@Parcelize
data class Suggestion(
    @Expose
    @SerializedName("title")
    var title: String,

    @Expose
    @SerializedName("contentId")
    var contentId: String,

    @Expose
    @SerializedName("object_subtype")
    var type: String
): Parcelable {
}
