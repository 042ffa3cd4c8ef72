/*
 * Keeps one process-wide registry of offline downloads that maps each download UUID from the SDK's
 * DownloadManager to a DownloadInfo, rebuilt from JSON private metadata (media and user) stored
 * with that download. Public actions such as downloadMedia, start, pause, resume and remove are
 * wrapped in Observables that first try to start DownloadService and then run the SDK call. The
 * SDK reports back through mDownloadListener, which refreshes the map, the notification manager
 * and the PublishSubjects the UI subscribes to. When a prepared download turns out to be
 * protected, a DRM license request is queued and sent one at a time; each license result triggers
 * setLicenses, which attaches licenses by PRM content id, deletes unmatched licenses and removes
 * downloads left without one. After a success, failure or removal, checkForNextDownload starts or
 * resumes the next licensed download of the current user, honouring the user-pause and Wi-Fi-only
 * preferences.
 */
package br.com.lanvonix.now.dorsafen.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.ContentDeserializer;
import br.com.lanvonix.now.data.api.content.TvChannelDeserializer;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.extensions.AcquiredTypes;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.dorsafen.pak.DRMHandler;
import br.com.lanvonix.now.dorsafen.pak.DRMHandlerError;
import br.com.lanvonix.now.dorsafen.pak.DRMHandlerRequest;
import br.com.lanvonix.now.dorsafen.pak.DRMHandlerResponse;
import br.com.lanvonix.now.dorsafen.pak.DRMLicense;
import br.com.lanvonix.now.dorsafen.pak.DRMManager;
import br.com.lanvonix.now.dorsafen.util.StreamObject;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.downloads.DownloadsManagerListener;
import br.com.lanvonix.now.ui.player.Media;
import br.com.lanvonix.now.ui.player.listeners.OnStopContentNeededListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import dorsafen.nmp.sdk.download.Download;
import dorsafen.nmp.sdk.download.DownloadManager;
import dorsafen.nmp.sdk.download.DownloadState;
import dorsafen.nmp.sdk.download.IDownloadListener;
import dorsafen.nmp.sdk.download.MediaInfo;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class DownloadsManager {
    /**
     * Keys of the JSON object written as each download's private metadata in onDownloadAdded;
     * MEDIA and USER are read back by getMediaFromDownload, getUserFromDownload and
     * setPrivateData, while IS_DOWNLOAD is a key inside the DRM client private data string
     * instead.
     */
    private static final String ENCRYPTED = "encrypted";
    private static final String IS_DOWNLOAD = "isDownload";
    private static final String NAME = "name";
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes of spare space that hasStorageAvailable demands on top
     * of the bytes a download still has to fetch.
     */
    public static final long BYTES_THRESHOLD = 100 * 1024 * 1024;
    /**
     * Action set on the Intent that both starts and binds DownloadService in
     * checkIfDownloadServiceIsStartedAndStartIfNeeded.
     */
    private static final String SERVICE_NAME = "br.com.lanvonix.now.dorsafen.download.DOWNLOAD_SERVICE";
    private static final String MEDIA = "media";
    private static final String USER = "user";
    /**
     * Created lazily by getInstance and shared by every caller, including the listener callbacks
     * that reach back through getInstance().
     */
    private static DownloadsManager instance;
    /**
     * Static SDK manager. initDownloadManager replaces it,
     * checkIfDownloadServiceIsStartedAndStopIfNeeded sets it to null, and getDownloadManager
     * rebuilds it on demand.
     */
    private static DownloadManager downloadManager;
    /**
     * Cap handed to DownloadInfo.getUserQuality when choosing a bitrate; it starts at
     * Integer.MAX_VALUE until setMaxUserBitrate lowers it, and being static it applies to every
     * download started afterwards.
     */
    private static int maxUserBitrate = Integer.MAX_VALUE;
    /**
     * Parses stored media JSON with the custom Content and TvChannel deserializers registered,
     * because Media carries a Content; writing the JSON goes through gsonInstance instead.
     */
    private static Gson gsonContentBuilder = new GsonBuilder()
            .registerTypeAdapter(Content.class, new ContentDeserializer())
            .registerTypeAdapter(TvChannel.class, new TvChannelDeserializer())
            .create();
    /**
     * Subscription to the DRM handler's license subject. licenseAcquiredListener creates it once,
     * and its non-null value is what stops a second subscription.
     */
    private Subscription getLicenseSubject;
    private String mRootPath = "com.uux.netnow";
    /**
     * Set in onServiceConnected; getDownloadManager prefers this binder's manager while it is
     * bound.
     */
    private DownloadService.DownloadBinder downloadBinder = null;
    /**
     * Recomputed from the map by checkForDownloadRunning on every state change; it keeps the
     * active download out of the queue listings and is the target of
     * pause/resumeCurrentDownloadRunning.
     */
    private Download currentDownloadRunning;
    private WritePermissionListener writePermissionListener;
    /**
     * Deferred actions that permissionResult subscribes and clears on a grant, or discards on a
     * denial.
     */
    private ArrayList<Observable> actionsToBePerformed = new ArrayList<>();
    /**
     * Downloads that were running when removal was asked for. They are deleted when the SDK
     * reports them as STATE_PAUSED, and until then the queue listings skip them.
     */
    private ArrayList<Download> deleteQueue = new ArrayList<>();
    /**
     * Pairs of the StreamObject built in downloadMedia, whose customer field holds the UUID
     * returned by registerDownload, and the Media asked for. onDownloadAdded reads a pair to write
     * the metadata, and STATE_PREPARED reads it again to build the license request and then drops
     * it.
     */
    private ArrayList<Pair<StreamObject, Media>> preparingQueue = new ArrayList<>();
    private Gson gsonInstance = FlavorApp.getInstance().getGson();
    /**
     * Emits the refreshed DownloadInfo on each progress tick, and null after every removal
     * callback.
     */
    public final PublishSubject<DownloadInfo> downloadManagerUpdateSubject = PublishSubject.create();
    /**
     * Emits on every SDK state change and whenever setLicenses attaches a license; the value is
     * null when the UUID is not in the map.
     */
    public final PublishSubject<DownloadInfo> downloadStateUpdateSubject = PublishSubject.create();
    /**
     * Emits the content id of a download removed while a user is logged in; tryPlayExpiredDownload
     * waits on it.
     */
    public final PublishSubject<String> downloadRemovedSubject = PublishSubject.create();
    public final PublishSubject<DownloadInfo> downloadProgressSubject = PublishSubject.create();
    /**
     * Emits null when permissionResult reports a denial.
     */
    public final PublishSubject<DownloadInfo> downloadPermissionSubject = PublishSubject.create();
    public final PublishSubject<DownloadInfo> downloadAddedSubject = PublishSubject.create();
    /**
     * Keyed by download UUID. Insertion order is kept, and that order sets the order of
     * getMediasPreparedToDownload and so which download checkForNextDownload picks next.
     */
    private LinkedHashMap<String, DownloadInfo> downloads = new LinkedHashMap<>();
    /**
     * UUID of the download last seen running; cleared on success or failure and read by
     * getLastDownloadedInfo.
     */
    private String lastUUIDdownloaded = null;
    /**
     * FIFO of license requests, sent one at a time by checkLicenseQueue.
     */
    private Deque<DRMHandlerRequest> licenseQueue = new LinkedList<>();
    /**
     * True from the moment a request is handed to DRMHandler until the license subject emits;
     * while it is true, new requests only wait in licenseQueue.
     */
    private boolean isAcquireLicenseLocked = false;
    /**
     * Its removedDownloadBeforeStarted flag makes the state callback skip refreshing a download
     * that was cancelled before it started.
     */
    private DownloadNotificationManager downloadNotificationManager = new DownloadNotificationManager();
    /**
     * These DRM callbacks only log; the outcome of a license acquisition is picked up through the
     * handler's license subject in licenseAcquiredListener instead.
     */
    private DRMHandlerResponse drmHandlerResponse = new DRMHandlerResponse() {
        @Override
        public void licenseAdded(DRMLicense license) {
            Timber.d("add license. contentId:" + license.getContentId());
        }

        @Override
        public void licenseRemoved(DRMLicense license) {
            Timber.d("licence is removed sucussfully! contentId:" + license.getContentId());
        }

        @Override
        public void finished() {
            Timber.d("finished: ");
        }

        @Override
        public void finishedWithError(DRMHandlerError error) {
            Timber.d("finishedWithError: ");
        }

        @Override
        public void setPrivateData(String s) {

        }
    };
    /**
     * On connect the service's own manager is swapped in through initDownloadManager, which also
     * moves the state listener over to it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
            initDownloadManager(downloadBinder.getDownloadManager());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    /**
     * SDK callbacks that keep the map, notifications and subjects in step with the SDK, and that
     * drive the DRM license and next-download logic.
     */
    private IDownloadListener mDownloadListener = new IDownloadListener() {
        @Override
        public void onDownloadStateChange(Download aDownload)
        {
            if (aDownload == null) {
                return;
            }
            DownloadState state = aDownload.getState();
            // The map entry is refreshed with the SDK's latest Download snapshot unless a
            // cancel-before-start flag is set, so a download marked failed by removeDownload keeps
            // that notification.
            DownloadInfo downloadInfo = downloads.get(aDownload.getUUID());
            if (downloadInfo != null) {
                if(!DownloadsManager.getInstance().getDownloadNotificationManager().isRemovedDownloadBeforeStarted()) {
                    downloadInfo.setDownload(aDownload);
                    downloads.put(aDownload.getUUID(), downloadInfo);
                    downloadNotificationManager.stateChange(downloadInfo, state);
                }
            } else {
                // An unknown UUID shows a toast but does not return: the switch below still runs
                // with a null downloadInfo, and subscribers then receive null.
                ErrorHandler.showToastErrorMessage(getContext());
                Timber.w("onDownloadStateChange: returning null, not finding download into downloadinfo array");
            }
            printDownloads();
            // Runs before the switch so that getCurrentDownloadRunning and the queue listings used
            // below reflect this change.
            checkForDownloadRunning();
            switch (state) {
                // Only now does the SDK know whether the asset is protected. The pending pair is
                // found by UUID, and a protected asset gets a persistent license request whose
                // client private data combines getDownloadPrivateData with the download flag and
                // whose PRM syntax is copied from the asset.
                case STATE_PREPARED:
                    for(int i = 0; i < preparingQueue.size(); i++) {
                        StreamObject streamObject = preparingQueue.get(i).first;
                        if (streamObject.getCustomer().equals(aDownload.getUUID())) {
                            streamObject.setEncrypted(aDownload.getAsset().isProtected());
                            if (streamObject.getEncrypted()) {
                                String clientPrivateData = getDownloadPrivateData(preparingQueue.get(i).second) + "|" + IS_DOWNLOAD + "=Y";
                                DRMHandlerRequest request = new DRMHandlerRequest();
                                streamObject.setPrmSyntax(aDownload.getAsset().getPRMSyntax());
                                request.setContentId(streamObject.getContentId());
                                request.setServerUrl("http://authorization.example:8080");
                                request.setIsPostDelivery(false);
                                request.setClientPrivateData(clientPrivateData);
                                request.setClearPrivateData(clientPrivateData);
                                request.setPrmSyntax(streamObject.getPrmSyntax());
                                request.setPersistLicense(true);
                                // The subscription is made before the request is queued, so a
                                // license result that comes back straight away still has a
                                // listener.
                                licenseAcquiredListener();
                                addLicenseRequestToQueue(request);
                                // Removing at index i is only done right before the break, so the
                                // loop never reads a shifted index.
                                preparingQueue.remove(i);
                                break;
                            } else {
                                // Unprotected content is rejected: the download is removed, marked
                                // failed and a toast is shown, and the return skips the state
                                // emission at the end.
                                removeDownload(aDownload.getUUID());
                                downloadNotificationManager.stateChange(downloadInfo, DownloadState.STATE_FAILED);
                                Toast.makeText(getContext(), R.string.all_download_content_without_drm, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    break;
                case STATE_PAUSED:
                    // Whenever deleteQueue is not empty the method returns here, so no state
                    // update is emitted for this pause, whether or not it matched a pending
                    // deletion.
                    if (!deleteQueue.isEmpty()) {
                        for(int i = 0; i < deleteQueue.size(); i++) {
                            if (deleteQueue.get(i).getUUID().equals(aDownload.getUUID())) {
                                // Stored even while flagged as removed before it started, so the
                                // removal sees the pause instead of pausing again.
                                if (downloadInfo != null) {
                                    downloadInfo.setDownload(aDownload);
                                }
                                removeDownload(aDownload.getUUID());
                                deleteQueue.remove(i);
                            }
                        }
                        return;
                    }
                    break;
                case STATE_RUNNING:
                    // Set again here even though checkForDownloadRunning above already scans the
                    // map, since the map entry may not have been refreshed.
                    currentDownloadRunning = aDownload;
                    break;
                // On success the pending notification check and analytics run, then the queue
                // moves on; if the user had paused downloads, it instead tries to release the
                // service and manager.
                case STATE_SUCCESSFUL:
                    if (downloadInfo != null && downloadInfo.getMedia() != null) {
                        Content content = downloadInfo.getMedia().getContent();
                        PendingNotifyDownloadManager.getInstance().checkForPendingNotifyDownload();
                        GtmUtils.pushDownloadEvent(GTMHelper.Category.DOWNLOAD_COMPLETED, GTMHelper.getInstance().getContentLabel(content));
                        GtmUtils.pushContentProviderEvent(GtmUtils.Event.EVENT_DOWNLOAD, content);
                    } else {
                        Timber.w("onDownloadStateChange onSuccess: There is no download info or content");
                    }
                    lastUUIDdownloaded = null;
                    if(!NetPreferenceManager.getInstance().isPauseByUser()) {
                        checkForNextDownload(false);
                    } else {
                        checkIfDownloadServiceIsStartedAndStopIfNeeded();
                    }
                    break;
                // A failure moves the queue on without the user-pause check done on success;
                // checkForNextDownload still checks that flag itself.
                case STATE_FAILED:
                    if (downloadInfo != null && downloadInfo.getMedia() != null && downloadInfo.getMedia().getContent() != null) {
                        Content content = downloadInfo.getMedia().getContent();
                        PendingNotifyDownloadManager.getInstance().checkForPendingNotifyDownload();
                        GtmUtils.pushDownloadEvent(GTMHelper.Category.DOWNLOAD_FAILED, GTMHelper.getInstance().getContentLabel(content));
                    } else {
                        Timber.w("onDownloadStateChange onFailed: There is no download info or content");
                        PendingNotifyDownloadManager.getInstance().checkForPendingNotifyDownload();
                    }
                    lastUUIDdownloaded = null;
                    checkForNextDownload(false);
                    break;
            }

            downloadStateUpdateSubject.onNext(downloadInfo);
        }

        // A request is sent immediately only if none is in flight; otherwise it waits for the next
        // license emission, which calls checkLicenseQueue.
        private void addLicenseRequestToQueue(DRMHandlerRequest request) {
            licenseQueue.addLast(request);
            if (!isAcquireLicenseLocked) {
                checkLicenseQueue();
            }
        }

        // Each emission unlocks the queue, re-reads all licenses through setLicenses and sends the
        // next queued request. For example, with A and B prepared, A is sent and B waits; A's
        // result unlocks the queue and sends B. A null from setLicenses means no download gained a
        // license, which is handled as an acquisition error.
        private void licenseAcquiredListener() {
            if (getLicenseSubject == null) {
                if (DRMHandler.getInstance() == null) {
                    Timber.e("licenseAcquiredListener: DRMHandler not instantiated");
                    return;
                }
                getLicenseSubject = DRMHandler.getInstance().getLicenseSubject.asObservable().subscribe(b -> {
                    isAcquireLicenseLocked = false;
                    setLicenses(downloadInfo -> {
                        if (downloadInfo == null) {
                            removingDownloadsWithoutLicense();
                            Toast.makeText(getContext(), R.string.download_license_error_message, Toast.LENGTH_LONG).show();
                        } else if (getCurrentDownloadRunning() == null && canDownloadInCurrentNetwork()) {
                            // The newly licensed download is started only when nothing is running
                            // and the current network is allowed; otherwise it waits for
                            // checkForNextDownload.
                            startDownload(downloadInfo.getUUID(), false);
                        }
                    });
                    checkLicenseQueue();
                });
            }
        }

        // An empty queue leaves the lock as it is, which after an emission is false.
        private void checkLicenseQueue() {
            if (!licenseQueue.isEmpty()) {
                DRMHandlerRequest licenseRequest = licenseQueue.pollFirst();
                isAcquireLicenseLocked = true;
                DRMHandler.getInstance().acquireLicense(licenseRequest, drmHandlerResponse);
            }
        }

        // Writes the name, the encrypted flag (still false from downloadMedia), the media JSON and
        // the logged-in user's JSON as private metadata, then reads it back through
        // getDownloadInfo. A download with no matching pending pair therefore has no usable
        // metadata and is removed. The pair stays queued for STATE_PREPARED.
        @Override
        public void onDownloadAdded(Download aDownload)
        {
            String uuid = aDownload.getUUID();
            // Same lock that downloadMedia takes when it adds a pair.
            synchronized (preparingQueue) {
                for(int i = 0; i < preparingQueue.size(); i++) {
                    StreamObject streamObject = preparingQueue.get(i).first;
                    if (streamObject.getCustomer().equals(uuid)) {
                        Media media = preparingQueue.get(i).second;
                        Map<String, Object> DownloadInfoMap = new HashMap<>();
                        DownloadInfoMap.put(NAME, streamObject.getStreamName());
                        DownloadInfoMap.put(ENCRYPTED, streamObject.getEncrypted());
                        DownloadInfoMap.put(MEDIA, gsonInstance.toJson(media));
                        DownloadInfoMap.put(USER, gsonInstance.toJson(AuthorizationManager.getInstance().getUser()));
                        JSONObject jsonObject = new JSONObject(DownloadInfoMap);
                        downloadManager.setPrivateMetadata(uuid, jsonObject.toString());
                        break;
                    }
                }
            }
            DownloadInfo downloadInfo = getDownloadInfo(uuid);
            if (downloadInfo != null) {
                downloads.put(uuid, downloadInfo);
                downloadNotificationManager.onAdded(downloadInfo);
                downloadAddedSubject.onNext(downloadInfo);
                printDownloads();
            } else {
                Timber.d("onDownloadAdded: the download hasn't all the information needed by some reason and needs to be removed");
                removeDownload(uuid);
            }
        }

        @Override
        public void onDownloadProgress(Download aDownload)
        {
            DownloadInfo downloadInfo = downloads.get(aDownload.getUUID());
            if (downloadInfo != null) {
                downloadInfo.setDownload(aDownload);
                downloads.put(aDownload.getUUID(), downloadInfo);

                // Progress while nobody is logged in pauses the running download rather than
                // notifying.
                if (AuthorizationManager.getInstance().getUser() == null) {
                    pauseCurrentDownloadRunning();
                } else {
                    downloadNotificationManager.onProgress(downloadInfo);
                    // Storage is checked on every progress tick; when it runs short, an alert is
                    // shown, the download is paused and no progress is emitted for this tick.
                    if (!hasStorageAvailable(downloadInfo)) {
                        DownloadAlert.displayError(getContext());
                        pauseCurrentDownloadRunning();
                    } else {
                        downloadManagerUpdateSubject.onNext(downloadInfo);
                        downloadProgressSubject.onNext(downloadInfo);
                    }

                }
            } else {
                Timber.w("onDownloadProgress: downloadInfo is null");
            }
            printDownloads();
        }

        @Override
        public void onDownloadRemoved(String aDownloadUUID)
        {
            DownloadInfo downloadInfo = downloads.get(aDownloadUUID);
            // The entry is only dropped from the map and announced while a user is logged in;
            // otherwise it stays in the map and just a warning is logged.
            if (downloadInfo != null && AuthorizationManager.getInstance().getUser() != null) {
                downloadNotificationManager.onRemoved(downloadInfo);
                // The content id is read before the entry leaves the map, because the emission
                // needs it afterwards.
                String contentId = downloads.get(aDownloadUUID).getMedia().getContent().getId();
                downloads.remove(aDownloadUUID);
                downloadRemovedSubject.onNext(contentId);
                PendingNotifyDownloadManager.getInstance().checkForPendingNotifyDownload();
            } else {
                Timber.w("onDownloadRemoved: downloadInfo is null");
            }
            // These run for every removal, mapped or not, so the queue moves on and listeners get
            // a null refresh.
            checkForNextDownload(false);
            downloadManagerUpdateSubject.onNext(null);
            printDownloads();
        }
    };

    /**
     * The first call builds the instance, initialises DRMManager with the application context, and
     * creates an SDK manager on the calling thread before registering the listener.
     */
    public static DownloadsManager getInstance()
    {
        if (instance == null) {
            instance = new DownloadsManager();
            DRMManager.getInstance().initialize(instance.getContext());
            instance.initDownloadManager(new DownloadManager(instance.getContext()));
        }
        return instance;
    }

    /**
     * The listener is moved off any previous manager so callbacks do not arrive twice. Entries are
     * then rebuilt from the downloads the SDK has stored; those whose metadata cannot produce
     * media with content and a user are removed. Existing map entries are overwritten, not
     * cleared.
     */
    private void initDownloadManager(DownloadManager downloadManager) {
        if (DownloadsManager.downloadManager != null) {
            DownloadsManager.downloadManager.unregisterDownloadStateListener(mDownloadListener);
        }
        DownloadsManager.downloadManager = downloadManager;
        DownloadsManager.downloadManager.registerDownloadStateListener(mDownloadListener);
        Download[] downloads = DownloadsManager.downloadManager.getDownloads();
        if (downloads != null) {
            for (Download aDownload : downloads) {
                DownloadInfo downloadInfo = getDownloadInfo(aDownload.getUUID());
                if (downloadInfo != null) {
                    this.downloads.put(aDownload.getUUID(), downloadInfo);
                } else {
                    Timber.w("initDownloadManager: the download hasn't all the information needed by some reason and needed by some reason and needs to be removed");
                    removeDownload(aDownload.getUUID());
                }
            }
        }
        printDownloads();
    }

    /**
     * Goes through the service-start path, because calledFromService is false.
     */
    public void pauseCurrentDownloadRunning() {
        Download aDownload = getCurrentDownloadRunning();
        if (aDownload != null) {
            pauseDownload(aDownload.getUUID(), false);
        }
    }

    public void resumeCurrentDownloadRunning() {
        Download aDownload = getCurrentDownloadRunning();
        if (aDownload != null) {
            resumeDownload(aDownload.getUUID(), false);
        }
    }

    /**
     * Takes the head of getMediasPreparedToDownload and resumes it if paused, or starts it
     * otherwise. For example, with map order A (successful), B (paused, licensed), C (prepared,
     * licensed), the queue is [B, C] and B is resumed. Nothing happens when the queue is empty,
     * the user paused downloads, or the network is not allowed.
     */
    public void checkForNextDownload(boolean calledFromService) {
        Queue<DownloadInfo> mediasPrepared = getMediasPreparedToDownload();
        if (mediasPrepared.size() > 0) {
            if(!NetPreferenceManager.getInstance().isPauseByUser()) {
                if (canDownloadInCurrentNetwork()) {
                    DownloadInfo nextDownloadInfo = mediasPrepared.poll();
                    if (nextDownloadInfo != null) {
                        if (nextDownloadInfo.getState() == DownloadState.STATE_PAUSED) {
                            resumeDownload(nextDownloadInfo.getUUID(), calledFromService);
                        } else {
                            startDownload(nextDownloadInfo.getUUID(), calledFromService);
                        }
                    }
                }
            }
        }
    }

    /**
     * False only when the Wi-Fi-only preference is on and the device is on mobile data; with the
     * preference off, any connection passes.
     */
    public boolean canDownloadInCurrentNetwork() {
        return !NetPreferenceManager.getInstance().getWifiOnly() || !ConnectivityHelper.isMobileConnected(getContext());
    }

    /**
     * Starts and binds the service only once the manager has been dropped and a binder from an
     * earlier connection exists but is unbound; before the first connection there is no binder, so
     * nothing is started.
     */
    private void checkIfDownloadServiceIsStartedAndStartIfNeeded() {
        if (downloadManager == null && downloadBinder != null && !downloadBinder.isBound()) {
            Intent intent = new Intent(getContext(), DownloadService.class);
            intent.setAction(SERVICE_NAME);
            getContext().startService(intent);
            getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * While bound, the service is unbound only if every SDK download is successful, and then the
     * listener is unregistered and the manager dropped. When there is no bound binder, allFineshed
     * stays true, so the manager is dropped without checking states.
     */
    private void checkIfDownloadServiceIsStartedAndStopIfNeeded() {
        if (downloadManager != null) {
            boolean allFineshed = true;
            if (downloadBinder != null && downloadBinder.isBound()) {
                Download[] downloads = downloadManager.getDownloads();
                if (downloads != null) {
                    for (Download aDownload : downloads) {
                        if (aDownload.getState() != DownloadState.STATE_SUCCESSFUL) {
                            allFineshed = false;
                            break;
                        }
                    }
                }
                if (allFineshed) {
                    getContext().unbindService(serviceConnection);
                }
            }
            if (allFineshed) {
                downloadManager.unregisterDownloadStateListener(mDownloadListener);
                downloadManager = null;
            }
        }
    }

    /**
     * The actions passed in are doOnSubscribe callbacks, so they run during this subscribe call on
     * the caller's thread; observeOn only moves the emitted item.
     */
    private void performPreDownloadChecks(Observable observable) {
        checkIfDownloadServiceIsStartedAndStartIfNeeded();
        observable.subscribe();
    }

    /**
     * Returns the first entry whose content id matches case-insensitively; a null content or list
     * gives null.
     */
    private DownloadInfo filterDownloadsFromContent(Content content, ArrayList<DownloadInfo> downloads) {
        if (downloads != null) {
            for (DownloadInfo downloadInfo : downloads) {
                if (downloadInfo != null && downloadInfo.getMedia() != null && downloadInfo.getMedia().getContent() != null) {
                    if (content != null && content.getId().equalsIgnoreCase(downloadInfo.getMedia().getContent().getId())) {
                        return downloadInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Resets, then scans the current user's downloads in map order; if more than one reports
     * running, the last one wins. With no logged-in user the list is empty, so the result is null.
     */
    private void checkForDownloadRunning() {
        currentDownloadRunning = null;
        if (downloads != null) {
            for (DownloadInfo downloadInfo : getAllDownloadsFromUser(AuthorizationManager.getInstance().getUser())) {
                if (downloadInfo != null) {
                    switch (downloadInfo.getState()) {
                        case STATE_RUNNING:
                            currentDownloadRunning = downloadInfo.getDownload();
                            lastUUIDdownloaded = currentDownloadRunning.getUUID();
                            break;
                    }
                }
            }
        }
    }


    /**
     * Registers the stream URL with the SDK after pointing it at the storage folder. The UUID it
     * returns goes into the StreamObject's customer field, and that pair is how onDownloadAdded
     * and STATE_PREPARED later find this media.
     */
    void downloadMedia(Media media)
    {
        GtmUtils.pushDownloadEvent(GTMHelper.Category.START_DOWNLOAD, GTMHelper.getInstance().getContentLabel(media.getContent()));
        performPreDownloadChecks(Observable.just(null)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    StreamObject streamObject = new StreamObject();
                    streamObject.setStreamURL(media.getMediaUrl());
                    streamObject.setEncrypted(false); // Just to register the Download
                    streamObject.setContentId(media.getPlaybackId());
                    getDownloadManager().setStorage(getFilePath());
                    streamObject.setCustomer(getDownloadManager().registerDownload(streamObject.getStreamURL()));
                    synchronized (preparingQueue) {
                        preparingQueue.add(new Pair<>(streamObject, media));
                    }
                }));
    }

    /**
     * Clears the cancel-before-start flag so callbacks for this download update it again. It then
     * picks the MediaInfo allowed by maxUserBitrate, creates the storage placeholder and starts at
     * that bitrate; an unknown UUID or no matching quality does nothing.
     */
    private void startDownload(String download) {
        DownloadsManager.getInstance().getDownloadNotificationManager().setRemovedDownloadBeforeStarted(false);
        getDownloadManager().setStorage(getFilePath());
        DownloadInfo downloadInfo = downloads.get(download);
        if (downloadInfo != null) {
            MediaInfo mediaInfo = downloadInfo.getUserQuality(maxUserBitrate);
            if(mediaInfo != null) {
                downloadInfo.createOrUpdateStoragePlaceholder(getFilePath());
                getDownloadManager().startDownload(download, mediaInfo.getBitrate());
            }
        }
    }

    /**
     * calledFromService true skips the service-start step and runs directly on the caller's
     * thread.
     */
    public void startDownload(String download, boolean calledFromService) {
        if (!calledFromService) {
            performPreDownloadChecks(Observable.just(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> startDownload(download)));
        } else {
            startDownload(download);
        }
    }

    public void pauseDownload(String download, boolean calledFromService)
    {
        if (!calledFromService) {
            performPreDownloadChecks(Observable.just(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> getDownloadManager().pauseDownload(download)));
        } else {
            getDownloadManager().pauseDownload(download);
        }
    }


    /**
     * The storage folder is set again before each SDK operation, since the manager may have been
     * rebuilt since the last call.
     */
    private void resumeDownload(String download) {
        getDownloadManager().setStorage(getFilePath());
        getDownloadManager().resumeDownload(download);
    }

    public void resumeDownload(String download, boolean calledFromService) {
        if (!calledFromService) {
            performPreDownloadChecks(Observable.just(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> resumeDownload(download)));
        } else {
            resumeDownload(download);
        }
    }

    /**
     * Prefers the download last seen running; otherwise it returns the head of the prepared queue,
     * or null when that is empty.
     */
    public DownloadInfo getLastDownloadedInfo() {
        DownloadInfo downloadInfo = downloads.get(lastUUIDdownloaded);
        if (downloadInfo != null) {
            return downloadInfo;
        } else {
            Queue<DownloadInfo> downloadMediasPrepared = getMediasPreparedToDownload();
            if(downloadMediasPrepared.size() > 0) {
                downloadInfo = downloadMediasPrepared.poll();
                return downloadInfo;
            }
        }

        return null;
    }

    /**
     * Like getMediasPreparedToDownload but also admits preparing and failed downloads and does not
     * require a license; pending deletions and the running download are still left out.
     */
    private Queue<DownloadInfo> getMediasFailed() {
        Queue<DownloadInfo> mediasFailed = new LinkedList<>();
        boolean allowedToAdd;
        ArrayList<DownloadInfo> downloads = getAllDownloadsFromUser(AuthorizationManager.getInstance().getUser());
        Download downloadingMedia = getCurrentDownloadRunning();
        if (downloads.size() > 0) {
            for (DownloadInfo downloadInfo : downloads) {
                switch (downloadInfo.getState()) {
                    case STATE_PAUSED:
                    case STATE_PREPARED:
                    case STATE_PREPARING:
                    case STATE_FAILED:
                        allowedToAdd = true;
                        for (int i = 0; i < deleteQueue.size(); i++) {
                            if (deleteQueue.get(i).getUUID().equals(downloadInfo.getUUID())) {
                                allowedToAdd = false;
                            }
                        }
                        if (downloadingMedia != null) {
                            if (downloadingMedia.getUUID().equals(downloadInfo.getUUID())) {
                                allowedToAdd = false;
                            }
                        }
                        if (allowedToAdd) {
                            mediasFailed.add(downloadInfo);
                        }
                        break;
                }
            }
        }
        return mediasFailed;
    }

    /**
     * For content not acquired as SVOD whose stored license has no first visualization date, the
     * player opens only after the user confirms the dialog; every other case opens it directly.
     */
    public void checkShownFirstPlayOnDownloadModal(DownloadInfo downloadInfo, Context context, boolean calledFromService) {

        if (downloadInfo.getMedia().getProduct().getWatch().getAcquiredType() != AcquiredTypes.SVOD && getDownloadInfoFromDownload(downloadInfo.getDownload()).getLicense().getFirstVisualizationDate() == null) {
            new AlertDialog.Builder(context)
                    .setTitle(downloadInfo.getMedia().getContent().getTitle())
                    .setMessage(R.string.download_first_play_on_download_modal_text)
                    .setPositiveButton(R.string.download_first_play_on_download_modal_positive_button, (dialogItem, i) -> {
                        openPlayer(downloadInfo, context, calledFromService);
                        dialogItem.dismiss();
                    })
                    .setNegativeButton(R.string.download_cancel_option, (dialogItem, i) -> dialogItem.dismiss())
                    .show();
        } else {
            openPlayer(downloadInfo, context, calledFromService);
        }

    }

    private void openPlayer(DownloadInfo downloadInfo, Context context, boolean calledFromService) {
        if (!calledFromService) {
            performPreDownloadChecks(Observable.just(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> ActivityRoutes.getInstance().playDownload(downloadInfo, context)));
        } else {
            ActivityRoutes.getInstance().playDownload(downloadInfo, context);
        }
    }

    /**
     * The work runs on an io thread. A running download is paused and queued for deletion, and if
     * it has no current media info it is also flagged and marked failed at once. Preparing or
     * queued downloads are flagged and marked failed, then deleted. Any other state is deleted
     * directly, and a stored license is removed for encrypted downloads. UUIDs missing from the
     * map are still deleted in the SDK.
     */
    private void removeDownload(String download)
    {
        // A manager dropped when the downloads ended is made again here: the SDK's manager needs
        // the Looper of the calling thread, which the io threads lack.
        getDownloadManager();
        Observable.just(null)
                .observeOn(Schedulers.io())
                .subscribe(o -> {
                    DownloadInfo downloadInfo = downloads.get(download);
                    if (downloadInfo != null) {
                        DownloadState state = downloadInfo.getState();
                        switch (state) {
                            case STATE_RUNNING:
                                // A running download is paused first and removed once it reports STATE_PAUSED
                                deleteQueue.add(downloadInfo.getDownload());
                                // Called with calledFromService true, so the pause goes straight
                                // to the SDK from this io thread.
                                pauseDownload(download, true);
                                if (downloadInfo.getCurrentMediaInfo() == null) {
                                    DownloadsManager.getInstance().getDownloadNotificationManager().setRemovedDownloadBeforeStarted(true);
                                    DownloadsManager.getInstance().getDownloadNotificationManager().stateChange(downloadInfo, DownloadState.STATE_FAILED);
                                }
                                return;
                            case STATE_PREPARING:
                            case STATE_QUEUED:
                                DownloadsManager.getInstance().getDownloadNotificationManager().setRemovedDownloadBeforeStarted(true);
                                DownloadsManager.getInstance().getDownloadNotificationManager().stateChange(downloadInfo, DownloadState.STATE_FAILED);
                                break;
                        }
                    getDownloadManager().setStorage(getFilePath());
                    getDownloadManager().removeDownload(download);

                    if(downloadInfo.getEncrypt() && downloadInfo.getLicense() != null) {
                        DRMHandlerRequest request = new DRMHandlerRequest();
                        request.setContentId(downloadInfo.getLicense().getContentId());
                        DRMHandler.getInstance().removeLicense(request, drmHandlerResponse);
                    }
                } else {
                    getDownloadManager().setStorage(getFilePath());
                    getDownloadManager().removeDownload(download);
                }
            });
    }

    /**
     * Only the current user's download of this content is removed. When the user asked for it,
     * analytics record a cancel for unfinished downloads and a removal for finished ones.
     */
    public void removeDownload(Content content, boolean removeByUser) {
        DownloadInfo downloadInfo = getDownloadsFromContentAndUser(content, AuthorizationManager.getInstance().getUser());
        if (downloadInfo != null) {
            if (removeByUser) {
                if(!downloadInfo.getState().equals(DownloadState.STATE_SUCCESSFUL)) {
                    GtmUtils.pushDownloadEvent(GTMHelper.Category.DOWNLOAD_CANCELED, GTMHelper.getInstance().getContentLabel(content));
                } else {
                    GtmUtils.pushDownloadEvent(GTMHelper.Category.DOWNLOAD_REMOVED, GTMHelper.getInstance().getContentLabel(downloadInfo.getMedia().getContent()));
                }
            }
            removeDownload(downloadInfo.getUUID(), false);
        }
    }

    public void removeDownload(String download, boolean calledFromService) {
        if (!calledFromService) {
            performPreDownloadChecks(Observable.just(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(() -> removeDownload(download)));
        } else {
            removeDownload(download);
        }
    }

    /**
     * Covers every user's downloads and calls the private remover directly, skipping the
     * service-start step. Iterating a copied list keeps the loop unaffected by map changes made by
     * callbacks.
     */
    public void removeAllDownloads()
    {
        ArrayList<DownloadInfo> downloads = getAllDownloads();

        for (DownloadInfo downloadInfo : downloads) {
            removeDownload(downloadInfo.getUUID());
        }

    }

    private Context getContext() {
        return NetNowApp.getInstance().getApplicationContext();
    }

    /**
     * Rebuilds a dropped manager from the bound service if there is one, or else creates a new one
     * on the calling thread, and reattaches the listener through initDownloadManager.
     */
    private DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            Timber.w("downloadManager is null");
            initDownloadManager(downloadBinder != null && downloadBinder.isBound() ? downloadBinder.getDownloadManager() : new DownloadManager(getInstance().getContext()));
        }
        return downloadManager;
    }
    /**
     * The removal subscription is made before removeDownload is called so the event cannot be
     * missed. takeUntil with a predicate passes removals through up to and including the one with
     * this content's id, opening the player for each, and then completes.
     */
    public void tryPlayExpiredDownload(final Context context, final Content content, final boolean isPlaceHolder, final OnPurchaseListener onPurchaseListener, final OnStopContentNeededListener onStopContentNeededListener, boolean isSingleChannel) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.download_unable_to_download_title)
                .setMessage(context.getResources().getString(R.string.download_expired_in_device, content.getTitle()))
                .setCancelable(true)
                .setPositiveButton(R.string.download_page_more_options_remove_text,
                        (dialog, which) -> {
                            dialog.dismiss();
                            DownloadsManager.getInstance().downloadRemovedSubject.asObservable().takeUntil(contentId -> contentId.equals(content.getId()))
                                    .subscribe(o -> ActivityRoutes.getInstance().openPlayerActivity(context, content, isPlaceHolder, onPurchaseListener, onStopContentNeededListener, isSingleChannel));
                            DownloadsManager.getInstance().removeDownload(content, true);
                        })
                .setNegativeButton(R.string.all_alert_pin_negative, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public Download getCurrentDownloadRunning() {
        return currentDownloadRunning;
    }

    /**
     * Lists the current user's paused or prepared downloads that have a license, are not awaiting
     * deletion and are not the running one, in map insertion order; checkForNextDownload starts
     * them in this order.
     */
    public Queue<DownloadInfo> getMediasPreparedToDownload() {
        Queue<DownloadInfo> mediasPrepared = new LinkedList<>();
        boolean allowedToAdd;
        ArrayList<DownloadInfo> downloads = getAllDownloadsFromUser(AuthorizationManager.getInstance().getUser());
        Download downloadingMedia = getCurrentDownloadRunning();
        if (downloads.size() > 0) {
            for (DownloadInfo downloadInfo : downloads) {
                switch (downloadInfo.getState()) {
                    case STATE_PAUSED:
                    case STATE_PREPARED:
                        if(downloadInfo.getLicense() == null) {
                            break;
                        }
                        allowedToAdd = true;
                        for (int i = 0; i < deleteQueue.size(); i++) {
                            if (deleteQueue.get(i).getUUID().equals(downloadInfo.getUUID())) {
                                allowedToAdd = false;
                            }
                        }
                        if (downloadingMedia != null) {
                            if (downloadingMedia.getUUID().equals(downloadInfo.getUUID())) {
                                allowedToAdd = false;
                            }
                        }
                        if (allowedToAdd) {
                            mediasPrepared.add(downloadInfo);
                        }
                        break;
                }
            }
        }
        return mediasPrepared;
    }

    /**
     * Counts from 1, or from 2 when something is running, and the total then also includes the
     * running download. For example, with one running and a queue [B, C], asking for C gives
     * position 3 and total 3. Content not in the queue gets position 1 when the total exceeds 1;
     * otherwise the result is an empty string.
     */
    public String getQueuePosition(Content content) {
        String queuePosition = "";
        Queue<DownloadInfo> downloadInfos = getMediasPreparedToDownload();
        int queueTotalSize = downloadInfos.size();
        int queuePositionCount = 1;
        if (getCurrentDownloadRunning() != null) {
            queuePositionCount = 2;
            queueTotalSize++;
        }
        for (DownloadInfo downloadInfo : downloadInfos) {
            if (downloadInfo.getMedia().getContent().getId().equals(content.getId())) {
                queuePosition = getContext().getResources().getString(R.string.all_download_queue_position, queuePositionCount, queueTotalSize);
                break;
            } else {
                queuePositionCount++;
            }
        }
        if (queuePosition.isEmpty() && queueTotalSize > 1) {
            queuePosition = getContext().getResources().getString(R.string.all_download_queue_position, 1, queueTotalSize);
        }

        return queuePosition;
    }

    /**
     * A new list, so callers can loop over it while callbacks add or remove map entries.
     */
    public ArrayList<DownloadInfo> getAllDownloads() {
        Collection<DownloadInfo> downloadInfo = downloads.values();
        return new ArrayList<>(downloadInfo);
    }

    /**
     * Matches on CRM account id, ignoring case; a null user gives an empty list.
     */
    public ArrayList<DownloadInfo> getAllDownloadsFromUser(User user) {
        ArrayList<DownloadInfo> allDownloadsFromUser = new ArrayList<>();
        ArrayList<DownloadInfo> allDownloads = getAllDownloads();
        if (allDownloads != null) {
            for (DownloadInfo downloadInfo : allDownloads) {
                if (downloadInfo != null) {
                    if (user != null && downloadInfo.getUser() != null && user.getCrmAccountId().equalsIgnoreCase(downloadInfo.getUser().getCrmAccountId())) {
                        allDownloadsFromUser.add(downloadInfo);
                    }
                }
            }
        }
        return allDownloadsFromUser;
    }

    public DownloadInfo getDownloadsFromContent(Content content) {
        return filterDownloadsFromContent(content, getAllDownloads());
    }

    public DownloadInfo getDownloadsFromContentAndUser(Content content, User user) {
        return filterDownloadsFromContent(content, getAllDownloadsFromUser(user));
    }

    /**
     * Sums across all users' downloads, not only the current user's.
     */
    public long getDownloadedBytes() {
        long downloadsSize = 0;
        Collection<DownloadInfo> downloadInfos = getAllDownloads();

        if (downloadInfos.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                if (downloadInfo != null) {
                    downloadsSize += downloadInfo.getDownloadedBytes();
                }
            }
        }

        return downloadsSize;
    }

    /**
     * Uses a Downloaded folder under the app's external files directory, created when missing, and
     * returns its absolute path.
     */
    private String getFilePath() {
        String extStorage = getContext().getExternalFilesDir(null) + File.separator + "Downloaded" + File.separator;
        File path = new File(extStorage);
        if (!path.exists()) {
            path.mkdirs();
        }
        extStorage = path.getAbsolutePath();
        Log.d("PATH DO DOWNLOAD", extStorage);
        return extStorage;
    }

    /**
     * The download flag is appended only to non-empty data; null or empty data is returned
     * unchanged.
     */
    private String getDownloadPrivateData(Media media) {
        String privateData = DRMManager.getInstance().getPrivateData(media);
        if (privateData != null && !privateData.isEmpty()) {
            privateData += "|" + IS_DOWNLOAD + "=Y";
        }
        return privateData;
    }

    /**
     * Reads the static downloadManager field directly rather than through getDownloadManager, so a
     * manager must already be set. The result is null unless the stored metadata yields media with
     * content and a user, and callers remove downloads that give null.
     */
    public DownloadInfo getDownloadInfo(String download) {
        Download aDownload = downloadManager.getDownloadByUUID(download);
        if (aDownload != null) {
            String downloadUUID = aDownload.getUUID();
            Media media = getMediaFromDownload(downloadUUID);
            User user = getUserFromDownload(downloadUUID);
            if (media != null && media.getContent() != null && user != null) {
                return new DownloadInfo(downloadUUID, media, user, aDownload);
            }
        }
        return null;
    }

    public DownloadInfo getDownloadInfoFromDownload(Download download) {
        return downloads.get(download.getUUID());
    }

    /**
     * Any exception, including metadata that is absent or lacks the media key, is logged and turns
     * into null.
     */
    private Media getMediaFromDownload(String downloadUUID) {
        String privateData = getDownloadManager().getPrivateMetadata(downloadUUID);
        Media media = null;
        try {
            JSONObject dataJson = new JSONObject(privateData);
            media = gsonContentBuilder.fromJson(dataJson.getString(MEDIA), Media.class);
        } catch (Exception e) {
            Timber.e(e, "getMediaFromDownload: %s", e.getMessage());
        }
        return media;
    }

    private User getUserFromDownload(String downloadUUID) {
        String privateData = getDownloadManager().getPrivateMetadata(downloadUUID);
        User user = null;
        try {
            JSONObject dataJson = new JSONObject(privateData);
            user = gsonInstance.fromJson(dataJson.getString(USER), User.class);
        } catch (Exception e) {
            Timber.e(e, "getUserFromDownload: %s", e.getMessage());
        }
        return user;
    }

    /**
     * A null user checks the downloads of every user.
     */
    public boolean hasSuccessfulDownload(User user) {
        ArrayList<DownloadInfo> downloads;
        if (user != null) {
            downloads = getAllDownloadsFromUser(user);
        } else {
            downloads = getAllDownloads();
        }
        for (DownloadInfo downloadInfo : downloads) {
            if (downloadInfo.getState() == DownloadState.STATE_SUCCESSFUL) {
                return true;
            }
        }
        return false;
    }

    /**
     * On a grant, each deferred action is subscribed in order and the list is cleared; on a
     * denial, the list is dropped unrun.
     */
    public void permissionResult(boolean permissionGranted) {
        if (permissionGranted) {
            synchronized (actionsToBePerformed) {
                for (Observable actionToBePerformed : actionsToBePerformed) {
                    actionToBePerformed.subscribe();
                }
                actionsToBePerformed.clear();
            }
        } else {
            downloadPermissionSubject.onNext(null);
            actionsToBePerformed.clear();
        }
    }

    public void setWritePermissionListener(WritePermissionListener listener) {
        writePermissionListener = listener;
    }

    public void setMaxUserBitrate(int bitrate) {
        maxUserBitrate = bitrate;
    }

    /**
     * Removes only the first of the current user's downloads, in map order, that has no license,
     * and records a license-acquisition error for it.
     */
    private void removingDownloadsWithoutLicense() {
        ArrayList<DownloadInfo> downloads = getAllDownloadsFromUser(AuthorizationManager.getInstance().getUser());
        for (DownloadInfo downloadInfo : downloads) {
            if(downloadInfo.getLicense() == null) {
                GtmUtils.pushDownloadEvent(GTMHelper.Category.LICENSE_ACQUISITION_ERROR, GTMHelper.getInstance().getContentLabel(downloadInfo.getMedia().getContent()));
                removeDownload(downloadInfo.getUUID());
                break;
            }
        }
    }

    /**
     * Collects the current user's downloads whose attached license reports itself expired;
     * downloads without a license are skipped.
     */
    public List<DownloadInfo> getExpiredDownloadsByUser(User user) {
        List<DownloadInfo> userDownloads = getAllDownloadsFromUser(user);
        List<DownloadInfo> expiredDownloads = new ArrayList<>();
        for (int i = 0; i < userDownloads.size(); i++) {
            if (userDownloads.get(i).getLicense() != null && userDownloads.get(i).getLicense().getExpired()) {
                expiredDownloads.add(userDownloads.get(i));
            }
        }
        return expiredDownloads;
    }

    /**
     * True only when the user has a download of this content and its license reports expired.
     */
    public boolean isExpiredDownloadInDevice(User user, Content content) {
        DownloadInfo userDownloadInfo = filterDownloadsFromContent(content, getAllDownloadsFromUser(user));
        if (userDownloadInfo != null) {
            return userDownloadInfo.getLicense().getExpired();
        } else {
            return false;
        }
    }

    /**
     * Free space is read from the data directory's partition, and the bytes still to fetch are the
     * estimate minus what has been downloaded. For example, an estimate of 1,500,000,000 with
     * 500,000,000 done leaves 1,000,000,000, so more than 1,104,857,600 free bytes are needed.
     * Without current media info, the quality allowed by the bitrate cap is used.
     */
    public boolean hasStorageAvailable(DownloadInfo downloadInfo) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long availableBytes = stat.getAvailableBytes();
        long mediaAvailableBytes;
        MediaInfo mediaInfo = downloadInfo.getCurrentMediaInfo();
        if (mediaInfo != null) {
            mediaAvailableBytes = mediaInfo.getTotalSizeEstimateWithLong() - mediaInfo.getTotalSizeDownloadWithLong();
        } else {
            mediaInfo = downloadInfo.getUserQuality(DownloadsManager.getInstance().getMaxBitrate());
            mediaAvailableBytes = mediaInfo.getTotalSizeEstimateWithLong() - mediaInfo.getTotalSizeDownloadWithLong();
        }
        if (availableBytes > (mediaAvailableBytes + BYTES_THRESHOLD)) {
            return true;
        } else {
            return false;
        }
    }

    public int getMaxBitrate() {
        return maxUserBitrate;
    }

    public void setLastUUIDdownloaded(String lastUUIDdownloaded) {
        this.lastUUIDdownloaded = lastUUIDdownloaded;
    }

    /**
     * Fetches all licenses on an io thread and matches them on the main thread. Each license is
     * attached to the first download whose asset PRM content id equals the license's content id. A
     * license with no match is deleted.
     */
    public void setLicenses(DownloadsManagerListener downloadsManagerListener) {
        Observable.just(null)
                .map(o -> DRMHandler.getInstance().getLicenses(null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(licenses -> {
                    Collection<DownloadInfo> downloadsInfo = downloads.values();
                    DownloadInfo firstDownloadWithoutLicense = null;
                    for (DRMLicense license : licenses) {
                        boolean licenseFound = false;
                        for (DownloadInfo downloadInfo : downloadsInfo) {
                            if (downloadInfo.getDownload().getAsset().getPRMContentID() != null && downloadInfo.getDownload().getAsset().getPRMContentID().equals(license.getContentId())) {
                                if (downloadInfo.getLicense() == null) {
                                    // Holds the last download, in license order, that had no
                                    // license before this pass. For example, if L1 matches an
                                    // already licensed A and L2 matches an unlicensed B, the
                                    // listener receives B; if none was newly licensed, it receives
                                    // null.
                                    firstDownloadWithoutLicense = downloadInfo;
                                }
                                downloadInfo.setLicense(license);
                                downloadStateUpdateSubject.onNext(downloadInfo);
                                licenseFound = true;
                                break;
                            }
                        }
                        // Licenses with no matching download are removed from the device
                        if (!licenseFound) {
                            DRMHandler drmHandler = DRMHandler.getInstance();
                            DRMHandlerRequest request = new DRMHandlerRequest();
                            request.setContentId(license.getContentId());
                            drmHandler.removeLicense(request, drmHandlerResponse);
                        }
                    }
                    if (downloadsManagerListener != null) {
                        downloadsManagerListener.onLicensesSet(firstDownloadWithoutLicense);
                    }
                    // After matching, every download in the map still without a license is
                    // removed.
                    for (DownloadInfo downloadInfo : downloadsInfo) {
                        if (downloadInfo.getLicense() == null) {
                            Timber.w("setLicenses: removing download without license " + downloadInfo);
                            removeDownload(downloadInfo.getUUID());
                        }
                    }
                });

    }

    public DownloadNotificationManager getDownloadNotificationManager() {
        return downloadNotificationManager;
    }

    /**
     * For each of the logged-in user's downloads of this content, the stored media is parsed
     * again, the given bookmark is copied onto it, and it replaces the map's media and is written
     * back to the SDK metadata. A user must be logged in, and a failure on one entry is logged
     * without stopping the loop.
     */
    public void setPrivateData(Media media) {
        Iterator iterator = downloads.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry pair = (Map.Entry) iterator.next();
            if (((DownloadInfo) pair.getValue()).getMedia().getContent().getId().equals(media.getContent().getId()) && ((DownloadInfo) pair.getValue()).getUser().getCrmAccountId().equals(AuthorizationManager.getInstance().getUser().getCrmAccountId())) {
                String privateData = getDownloadManager().getPrivateMetadata(((DownloadInfo) pair.getValue()).getUUID());
                try {
                    JSONObject dataJson = new JSONObject(privateData);
                    Media newMedia = gsonContentBuilder.fromJson(dataJson.getString(MEDIA), Media.class);
                    newMedia.setBookMark(media.getBookMark());
                    downloads.get(pair.getKey()).setMedia(newMedia);
                    dataJson.put(MEDIA, gsonInstance.toJson(newMedia));
                    downloadManager.setPrivateMetadata(((DownloadInfo) pair.getValue()).getUUID(), dataJson.toString());
                } catch (Exception e) {
                    Timber.e(e, "getMediaFromDownload: %s", e.getMessage());
                }
            }
        }
    }

    public void printDownloads() {
    }
}
