/*
 * Holds the catalogue details of an on-demand movie, including cast, genres, ratings, availability
 * dates and an optional download descriptor. It carries them between components as a Parcelable
 * built on Content. The parcel constructor reads the parent's data first and then each field in
 * the same order writeToParcel writes them, so the two must change together. hasTrailer() answers
 * from the trailer URI.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class Movie extends Content {

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
    private String cpId;
    private String description;
    private String ageRating;
    private String releaseYear;
    private String country;
    private String audioType;
    private List<String> actors;
    private List<String> directors;
    private List<String> genres;
    private float averageRating;
    private int userRating;
    /**
     * Boxed so it can hold null as well as true or false.
     */
    private Boolean isFavorite;
    private int duration;
    private String trailerUri;
    private String startDate;
    private String expiresDate;
    private boolean hasTrailer;

    private DownloadToGo downloadToGo;

    public Movie() {
    }

    public String getCpId() {
        return cpId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public String getCountry() {
        return country;
    }

    public String getAudioType() {
        return audioType;
    }

    public List<String> getActors() {
        return actors;
    }

    public List<String> getDirectors() {
        return directors;
    }

    public List<String> getGenres() {
        return genres;
    }

    public float getAverageRating() {
        return averageRating;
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

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTrailerUri() {
        return trailerUri;
    }

    /**
     * True only for a non-null, non-empty URI, since TextUtils.isEmpty treats both null and "" as
     * empty.
     */
    public boolean hasTrailer() {
        return !TextUtils.isEmpty(trailerUri);
    }

    public DownloadToGo getDownloadToGo() {
        return downloadToGo;
    }

    public void setDownloadToGo(DownloadToGo downloadToGo) {
        this.downloadToGo = downloadToGo;
    }

    /**
     * After super, the order must match the parcel constructor field for field; string lists are
     * written with writeStringList and come back as new ArrayLists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.cpId);
        dest.writeString(this.description);
        dest.writeString(this.ageRating);
        dest.writeString(this.releaseYear);
        dest.writeString(this.country);
        dest.writeString(this.audioType);
        dest.writeStringList(this.actors);
        dest.writeStringList(this.directors);
        dest.writeStringList(this.genres);
        dest.writeFloat(this.averageRating);
        dest.writeInt(this.userRating);
        // writeValue tags the value's type, so a null isFavorite is written and read back as null
        // rather than false.
        dest.writeValue(this.isFavorite);
        dest.writeInt(this.duration);
        dest.writeString(this.trailerUri);
        dest.writeString(this.startDate);
        dest.writeString(this.expiresDate);
        dest.writeByte((byte) (hasTrailer ? 1 : 0));
        // writeParcelable records the object's class name, so the reader needs a class loader that
        // can find DownloadToGo; a null reference round-trips as null.
        dest.writeParcelable(this.downloadToGo, flags);
    }

    /**
     * super(in) must run first to consume the parent's data, matching the super call at the start
     * of writeToParcel.
     */
    protected Movie(Parcel in) {
        super(in);
        this.cpId = in.readString();
        this.description = in.readString();
        this.ageRating = in.readString();
        this.releaseYear = in.readString();
        this.country = in.readString();
        this.audioType = in.readString();
        this.actors = in.createStringArrayList();
        this.directors = in.createStringArrayList();
        this.genres = in.createStringArrayList();
        this.averageRating = in.readFloat();
        this.userRating = in.readInt();
        this.isFavorite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.duration = in.readInt();
        this.trailerUri = in.readString();
        this.startDate = in.readString();
        this.expiresDate = in.readString();
        this.hasTrailer = in.readByte() != 0;
        this.downloadToGo = in.readParcelable(DownloadToGo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
