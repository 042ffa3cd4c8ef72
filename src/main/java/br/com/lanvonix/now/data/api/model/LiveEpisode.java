package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;

/**
 * A live programme slot that airs an episode of a series. It parcels its season and episode
 * numbers after the LiveContent part.
 */
public class LiveEpisode extends LiveContent {

    public static final Creator<LiveEpisode> CREATOR = new Creator<LiveEpisode>() {
        @Override
        public LiveEpisode createFromParcel(Parcel in) {
            return new LiveEpisode(in);
        }

        @Override
        public LiveEpisode[] newArray(int size) {
            return new LiveEpisode[size];
        }
    };
    private int seasonNumber;
    private int episodeNumber;

    public LiveEpisode() {
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(seasonNumber);
        dest.writeInt(episodeNumber);
    }

    protected LiveEpisode(Parcel in) {
        super(in);
        seasonNumber = in.readInt();
        episodeNumber = in.readInt();
    }
}
