/*
 * A Link that also carries a search category and query text, parcelled after the parent's own
 * data.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchLink extends Link implements Parcelable {

    public static final Creator<SearchLink> CREATOR = new Creator<SearchLink>() {
        @Override
        public SearchLink createFromParcel(Parcel in) {
            return new SearchLink(in);
        }

        @Override
        public SearchLink[] newArray(int size) {
            return new SearchLink[size];
        }
    };
    private SearchCategoryType searchCategoryType;
    private String querySearch;

    public SearchLink() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The category travels as its ordinal, with -1 standing for null; reordering
        // SearchCategoryType's constants would change which constant a written ordinal resolves
        // to.
        dest.writeInt(this.searchCategoryType == null ? -1 : this.searchCategoryType.ordinal());
        dest.writeString(this.querySearch);
    }

    /**
     * Used by CREATOR; reads the parent's data through super(in) before this class's fields, in
     * write order.
     */
    private SearchLink(Parcel in) {
        super(in);
        int tmpCategoryType = in.readInt();
        // Reverses the encoding: -1 gives null, and any other value indexes values(), so a value
        // outside that range throws ArrayIndexOutOfBoundsException.
        this.searchCategoryType = tmpCategoryType == -1 ? null : SearchCategoryType.values()[tmpCategoryType];
        this.querySearch = in.readString();
    }

    public SearchCategoryType getSearchCategoryType() {
        return searchCategoryType;
    }

    public void setSearchCategoryType(SearchCategoryType searchCategoryType) {
        this.searchCategoryType = searchCategoryType;
    }

    public String getQuerySearch() {
        return querySearch;
    }

    public void setQuerySearch(String querySearch) {
        this.querySearch = querySearch;
    }
}
