/*
 * Drives one download button for a single content item: it turns the record DownloadsManager
 * stores for that content into a DownloadButtonStateType and pushes state, progress and queue
 * position to a DownloadHelperListener. It also runs the user's download actions: start, pause,
 * resume, retry, force start and remove. Each action checks network, Wi-Fi policy, limits and
 * quality first, and shows dialogs or bottom sheets on the way. Five Rx subscriptions to
 * DownloadsManager subjects keep the button current. The constructors open four of them, and the
 * progress one runs only while the state is PREPARING or DOWNLOADING. Callers must call
 * unsubscribeSubjects when the helper is no longer used. The Context must be a FragmentActivity
 * for the bottom sheets and an OnPurchaseListener for the permission check.
 */
package br.com.lanvonix.now.dorsafen.download;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.data.recommendationApi.LearnActionType;
import br.com.lanvonix.now.data.recommendationApi.RecommendationApi;
import br.com.lanvonix.now.extensions.AcquiredTypes;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.playerAuth.DownloadPlayerAuthManager;
import br.com.lanvonix.now.playerAuth.DownloadPlayerAuthManagerListener;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadedOptionsBottomSheetListener;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadingOptionsBottomSheetListener;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.InQueueOptionsBottomSheetListener;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonStateType;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadedOptionsBottomSheet;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadingOptionsBottomSheet;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.InQueueOptionsBottomSheet;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.MediaQualitySelectionBottomSheet;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.myVideos.MyVideosTab;
import br.com.lanvonix.now.ui.player.Media;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.concurrent.TimeUnit;

import dorsafen.nmp.sdk.download.DownloadState;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Each instance follows the item held in content, which the second constructor and the public
 * updateState() may switch to another item.
 */
public class DownloadHelper {

    /**
     * Compared with >= against the count of all downloads of the current user, so holding 15
     * downloads already blocks a 16th; the same number is formatted into the limit dialog text.
     */
    private static final int MAX_DOWNLOAD_ALLOWED = 15;
    /**
     * Milliseconds per sample window on the progress stream, so the listener gets at most one
     * progress update every 1.5 seconds.
     */
    private static final int INTERVAL_BETWEEN_PROGRESS_UPDATE = 1500;

    /**
     * Used for dialogs, resources and routes, and cast to FragmentActivity and OnPurchaseListener
     * further down, so it must be an activity that is both.
     */
    private Context context;
    /**
     * May stay null after the second constructor when no download is running or finished;
     * getDownloadInfo then returns null and the subscribers skip events.
     */
    private Content content;

    /**
     * Kept as fields so closeBottomSheets can dismiss the downloading and in-queue sheets when a
     * state update arrives while they are open.
     */
    private DownloadedOptionsBottomSheet downloadedOptionsBottomSheet;
    private DownloadingOptionsBottomSheet downloadingOptionsBottomSheet;
    private InQueueOptionsBottomSheet inQueueOptionsBottomSheet;

    /**
     * Shared singleton; every subject this helper listens to and every download command goes
     * through it.
     */
    private DownloadsManager downloadsManager = DownloadsManager.getInstance();
    /**
     * Each subscription field is null while inactive; subscribe methods create one only when the
     * field is null, and unsubscribe methods reset it to null, so repeated subscribe calls never
     * stack listeners.
     */
    private Subscription downloadStateUpdateSubject = null;
    private Subscription downloadRemovedSubject = null;
    private Subscription downloadProgressSubject = null;
    private Subscription downloadPermissionSubject = null;
    private Subscription downloadAddedSubject = null;

    private final DownloadHelperListener listener;
    private Product product;

    /**
     * Product is needed later by startDownload and getMediaUrl; subscriptions are opened before
     * the constructor returns.
     */
    public DownloadHelper(Context context, Content content, Product product, DownloadHelperListener listener) {
        this.context = context;
        this.content = content;
        this.product = product;
        this.listener = listener;
        this.setupSubscriptions();

    }

    /**
     * Without a content argument, it adopts the content of the download running now, or else that
     * of the last downloaded item; product stays null.
     */
    public DownloadHelper(Context context, DownloadHelperListener listener) {
        this.context = context;
        this.listener = listener;
        // Subscriptions start before content is assigned, and the added and removed filters check
        // content for null, so early events are ignored rather than matched.
        this.setupSubscriptions();

        DownloadInfo downloadInfo = downloadsManager.getCurrentDownloadRunning() != null
                ? downloadsManager.getDownloadInfoFromDownload(downloadsManager.getCurrentDownloadRunning())
                : downloadsManager.getLastDownloadedInfo();

        if (downloadInfo != null) {
            this.content = downloadInfo.getMedia().getContent();
        }
    }

