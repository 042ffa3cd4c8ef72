/*
 * Extends the Content parcel with the series fields. Content's own fields always come first,
 * because writeToParcel calls super before writing and the constructor calls super(in) before
 * reading. Lists and the Boolean are written with methods that keep null, so a show with unknown
 * actors or an unknown favourite state reads back the same way.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A series with its seasons. It is parceled field by field after the Content part, and the Parcel
 * constructor reads in the same order.
 */
public class TvShow extends Content {

    public static final Creator<TvShow> CREATOR = new Creator<TvShow>() {
        @Override
        public TvShow createFromParcel(Parcel in) {
            return new TvShow(in);
        }

        @Override
        public TvShow[] newArray(int size) {
            return new TvShow[size];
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
    /**
     * A float average across users, while userRating is the user's own int, and userRating is the
     * only rating with a setter.
     */
    private float averageRating;
    private int userRating;
    /**
     * Boxed so that an unknown state (null) stays separate from false.
     */
    private Boolean isFavorite;
    private DownloadToGo downloadToGo;
    /**
     * Typed as ArrayList because createTypedArrayList at 783 returns one.
     */
    private ArrayList<Season> seasons;

    public TvShow() {
    }

    public String getCpId() {
        return cpId;
    }

    public String getDescription() {
        return description;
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

    /**
     * Can return null; unboxing the result straight into a boolean throws.
     */
    public Boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public DownloadToGo getDownloadToGo() {
        return downloadToGo;
    }

    public ArrayList<Season> getSeasons() {
        return seasons;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, matching super(in) at 769, or every TvShow field would be read from the
        // wrong offset.
        super.writeToParcel(dest, flags);
        dest.writeString(this.cpId);
        dest.writeString(this.description);
        dest.writeString(this.ageRating);
        dest.writeString(this.releaseYear);
        dest.writeString(this.country);
        dest.writeString(this.audioType);
        // A null list is written as a marker, and createStringArrayList at 776 turns it back into
        // null rather than an empty list.
        dest.writeStringList(this.actors);
        dest.writeStringList(this.directors);
        dest.writeStringList(this.genres);
        dest.writeFloat(this.averageRating);
        dest.writeInt(this.userRating);
        // writeValue tags the value's type, so null, true and false each come back as written; a
        // writeByte here would lose the null state.
        dest.writeValue(this.isFavorite);
        // writeParcelable records the class name, so the read at 782 needs DownloadToGo's class
        // loader; null is allowed.
        dest.writeParcelable(this.downloadToGo, flags);
        // Each Season is written without its class name, which is why the read uses Season.CREATOR
        // directly.
        dest.writeTypedList(this.seasons);
    }

    protected TvShow(Parcel in) {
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
        // readValue returns Object, so the cast is needed, and it yields null when null was
        // written.
        this.isFavorite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.downloadToGo = in.readParcelable(DownloadToGo.class.getClassLoader());
        this.seasons = in.createTypedArrayList(Season.CREATOR);
    }
}
