/*
 * Singleton that keeps a persisted list of downloads whose completion has not yet been reported to
 * the AVS API. Adding an entry saves the list and sends a notify request with status false.
 * checkForPendingNotifyDownload finds entries whose download is finished or gone and sends status
 * true for them; an entry is removed and the list saved again only after that request succeeds.
 * The list is cached lazily from NetPreferenceManager and written back under the
 * "PendingNotifyDownload" key.
 */
package br.com.lanvonix.now.dorsafen.download;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.AvsApiResponse;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.List;

import dorsafen.nmp.sdk.download.DownloadState;

import rx.Observable;

import timber.log.Timber;

public class PendingNotifyDownloadManager {

    /**
     * Null until getPendingNotifyDownloadList first loads it; the add and remove methods use this
     * field directly.
     */
    private List<PendingNotifyDownload> pendingNotifyDownloadList = null;

    private static PendingNotifyDownloadManager instance;

    public static PendingNotifyDownloadManager getInstance() {
        if (instance == null) {
            instance = new PendingNotifyDownloadManager();
            // Loads the persisted list into the cache at creation, so the field-based methods
            // below find it set.
            PendingNotifyDownloadManager.getInstance().getPendingNotifyDownloadList();
        }

        return instance;
    }

    public List<PendingNotifyDownload> getPendingNotifyDownloadList() {
        if (pendingNotifyDownloadList == null) {
            pendingNotifyDownloadList = NetPreferenceManager.getInstance().getPendingNotifyDownload();
        }
        return pendingNotifyDownloadList;
    }

    /**
     * Only saves the given list; the cached field is unchanged, so callers pass the cached list
     * itself.
     */
    public void setPendingNotifyDownloadList(List<PendingNotifyDownload> pendingNotifyDownloadList) {
        NetPreferenceManager.getInstance().savePreference("PendingNotifyDownload", pendingNotifyDownloadList);
    }

    public Observable<AvsApiResponse> addPendingNotifyDownload(PendingNotifyDownload pendingNotifyDownload) {
        // The entry is stored and saved before the request, so it survives even if the request
        // fails.
        pendingNotifyDownloadList.add(pendingNotifyDownload);

        setPendingNotifyDownloadList(pendingNotifyDownloadList);
        return notifyDownloadObservable(pendingNotifyDownload.getContent(), false);
    }

    public void removePendingNotifyDownload(String uri) {
        for (PendingNotifyDownload pendingNotifyDownload : pendingNotifyDownloadList) {
            // Matches both the URI and the logged-in user's CRM account id, so entries saved under
            // other accounts remain.
            if (pendingNotifyDownload.getUri().equals(uri) && pendingNotifyDownload.getUser().getCrmAccountId().equals(AuthorizationManager.getInstance().getUser().getCrmAccountId())) {
                removePendingNotifyDownload(pendingNotifyDownload);
            }
        }
    }

    /**
     * Removal waits for the server's reply; on error the entry stays for the next check.
     */
    private void removePendingNotifyDownload(PendingNotifyDownload pendingNotifyDownload) {
        notifyDownloadObservable(pendingNotifyDownload.getContent(), true)
            .subscribe(avsApiResponse -> {
                pendingNotifyDownloadList.remove(pendingNotifyDownload);
                setPendingNotifyDownloadList(pendingNotifyDownloadList);
                Timber.d("notifyDownloadCompleted: notified with success");
            }, throwable -> Timber.e(throwable, "notifyDownloadCompleted: %s", throwable.getMessage()));
    }

    /**
     * Adding sends status false and removal sends true; ObserverHelper adds its schedulers and
     * default retry.
     */
    private Observable<AvsApiResponse> notifyDownloadObservable(Content content, boolean status) {
        return AVSApi.getInstance().notifyDownload(content.getId(), FlavorApp.getInstance().getDeviceType(), status)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(ObserverHelper.getInstance().defaultRetry());
    }

    public void checkForPendingNotifyDownload() {

        // Going through the getter loads the list if it is not cached yet.
        if (getPendingNotifyDownloadList().size() > 0) {
            for (PendingNotifyDownload pendingDownload : pendingNotifyDownloadList) {
                // An entry is reported when its download is missing or has ended in success or
                // failure, and only with network and a logged-in user; for example, a download
                // still in progress stays pending.
                if ((DownloadsManager.getInstance().getDownloadsFromContent(pendingDownload.getContent()) == null || (DownloadsManager.getInstance().getDownloadsFromContent(pendingDownload.getContent()).getState() == DownloadState.STATE_SUCCESSFUL || DownloadsManager.getInstance().getDownloadsFromContent(pendingDownload.getContent()).getState() == DownloadState.STATE_FAILED))
                        && ConnectivityHelper.isNetworkAvailable()
                        && AuthorizationManager.getInstance().getUser() != null) {
                    removePendingNotifyDownload(pendingDownload.getUri());
                }
            }
        }
    }
}
