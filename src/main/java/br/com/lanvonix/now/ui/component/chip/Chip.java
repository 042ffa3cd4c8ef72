/*
 * Holds one chip's title and clickable flag, and can be written to and rebuilt from a Parcel.
 * ChipLayoutAdapter treats a chip whose flag is false as a divisor: it draws the chip with no
 * background, and a tap on it reports chipDivisorSelected instead of moving the selection.
 */
package br.com.lanvonix.now.ui.component.chip;

import android.os.Parcel;
import android.os.Parcelable;

public class Chip implements Parcelable {
    String title;
    boolean clickable;

    public Chip(String title) {
        // A chip is clickable unless the two-argument constructor says otherwise.
        this(title, true);
    }

    public Chip(String title, boolean clickable) {
        this.title = title;
        this.clickable = clickable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The title is written before the flag, and Chip(Parcel) reads them in the same order, so
        // the two methods must change together.
        dest.writeString(this.title);
        dest.writeByte(this.clickable ? (byte) 1 : (byte) 0);
    }

    protected Chip(Parcel in) {
        this.title = in.readString();
        // Any nonzero byte reads back as clickable.
        this.clickable = in.readByte() != 0;
    }

    public static final Creator<Chip> CREATOR = new Creator<Chip>() {
        @Override
        public Chip createFromParcel(Parcel source) {
            return new Chip(source);
        }

        @Override
        public Chip[] newArray(int size) {
            return new Chip[size];
        }
    };
}
