/*
 * Models a scheduled live programme with its start and end times, EPG layout values and catch-up
 * and start-over flags. It is filled from JSON through Gson-annotated fields and passed between
 * components as a Parcelable built on Content. The status methods compare the programme window
 * with TimeManager's current Unix time to classify it as PAST, LIVE or FUTURE, and playability
 * builds on that status. The EPG getters fall back to the broadcast times when no EPG override was
 * set, and the schedule size is derived from them and cached. The parcel constructor and
 * writeToParcel must keep the same field order after the parent's data.
 */
package br.com.lanvonix.now.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.lanvonix.now.TimeManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LiveContent extends Content {

    public static final Creator<LiveContent> CREATOR
            = new Creator<LiveContent>() {

        @Override
        public LiveContent createFromParcel(Parcel in) {
            return new LiveContent(in);
        }

        @Override
        public LiveContent[] newArray(int size) {
            return new LiveContent[size];
        }
    };
    /**
     * Starts as an empty list, so JSON without genres leaves an empty list rather than null; the
     * parcel constructor replaces it with the list read back.
     */
    @Expose
    private List<String> genres = new ArrayList<>();
    @Expose
    @SerializedName("startTime")
    private long startTime;
    @Expose
    @SerializedName("endTime")
    private long endTime;
    @Expose
    @SerializedName("ageRating")
    private String ageRating;
    @Expose
    @SerializedName("programId")
    private int programId;
    /**
     * -1 marks that no EPG override is set; getEpgStartTime and getEpgEndTime then fall back to
     * the broadcast start and end times.
     */
    private long epgStartTime = -1L;
    private long epgEndTime = -1L;
    /**
     * -1 means not yet computed; getEpgScheduleSize fills in and caches the value on its first
     * call.
     */
    private float epgPercentageSize = -1;
    private boolean isScheduled = false;
    @Expose
    private String description;
    @Expose
    private int duration;
    @Expose
    private boolean hasBlackout;

    @Expose
    private boolean isCatchup;
    @Expose
    private boolean isStartOver;

    /**
     * These two flags change only through their setters and travel through the parcel along with
     * the other fields.
     */
    private boolean playFromStartOver = false;
    private boolean playFromCatchup = false;

    public LiveContent() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after super(in) has
     * consumed the parent's part; adding or moving a field on only one side misaligns every later
     * read.
     */
    protected LiveContent(Parcel in) {
        super(in);
        startTime = in.readLong();
        endTime = in.readLong();
        ageRating = in.readString();
        programId = in.readInt();
        epgStartTime = in.readLong();
        epgEndTime = in.readLong();
        epgPercentageSize = in.readFloat();
        // Booleans travel as one byte each, and any non-zero byte reads back as true.
        isScheduled = in.readByte() != 0;
        description = in.readString();
        duration = in.readInt();
        hasBlackout = in.readByte() != 0;
        isCatchup = in.readByte() != 0;
        isStartOver = in.readByte() != 0;
        playFromStartOver = in.readByte() != 0;
        playFromCatchup = in.readByte() != 0;
        genres = in.createStringArrayList();
    }


    public boolean isPlayFromStartOver() {
        return playFromStartOver;
    }

    public void setPlayFromStartOver(boolean playFromStartOver) {
        this.playFromStartOver = playFromStartOver;
    }

    public boolean isPlayFromCatchup() {
        return playFromCatchup;
    }

    public void setPlayFromCatchup(boolean playFromCatchup) {
        this.playFromCatchup = playFromCatchup;
    }

    public boolean isCatchup() {
        return isCatchup;
    }

    public boolean isStartOver() {
        return isStartOver;
    }

    public boolean isScheduleLiveNow() {
        return getLiveContentStatus() == LiveContentStatus.LIVE;
    }

    /**
     * Playable when airing now, or when already over and marked for catch-up; a PAST programme
     * with isCatchup false is not playable, and a FUTURE one never is.
     */
    public boolean isContentPlayable() {
        return ((getLiveContentStatus() == LiveContentStatus.LIVE) ||
                (getLiveContentStatus() == LiveContentStatus.PAST && isCatchup));
    }

    /**
     * Both ends of the window are inclusive: with start 100 and end 200, a current time of 100 or
     * 200 gives LIVE, 201 gives PAST and 99 gives FUTURE.
     */
    public LiveContentStatus getLiveContentStatus() {
        if (this.getEndTime() >= TimeManager.getInstance().getCurrentUnixTime() &&
                this.getStartTime() <= TimeManager.getInstance().getCurrentUnixTime()) { //LIVE
            return LiveContentStatus.LIVE;
        } else if (this.getEndTime() < TimeManager.getInstance().getCurrentUnixTime()) { //PAST
            return LiveContentStatus.PAST;
        }
        //Future
        return LiveContentStatus.FUTURE;
    }

    /**
     * Expresses the EPG span as a fraction of 86400 seconds, so a 3600-second programme gives 3600
     * / 86400 ≈ 0.0417. After the first call the value stays cached, so EPG times set later are
     * not reflected.
     */
    public float getEpgScheduleSize() {
        if (epgPercentageSize == -1) {
            epgPercentageSize = (getEpgEndTime() - getEpgStartTime()) / 86400.0f;
        }
        return epgPercentageSize;
    }

    /**
     * Returns the EPG override when one was set, otherwise the broadcast start time.
     */
    public long getEpgStartTime() {
        if (epgStartTime == -1) {
            return getStartTime();
        }
        return epgStartTime;

    }

    public void setEpgStartTime(long epgStartTime) {
        this.epgStartTime = epgStartTime;
    }

    /**
     * Returns the EPG override when one was set, otherwise the broadcast end time.
     */
    public long getEpgEndTime() {
        if (epgEndTime == -1) {
            return getEndTime();
        }
        return epgEndTime;
    }

    public void setEpgEndTime(long epgEndTime) {
        this.epgEndTime = epgEndTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public boolean isScheduled() {
        return isScheduled;
    }

    public void setScheduled(boolean isScheduled) {
        this.isScheduled = isScheduled;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public boolean hasBlackout() {
        return hasBlackout;
    }

    public List<String> getGenres() {
        return genres;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the parent's data first, then this class's fields in the order the parcel constructor
     * reads them, with genres last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(ageRating);
        dest.writeInt(programId);
        dest.writeLong(epgStartTime);
        dest.writeLong(epgEndTime);
        dest.writeFloat(epgPercentageSize);
        dest.writeByte((byte) (isScheduled ? 1 : 0));
        dest.writeString(description);
        dest.writeInt(duration);
        dest.writeByte((byte) (hasBlackout ? 1 : 0));
        dest.writeByte((byte) (isCatchup ? 1 : 0));
        dest.writeByte((byte) (isStartOver ? 1 : 0));
        dest.writeByte((byte) (playFromStartOver ? 1 : 0));
        dest.writeByte((byte) (playFromCatchup ? 1 : 0));
        dest.writeStringList(genres);
    }


    /**
     * Each status carries a fixed int (PAST 0, LIVE 1, FUTURE 2), exposed by getValue and set in
     * the constructor rather than taken from the ordinal.
     */
    public enum LiveContentStatus {
        PAST(0),
        LIVE(1),
        FUTURE(2);

        private final int value;

        LiveContentStatus(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }
}
