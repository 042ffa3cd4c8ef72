/* Stand-in for the player SDK's TimeRange (dorsafen.nmp.sdk.statistics): start, end and duration
 * of an HTTP transfer. */
package dorsafen.nmp.sdk.statistics;

public class TimeRange {
    private long mStartTime;
    private long mEndTime;
    private long mDuration;

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}
