/*
 * Holds the state of one downloadable rendition: its bitrate, its URI, an estimated byte total and
 * a downloaded byte total, a count of downloaded segments and a selection flag. Outside code reads
 * it through final getters. Code in the same package and subclasses update it through the
 * protected setters or directly through the protected fields.
 */
package dorsafen.nmp.sdk.download;

public class MediaInfo {
    protected int mBitrate = 0;
    protected long mTotalSizeInBytesEstimate = 0;
    protected long mTotalSizeInBytesDownloaded = 0;
    protected int mNumberOfSegmentsDownloaded = 0;
    protected boolean mSelected = false;
    protected String mURI = null;

    /**
     * The size and count fields start at 0, and the rendition starts unselected.
     */
    protected MediaInfo(int bitrate, String uri) {
        mBitrate = bitrate;
        mURI = uri;
    }

    /**
     * Copies every field, including the progress counters and the selection flag.
     */
    protected MediaInfo(MediaInfo mediaInfo) {
        mBitrate = mediaInfo.mBitrate;
        mTotalSizeInBytesEstimate = mediaInfo.mTotalSizeInBytesEstimate;
        mTotalSizeInBytesDownloaded = mediaInfo.mTotalSizeInBytesDownloaded;
        mNumberOfSegmentsDownloaded = mediaInfo.mNumberOfSegmentsDownloaded;
        mSelected = mediaInfo.mSelected;
        mURI = mediaInfo.mURI;
    }

    public final int getBitrate() {
        return mBitrate;
    }

    /**
     * Narrows the long estimate to int, returning -1 when it is negative or above
     * Integer.MAX_VALUE; for example, 3000000000 gives -1. Use getTotalSizeEstimateWithLong for
     * sizes that large.
     */
    public final int getTotalSizeEstimate() {
        return (mTotalSizeInBytesEstimate >= 0 && mTotalSizeInBytesEstimate <= Integer.MAX_VALUE) ? (int) mTotalSizeInBytesEstimate
                : -1;
    }

    public final long getTotalSizeEstimateWithLong() {
        return mTotalSizeInBytesEstimate;
    }

    /**
     * Uses the same narrowing as getTotalSizeEstimate, applied to the downloaded byte count.
     */
    public final int getTotalSizeDownload() {
        return (mTotalSizeInBytesDownloaded >= 0 && mTotalSizeInBytesDownloaded <= Integer.MAX_VALUE) ? (int) mTotalSizeInBytesDownloaded : -1;
    }

    public final long getTotalSizeDownloadWithLong() {
        return mTotalSizeInBytesDownloaded;
    }

    public final int getNumberOfSegmentsDownloaded(){
        return mNumberOfSegmentsDownloaded;
    }

    @Override
    public final String toString(){
        return "MediaInfo birate: "+mBitrate
                + "\nselected: "+mSelected
                + "\ntotalSizeInBytesEstimate: "+mTotalSizeInBytesEstimate
                + "\ntotalSizeInBytesDownloaded: "+mTotalSizeInBytesDownloaded
                + "\nnumberOfSegmentsDownloaded: "+mNumberOfSegmentsDownloaded;
    }

    protected void setUri(String uri) {
        mURI = uri;
    }

    protected void setTotalSizeInBytesEstimate(long totalSizeInBytesEstimate) {
        this.mTotalSizeInBytesEstimate = totalSizeInBytesEstimate;

    }

    protected void setSelected(boolean selected) {
        mSelected = selected;
    }

    protected void setNumberOfSegmentsDownloaded(int numberOfSegmentsDownloaded) {
        mNumberOfSegmentsDownloaded = numberOfSegmentsDownloaded;
    }
}
