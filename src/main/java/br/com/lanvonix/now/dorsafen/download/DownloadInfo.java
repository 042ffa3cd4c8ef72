/*
 * Wraps an SDK download together with the media, user and DRM license it belongs to, and derives
 * figures for the UI from the asset's per-rendition media info. Progress and downloaded bytes both
 * come from getCurrentMediaInfo, which finds the first rendition with any stored segment.
 * getUserQuality picks which rendition to fetch from a bitrate cap and the saved quality
 * preference. Apart from the plain fields, the getters read through mDownload on every call, so
 * they reflect the SDK's current state rather than a snapshot.
 */
package br.com.lanvonix.now.dorsafen.download;

import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.dorsafen.pak.DRMLicense;
import br.com.lanvonix.now.ui.player.Media;

import java.util.ArrayList;
import java.util.List;

import dorsafen.nmp.sdk.download.Download;
import dorsafen.nmp.sdk.download.DownloadState;
import dorsafen.nmp.sdk.download.MediaInfo;

public class DownloadInfo {

    /**
     * Key used to match notification events and receiver actions to this download; callers compare
     * it with equals.
     */
    private String mUuid;
    private Download mDownload;
    private Media mMedia;
    private User mUser;
    /**
     * The constructor does not set this, so it stays null until setLicense is called.
     */
    private DRMLicense mLicense;


    public DownloadInfo(String uuid, Media media, User user, Download download) {
        mUuid = uuid;
        mMedia = media;
        mUser = user;
        mDownload = download;
    }

    public String getUUID() {
        return mUuid;
    }

    public DownloadState getState() {
        return mDownload.getState();
    }

    public String getURI() {
        return mDownload.getlocalURI();
    }

    public String getContentID() {
        return mDownload.getAsset().getPRMContentID();
    }

    public String getPrmSyntax() {
        return mDownload.getAsset().getPRMSyntax();
    }

    public boolean getEncrypt() {
        return mDownload.getAsset().isProtected();
    }

    public void setMedia(Media media) {
        mMedia = media;
    }

    public Media getMedia() {
        return mMedia;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    public void setDownload(Download download) {
        mDownload = download;
    }

    public Download getDownload() {
        return mDownload;
    }

    public DRMLicense getLicense() {
        return mLicense;
    }

    public void setLicense(DRMLicense license) {
        mLicense = license;
    }

    /**
     * Returns a percent from 0 to 100. It is 0 before the download has a start time and 100 once
     * it succeeds. Otherwise it is the current rendition's downloaded segments over the asset's
     * segment count, truncated: 30 of 120 gives 25, and 2 of 3 gives 66.
     */
    public int getProgress() {
        if (getDownload().getStartTime() == 0) {
            return 0;
        } else if (getState() == DownloadState.STATE_SUCCESSFUL) {
            return 100;
        } else {
            MediaInfo info = getCurrentMediaInfo();
            // A missing rendition or any zero count yields 0, which also keeps a zero denominator
            // out of the division.
            float progress = (info != null && info.getNumberOfSegmentsDownloaded() > 0
                    && getDownload().getAsset().getNumberOfSegments() > 0)
                    ? ((float) info.getNumberOfSegmentsDownloaded() / (float) getDownload().getAsset().getNumberOfSegments())
                    : 0;
            return (int) (progress * 100);
        }
    }

    /**
     * Uses the same rendition as getProgress and returns 0 until a segment has been stored.
     */
    public long getDownloadedBytes() {
        MediaInfo info = getCurrentMediaInfo();
        if (info != null && info.getNumberOfSegmentsDownloaded() > 0) {
            return info.getTotalSizeDownloadWithLong();
        }
        return 0L;
    }


    /**
     * Returns the first rendition in array order that has at least one downloaded segment. It
     * returns null when the array is null or nothing has downloaded yet, and callers treat null as
     * no progress.
     */
    public MediaInfo getCurrentMediaInfo() {
        MediaInfo[] info = getDownload().getAsset().getMediaInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getNumberOfSegmentsDownloaded() > 0) {
                    return info[i];
                }
            }
        }

        return null;
    }

    /**
     * Chooses a rendition whose bitrate does not exceed the given cap. Candidates keep the media
     * info array's order and are never sorted, so "low" and "high" below mean first and last in
     * that order.
     */
    public MediaInfo getUserQuality(int bitrate) {
        if (getDownload().getAsset() != null) {
            MediaInfo[] info = getDownload().getAsset().getMediaInfo();

            List<MediaInfo> lst = new ArrayList<>();

            for (int i = 0; i < info.length; i++) {
                if (info[i].getBitrate() <= bitrate) {
                    lst.add(info[i]);
                }
            }

            // When every rendition exceeds the cap, the first array entry is used anyway.
            if (lst.size() == 0) {
                lst.add(info[0]);
            }

            if (lst.size() == 1) {
                return lst.get(0);
            }

            // With exactly two candidates the second one wins, whatever the quality preference.
            if (lst.size() == 2) {
                return lst.get(1);
            }

            // With three or more candidates the preference picks the index. For 5 candidates,
            // MEDIUM takes 5/2-1 = 1, HIGH takes 5/1.25-1 = 3 and VERY_HIGH takes 4. For 3
            // candidates, MEDIUM takes 0 and HIGH takes (int) 2.4 - 1 = 1.
            int downloadQuality = NetPreferenceManager.getInstance().getQuality();
            if (downloadQuality == DownloadQuality.LOW) {
                return lst.get(0);
            }
            else if (downloadQuality == DownloadQuality.MEDIUM) {
                return lst.get((lst.size() / 2) - 1);
            }
            else if (downloadQuality == DownloadQuality.HIGH) {
                double res = (Math.floor(lst.size()) / 1.25);
                return lst.get((int) res - 1);
            }
            else if (downloadQuality == DownloadQuality.VERY_HIGH) {
                return lst.get(lst.size() - 1);
            }
            else {
                // NONE or any unlisted preference falls back to the last candidate, the same as
                // VERY_HIGH.
                if (lst.size() > 0) {
                    return lst.get(lst.size() - 1);
                }
            }
        }

        // Reached only when the download has no asset.
        return null;
    }

    public void createOrUpdateStoragePlaceholder(String path) {
    }
}
