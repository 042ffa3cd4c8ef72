/* Stand-in for the player SDK's NMPTimedText (dorsafen.nmp.sdk): one timed caption cue, its type,
 * begin and end times in ms and its TTML body. */
package dorsafen.nmp.sdk;

public class NMPTimedText {
    protected int mType;
    protected int mBeginTime;
    protected int mEndTime;
    protected String mXML;

    public NMPTimedText(int type, int beginTime, int endTime, String xml) {
        mType = type;
        mBeginTime = beginTime;
        mEndTime = endTime;
        mXML = xml;
    }

    public NMPTimedText(NMPTimedText other) {
        this(other.mType, other.mBeginTime, other.mEndTime, other.mXML);
    }

    public int getType() {
        return mType;
    }

    public int getBeginTime() {
        return mBeginTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public String getXML() {
        return mXML;
    }
}
