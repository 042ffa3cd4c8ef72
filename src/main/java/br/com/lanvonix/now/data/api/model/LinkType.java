/*
 * Enum of link kinds; the first four map from JSON strings through SerializedName, while the three
 * search constants have no annotation and match only their own constant names.
 */
package br.com.lanvonix.now.data.api.model;

import com.google.gson.annotations.SerializedName;

public enum LinkType {
    @SerializedName("linkchannel")
    LINK_CHANNEL,
    @SerializedName("linkcategory")
    LINK_CATEGORY,
    @SerializedName("linkpage")
    LINK_PAGE,
    @SerializedName("linklive")
    LINK_LIVE,
    LINK_SEARCH_CHANNEL,
    LINK_SEARCH_LIVE,
    LINK_SEARCH_VOD
}
