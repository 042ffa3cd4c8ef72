/*
 * Rating figures (average, like flag, vote count, user rating) are read from JSON by Gson and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the four fields in the same order, float, string, int, int, or values land in the wrong
 * fields.
 */
package br.com.lanvonix.now.data.avsApi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Rating implements Parcelable {

    @Expose
    private float averageRating;

    @Expose
    private String isLike;

    @Expose
    private int totalVotes;

    @Expose
    private int userRating;

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    /**
     * Returns the raw like string, not a boolean, and may be null.
     */
    public String isLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public int getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(int totalVotes) {
        this.totalVotes = totalVotes;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.averageRating);
        dest.writeString(this.isLike);
        dest.writeInt(this.totalVotes);
        dest.writeInt(this.userRating);
    }

    public Rating() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a null isLike survives the round trip since
     * writeString and readString carry null.
     */
    protected Rating(Parcel in) {
        this.averageRating = in.readFloat();
        this.isLike = in.readString();
        this.totalVotes = in.readInt();
        this.userRating = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Rating objects and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel source) {
            return new Rating(source);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
