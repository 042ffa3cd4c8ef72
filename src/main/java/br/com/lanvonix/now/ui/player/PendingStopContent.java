/*
 * Holds one playback session whose stop still has to be reported: the content, the user, the
 * creation time in Unix seconds, a bookmark, a delta threshold and an scId. It travels through
 * Parcels and is kept in lists by PendingStopContentManager, which fills in bookmark and
 * deltaThreshold later and uses the time to expire records.
 */
package br.com.lanvonix.now.ui.player;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.avsApi.model.User;

import org.joda.time.DateTime;

public class PendingStopContent implements Parcelable {

    private Content content;
    private User user;
    private long unixTime;
    /**
     * Both default to 0, so an empty record from the no-argument constructor reads 0 for each.
     */
    private int bookmark = 0;
    private int deltaThreshold = 0;
    private String scId = null;

    /**
     * Android requires this public static CREATOR field for Parcelable types; it rebuilds records
     * through the Parcel constructor.
     */
    public static final Creator<PendingStopContent> CREATOR = new Creator<PendingStopContent>() {
        @Override
        public PendingStopContent createFromParcel(Parcel in) {
            return new PendingStopContent(in);
        }

        @Override
        public PendingStopContent[] newArray(int size) {
            return new PendingStopContent[size];
        }
    };

    /**
     * An empty record with null content and user; the manager's lookup returns one when nothing
     * matches.
     */
    public PendingStopContent() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later value.
     */
    protected PendingStopContent(Parcel in) {
        content = in.readParcelable(Content.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        unixTime = in.readLong();
        bookmark = in.readInt();
        deltaThreshold = in.readInt();
        scId = in.readString();
    }

    public PendingStopContent(Content content, User user, long unixTime, int bookmark, int deltaThreshold, String scId) {
        this.content = content;
        this.user = user;
        this.unixTime = unixTime;
        this.bookmark = bookmark;
        this.scId = scId;
        this.deltaThreshold = deltaThreshold;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getUnixTime() {
        return unixTime;
    }

    /**
     * unixTime is stored in seconds; Joda's DateTime(long) reads milliseconds since the epoch.
     */
    public DateTime getDateTime() {
        return new DateTime(getUnixTime() * 1000L);
    }

    public void setUnixTime(long unixTime) {
        this.unixTime = unixTime;
    }

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public int getDeltaThreshold() {
        return deltaThreshold;
    }

    public void setDeltaThreshold(int deltaThreshold) {
        this.deltaThreshold = deltaThreshold;
    }

    public String getScId() {
        return scId;
    }

    public void setScId(String scId) {
        this.scId = scId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Content and user are written as nested Parcelables, so each needs its own CREATOR for
        // the reading side to rebuild it.
        dest.writeParcelable(content, flags);
        dest.writeParcelable(user, flags);
        dest.writeLong(unixTime);
        dest.writeInt(bookmark);
        dest.writeInt(deltaThreshold);
        dest.writeString(scId);
    }

}
