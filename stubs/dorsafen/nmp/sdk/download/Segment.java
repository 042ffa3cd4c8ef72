/* Stand-in for the player SDK's Segment (dorsafen.nmp.sdk.download): one media segment of an HLS
 * playlist, where it is fetched from and the local file it is stored in. */
package dorsafen.nmp.sdk.download;

public class Segment {
    protected String mAbsoluteURI;
    protected String mFileName;
    protected int mDuration;
    protected boolean mIsByterange;
    protected long mOffset;
    protected long mLength;

}
