/*
 * Moves a link through a Parcel as three strings and an ordinal. categoryId has no setter, so it
 * is set only when a Link is rebuilt from a parcel or filled in by other means. Readers must
 * follow the write order exactly.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a category's "see more" leads: a page path, a channel, a live page or a category grid.
 */
public class Link implements Parcelable {

    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };
    private String title;
    private String path;
    private LinkType type;
    private String categoryId;

    public Link() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public LinkType getType() {
        return type;
    }

    public void setType(LinkType type) {
        this.type = type;
    }

    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.path);
        // The ordinal, or -1 for null, as SearchLink stores its category.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // Written last and read last at 557, after the type's int.
        dest.writeString(this.categoryId);
    }

    protected Link(Parcel in) {
        this.title = in.readString();
        this.path = in.readString();
        int tmpType = in.readInt();
        // An ordinal outside values() throws ArrayIndexOutOfBoundsException, so LinkType constants
        // must not be removed or reordered between the write and the read.
        this.type = tmpType == -1 ? null : LinkType.values()[tmpType];
        this.categoryId = in.readString();
    }
}
