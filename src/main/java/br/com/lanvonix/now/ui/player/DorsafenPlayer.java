/*
 * Plays media through an NMPVideoView and exposes it through the MediaController and
 * player-controller interfaces. initVideoPlayer builds the view, wires its callbacks and starts
 * playback at once for trailers, downloads or ready DRM, or defers it until DRM initialization
 * finishes. Setting the media path leads to onPrepared and then start, which seeks to the saved
 * position and reports time-to-start. A 500 ms main-thread timer watches rendering statistics and
 * lowers the bandwidth cap one bitrate step when frame drops persist. Buffering state, driven by
 * info callbacks and that handler, shows the overlay's loading indicator and runs a 300 ms poll
 * that clears it once the position advances.
 */
package br.com.lanvonix.now.ui.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.dorsafen.pak.DRMHandlerHelper;
import br.com.lanvonix.now.dorsafen.pak.DRMManager;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.player.listeners.PlayerOverlayListener;
import br.com.lanvonix.now.ui.player.subtitle.ConfigType;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.nmp.sdk.NMPTimedText;
import dorsafen.nmp.sdk.NMPTrackInfo;
import dorsafen.nmp.sdk.NMPVideoView;
import dorsafen.nmp.sdk.calibration.DeviceCalibration;
import dorsafen.nmp.sdk.caption.external.SubtitleController;
import dorsafen.nmp.sdk.statistics.NetworkStatistics;
import dorsafen.nmp.sdk.statistics.RenderingStatistics;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class DorsafenPlayer implements MediaController.MediaPlayerControl, PlayerControllerInterface {

    public static final int BUFFERING_CHECK_INTERVAL = 300; // 300 ms

    /**
     * The frame-drop handler steps down only after more than this many consecutive bad 500 ms
     * checks: with 10, the eleventh bad check in a row (about 5.5 s) triggers it.
     */
    private static final int MAX_DROPPED_FRAMES_BEFORE_CHANGING = 10;

    private NMPVideoView nmpVideoView;
    /**
     * Set to this instance in initVideoPlayer; the buffer tick reads the position through it.
     */
    private PlayerControllerInterface netNowPlayer;
    /**
     * Assigned only when the view reports prepared; setVolume uses it.
     */
    private MediaPlayer mediaPlayer;
    private PlayerOverlay playerOverlay;
    private PlayerOverlayListener playerOverlayListener;
    private FlavorActivity activity;
    private Subscription bufferingSubscription;

    private boolean playerIsPaused;

    /**
     * Resume position in milliseconds: seeded from the bookmark, updated by seekTo and by pause,
     * and sought to by start for non-live media.
     */
    private int currentPosition;
    private boolean isCompleted = false;

    private boolean buffering;
    /**
     * -1 means no sample yet; the buffer tick stores its last position sample here and resets it
     * to -1 once playback moves past it.
     */
    private int bufferingLastPosition = -1;
    /**
     * Counts IO errors so that each fourth one restarts playback and resets the count.
     */
    private int ioErrorCount = 0;

    private Media currentMedia;

    /**
     * Epoch seconds taken in initVideoPlayer; subtracted from timeUntilMediaStarted to report load
     * time, e.g. 1000 and 1004 give 4.
     */
    private long timeBeforeMediaStarted;
    /**
     * Stays -1 until the first start, then holds epoch seconds of that start.
     */
    private long timeUntilMediaStarted = -1;
    private Subscription frameDroppingSubscription;

    /**
     * Gates the bandwidth change and buffering toggles in the frame-drop handler; while false,
     * that handler only logs, sends analytics and updates its flags.
     */
    private boolean enableFrameDropHandling = false;
    private int frameDropCount = 0;
    /**
     * Cleared after a step-down or once the lowest bitrate plays; set again when frames per second
     * exceed drops.
     */
    private boolean mustCheckFrameDrop = true;

    /**
     * Smallest advertised bitrate, -1 until the adaptive-streaming list is first non-empty.
     */
    private int lowerBitrateAvailable = -1;
    /**
     * Once true the frame-drop check does nothing more; nothing in this class resets it.
     */
    private boolean hasLowerBitrateBeenReached = false;
    /**
     * True from a step-down until frames recover; analytics go out only while it is false, so once
     * per episode.
     */
    private boolean hasLoweredBitrate = false;

    /**
     * Logs the what and extra codes. IO errors return early without touching the overlay, so only
     * every fourth one acts; any other error is shown on the overlay and the player is reset.
     * Returning true marks the error as handled.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case 1:
                    Timber.e("onError: MEDIA ERROR UNKNOWN");
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Timber.e("onError: MEDIA_ERROR_SERVER_DIED");
                    break;
            }

            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    Timber.e("onError: MEDIA_ERROR_IO");
                    ioErrorCount++;
                    if (ioErrorCount > 3) {
                        // Setting the path again leads to onPrepared and start, which seeks to the
                        // stored currentPosition for non-live media.
                        startPlayback(currentMedia);
                        ioErrorCount = 0;
                    }
                    return true;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    Timber.e("onError: MEDIA_ERROR_MALFORMED");
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    Timber.e("onError: MEDIA_ERROR_TIMED_OUT");
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    Timber.e("onError: MEDIA_ERROR_UNSUPPORTED");
                    break;
            }
            playerOverlay.OnMediaError(String.valueOf(what), String.valueOf(extra));
            if (mp != null) {
                mp.reset();
            }
            return true;
        }
    };
    /**
     * Every setVideoPath, including IO-error restarts, ends here: overlay and activity are
     * notified, the screen is kept on, the prepared player is kept for volume control, and
     * playback starts.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Timber.d("onPrepared");
            playerOverlay.setMediaPlayerControl();
            playerOverlayListener.onVideoStart();
            playerOverlay.setKeepScreenOn(true);
            nmpVideoView.setKeepScreenOn(true);
            mediaPlayer = mp;
            start();
        }
    };

    private MediaPlayer.OnSeekCompleteListener mOnSeekCompletedListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (playerOverlayListener != null) {
                Timber.d("ONSEEKCOMPLETE");
                playerOverlayListener.onSeekComplete();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stays true until the next start clears it.
            isCompleted = true;
            if (playerOverlayListener != null) {
                playerOverlayListener.onVideoComplete();
            }
        }
    };

    /**
     * Must run before the other methods, which use the view, overlay and activity it stores.
     */
    @Override
    public void initVideoPlayer(FlavorActivity activity, PlayerOverlay playerOverlay,
                                Media media, FrameLayout container) {
        timeBeforeMediaStarted = System.currentTimeMillis() / 1000;

        nmpVideoView = new NMPVideoView(activity);
        // The container is emptied so it holds only this view.
        container.removeAllViews();
        container.addView(nmpVideoView);

        this.playerOverlay = playerOverlay;

        // The activity doubles as the overlay listener; if it does not implement it, a
        // ClassCastException with an explicit message is thrown.
        try {
            playerOverlayListener = (PlayerOverlayListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement PlayerOverlayListener");
        }

        this.activity = activity;
        this.netNowPlayer = this;

        // Bookmark is in seconds; e.g. 90 becomes 90000 ms for seekTo.
        currentPosition = media.getBookMark() * 1000;

        nmpVideoView.setOnInfoListener(mOnInfoListener);
        nmpVideoView.setOnErrorListener(mOnErrorListener);
        nmpVideoView.setOnPreparedListener(mOnPreparedListener);
        nmpVideoView.setOnCompletionListener(mOnCompletionListener);
        nmpVideoView.setOnSeekCompleteListener(mOnSeekCompletedListener);

        nmpVideoView.requestFocus();

        // Starts from the calibrated maximum; the frame-drop handler may later lower this cap.
        nmpVideoView.setMaxBandwidth(DeviceCalibration.getMaximumBitrate());
        nmpVideoView.setTrackDown(true);
        nmpVideoView.setTrackDownThreshold(0.1f);

        // Runs on the main thread every 500 ms until closePlayer unsubscribes it.
        frameDroppingSubscription = Observable.interval(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> checkAndHandleFrameDropping());

        /* Trailer: Don't start SilentDRM and don't call DRMManager */
        if (media.isTrailer()) {
            // Trailers bypass DRMManager entirely.
            startPlayback(media);
            Timber.d("started playback without SilentDRM");
            return;
        }

        /* Local playback: Don't start SilentDRM */
        if (media.isDownload()) {
            // Downloads hand the media to DRMManager but skip DRM initialization.
            DRMManager.getInstance().setMedia(media);
            startPlayback(media);
            Timber.d("started playback of a downloaded content");
            return;
        }

        /* If DRMManager is already initialized, or if the DrmAgent is ready, start the playback */
        if (DRMManager.getInstance().isInitialized()
                || (DRMHandlerHelper.getDrmAgent() != null && DRMHandlerHelper.getDrmAgent().getState() == PakCoreDrmAgent.EPakState.READY)) {
            // DRM is already initialized or its agent reports READY, so playback can begin
            // immediately.
            DRMManager.getInstance().setMedia(media);
            startPlayback(media);

        } else {
            // Only one initialization may run: if none is in flight a callback is registered and
            // initialization begins; otherwise an error toast is shown and the activity closes
            // instead of waiting.
            if (!DRMManager.getInstance().isInitializing()) {
                DRMManager.getInstance().setDRMInitializedListener(() -> {
                    // Clearing the listener first makes this callback run once.
                    DRMManager.getInstance().setDRMInitializedListener(null);
                    DRMManager.getInstance().setMedia(media);
                    startPlayback(media);
                });

                DRMManager.getInstance().initialize(FlavorApp.getInstance().getApplicationContext());

            } else {
                Toast.makeText(activity, R.string.other_player_media_error, Toast.LENGTH_LONG).show();
                activity.finish();
            }

        }
    }

    /**
     * A bad check is one where drops per second exceed frames per second while playing, not
     * buffering, not seeking and with checks armed. More than MAX_DROPPED_FRAMES_BEFORE_CHANGING
     * bad checks in a row choose the next lower advertised bitrate. A check with frames above
     * drops re-arms checks, ends a step-down's buffering, and stops all checking once the lowest
     * bitrate is playing. Exceptions from the statistics calls are caught so the timer
     * subscription keeps running.
     */
    private void checkAndHandleFrameDropping() {
        try {
            int framesPerSecond = RenderingStatistics.getFramesPerSecond();
            int frameDrops;

            if (lowerBitrateAvailable == -1) {
                int[] availableBitrates = NetworkStatistics.getAdaptiveStreaming().getAvailableBitrates();

                if (availableBitrates != null && availableBitrates.length > 0) {
                    // Ascending sort puts the lowest first, e.g. [800, 3000, 1500] gives 800.
                    Arrays.sort(availableBitrates);
                    lowerBitrateAvailable = availableBitrates[0];
                }
            }

            if (!hasLowerBitrateBeenReached) {
                frameDrops = RenderingStatistics.getFrameDropsPerSecond();

                if (framesPerSecond < frameDrops && mustCheckFrameDrop && isPlaying() && !isBuffering() && playerOverlay != null && !playerOverlay.getIsSeeking()) {
                    frameDropCount++;

                    if (frameDropCount > MAX_DROPPED_FRAMES_BEFORE_CHANGING) {
                        int currentBitrate = NetworkStatistics.getAdaptiveStreaming().getSelectedBitrate();
                        int[] availableBitrates = NetworkStatistics.getAdaptiveStreaming().getAvailableBitrates();

                        Arrays.sort(availableBitrates);

                        Timber.d("WILL LOWER! Frames per second: %s, Frame Drops: %s, currentBitrate: %s", framesPerSecond, frameDrops, currentBitrate);

                        // Finds the current bitrate in the sorted list and takes its lower
                        // neighbour, e.g. 3000 in [800, 1500, 3000] gives 1500. If it is the
                        // lowest or absent, nothing changes and the count stays high, so every
                        // later bad check retries.
                        for (int i = 1; i < availableBitrates.length; i++) {
                            if (currentBitrate == availableBitrates[i]) {
                                frameDropCount = 0;
                                int nextBitrate = availableBitrates[i - 1];

                                if (!hasLoweredBitrate) {
                                    sendAnalyticsPlayerStats(nextBitrate);
                                }

                                hasLoweredBitrate = true;
                                mustCheckFrameDrop = false;

                                Timber.d("Lowering max bandwidth to: %s", nextBitrate);

                                // Only here is the cap actually lowered, with the overlay hidden
                                // and loading shown until playback advances.
                                if (enableFrameDropHandling) {
                                    playerOverlay.hideOverlay();
                                    setBuffering(true);
                                    nmpVideoView.setMaxBandwidth(nextBitrate);
                                }

                                // Development builds also show the chosen bitrate in a toast.
                                if (FlavorApp.getInstance().isDevelopment()) {
                                    ErrorHandler.showToastErrorMessage(
                                            playerOverlay.getContext(),
                                            activity.getString(R.string.other_player_lowering_frame_handle_error) + String.valueOf(nextBitrate));
                                }
                                break;
                            }
                        }
                    }

                } else {
                    // When frames equal drops nothing is re-armed, though the streak still resets
                    // below.
                    if (framesPerSecond > frameDrops) {
                        mustCheckFrameDrop = true;

                        if (hasLoweredBitrate && enableFrameDropHandling) {
                            hasLoweredBitrate = false;

                            Timber.d("Has lowered bitrate");

                            if (isBuffering()) {
                                Timber.d("Setting buffering = false");
                                setBuffering(false);
                            }
                        }

                        // Playing at the lowest bitrate ends frame-drop handling for good.
                        if (isPlaying() && NetworkStatistics.getAdaptiveStreaming().getSelectedBitrate() == lowerBitrateAvailable) {
                            Timber.d("hasLowerBitrateBeenReached");
                            hasLowerBitrateBeenReached = true;
                            mustCheckFrameDrop = false;
                            Timber.d("mustCheckFrameDrop = false");
                        }
                    }

                    // Any check that is not bad breaks the streak.
                    frameDropCount = 0;
                }
            }

        } catch (Exception e) { }
    }

    /**
     * Joins labelled resource strings with the selected bitrate, current cap, next bitrate, device
     * model, manufacturer and OS release, and pushes them as a frame-drop player event; failures
     * are ignored so reporting cannot disturb the check.
     */
    private void sendAnalyticsPlayerStats(int nextBitrate) {
        try {
            StringBuilder errorMessage = new StringBuilder();

            errorMessage.append(activity.getString(R.string.other_player_analytics_bitrate));
            errorMessage.append(String.valueOf(NetworkStatistics.getAdaptiveStreaming().getSelectedBitrate()));
            errorMessage.append(activity.getString(R.string.other_player_analytics_max_bitrate_calculated));
            errorMessage.append(String.valueOf(nmpVideoView.getMaxBandWidth()));
            errorMessage.append(activity.getString(R.string.other_player_analytics_next_bitrate));
            errorMessage.append(String.valueOf(nextBitrate));
            errorMessage.append(activity.getString(R.string.other_player_analytics_devise));
            errorMessage.append(Build.MODEL);
            errorMessage.append(activity.getString(R.string.other_player_analytics_manufacturer));
            errorMessage.append(Build.MANUFACTURER);
            errorMessage.append(activity.getString(R.string.other_player_analytics_os));
            errorMessage.append(Build.VERSION.RELEASE);

            Timber.d("PLAYER STATS SENT: %s", errorMessage.toString());

            GtmUtils.pushPlayerEvent(GTMHelper.Category.PLAYER_FRAME_DROP, errorMessage.toString());

        } catch (Exception e) { }
    }

    /**
     * currentMedia set here is what start and the IO-error restart rely on.
     */
    private void startPlayback(Media media) {

        Timber.d("startPlayback");
        currentMedia = media;

        nmpVideoView.setVideoPath(media.getMediaUrl());
    }

    /**
     * Resets the overlay, stops the frame-drop timer and drops the view; afterwards the
     * null-guarded getters return 0 or false.
     */
    @Override
    public void closePlayer() {
        if (this.playerOverlay != null) {
            this.playerOverlay.setMediaPlayerControl();
            this.playerOverlay.reset();
        }

        if (frameDroppingSubscription != null && !frameDroppingSubscription.isUnsubscribed()) {
            frameDroppingSubscription.unsubscribe();
            frameDroppingSubscription = null;
        }

        if (nmpVideoView != null) {
            nmpVideoView = null;
        }
    }

    @Override
    public void resume() {
        playerIsPaused = false;

        if (nmpVideoView != null) {
            nmpVideoView.resume();
        }
    }

    /**
     * Seeks to the saved position for non-live media, then starts the view. Streams return early
     * after the first start; downloads record the start time again on every start and clear the
     * downloads manager's licenses.
     */
    @Override
    public void start() {
        Timber.d("start");
        isCompleted = false;
        playerIsPaused = false;
        // currentMedia comes from startPlayback, so start must follow it.
        if (currentPosition > 0 && !currentMedia.isLive()) {
            seekTo(currentPosition);
        }

        nmpVideoView.start();
        // Only the first start of streamed media records the start time and reports it.
        if (timeUntilMediaStarted != -1 && !currentMedia.isDownload()) {
            return;
        }
        timeUntilMediaStarted = System.currentTimeMillis() / 1000;

        if (!currentMedia.isDownload()) {
            sendStreamingStart();
        } else {
            DownloadsManager.getInstance().setLicenses(null);
        }
    }

    /**
     * Keeps only a positive position, so a pause before playback moves does not overwrite the
     * bookmark.
     */
    @Override
    public void pause() {
        Timber.d("pause");
        if (nmpVideoView != null) {
            int currentPosition = nmpVideoView.getCurrentPosition();

            if (currentPosition > 0) {
                this.currentPosition = currentPosition;
            }
            nmpVideoView.pause();
            playerIsPaused = true;
        }
    }

    @Override
    public int getDuration() {
        if (nmpVideoView != null) {
            return nmpVideoView.getDuration();
        } else {
            Timber.w("Could not get player duration");
            return 0;
        }
    }

    /**
     * Returns 0 when there is no view or it throws IllegalStateException.
     */
    @Override
    public int getCurrentPosition() {
        try {
            if (nmpVideoView != null)
                return nmpVideoView.getCurrentPosition();
            else
                return 0;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void seekTo(int position) {
        // Stored so the next start seeks back here.
        this.currentPosition = position;
        Timber.d("SEEKING TO: %s", position);
        nmpVideoView.seekTo(position);
    }

    @Override
    public boolean isPlaying() {
        return nmpVideoView != null && nmpVideoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onConnect() {
    }

    /**
     * The id is the track-array index from getTracks; the type is not used, and a non-numeric id
     * throws NumberFormatException.
     */
    @Override
    public void selectTrack(ConfigType type, String id) {
        nmpVideoView.selectTrack(Integer.parseInt(id));
    }

    @Override
    public void deselectTrack(String id) {
        nmpVideoView.deselectTrack(Integer.parseInt(id));
    }

    @Override
    public int getCurrentSubtitlePosition() {
        return 0;
    }

    @Override
    public int getCurrentAudioPosition() {
        return 0;
    }

    /**
     * Returns (audio, subtitle) lists of (index, language) pairs, the index being the position in
     * the view's track array. Subtitles start with a fixed "-1" entry; type 2 entries become
     * audio, type 3 with encode type 3 become subtitles, and others are skipped.
     */
    @NotNull
    @Override
    public Pair<ArrayList<Pair<String, String>>, ArrayList<Pair<String, String>>> getTracks() {
        ArrayList<Pair<String, String>> audioTracks = new ArrayList<>();
        ArrayList<Pair<String, String>> subtitleTracks = new ArrayList<>();

        subtitleTracks.add(new Pair<>("-1", "Desativado"));
        NMPTrackInfo[] trackVector = nmpVideoView.getNMPTrackInfo();

        for (int i = 0; i < trackVector.length; ++i) {
            if (trackVector[i].getTrackType() == 2)
                audioTracks.add(new Pair<>(String.valueOf(i), trackVector[i].getLanguage()));
            else if (trackVector[i].getTrackType() == 3 && trackVector[i].getEncodeType() == 3) {
                subtitleTracks.add(new Pair<>(String.valueOf(i), trackVector[i].getLanguage()));
            }
        }

        return new Pair<>(audioTracks, subtitleTracks);
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }

    private boolean isBuffering() {
        return buffering;
    }

    /**
     * True shows the loading indicator and starts the poll; false stops the poll, then hides it.
     */
    private void setBuffering(boolean buffering) {
        this.buffering = buffering;

        if (buffering) {
            playerOverlay.setPlayerLoadingVisibility(true);
            startBufferTick();

        } else {
            stopBufferTick();
            playerOverlay.setPlayerLoadingVisibility(false);
        }
    }

    /**
     * Does nothing if a poll is already active. Every 300 ms, observed on the main thread and tied
     * to the activity lifecycle, it compares the position with the last sample; e.g. 5000 then
     * 5300 emits false, which calls setBuffering(false) and ends this poll. The first tick only
     * samples, since the last sample is -1.
     */
    private void startBufferTick() {
        if (bufferingSubscription != null && !bufferingSubscription.isUnsubscribed())
            return;

        bufferingSubscription = Observable.interval(300, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .flatMap(aLong -> {
                    if (getCurrentPosition() > bufferingLastPosition && bufferingLastPosition != -1) {
                        bufferingLastPosition = -1;
                        return Observable.just(false);
                    }

                    bufferingLastPosition = netNowPlayer.getCurrentPosition();
                    return Observable.just(true);
                })
                .subscribe(stillBuffering -> {
                    if (!stillBuffering)
                        setBuffering(false);
                });
    }

    private void stopBufferTick() {
        if (bufferingSubscription != null && !bufferingSubscription.isUnsubscribed())
            bufferingSubscription.unsubscribe();

    }

    @Override
    public void changeMedia(@NotNull Media media) {

    }

    @Override
    public void setVolume(float newVolume) {
        Timber.d("setVolume: " + newVolume);
        // Applies the same level to both channels of the prepared player.
        mediaPlayer.setVolume(newVolume, newVolume);
    }

    @Override
    public float getVolume() {
        // Reads the music stream's volume index from AudioManager, independent of the level given
        // to setVolume.
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void stopPlayback() {
        if (nmpVideoView != null) {
            nmpVideoView.stopPlayback();
        }
    }

    @Override
    public int getFrameDropped() {
        return 0;
    }

    @Override
    public int getMaxStreamingBitrate() {
        return 0;
    }

    @Override
    public long getTimeBeforeMediaStarted() {
        return timeBeforeMediaStarted;
    }

    @Override
    public long getTimeUntilMediaStarted() {
        return timeUntilMediaStarted;
    }

    @Override
    public boolean getPlayerIsPaused() {
        return playerIsPaused;
    }

    /**
     * Non-live media report as catch-up; live media pick catch-up, start-over or live from their
     * content flags. The reported value is the start delay in seconds.
     */
    private void sendStreamingStart() {

        GTMHelper.Category category = GTMHelper.Category.STREAMING_START_CATCHUP;

        if (currentMedia.isLive()) {
            // Live media must carry LiveContent or this cast fails.
            LiveContent c = (LiveContent) currentMedia.getContent();
            if (c.isPlayFromCatchup()) {
                category = GTMHelper.Category.STREAMING_START_CATCHUP;
            } else if (c.isPlayFromStartOver()) {
                category = GTMHelper.Category.STREAMING_START_START_OVER;
            } else {
                category = GTMHelper.Category.STREAMING_START_LIVE;
            }

        }

        GTMHelper.getInstance()
                .timeToLoad(timeUntilMediaStarted - timeBeforeMediaStarted, category);
    }

    /**
     * Media Player callbacks
     */

    private MediaPlayer.OnInfoListener mOnInfoListener = (mp, what, extra) -> {
        // Codes named in the logs as rendering start and buffering end clear buffering, buffering
        // start sets it, and others are only logged; returning false reports the info as not
        // handled.
        switch (what) {
            case 3:
            case 702:
                Timber.d("onInfo MEDIA_INFO_VIDEO_RENDERING_START or MEDIA_INFO_BUFFERING_END");
                setBuffering(false);
                break;
            case 701:
                Timber.d("onInfo MEDIA_INFO_BUFFERING_START");
                setBuffering(true);
                break;
            case 703:
                Timber.d("onInfo MEDIA_INFO_NETWORK_BANDWIDTH");
                break;
            case 799:
                Timber.d("onInfo MEDIA_INFO_STALLED");
                break;
        }
        return false;
    };

    /**
     * Subtitle bridge that reads position from the view and ignores posted timed text.
     */
    private SubtitleController.MediaPlayerBridge mediaPlayerBridge = new SubtitleController.MediaPlayerBridge() {
        @Override
        public void postTimedText(NMPTimedText text) {
        }

        @Override
        public int getCurrentPosition() {
            return nmpVideoView.getCurrentPosition();
        }
    };
}
