/*
 * Enum of category layouts that Gson reads from the lowercase JSON strings named in each
 * SerializedName annotation.
 */
package br.com.lanvonix.now.data.api.model;

import com.google.gson.annotations.SerializedName;

public enum CategoryLayout {

    /**
     * An empty JSON string maps to EMPTY, while a string matching no annotation becomes null under
     * Gson's enum handling.
     */
    @SerializedName("")
    EMPTY,
    @SerializedName("tv")
    TV,
    @SerializedName("movies")
    MOVIES,
    @SerializedName("tv_highlight")
    TV_HIGHLIGHT,
    @SerializedName("tv_highlight_detail")
    TV_HIGHLIGHT_DETAIL,
    @SerializedName("tv_highlight_episode")
    TV_HIGHLIGHT_EPISODE,
    @SerializedName("movies_single_row")
    MOVIES_SINGLE_ROW,
    @SerializedName("tv_single_row")
    TV_SINGLE_ROW
}
