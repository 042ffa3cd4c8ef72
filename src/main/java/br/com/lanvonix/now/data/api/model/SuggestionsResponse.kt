/*
 * Wraps the suggestions returned under the JSON key suggestion.
 */
package br.com.lanvonix.now.data.api.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The list is nullable, so callers must handle a response that has no list.
 */
@Parcelize
data class SuggestionsResponse (
    @Expose
    @SerializedName("suggestion")
    val suggestion: List<Suggestion>?
) : Parcelable