    /**
     * Passing null makes getDownloadButtonState fall back to the current user's stored record for
     * this content.
     */
    public void setupState() {
        updateState(getDownloadButtonState(null));
    }

    private void updateState(DownloadButtonStateType downloadButtonStateType) {
        updateState(downloadButtonStateType, null);
    }

    /**
     * Maps a button state to one listener call. The static states send progress 0 and an empty
     * position. IN_QUEUE, DOWNLOADING and PAUSED send the record's progress, and the listener is
     * not called at all when no record is found.
     */
    private void updateState(DownloadButtonStateType downloadButtonStateType, DownloadInfo downloadInfo) {
        String inQueuePosition;
        switch (downloadButtonStateType) {
            case AVAILABLE_TO_DOWNLOAD:
            case DOWNLOADED:
            case DOWNLOADED_EXPIRED:
            case PREPARING:
            case FAILED:
                listener.onDownloadStateChanged(downloadButtonStateType, 0, "");
                break;

            case IN_QUEUE:
            case DOWNLOADING:
                // Position text comes from the manager; a null result is replaced by an empty
                // string below.
                inQueuePosition = downloadsManager.getQueuePosition(content);
                // Callers that already hold the record (continueDownload, resumeDownload) pass it;
                // otherwise it is looked up for the current user.
                if (downloadInfo == null) {
                    downloadInfo = getDownloadInfo();
                }

                if (downloadInfo != null) {
                    if (inQueuePosition != null) {
                        listener.onDownloadStateChanged(downloadButtonStateType, downloadInfo.getProgress(), inQueuePosition);
                    } else {
                        listener.onDownloadStateChanged(downloadButtonStateType, downloadInfo.getProgress(), "");
                    }
                }
                break;

            case PAUSED:
                // Position is never looked up for PAUSED, so the listener always gets an empty
                // position in this state.
                inQueuePosition = null;
                if (downloadInfo == null) {
                    downloadInfo = getDownloadInfo();
                }

                if (downloadInfo != null) {
                    if (inQueuePosition != null) {
                        listener.onDownloadStateChanged(downloadButtonStateType, downloadInfo.getProgress(), inQueuePosition);
                    } else {
                        listener.onDownloadStateChanged(downloadButtonStateType, downloadInfo.getProgress(), "");
                    }
                }
                break;
        }
    }

