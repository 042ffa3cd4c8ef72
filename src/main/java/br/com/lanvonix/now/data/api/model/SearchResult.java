/*
 * Holds one category block of search results: paging counters, the category, a title, a layout,
 * the matched contents and the live channels. Gson fills it from JSON, and its public fields can
 * also be reached through getters and setters. It is carried between components as a Parcelable,
 * and blocks sort by their total count.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Comparable<SearchResult>, Parcelable {

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    /**
     * Variable to store the total content available
     */
    @Expose
    @SerializedName("total")
    public int total;

    /**
     * Variable to store start index
     */
    @Expose
    @SerializedName("startIndex")
    public int startIndex;

    /**
     * Variable to store maxResult
     */
    @Expose
    @SerializedName("maxResult")
    public int maxResult;

    /**
     * Variable to store category
     */
    @Expose
    @SerializedName("category")
    public SearchCategoryType category;

    /**
     * Title to be set in search result
     */
    @Expose
    @SerializedName("title")
    public String title;

    /**
     * Layout type information
     */
    @Expose
    @SerializedName("layout")
    public CategoryLayout layout;

    /**
     * search results
     */
    @Expose
    @SerializedName("results")
    public List<Content> results = new ArrayList<>();

    /**
     * Live channels found by the search
     */
    @Expose
    public List<LiveChannel> liveContents = new ArrayList<>();

    public SearchResult() {
    }

    /**
     * Reads in the order writeToParcel writes: three ints, the category ordinal, the title, the
     * layout ordinal, then the two lists.
     */
    protected SearchResult(Parcel in) {
        total = in.readInt();
        startIndex = in.readInt();
        maxResult = in.readInt();
        int tmpCategory = in.readInt();
        // -1 encodes a null enum, and any other value indexes values(), so both enums must keep
        // the same constant order between writing and reading.
        category = tmpCategory == -1 ? null : SearchCategoryType.values()[tmpCategory];
        title = in.readString();
        int tmpLayout = in.readInt();
        layout = tmpLayout == -1 ? null : CategoryLayout.values()[tmpLayout];
        // readList appends into the lists created by the field initialisers, so both list
        // references are non-null after unparcelling.
        in.readList(results, Content.class.getClassLoader());
        // Each element is rebuilt from the class name that writeList recorded, using Content's
        // class loader.
        in.readList(liveContents, Content.class.getClassLoader());
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getMaxResult() {
        return maxResult;
    }

    public void setMaxResult(int maxResult) {
        this.maxResult = maxResult;
    }

    public SearchCategoryType getCategory() {
        return category;
    }

    public void setCategory(SearchCategoryType category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CategoryLayout getLayout() {
        return layout;
    }

    public void setLayout(CategoryLayout layout) {
        this.layout = layout;
    }

    public List<Content> getResults() {
        return results;
    }

    /**
     * Replaces the list reference, so the caller's list is shared rather than copied.
     */
    public void setResults(ArrayList<Content> results) {
        this.results = results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.maxResult);
        // Null enums are written as -1 and the others as their ordinal, matching the decoding in
        // the parcel constructor.
        dest.writeInt(this.category == null ? -1 : this.category.ordinal());
        dest.writeString(this.title);
        dest.writeInt(this.layout == null ? -1 : this.layout.ordinal());
        dest.writeList(this.results);
        dest.writeList(this.liveContents);
    }

    @Override
    public int compareTo(SearchResult another) {
        // Sorts ascending by total: a block with total 3 sorts before one with total 10, and equal
        // totals compare as 0; Integer.compare avoids the overflow that subtracting the totals
        // could cause.
        return Integer.compare(this.total, another.total);
    }
}
