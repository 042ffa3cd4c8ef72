/*
 * Ties a live programme to a user identifier string and carries the pair as a Parcelable. The
 * LiveContent is nested with writeParcelable, which records its concrete class, and is read back
 * with LiveContent's class loader. The string follows it, so both sides must keep that order.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Reminder implements Parcelable {
    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };
    private LiveContent liveContent;
    private String userCrm;

    public Reminder(LiveContent liveContent, String userCrm) {
        this.liveContent = liveContent;
        this.userCrm = userCrm;
    }

    public LiveContent getLiveContent() {
        return liveContent;
    }

    public void setLiveContent(LiveContent liveContent) {
        this.liveContent = liveContent;
    }

    public String getUserCrm() {
        return userCrm;
    }

    public void setUserCrm(String userCrm) {
        this.userCrm = userCrm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.liveContent, flags);
        dest.writeString(this.userCrm);
    }

    /**
     * The no-argument constructor leaves both fields null.
     */
    public Reminder() {
    }

    protected Reminder(Parcel in) {
        this.liveContent = in.readParcelable(LiveContent.class.getClassLoader());
        this.userCrm = in.readString();
    }
}