    /**
     * Derives the button state from a download record and, as a side effect, starts or stops the
     * progress subscription to match the result; no record at all means AVAILABLE_TO_DOWNLOAD.
     */
    private DownloadButtonStateType getDownloadButtonState(DownloadInfo downloadInfo) {
        DownloadButtonStateType downloadButtonStateType = DownloadButtonStateType.AVAILABLE_TO_DOWNLOAD;
        // The info passed in is still needed below, after it may have been replaced by the stored one
        DownloadInfo receivedDownloadInfo = downloadInfo;
        // The passed record is used only if it belongs to this content. For example, a state event
        // for another item while this helper shows its own item falls back to this item's stored
        // record.
        if (downloadInfo == null || downloadInfo.getMedia() == null || content == null || !downloadInfo.getMedia().getContent().getId().equals(content.getId())) {
            downloadInfo = getDownloadInfo();
        }

        if (downloadInfo != null) {
            switch (downloadInfo.getState()) {
                case STATE_PREPARING:
                    downloadButtonStateType = DownloadButtonStateType.PREPARING;
                    break;
                case STATE_RUNNING:
                    downloadButtonStateType = DownloadButtonStateType.DOWNLOADING;
                    break;
                case STATE_PAUSED:
                    // Paused while another download runs means it waits its turn (IN_QUEUE);
                    // paused with nothing running means the user or system stopped it (PAUSED).
                    if (downloadsManager.getCurrentDownloadRunning() != null) {
                        downloadButtonStateType = DownloadButtonStateType.IN_QUEUE;
                    } else {
                        downloadButtonStateType = DownloadButtonStateType.PAUSED;
                    }
                    break;
                case STATE_FAILED:
                    downloadButtonStateType = DownloadButtonStateType.FAILED;
                    break;
                case STATE_PREPARED:
                    // A prepared record without a license is still shown as preparing.
                    if (downloadInfo.getLicense() == null) {
                        downloadButtonStateType = DownloadButtonStateType.PREPARING;
                    } else {
                        // With a license, a record must exist for the content or the state stays
                        // AVAILABLE_TO_DOWNLOAD. If another download runs, the state is IN_QUEUE.
                        // If the triggering event itself was for this content, it is about to
                        // start (PREPARING). Otherwise it is PAUSED.
                        if (DownloadsManager.getInstance().getDownloadsFromContent(content) != null) {
                            if (downloadsManager.getCurrentDownloadRunning() != null) {
                                downloadButtonStateType = DownloadButtonStateType.IN_QUEUE;
                            } else if (receivedDownloadInfo != null && receivedDownloadInfo.getMedia() != null && receivedDownloadInfo.getMedia().getContent().getId().equals(content.getId())) {
                                downloadButtonStateType = DownloadButtonStateType.PREPARING;
                            } else {
                                downloadButtonStateType = DownloadButtonStateType.PAUSED;
                            }
                        }
                    }
                    break;
                case STATE_SUCCESSFUL:
                    // Only a present, expired license yields DOWNLOADED_EXPIRED; a missing license
                    // counts as DOWNLOADED.
                    if (downloadInfo.getLicense() != null && downloadInfo.getLicense().getExpired()) {
                        downloadButtonStateType = DownloadButtonStateType.DOWNLOADED_EXPIRED;
                    } else {
                        downloadButtonStateType = DownloadButtonStateType.DOWNLOADED;
                    }
                    break;
            }
        }

        // Unsubscribing first forces a fresh progress subscription, since subscribeProgressSubject
        // does nothing while the field is set.
        if(downloadButtonStateType == DownloadButtonStateType.PREPARING || downloadButtonStateType == DownloadButtonStateType.DOWNLOADING) {
            unsubscribeProgressSubject();
            subscribeProgressSubject();
        } else {
            unsubscribeProgressSubject();
        }

        return downloadButtonStateType;
    }

    /**
     * Checks run in order, and each failure shows its own dialog and stops: network, no existing
     * record, user limit, network policy. Then come the first-download modal, quality selection,
     * permission check and finally downloadContent.
     */
    public void startDownload() {
        if (checkNetworkConnection() && this.checkAvailability()) {
            if (downloadsManager.getAllDownloadsFromUser(AuthorizationManager.getInstance().getUser()).size() >= MAX_DOWNLOAD_ALLOWED) {
                showLimitReachedModal();
            } else {
                // The "DTGPauseByUser" flag is cleared here, before the network policy check, so
                // it is cleared even when the Wi-Fi warning follows.
                NetPreferenceManager.getInstance().savePreference("DTGPauseByUser", false);
                if (downloadsManager.canDownloadInCurrentNetwork()) {
                    // SVOD products skip the modal without clearing "DTGFirstDownload", so the
                    // modal can still appear on a later non-SVOD download.
                    if (NetPreferenceManager.getInstance().isFirstDownload() && product.getWatch().getAcquiredType() != AcquiredTypes.SVOD) {
                        NetPreferenceManager.getInstance().savePreference("DTGFirstDownload", false);
                        showFirstDownloadInfoModal();
                    } else {
                        checkIfQualityIsSet();
                    }
                } else {
                    warningWifiOnlyConnection();
                }
            }
        }
    }

