/* Stand-in for the player SDK's download asset (dorsafen.nmp.sdk.download): what preparation
 * learnt about the content, its renditions, protection and segment count. */
package dorsafen.nmp.sdk.download;

import java.util.ArrayList;

public class Asset {
    protected long mIDInDBTable = -1;
    protected String mContentID;
    protected String mPRMSynatx;
    protected int mNumbersOfSegments;
    protected int mDuration;
    protected MediaInfo[] mMediasInfo;
    protected ArrayList<Playlist.MediaTrack> mMediaPlaylists;
    protected int mCurMediaIndex;

    protected Asset() {
    }

    protected Asset(Asset other) {
        mIDInDBTable = other.mIDInDBTable;
        mContentID = other.mContentID;
        mPRMSynatx = other.mPRMSynatx;
        mNumbersOfSegments = other.mNumbersOfSegments;
        mDuration = other.mDuration;
        if (other.mMediasInfo != null) {
            mMediasInfo = new MediaInfo[other.mMediasInfo.length];
            for (int i = 0; i < mMediasInfo.length; i++) {
                mMediasInfo[i] = new MediaInfo(other.mMediasInfo[i]);
            }
        }
        mMediaPlaylists = other.mMediaPlaylists;
        mCurMediaIndex = other.mCurMediaIndex;
    }

    public String getPRMContentID() {
        return mContentID;
    }

    public String getPRMSyntax() {
        return mPRMSynatx;
    }

    public boolean isProtected() {
        return mContentID != null && !mContentID.isEmpty();
    }

    public int getNumberOfSegments() {
        return mNumbersOfSegments;
    }

    public MediaInfo[] getMediaInfo() {
        return mMediasInfo;
    }
}
