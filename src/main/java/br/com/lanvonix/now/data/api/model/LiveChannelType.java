/*
 * Parcelable pair of a title string and a value string, both read-only after construction. The two
 * strings travel through a Parcel as title first, then value, and the Parcel constructor must read
 * them in that same order.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveChannelType implements Parcelable {
    private String title;
    private String value;

    /**
     * Leaves title and value null; nothing in this class can set them afterwards.
     */
    public LiveChannelType(){
        
    }

    public LiveChannelType(String title, String value){
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.value);
    }

    /**
     * Reads title before value to match writeToParcel; swapping either side swaps the two strings
     * silently, since both have the same type.
     */
    protected LiveChannelType(Parcel in) {
        this.title = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<LiveChannelType> CREATOR = new Parcelable.Creator<LiveChannelType>() {
        @Override
        public LiveChannelType createFromParcel(Parcel source) {
            return new LiveChannelType(source);
        }

        @Override
        public LiveChannelType[] newArray(int size) {
            return new LiveChannelType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
