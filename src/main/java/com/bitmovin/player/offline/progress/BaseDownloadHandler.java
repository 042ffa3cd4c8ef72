/*
 * Abstract base that ties one offline content item to its shared download manager, a progress
 * poller and a background IO thread, and turns download manager events into listener callbacks.
 * The constructor gets the manager for the content's folder, builds a cache-backed data source
 * factory, calls the subclass's initialize and then queues DownloadHelper preparation on the IO
 * thread. Once prepared, stored track states are loaded and every current task state is replayed
 * through the same filter that live events use. Matching task states go to handleTaskState, which
 * drives the poller, and the paused flag keeps suspend and resume callbacks from repeating.
 */
package com.bitmovin.player.offline.progress;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.bitmovin.player.exo.download.PlayerDownloadManager;
import com.bitmovin.player.exo.upstream.PlayerDataSourceFactory;
import com.bitmovin.player.util.MainThreadHelper;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.ThumbnailTrack;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.OfflineContentUtils;
import com.bitmovin.player.offline.OfflineDefaults;
import com.bitmovin.player.offline.action.OfflineDownloadAction;
import com.bitmovin.player.offline.track.ThumbnailMediaKey;
import com.bitmovin.player.offline.track.TrackInfo;
import com.bitmovin.player.offline.track.TrackStateStore;
import com.bitmovin.player.offline.options.AudioOfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryFactory;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.TextOfflineOptionEntry;
import com.bitmovin.player.offline.options.ThumbnailOfflineOptionEntry;
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry;
import com.bitmovin.player.services.download.DownloadErrorUtils;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.TrackKey;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class handling downloads
 */
public abstract class BaseDownloadHandler implements DownloadController {

    private static Logger logger = LoggerFactory.getLogger(BaseDownloadHandler.class);

    /**
     * Only helperCallback changes these two flags: success sets prepared and clears prepareFailed,
     * and failure does the reverse.
     */
    private boolean prepared = false;
    private boolean prepareFailed = false;
    /**
     * Set by notifyStarted and cleared by notifyStopped, so each of onSuspended and onResumed
     * fires only on a real change.
     */
    private boolean paused = false;

    protected final OfflineContent offlineContent;

    /**
     * A single state for the thumbnail track. It is set from stored thumbnail track infos and from
     * OfflineDownloadAction task states, and getThumbnailOption reports it.
     */
    protected OfflineOptionEntryState currentState;

    private TrackStateStore trackStateStore;
    private Uri contentUri;

    protected final DownloadHelper downloadHelper;

    private DownloadManager downloadManager;
    private DownloadProgressPoller progressTracker;
    private DataSource.Factory upstreamFactory;
    private DataSource.Factory cacheDataSourceFactory;
    /**
     * May be null. Every notify method checks for null before calling it.
     */
    private OfflineDownloadCallback listener;

    private HandlerThread ioThread;
    private Handler ioHandler;

    /**
     * A progress of exactly 100 counts as completion. The poller is reset before onCompleted is
     * sent.
     */
    private DownloadProgressPoller.ProgressListener progressListener = new DownloadProgressPoller.ProgressListener() {
        @Override
        public void onProgress(float progress) {
            BaseDownloadHandler.this.onProgress(progress);
            if (Float.compare(progress, 100) == 0) {
                progressTracker.reset();
                notifyCompleted();
            }
        }
    };