    /**
     * Any existing record for this content, in any state, blocks a new download with an
     * explanatory dialog; true only when none exists.
     */
    private boolean checkAvailability() {
        if(downloadsManager.getDownloadsFromContent(content) != null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.download_unable_to_download_title)
                    .setMessage(R.string.download_unable_to_download_text)
                    .setPositiveButton(R.string.all_ok, (dialog1, which) -> dialog1.dismiss())
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Launches the offline popup and returns false when no network is available.
     */
    private boolean checkNetworkConnection() {
        if (!ConnectivityHelper.isNetworkAvailable()) {
            ActivityRoutes.launchOfflinePopup(context);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which continues the start flow with the quality
     * check.
     */
    private void showFirstDownloadInfoModal() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.download_first_download_modal_title)
                .setMessage(R.string.download_first_download_modal_text)
                .setCancelable(false)
                .setPositiveButton(R.string.all_ok, (dialog1, which) -> {
                    dialog1.dismiss();
                    checkIfQualityIsSet();
                })
                .show();

    }

    /**
     * A stored quality of -1 means none chosen yet; the sheet saves the choice under "DTGQuality",
     * so later downloads skip straight to getMediaUrl.
     */
    private void checkIfQualityIsSet() {
        if(NetPreferenceManager.getInstance().getQuality() == -1) {
            MediaQualitySelectionBottomSheet qualitySelectionBottomSheet = MediaQualitySelectionBottomSheet.newInstance(content);
            qualitySelectionBottomSheet.setOnQualityListener(quality -> {
                qualitySelectionBottomSheet.dismiss();
                NetPreferenceManager.getInstance().savePreference("DTGQuality", quality);
                getMediaUrl();
            });

            // Requires the context to be a FragmentActivity for its fragment manager.
            qualitySelectionBottomSheet.show(((FragmentActivity)context).getSupportFragmentManager(), null);
        } else {
            getMediaUrl();
        }

    }

    /**
     * The positive button leads to the downloaded tab of My Videos, where the user can free slots;
     * the limit number is formatted into the description.
     */
    private void showLimitReachedModal() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.download_limit_reached_title)
                .setMessage(context.getResources().getString(R.string.download_limit_reached_description, MAX_DOWNLOAD_ALLOWED))
                .setCancelable(true)
                .setPositiveButton(R.string.download_open_download_text, (dialog1, which) -> {
                    dialog1.dismiss();
                    ActivityRoutes.getInstance().openMyVideos(context, MyVideosTab.BAIXADOS);
                })
                .setNegativeButton(context.getResources().getString(R.string.all_alert_pin_negative), (dialog1, which) -> dialog1.dismiss())
                .show();
    }

    /**
     * Both permission outcomes, with or without a PIN check, continue the same way with the CDN
     * result and selected bookmark.
     */
    private void getMediaUrl() {
        new DownloadPlayerAuthManager(context).checkPermission(content, product, new DownloadPlayerAuthManagerListener() {
            @Override
            public void canPlay(CDNResult cdnResult, int selectedBookmark) {
                DownloadHelper.this.downloadContent(cdnResult, selectedBookmark);

            }

            @Override
            public void canPlayPinChecked(CDNResult cdnResult, int selectedBookmark) {
                DownloadHelper.this.downloadContent(cdnResult, selectedBookmark);
            }

            @Override
            public void onError() {

            }
        }, (OnPurchaseListener) context);
    }

    /**
     * Builds the Media from this content, product, bookmark and CDN source URL. The button is
     * marked PREPARING before the manager reports anything, so the user sees feedback at once.
     */
    private void downloadContent(CDNResult cdnResult, int selectedBookmark) {
        Media media = new Media();
        media.setContent(content);
        media.setProduct(product);
        media.setBookMark(selectedBookmark);
        media.setMediaUrl(cdnResult.getSrc());
        this.updateState(DownloadButtonStateType.PREPARING);
        sendLearnAction(LearnActionType.DOWNLOAD, content);
        downloadsManager.downloadMedia(media);
    }

    /**
     * Only single-channel content sends a channel id, taken from the first channel; other content
     * sends null. The call is fire-and-forget, and failures are only logged and do not affect the
     * download.
     */
    private void sendLearnAction(LearnActionType type, Content content) {
        String channel = content.getTvChannelType().equals(Content.TvChannelType.SINGLE_CHANNEL) ? ((TvChannel) content.getTvChannel().get(0)).getId() : null;
        RecommendationApi.getInstance()
                .sendLearnAction(2, content.getId(), channel, type)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .subscribe(response -> Timber.d("sendLearnAction: "), throwable -> Timber.e(throwable, "sendLearnAction: %s", throwable.getMessage()));
    }

    /**
     * Clears the user-pause flag, then starts a PREPARED record or resumes a PAUSED one. Other
     * states do nothing. It expects getDownloadInfo to return a record for this content.
     */
    public void resumeDownload() {
        if (checkNetworkConnection()) {
            NetPreferenceManager.getInstance().savePreference("DTGPauseByUser", false);
            DownloadInfo downloadInfo = getDownloadInfo();
            if (downloadInfo.getState() == DownloadState.STATE_PREPARED) {
                this.continueDownload(downloadInfo);
            } else if (downloadInfo.getState() == DownloadState.STATE_PAUSED) {
                // Only resuming a paused download is reported as a resume event; starting a
                // prepared one is not.
                GtmUtils.pushDownloadEvent(GTMHelper.Category.DOWNLOAD_RESUME, GTMHelper.getInstance().getContentLabel(content));
                this.resumeDownload(downloadInfo);
            }
        }
    }

    /**
     * Starts the prepared download only when nothing else runs and the network policy allows it;
     * otherwise the Wi-Fi warning is shown.
     */
    private void continueDownload(DownloadInfo downloadInfo) {
        if (downloadsManager.getCurrentDownloadRunning() == null && this.downloadsManager.canDownloadInCurrentNetwork()) {
            this.updateState(DownloadButtonStateType.PREPARING, downloadInfo);
            this.downloadsManager.startDownload(downloadInfo.getUUID(), false);
        } else {
            warningWifiOnlyConnection();
        }
    }

    /**
     * Same guard as continueDownload, but resumes a paused download by UUID.
     */
    private void resumeDownload(DownloadInfo downloadInfo) {
        if (downloadsManager.getCurrentDownloadRunning() == null && this.downloadsManager.canDownloadInCurrentNetwork()) {
            this.updateState(DownloadButtonStateType.PREPARING, downloadInfo);
            this.downloadsManager.resumeDownload(downloadInfo.getUUID(), false);
        } else {
            warningWifiOnlyConnection();
        }
    }

    /**
     * Removing with true also deletes the media file, as from the confirmation dialog; retry
     * passes false.
     */
    public void removeDownload(boolean removeMediaFile) {
        downloadsManager.removeDownload(content, removeMediaFile);
    }

    /**
     * Builds the options sheet for a queued download, each time the method is called.
     */
    public void showInQueueOptionsBottomSheet() {
        if (checkNetworkConnection()) {
            inQueueOptionsBottomSheet = InQueueOptionsBottomSheet.newInstance(content);
            inQueueOptionsBottomSheet.setOnOptionSelectedListener(new InQueueOptionsBottomSheetListener() {
                @Override
                public void onStartSelected() {
                    // Starting a queued item pre-empts the running one. The state subscription is
                    // dropped so intermediate events do not reach the button. The running download
                    // is paused, and the first event with nothing running resubscribes and resumes
                    // this item.
                    inQueueOptionsBottomSheet.dismiss();
                    unsubscribeStateUpdateSubject();
                    downloadsManager.pauseCurrentDownloadRunning();
                    // takeUntil emits the matching event and then completes, so the subscriber
                    // sees the moment nothing runs; earlier events only resubscribe, and the null
                    // check in subscribeStateUpdateSubject keeps that single.
                    downloadsManager.downloadStateUpdateSubject.asObservable()
                            .takeUntil(downloadInfo -> downloadsManager.getCurrentDownloadRunning() == null)
                            .subscribe(downloadInfo -> {
                                subscribeStateUpdateSubject();
                                if (downloadsManager.getCurrentDownloadRunning() == null) {
                                    resumeDownload();
                                }
                            }, throwable -> Timber.e(throwable, "onStartSelected: %s", throwable.getMessage()));
                }

                @Override
                public void onStopSelected() {
                    inQueueOptionsBottomSheet.dismiss();
                    showRemoveDownloadConfirmationDialog();
                }

                @Override
                public void onOpenOfflineContentsSelected() {
                    ActivityRoutes.getInstance().openMyVideos(context, MyVideosTab.BAIXADOS);
                }
            });
            inQueueOptionsBottomSheet.show(((FragmentActivity)context).getSupportFragmentManager(), null);
        }
    }

    public void showDownloadingOptionsBottomSheet() {
        if (checkNetworkConnection()) {
            downloadingOptionsBottomSheet = DownloadingOptionsBottomSheet.newInstance(content);
            downloadingOptionsBottomSheet.setOnOptionSelectedListener(new DownloadingOptionsBottomSheetListener() {
                @Override
                public void onPauseSelected() {
                    downloadingOptionsBottomSheet.dismiss();
                    // A null UUID makes pauseDownload look up this content's record for the
                    // current user.
                    pauseDownload(null);
                }

                @Override
                public void onStopSelected() {
                    downloadingOptionsBottomSheet.dismiss();
                    showRemoveDownloadConfirmationDialog();
                }

                @Override
                public void onOpenOfflineContentsSelected() {
                    ActivityRoutes.getInstance().openMyVideos(context, MyVideosTab.BAIXADOS);
                }
            });

            downloadingOptionsBottomSheet.show(((FragmentActivity)context).getSupportFragmentManager(), null);
        }
    }

    /**
     * Sheet for a finished download: play offline, remove with confirmation, or open the downloads
     * list.
     */
    public void showDownloadedOptionsBottomSheet() {
        if (checkNetworkConnection()) {
            downloadedOptionsBottomSheet = DownloadedOptionsBottomSheet.newInstance(content);
            downloadedOptionsBottomSheet.setOnOptionSelectedListener(new DownloadedOptionsBottomSheetListener() {
                @Override
                public void onPlaySelected() {
                    downloadedOptionsBottomSheet.dismiss();
                    ActivityRoutes.getInstance().openOfflinePlayerActivity(context, content);
                }

                @Override
                public void onRemoveSelected() {
                    downloadedOptionsBottomSheet.dismiss();
                    showRemoveDownloadConfirmationDialog();
                }

                @Override
                public void onOpenOfflineContentsSelected() {
                    ActivityRoutes.getInstance().openMyVideos(context, MyVideosTab.BAIXADOS);
                }
            });

            downloadedOptionsBottomSheet.show(((FragmentActivity)context).getSupportFragmentManager(), null);
        }
    }

    /**
     * Confirming deletes the record and the media file; the listener learns of it through the
     * removed subscription.
     */
    public void showRemoveDownloadConfirmationDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.download_options_bottom_sheet_fragment_remove_download_title)
                .setMessage(R.string.download_remove_download_message)
                .setPositiveButton(R.string.download_remove_download_option, (dialog, which) -> {
                    removeDownload(true);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.download_cancel_option, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Retries by removing the record and downloading the same Media again. The record is captured
     * before removal because its Media is needed afterwards. The button shows PREPARING at once.
     */
    public void retryDownload() {
        if (checkNetworkConnection()) {
            if (downloadsManager.canDownloadInCurrentNetwork()) {
                DownloadInfo downloadInfo = getDownloadInfo();
                this.updateState(DownloadButtonStateType.PREPARING);
                // The removed subscription is dropped so the listener does not treat the
                // intermediate removal as a real one; removeAndStartDownload restores it.
                unsubscribeRemovedSubject();
                if (downloadsManager.getCurrentDownloadRunning() != null) {
                    // If another download runs, it is paused as if by the user, and the retry
                    // waits for the first state event with nothing running.
                    NetPreferenceManager.getInstance().savePreference("DTGPauseByUser", true);
                    unsubscribeStateUpdateSubject();
                    downloadsManager.pauseCurrentDownloadRunning();
                    downloadsManager.downloadStateUpdateSubject.asObservable()
                            .takeUntil(downloadInfo1 -> downloadsManager.getCurrentDownloadRunning() == null)
                            .subscribe(downloadInfo1 -> {
                                subscribeStateUpdateSubject();
                                if (downloadsManager.getCurrentDownloadRunning() == null) {
                                    removeAndStartDownload(downloadInfo);
                                }
                            });
                } else {
                    removeAndStartDownload(downloadInfo);
                }
            } else {
                warningWifiOnlyConnection();
            }
        }
    }

    /**
     * Removes the record but keeps the file. When nothing runs, it waits for the removal event of
     * this content id, then clears the pause flag, restores the removed subscription and queues
     * the captured Media again.
     */
    private void removeAndStartDownload(DownloadInfo downloadInfo) {
        removeDownload(false);
        if (downloadsManager.getCurrentDownloadRunning() == null) {
            downloadsManager.downloadRemovedSubject.asObservable()
                    .takeUntil(contentId -> contentId.equals(content.getId()))
                    .subscribe(contentId -> {
                        if (contentId.equals(content.getId())) {
                            NetPreferenceManager.getInstance().savePreference("DTGPauseByUser", false);
                            subscribeRemovedSubject();
                            if (downloadInfo != null) {
                                downloadsManager.downloadMedia(downloadInfo.getMedia());
                            }
                        }
                    }, throwable -> Timber.e(throwable, "setupClickBehavior: %s", throwable.getMessage()));
        }
    }

    /**
     * A null UUID resolves to this content's record for the current user; the "DTGPauseByUser"
     * flag is set before the pause is requested.
     */
    public void pauseDownload(String uuid) {
        if (checkNetworkConnection()) {
            if (uuid == null) {
                uuid = downloadsManager.getDownloadsFromContentAndUser(content, AuthorizationManager.getInstance().getUser()).getUUID();
            }
            GtmUtils.pushDownloadEvent(GTMHelper.Category.DOWNLOAD_PAUSE, GTMHelper.getInstance().getContentLabel(content));
            NetPreferenceManager.getInstance().savePreference("DTGPauseByUser", true);
            downloadsManager.pauseDownload(uuid, false);
        }
    }

    /**
     * Same pre-emption as the in-queue start option: pause the running download, then resume this
     * content once nothing runs.
     */
    public void forceStart() {
        if (checkNetworkConnection()) {
            unsubscribeStateUpdateSubject();
            downloadsManager.pauseCurrentDownloadRunning();
            downloadsManager.downloadStateUpdateSubject.asObservable()
                    .takeUntil(downloadInfo -> downloadsManager.getCurrentDownloadRunning() == null)
                    .subscribe(downloadInfo -> {
                        subscribeStateUpdateSubject();
                        if (downloadsManager.getCurrentDownloadRunning() == null) {
                            resumeDownload();
                        }
                    }, throwable -> Timber.e(throwable, "setupClickBehavior: %s", throwable.getMessage()));
        }
    }

    /**
     * The positive button opens the app settings, where the download network preference can be
     * changed.
     */
    public void warningWifiOnlyConnection() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.all_wifi_required)
                .setMessage(context.getResources().getString(R.string.all_download_wifi_only_3g_connection))
                .setCancelable(true)
                .setPositiveButton(R.string.other_wifi_connection_dialog_see_settings, (dialog1, which) -> {
                    dialog1.dismiss();
                    ActivityRoutes.getInstance().openAppSettings(context);
                })
                .setNegativeButton(R.string.all_alert_pin_negative, (dialog1, which) -> dialog1.dismiss())
                .show();
    }

    /**
     * Only the downloading and in-queue sheets are closed on state updates; the downloaded sheet
     * stays open.
     */
    private void closeBottomSheets() {
        if (downloadingOptionsBottomSheet != null && downloadingOptionsBottomSheet.isVisible()) {
            downloadingOptionsBottomSheet.dismiss();
        }

        if (inQueueOptionsBottomSheet != null && inQueueOptionsBottomSheet.isVisible()) {
            inQueueOptionsBottomSheet.dismiss();
        }
    }

    /**
     * distinct drops any progress value already seen during this subscription's life, so each
     * percentage passes once. sample then forwards the latest value per 1500 ms window, delivered
     * on the main thread.
     */
    public void subscribeProgressSubject() {
        if(downloadProgressSubject == null) {
            this.downloadProgressSubject = downloadsManager.downloadProgressSubject.asObservable()
                    .distinct(DownloadInfo::getProgress)
                    .sample(INTERVAL_BETWEEN_PROGRESS_UPDATE, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(downloadInfo -> {
                        // updateState(DOWNLOADING) reads the stored record again, not the sampled
                        // event, to get progress and queue position.
                        if( downloadInfo.getMedia() != null && downloadInfo.getMedia().getContent().getId().equals(content.getId()) ) {
                            updateState(DownloadButtonStateType.DOWNLOADING);
                        } else {
                            // Progress for another item ends this subscription;
                            // getDownloadButtonState restarts it the next time this content is
                            // preparing or downloading.
                            unsubscribeProgressSubject();
                        }
                    }, throwable -> Timber.e(throwable, "subscribeProgressSubject: %s", throwable.getMessage()));
        }
    }

    public void unsubscribeProgressSubject() {
        if(downloadProgressSubject != null && !downloadProgressSubject.isUnsubscribed()) {
            downloadProgressSubject.unsubscribe();
            downloadProgressSubject = null;
        }
    }

    /**
     * Every state event closes the open option sheets and recomputes the state from the event's
     * record, then pushes it to the listener on the main thread.
     */
    public void subscribeStateUpdateSubject() {
        if(downloadStateUpdateSubject == null) {
            downloadStateUpdateSubject = downloadsManager.downloadStateUpdateSubject.asObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(downloadInfo -> {
                        closeBottomSheets();
                        return Observable.just(getDownloadButtonState(downloadInfo));
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateState, throwable -> Timber.e(throwable, "setupUpdateStateListener: %s", throwable.getMessage()));
        }
    }

    private void unsubscribeStateUpdateSubject() {
        if(downloadStateUpdateSubject != null && !downloadStateUpdateSubject.isUnsubscribed()) {
            downloadStateUpdateSubject.unsubscribe();
            downloadStateUpdateSubject = null;
        }
    }

    /**
     * Only additions for this content notify the listener, and they also make sure the removed
     * subscription is active again.
     */
    public void subscribeAddedSubject() {
        if(downloadAddedSubject == null) {
            this.downloadAddedSubject = downloadsManager.downloadAddedSubject.asObservable().subscribe(downloadInfo -> {
                if (content != null && downloadInfo.getMedia().getContent().getId().equals(content.getId())) {
                    listener.onDownloadAdded(downloadInfo);
                    subscribeRemovedSubject();
                }
            });
        }
    }

    private void unsubscribeAddedSubject() {
        if(downloadAddedSubject != null && !downloadAddedSubject.isUnsubscribed()) {
            downloadAddedSubject.unsubscribe();
            downloadAddedSubject = null;
        }
    }

    /**
     * The subject emits content ids; only this content's id reaches the listener.
     */
    public void subscribeRemovedSubject() {
        if(downloadRemovedSubject == null) {
            this.downloadRemovedSubject = downloadsManager.downloadRemovedSubject.asObservable().subscribe(contentId -> {
                if (content != null && contentId.equals(content.getId())) {
                    listener.onDownloadRemoved();
                }
            });
        }
    }

    private void unsubscribeRemovedSubject() {
        if(downloadRemovedSubject != null && !downloadRemovedSubject.isUnsubscribed()) {
            downloadRemovedSubject.unsubscribe();
            downloadRemovedSubject = null;
        }
    }

    /**
     * The permission type itself is ignored; any permission change triggers a recompute from the
     * stored record.
     */
    public void subscribePermissionSubject() {
        if(downloadPermissionSubject == null) {
            this.downloadPermissionSubject = downloadsManager.downloadPermissionSubject.asObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(permissionType -> Observable.just(getDownloadButtonState(null)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateState);
        }
    }

    private void unsubscribePermissionSubject() {
        if(downloadPermissionSubject != null && !downloadPermissionSubject.isUnsubscribed()) {
            downloadPermissionSubject.unsubscribe();
            downloadPermissionSubject = null;
        }
    }

    /**
     * The progress subscription is not opened here; getDownloadButtonState opens it when the state
     * calls for it.
     */
    private void setupSubscriptions() {
        subscribeStateUpdateSubject();
        subscribeRemovedSubject();
        subscribeAddedSubject();
        subscribePermissionSubject();
    }

    /**
     * Cancels all five subscriptions; until then the manager's subjects keep calling this helper
     * and its listener.
     */
    public void unsubscribeSubjects() {
        unsubscribeStateUpdateSubject();
        unsubscribeRemovedSubject();
        unsubscribePermissionSubject();
        unsubscribeProgressSubject();
        unsubscribeAddedSubject();
    }

    /**
     * Returns the current user's record for this content, or null when content is null or no
     * record exists.
     */
    public DownloadInfo getDownloadInfo() {
        if (content != null) {
            return downloadsManager.getDownloadsFromContentAndUser(content, AuthorizationManager.getInstance().getUser());
        } else {
            return null;
        }

    }

    /**
     * Switches to the content of the last downloaded record, if any, and returns the computed
     * state without notifying the listener.
     */
    public DownloadButtonStateType updateState() {
        DownloadInfo downloadInfo = downloadsManager.getLastDownloadedInfo();
        if (downloadInfo != null) {
            content = downloadInfo.getMedia().getContent();
        }

        return this.getDownloadButtonState(downloadInfo);
    }

    /**
     * Progress is read as a percentage: a size estimate of 200,000,000 bytes at progress 25 gives
     * 200,000,000 × 0.25 = 50,000,000 bytes. Both sizes are rendered in short form and formatted
     * with the percentage into the notification subtitle.
     */
    static String getDownloadProgressString(Context context, DownloadInfo downloadInfo) {
        if(downloadInfo.getCurrentMediaInfo() != null) {
            String progress = Formatter.formatShortFileSize(context, (long) (downloadInfo.getCurrentMediaInfo().getTotalSizeEstimateWithLong() * ((float)downloadInfo.getProgress()/100)));
            String total = Formatter.formatShortFileSize(context, downloadInfo.getCurrentMediaInfo().getTotalSizeEstimateWithLong());
            return context.getResources().getString(R.string.download_notification_subtitle_percentage, downloadInfo.getProgress(), progress, total);

        } else {
            // Without media info the subtitle shows 0 percent and zero for both sizes.
            String progress = Formatter.formatShortFileSize(context, (long)(0L));
            String total = Formatter.formatShortFileSize(context, 0L);
            return context.getResources().getString(R.string.download_notification_subtitle_percentage, 0, progress, total);
        }
    }


}
