/*
 * A Content that represents one season, holding its number and its episode list and carried as a
 * Parcelable after the parent's data.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Season extends Content {

    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
    private int seasonNumber;
    private ArrayList<Episode> episodes;

    public Season() {
    }

    /**
     * set season number
     */
    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    /**
     * set Episodes
     */
    public void setEpisodes(ArrayList<Episode> episodes) {
        this.episodes = episodes;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public ArrayList<Episode> getEpisodes() {
        return episodes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.seasonNumber);
        // writeTypedList stores each Episode without its class name, so the reader must rebuild
        // the episodes with Episode.CREATOR, as the parcel constructor does.
        dest.writeTypedList(this.episodes);
    }

    /**
     * super(in) must run first to consume the parent's fields; the season number and the episodes
     * follow in write order.
     */
    protected Season(Parcel in) {
        super(in);
        this.seasonNumber = in.readInt();
        this.episodes = in.createTypedArrayList(Episode.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
