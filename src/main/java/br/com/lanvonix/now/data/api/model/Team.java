package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;

/**
 * A sports team shown as a catalogue item; it opens the team's page, looked up by title. It adds no fields and parcels exactly like Content.
 */
public class Team extends Content {

    public Team() {
    }

    protected Team(Parcel in) {
        super(in);
    }

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        public Team createFromParcel(Parcel source) {
            return new Team(source);
        }

        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
