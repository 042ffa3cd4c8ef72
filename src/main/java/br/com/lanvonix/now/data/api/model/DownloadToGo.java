/*
 * Parcelable holder for a download flag and an integer availability value, both defaulting to
 * false and zero. The Parcel constructor reads exactly what writeToParcel writes, in the same
 * order: one byte for the flag, then the int.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadToGo implements Parcelable {
    private boolean canBeDownloaded;
    private int downloadAvailableFor = 0;

    public boolean canBeDownloaded() {
        return canBeDownloaded;
    }

    public void setCanBeDownloaded(boolean canBeDownloaded) {
        this.canBeDownloaded = canBeDownloaded;
    }

    public int getDownloadAvailableFor() {
        return downloadAvailableFor;
    }

    public void setDownloadAvailableFor(int downloadAvailableFor) {
        this.downloadAvailableFor = downloadAvailableFor;
    }

    public DownloadToGo() {

    }

    protected DownloadToGo(Parcel in) {
        // The boolean travels as a byte, so any nonzero byte reads back as true, matching the 1 or
        // 0 written below.
        this.canBeDownloaded = in.readByte() != 0;
        this.downloadAvailableFor = in.readInt();
    }

    public static final Parcelable.Creator<DownloadToGo> CREATOR = new Parcelable.Creator<DownloadToGo>() {
        @Override
        public DownloadToGo createFromParcel(Parcel source) {
            return new DownloadToGo(source);
        }

        @Override
        public DownloadToGo[] newArray(int size) {
            return new DownloadToGo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false; this must stay paired with the byte read in the
        // Parcel constructor.
        dest.writeByte(this.canBeDownloaded ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downloadAvailableFor);
    }
}
