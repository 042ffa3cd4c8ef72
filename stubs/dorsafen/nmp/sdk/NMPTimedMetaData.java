/* Stand-in for the player SDK's NMPTimedMetaData (dorsafen.nmp.sdk): raw timed metadata (ID3 tag
 * bytes) with its timestamp in microseconds. */
package dorsafen.nmp.sdk;

public class NMPTimedMetaData {
    private final byte[] mMetaData;
    private final long mTimestampUs;

    public NMPTimedMetaData(byte[] metaData, long timestampUs) {
        mMetaData = metaData;
        mTimestampUs = timestampUs;
    }

}
