package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;

/**
 * A TV channel shown as a catalogue item; it opens the channel's own page. It adds no fields and parcels exactly like Content.
 */
public class Channel extends Content {

    public Channel() {
    }

    protected Channel(Parcel in) {
        super(in);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
