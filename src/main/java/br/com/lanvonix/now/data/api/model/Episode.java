/*
 * Content subtype adding episode metadata: series link, numbering, ratings, dates, a nullable
 * favorite flag, download options and an optional id list. writeToParcel first writes the Content
 * fields through super, then its own fields. The Parcel constructor reads them back through
 * super(in) in the same order, so adding a field means inserting it at the same position on both
 * sides. getIds falls back to a one-element list built from the inherited id when no explicit list
 * was set.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;

public class Episode extends Content {

    private String description;
    private String seriesId;
    private String seriesTitle;
    private int duration;
    private String cpId;
    private String ageRating;
    private float averageRating;
    private int userRating;
    /**
     * Boxed so that an unknown favorite state can stay null; isFavorite returns it unchanged, so
     * callers must handle null before unboxing.
     */
    private Boolean isFavorite;
    private String releaseYear;
    private int episodeNumber;
    private int seasonNumber;
    private String audioType;
    private String releaseDate;
    private String startDate;
    private String expiresDate;
    private DownloadToGo downloadToGo;
    /**
     * Left null unless set; getIds then substitutes the inherited id.
     */
    private ArrayList<String> ids;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public Boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear = releaseYear;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(String expiresDate) {
        this.expiresDate = expiresDate;
    }

    public DownloadToGo getDownloadToGo() {
        return downloadToGo;
    }

    public void setDownloadToGo(DownloadToGo downloadToGo) {
        this.downloadToGo = downloadToGo;
    }

    /**
     * When ids is null, returns a new list holding only getId(), for example an episode with id e1
     * yields [e1]. The fallback list is new on each call, so adding to it does not change ids; a
     * stored list, in contrast, is returned as the live field.
     */
    public ArrayList<String> getIds() {
        if(this.ids != null){
            return ids;
        }
        // If getId() is itself null, this yields a one-element list holding null, not an empty
        // list.
        return new ArrayList<>(Collections.singleton(getId()));
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    public Episode() {
    }

    /**
     * Base Content fields go first through super, so the subclass fields start where Content's
     * layout ends.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.description);
        dest.writeString(this.seriesId);
        dest.writeString(this.seriesTitle);
        dest.writeInt(this.duration);
        dest.writeString(this.cpId);
        dest.writeString(this.ageRating);
        dest.writeFloat(this.averageRating);
        dest.writeInt(this.userRating);
        // writeValue is used so a null favorite flag survives the round trip as null.
        dest.writeValue(this.isFavorite);
        dest.writeString(this.releaseYear);
        dest.writeInt(this.episodeNumber);
        dest.writeInt(this.seasonNumber);
        dest.writeString(this.audioType);
        dest.writeString(this.releaseDate);
        dest.writeString(this.startDate);
        dest.writeString(this.expiresDate);
        // writeParcelable accepts a null downloadToGo, which readParcelable returns as null.
        dest.writeParcelable(this.downloadToGo, flags);
        // A null ids list is written as null and createStringArrayList reads it back as null, so
        // getIds still falls back to the id after unparceling.
        dest.writeStringList(this.ids);
    }

    /**
     * super(in) must run first to consume the Content fields; each read below mirrors one write in
     * writeToParcel, in the same order and with the same type.
     */
    protected Episode(Parcel in) {
        super(in);
        this.description = in.readString();
        this.seriesId = in.readString();
        this.seriesTitle = in.readString();
        this.duration = in.readInt();
        this.cpId = in.readString();
        this.ageRating = in.readString();
        this.averageRating = in.readFloat();
        this.userRating = in.readInt();
        this.isFavorite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.releaseYear = in.readString();
        this.episodeNumber = in.readInt();
        this.seasonNumber = in.readInt();
        this.audioType = in.readString();
        this.releaseDate = in.readString();
        this.startDate = in.readString();
        this.expiresDate = in.readString();
        this.downloadToGo = in.readParcelable(DownloadToGo.class.getClassLoader());
        this.ids = in.createStringArrayList();
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel source) {
            return new Episode(source);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
