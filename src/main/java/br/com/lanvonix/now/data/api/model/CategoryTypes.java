/*
 * Enum of category types that Gson reads from the JSON strings in each SerializedName annotation;
 * the recommended family has one constant per suffix combination, so a new combination needs its
 * own constant.
 */
package br.com.lanvonix.now.data.api.model;

import com.google.gson.annotations.SerializedName;

public enum CategoryTypes {

    /**
     * An empty JSON string maps to EMPTY, but any unlisted string deserializes to null, and a
     * switch on a null value throws NullPointerException.
     */
    @SerializedName("")
    EMPTY,
    @SerializedName("banners")
    BANNERS,
    @SerializedName("continue_watching")
    CONTINUE_WATCHING,
    @SerializedName("editorial")
    EDITORIAL,
    @SerializedName("recommended")
    RECOMMENDED,
    @SerializedName("recommended_svod_tvod")
    RECOMMENDED_SVOD_TVOD,
    @SerializedName("recommended_svod")
    RECOMMENDED_SVOD,
    @SerializedName("recommended_tvod")
    RECOMMENDED_TVOD,
    @SerializedName("recommended_tvod_kids")
    RECOMMENDED_TVOD_KIDS,
    @SerializedName("recommended_svod_kids")
    RECOMMENDED_SVOD_KIDS,
    @SerializedName("recommended_svod_tvod_kids")
    RECOMMENDED_SVOD_TVOD_KIDS,
    @SerializedName("live")
    LIVE,
    @SerializedName("kids")
    KIDS,
    @SerializedName("characters")
    CHARACTERS,
    @SerializedName("episode")
    EPISODE,
    @SerializedName("tv_channels")
    TV_CHANNELS,
    @SerializedName("categories")
    CATEGORIES,
    @SerializedName("catalog")
    CATALOG,
    @SerializedName("teams")
    TEAMS;

}
