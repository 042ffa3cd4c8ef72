/*
 * Describes a TV channel by id, name and logo plus three boolean flags, and carries them as a
 * Parcelable whose write and read orders mirror each other.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TvChannel implements Parcelable {

    public static final Creator<TvChannel> CREATOR = new Creator<TvChannel>() {
        @Override
        public TvChannel createFromParcel(Parcel in) {
            return new TvChannel(in);
        }

        @Override
        public TvChannel[] newArray(int size) {
            return new TvChannel[size];
        }
    };
    private String id;
    private String name;
    private String logo;
    /**
     * Read through both hasAdvertising() and isHasAdvertising(), which return this same value.
     */
    private boolean hasAdvertising;
    private boolean hasLive;
    private boolean showChannelContent;

    public TvChannel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public boolean hasAdvertising() {
        return hasAdvertising;
    }

    public void setHasAdvertising(boolean hasAdvertising) {
        this.hasAdvertising = hasAdvertising;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isHasAdvertising() {
        return hasAdvertising;
    }

    public boolean isHasLive() {
        return hasLive;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three strings, then each flag as one byte (1 for true, 0 for false); the parcel
     * constructor reads them in the same order and treats any non-zero byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeByte((byte) (hasAdvertising ? 1 : 0));
        dest.writeByte((byte) (hasLive ? 1 : 0));
        dest.writeByte((byte) (showChannelContent ? 1 : 0));
    }


    /**
     * Field order here must match writeToParcel exactly: id, name, logo, hasAdvertising, hasLive,
     * showChannelContent.
     */
    protected TvChannel(Parcel in) {
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        hasAdvertising = in.readByte() != 0;
        hasLive = in.readByte() != 0;
        showChannelContent = in.readByte() != 0;
    }
}
