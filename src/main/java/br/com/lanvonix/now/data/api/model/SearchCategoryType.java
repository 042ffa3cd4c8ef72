/*
 * Maps search category names from JSON to enum constants and translates each constant into a title
 * string resource, a SearchType and a CategoryTypes value.
 */
package br.com.lanvonix.now.data.api.model;

import android.support.annotation.StringRes;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.SearchType;

import com.google.gson.annotations.SerializedName;

/**
 * Enum with all possibilities of different category search
 */

public enum SearchCategoryType {
    /**
     * Gson maps an empty category string in JSON to EMPTY.
     */
    @SerializedName("") EMPTY,
    @SerializedName("series") SERIE,
    @SerializedName("moviesvod") MOVIE_SVOD,
    @SerializedName("movietvod") MOVIE_TVOD,
    @SerializedName("live") LIVE,
    @SerializedName("tv_channels") TV_CHANNELS;

    @StringRes
    public int getTitleResource() {
        switch (this) {
            case SERIE:
                return R.string.search_adapter_search_category_tv;
            case MOVIE_TVOD:
                return R.string.search_category_tvod;
            case TV_CHANNELS:
                return R.string.search_category_channels;
            // EMPTY, MOVIE_SVOD and LIVE all fall through to this title.
            default:
                return R.string.search_adapter_search_category_svod;
        }
    }

    public SearchType getSearchType() {
        switch (this) {
            case SERIE:
                return SearchType.SERIE;
            case MOVIE_TVOD:
                return SearchType.MOVIE_TVOD;
            case LIVE:
                return SearchType.LIVE;
            case TV_CHANNELS:
                return SearchType.TV_CHANNELS;
            // EMPTY and MOVIE_SVOD both end up here, mapping to SearchType.MOVIE_SVOD.
            default:
                return SearchType.MOVIE_SVOD;
        }
    }

    /**
     * Looks up the CategoryTypes constant whose name equals this one's, so LIVE maps to
     * CategoryTypes.LIVE if such a constant exists; when no name matches, it returns EDITORIAL.
     */
    public CategoryTypes convertToCategoryType() {
        CategoryTypes[] categoryTypes = CategoryTypes.values();

        for (CategoryTypes categoryType : categoryTypes) {
            if (categoryType.name().equals(name())) {
                return categoryType;
            }
        }

        return CategoryTypes.EDITORIAL;
    }
}
