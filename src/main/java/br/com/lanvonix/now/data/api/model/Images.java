/*
 * Carries three image URLs through a Parcel as strings, and any of them may be null. With no
 * setters, an Images made with the public constructor keeps all three null, so callers must check
 * before appending size parameters.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Absolute image URLs of a content. The app appends its own size parameters to them.
 */
public class Images implements Parcelable {

    public static final Creator<Images> CREATOR = new Creator<Images>() {
        @Override
        public Images createFromParcel(Parcel in) {
            return new Images(in);
        }

        @Override
        public Images[] newArray(int size) {
            return new Images[size];
        }
    };
    private String coverLandscape;
    private String coverPortrait;
    private String banner;

    public Images() {
    }

    public String getCoverLandscape() {
        return coverLandscape;
    }

    public String getCoverPortrait() {
        return coverPortrait;
    }

    public String getBanner() {
        return banner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, landscape, portrait and banner, must match the reads at 475 to 477,
        // since parcel strings carry no names.
        dest.writeString(this.coverLandscape);
        dest.writeString(this.coverPortrait);
        dest.writeString(this.banner);
    }

    protected Images(Parcel in) {
        this.coverLandscape = in.readString();
        this.coverPortrait = in.readString();
        this.banner = in.readString();
    }
}
