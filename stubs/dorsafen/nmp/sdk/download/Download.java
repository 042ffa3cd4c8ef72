/* Stand-in for the player SDK's Download (dorsafen.nmp.sdk.download): one download, its remote
 * and local address, state, timing figures and asset. Downloads are the same when their UUIDs
 * are. */
package dorsafen.nmp.sdk.download;

public class Download {
    protected String mUUID;
    protected String mURI;
    protected String mLocalURI;
    protected DownloadState mState = DownloadState.STATE_PREPARING;
    protected DownloadError mReason;
    protected int mStartTime;
    protected int mBitrateEstimate;
    protected int mTimeElapsed;
    protected int mTimeRemaining;
    protected boolean mIsmp4;
    protected Asset mAsset = new Asset();

    public Download(String uuid, String uri) {
        mUUID = uuid;
        mURI = uri;
        mIsmp4 = Parser.isMp4Url(uri);
    }

    public Download(Download other) {
        mUUID = other.mUUID;
        mURI = other.mURI;
        mLocalURI = other.mLocalURI;
        mState = other.mState;
        mReason = other.mReason;
        mStartTime = other.mStartTime;
        mBitrateEstimate = other.mBitrateEstimate;
        mTimeElapsed = other.mTimeElapsed;
        mTimeRemaining = other.mTimeRemaining;
        mIsmp4 = other.mIsmp4;
        mAsset = new Asset(other.mAsset);
    }

    public String getUUID() {
        return mUUID;
    }

    public String getURI() {
        return mURI;
    }

    public String getlocalURI() {
        return mLocalURI;
    }

    public DownloadState getState() {
        return mState;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public Asset getAsset() {
        return mAsset;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Download && mUUID != null && mUUID.equals(((Download) o).mUUID);
    }

    @Override
    public int hashCode() {
        return mUUID == null ? 0 : mUUID.hashCode();
    }
}