    private DownloadManager.Listener downloadListener = new DownloadManager.Listener() {

        // Only PlayerDownloadManager instances get their initialization finished. That work and
        // the progress restore run on the IO thread, not on the calling thread.
        @Override
        public void onInitialized(DownloadManager manager) {
            if (!(manager instanceof PlayerDownloadManager)) {
                return;
            }

            ioHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((PlayerDownloadManager) manager).handleInitialized();

                    // Restore the correct state for the progress tracker
                    if (Double.compare(progressTracker.computeProgress(), 0d) > 0) {
                        // Progress above zero means some download already ran before this handler
                        // existed, so the poller is updated right away to report it.
                        startProgressTracking();
                    }
                }
            });
        }

        @Override
        public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {
            DownloadAction action = taskState.action;

            // Events come from a manager shared with other handlers of the same folder. Tasks for
            // the content URI always pass this filter. Other tasks pass only if they are "thumb"
            // actions whose URI matches this content's thumbnail track URL, and everything else,
            // including actions with a null type, is ignored.
            if (!action.uri.equals(contentUri)) {
                // if the action is not for the current offline content, we check in case it's tracking thumbnails for this content
                if (action.type == null) {
                    return;
                }
                switch (action.type) {
                    case "thumb":
                        ThumbnailTrack thumbnailTrack = offlineContent.getSourceItem().getThumbnailTrack();
                        if (thumbnailTrack == null || !MainThreadHelper.isSameUrl(thumbnailTrack.getUrl(), action.uri.toString())) {
                            return;
                        }
                        break;
                    default:
                        return;
                }
            }
            handleTaskState(taskState);
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {
        }
    };

    private DownloadHelper.Callback helperCallback = new DownloadHelper.Callback() {
        @Override
        public void onPrepared(DownloadHelper helper) {
            // Stored track states are applied before the live task states are replayed, so the
            // replayed events overwrite stale stored values. The prepared flag is set only after
            // both steps.
            loadTrackStates();
            replayTaskStates();
            prepared = true;
            prepareFailed = false;
        }

        @Override
        public void onPrepareError(DownloadHelper helper, IOException e) {
            prepared = false;
            prepareFailed = true;
            // Preparation failure is reported with error code 1020.
            notifyError(1020);
        }
    };

    /**
     * Throws if any argument is null. The download manager comes from the process-wide registry
     * keyed by the content folder, and this handler registers its listener on that manager
     * directly rather than through the registry.
     */
    public BaseDownloadHandler(OfflineContent offlineContent, String userAgent, Context context) {

        Validate.notNull(offlineContent);
        Validate.notNull(context);
        Validate.notNull(userAgent);

        this.offlineContent = offlineContent;

        // A dedicated thread runs preparation, manager initialization and track state IO off the
        // caller's thread. release quits it.
        ioThread = new HandlerThread("trackStateIOHandler");
        ioThread.start();
        ioHandler = new Handler(ioThread.getLooper());

        this.downloadManager = DownloadManagerRegistry.getInstance(userAgent).getManager(offlineContent);
        // Polls the shared manager, with 1000L as the polling argument. Its callbacks go through
        // progressListener.
        this.progressTracker = new DownloadProgressPoller(downloadManager, 1000L);

        downloadManager.addListener(downloadListener);

        this.progressTracker.setProgressListener(progressListener);

        this.upstreamFactory = new PlayerDataSourceFactory(context, userAgent, null);
        SimpleCache simpleCache = CacheProvider.getInstance().getCache(OfflineContentUtils.getCacheFolder(offlineContent));
        this.cacheDataSourceFactory = new CacheDataSourceFactory(simpleCache, this.upstreamFactory);
        // The subclass decides which URI identifies the content's own tasks. This value is what
        // onTaskStateChanged compares against.
        this.contentUri = getSourceUri(offlineContent.getSourceItem());

        downloadHelper = createDownloadHelper(cacheDataSourceFactory);
        this.trackStateStore = new TrackStateStore(OfflineContentUtils.getTrackStateFile(this.offlineContent));
        this.currentState = OfflineOptionEntryState.NOT_DOWNLOADED;
        initialize();
        // Preparation is queued only once the state store and the initial states are set, since
        // its callback loads the stored track states into them.
        ioHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadHelper.prepare(helperCallback);
            }
        });
    }

    protected abstract Uri getSourceUri(SourceItem sourceItem);

    protected abstract DownloadHelper createDownloadHelper(DataSource.Factory factory);

    /**
     * Detaches from the shared manager, leaving the manager itself running for other handlers. The
     * poller reference is nulled here, so release must be the last call on this handler.
     */
    @Override
    public void release() {
        downloadManager.removeListener(downloadListener);

        this.progressTracker.setProgressListener(null);
        this.progressTracker.reset();
        this.progressTracker = null;

        // Drops IO work that has been queued but not yet run, such as a pending prepare, before
        // the thread quits.
        ioHandler.removeCallbacksAndMessages(null);
        ioThread.quit();
    }

    protected abstract void initialize();

    private void loadTrackStates() {
        try {
            applyTrackInfos(trackStateStore.load(OfflineDefaults.TRACK_STATE_DESERIALIZERS));
        } catch (IOException e) {
            // A failed read of the stored track states is reported as error 4001 with the state
            // file's absolute path as the reason. Preparation still completes.
            notifyError(4001, this.trackStateStore.getFile().getAbsolutePath());
        }
    }

    protected abstract void applyTrackInfos(TrackInfo[] trackInfos);

    /**
     * Started and queued tasks are added to the poller. A started task while paused counts as a
     * resume. A failed task is reported as error 2201 only when DownloadErrorUtils considers it
     * reportable.
     */
    protected void handleTaskState(DownloadManager.TaskState taskState) {
        if (taskState.state == DownloadManager.TaskState.STATE_STARTED) {
            progressTracker.trackTask(taskState.taskId);
            if (paused) {
                notifyStopped();
            }
        } else if (taskState.state == DownloadManager.TaskState.STATE_QUEUED) {
            progressTracker.trackTask(taskState.taskId);
        } else if (taskState.state == DownloadManager.TaskState.STATE_FAILED) {
            if (DownloadErrorUtils.isReportableError(taskState.error)) {
                notifyError(2201);
            }
        }

        // The poller runs only while some tracked task is downloading. Otherwise it stops and
        // takes one last reading, so the final progress, such as 100, is still delivered.
        if (progressTracker.hasDownloadingTask()) {
            progressTracker.start();
        } else {
            progressTracker.stop();
            progressTracker.updateProgress();
        }
    }

    public void startProgressTracking() {
        this.progressTracker.updateProgress();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean hasPrepareFailed() {
        return prepareFailed;
    }

    public DownloadAction getRemoveAction() {
        // The content serialized to JSON is attached as the action's data. getBytes uses the
        // platform default charset.
        return this.downloadHelper.getRemoveAction(JsonConverter.getInstance().toJson(this.offlineContent).getBytes());
    }

    public void setListener(OfflineDownloadCallback listener) {
        this.listener = listener;
    }

    /**
     * Stops every download in the shared manager, not only this content's, then marks the handler
     * paused and sends onSuspended once.
     */
    @Override
    public void stop() {
        downloadManager.stopDownloads();
        notifyStarted();
    }

    @Override
    public void start() {
        downloadManager.startDownloads();
    }

    /**
     * Builds at most one action, for the thumbnail, and only when both a thumbnail option and a
     * thumbnail track exist. DOWNLOAD makes a download action and DELETE a remove action, both
     * targeting the thumbnail URL and the local thumbnail file. A null or any other action yields
     * an empty list.
     */
    @Override
    public List<DownloadAction> getDownloadActions(OfflineContentOptions options) {

        List<DownloadAction> downloadActions = new ArrayList<>();

        ThumbnailTrack thumbnailTrack = this.offlineContent.getSourceItem().getThumbnailTrack();

        ThumbnailOfflineOptionEntry thumbnailOption = options.getThumbnailOption();

        if(thumbnailOption != null && thumbnailTrack != null) {

            byte[] tracker = JsonConverter.getInstance().toJson(this.offlineContent).getBytes();

            OfflineOptionEntryAction action = thumbnailOption.getAction();

            if(action == null) {
                return downloadActions;
            }

            boolean remove;

            switch (action) {

                case DOWNLOAD:
                    remove = false;
                    break;

                case DELETE:
                    remove = true;
                    break;

                default:
                    return downloadActions;

            }

            downloadActions.add(new OfflineDownloadAction(
                    Uri.parse(thumbnailTrack.getUrl()),
                    OfflineContentUtils.getThumbnailFile(this.offlineContent).getAbsolutePath(),
                    remove,
                    tracker));
        }

        return downloadActions;

    }

    /**
     * Returns null when the source has no thumbnail track. Otherwise the entry carries
     * currentState.
     */
    public ThumbnailOfflineOptionEntry getThumbnailOption() {

        ThumbnailTrack thumbnailTrack = this.offlineContent.getSourceItem().getThumbnailTrack();

        if(thumbnailTrack != null) {
            return OfflineOptionEntryFactory.createThumbnailOption(thumbnailTrack.getId(), this.currentState);
        } else {
            return null;
        }
    }

    /**
     * Returns true only for thumbnail media keys, after storing their mapped state in
     * currentState, so callers can skip any further per-track handling of that info.
     */
    protected boolean applyThumbnailInfo(TrackInfo trackInfo) {
        if (trackInfo.getMediaKey() instanceof ThumbnailMediaKey) {
            this.currentState = mapState(trackInfo.getState(), trackInfo.isRemoveAction());
            return true;
        }
        return false;
    }

    /**
     * Returns whether the mapped state differs from the previous one, which callers use to decide
     * whether to send onOptionsChanged.
     */
    protected boolean updateCurrentState(DownloadManager.TaskState taskState) {
        OfflineOptionEntryState newState = mapState(taskState.state, taskState.action.isRemoveAction);

        OfflineOptionEntryState oldState = this.currentState;

        this.currentState = newState;
        return oldState != newState;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    protected void onProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    protected void notifyCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * Calling this twice in a row sends onSuspended only once, because the second call finds
     * paused already set.
     */
    protected void notifyStarted() {
        if (paused) {
            return;
        }
        paused = true;
        if (listener != null) {
            listener.onSuspended();
        }
    }

    /**
     * Does nothing unless paused. A started task after stop() therefore sends onResumed once and
     * clears paused.
     */
    protected void notifyStopped() {
        if (!paused) {
            return;
        }
        paused = false;
        if (listener != null) {
            listener.onResumed();
        }
    }

    protected void notifyChanged() {
        if (listener != null) {
            listener.onOptionsChanged();
        }
    }

    protected void notifyError(int error, String... reason) {
        if (listener != null) {
            listener.onError(error, reason);
        }
    }

    /**
     * Replays through the listener rather than calling handleTaskState, so the same URI and
     * thumbnail filter applies to tasks of other contents that share this manager.
     */
    private void replayTaskStates() {
        DownloadManager.TaskState[] taskStates = downloadManager.getAllTaskStates();
        for (DownloadManager.TaskState taskState : taskStates) {
            downloadListener.onTaskStateChanged(downloadManager, taskState);
        }
    }

    /**
     * Maps a download task state to an option state; removing matters only for started and
     * completed tasks. Example: a remove task that is started gives DELETING, and once completed
     * gives NOT_DOWNLOADED. Queued and failed both give SUSPENDED, and canceled or unknown states
     * give NOT_DOWNLOADED.
     */
    public static OfflineOptionEntryState mapState(int exoPlayerState, boolean removing) {
        switch (exoPlayerState) {
            case DownloadManager.TaskState.STATE_QUEUED:
                return OfflineOptionEntryState.SUSPENDED;
            case DownloadManager.TaskState.STATE_STARTED:
                return removing ? OfflineOptionEntryState.DELETING : OfflineOptionEntryState.DOWNLOADING;
            case DownloadManager.TaskState.STATE_COMPLETED:
                return removing ? OfflineOptionEntryState.NOT_DOWNLOADED : OfflineOptionEntryState.DOWNLOADED;
            case DownloadManager.TaskState.STATE_CANCELED:
                return OfflineOptionEntryState.NOT_DOWNLOADED;
            case DownloadManager.TaskState.STATE_FAILED:
                return OfflineOptionEntryState.SUSPENDED;
            default:
                return OfflineOptionEntryState.NOT_DOWNLOADED;
        }
    }

    /**
     * Builds options with one placeholder video entry: a random UUID as id, -1 for the numeric
     * fields, null strings, TrackKey(0, 0, 0) and the given state. The audio and text lists are
     * empty, and the thumbnail entry is passed through.
     */
    protected static OfflineContentOptions createDefaultOptions(OfflineOptionEntryState action, ThumbnailOfflineOptionEntry thumbnailOfflineOptionEntry) {

        List<VideoOfflineOptionEntry> videoOptions = new ArrayList<>();

        videoOptions.add(OfflineOptionEntryFactory.createVideoOption(UUID.randomUUID().toString(),
                -1,
                null,
                null,
                null, -1,
                -1,
                -1,
                new TrackKey(0, 0, 0), action));

        return OfflineOptionEntryFactory.createOptions(videoOptions, Collections.<AudioOfflineOptionEntry>emptyList(),
                Collections.<TextOfflineOptionEntry>emptyList(), thumbnailOfflineOptionEntry);
    }

    /**
     * Reads only the first video option, so the options must hold at least one video entry, as
     * createDefaultOptions always provides.
     */
    protected static OfflineOptionEntryAction getVideoAction(OfflineContentOptions options) {
        return options.getVideoOptions().get(0).getAction();
    }

}
