/*
 * Live channel model extending TvChannel with a schedule list, a tri-state availability flag and a
 * streaming flag. getLiveChannelAvailability turns the nullable available field into an enum, and
 * getCurrentLiveContent looks only at the first schedule entry. writeToParcel and the Parcel
 * constructor add these three fields after the TvChannel fields, in matching order.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LiveChannel extends TvChannel {

    @Expose
    @SerializedName("schedules")
    public List<LiveContent> schedules = new ArrayList<>();

    /**
     * null means availability was not reported, which getLiveChannelAvailability reports as
     * UNKNOWN rather than NOT_AVAILABLE.
     */
    @Expose
    @SerializedName("available")
    Boolean available = null;

    /**
     * Defaults to true, so a channel parsed without this key counts as streaming.
     */
    @Expose
    @SerializedName("hasStreaming")
    boolean hasStreaming = true;

    public List<LiveContent> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<LiveContent> schedules) {
        this.schedules = schedules;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    /**
     * Maps null to UNKNOWN, true to AVAILABLE and false to NOT_AVAILABLE.
     */
    public LiveChannelAvailability getLiveChannelAvailability() {
        LiveChannelAvailability availability = LiveChannelAvailability.UNKNOWN;

        if (this.available == null) {
            availability = LiveChannelAvailability.UNKNOWN;
        } else {
            if (this.available) {
                availability = LiveChannelAvailability.AVAILABLE;
            } else {
                availability = LiveChannelAvailability.NOT_AVAILABLE;
            }
        }
        return availability;
    }

    /**
     * Only the first schedule is checked. If it exists and isScheduleLiveNow is true it is
     * returned; otherwise the result is null, even if a later entry is live.
     */
    public LiveContent getCurrentLiveContent() {
        LiveContent currentLiveContent = null;

        if ((this.getSchedules() != null) && (this.getSchedules().size() > 0) && (this.getSchedules().get(0) != null)){
            if (this.getSchedules().get(0).isScheduleLiveNow()){
                currentLiveContent = this.getSchedules().get(0);
            }
        }

        return currentLiveContent;
    }

    public LiveChannel() {
    }

    /**
     * A fresh list is created before readList because readList appends into the list it is given.
     */
    protected LiveChannel(Parcel in) {
        super(in);
        this.schedules = new ArrayList<LiveContent>();
        in.readList(this.schedules, LiveContent.class.getClassLoader());
        this.available = (Boolean) in.readValue(Boolean.class.getClassLoader());

        this.hasStreaming = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeList(this.schedules);
        dest.writeValue(this.available);
        dest.writeByte(this.hasStreaming ? (byte) 1 : (byte) 0);
    }

    public static final Creator<LiveChannel> CREATOR = new Creator<LiveChannel>() {
        @Override
        public LiveChannel createFromParcel(Parcel source) {
            return new LiveChannel(source);
        }

        @Override
        public LiveChannel[] newArray(int size) {
            return new LiveChannel[size];
        }
    };

    public boolean isStreaming() {
        return hasStreaming;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setIsStreaming(Boolean hasStreaming) {
        this.hasStreaming = hasStreaming;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
