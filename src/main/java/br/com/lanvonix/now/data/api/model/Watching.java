/*
 * Pairs a Content item with an int bookmark and carries both as a Parcelable.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Watching implements Parcelable {
    public static final Creator<Watching> CREATOR = new Creator<Watching>() {
        @Override
        public Watching createFromParcel(Parcel in) {
            return new Watching(in);
        }

        @Override
        public Watching[] newArray(int size) {
            return new Watching[size];
        }
    };
    private Content content;
    private int bookmark;

    public Watching(Content content, int bookmark) {
        this.content = content;
        this.bookmark = bookmark;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the content's concrete class, so a subclass such as Movie or
        // Season comes back as that subclass when read with Content's class loader; the bookmark
        // follows and must be read second.
        dest.writeParcelable(this.content, 0);
        dest.writeInt(this.bookmark);
    }

    /**
     * The no-argument constructor leaves content null and the bookmark 0.
     */
    public Watching() {
    }

    protected Watching(Parcel in) {
        this.content = in.readParcelable(Content.class.getClassLoader());
        this.bookmark = in.readInt();
    }
}
