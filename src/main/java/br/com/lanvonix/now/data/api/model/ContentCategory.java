/*
 * Content subtype that adds no fields. Its parcel constructor and writeToParcel defer entirely to
 * Content, while its own CREATOR rebuilds a parcel as a ContentCategory rather than a plain
 * Content.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;

public class ContentCategory extends Content {

    protected ContentCategory(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContentCategory> CREATOR = new Creator<ContentCategory>() {
        public ContentCategory createFromParcel(Parcel source) {
            return new ContentCategory(source);
        }

        public ContentCategory[] newArray(int size) {
            return new ContentCategory[size];
        }
    };
}
