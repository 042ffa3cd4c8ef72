/*
 * Runs full-screen playback of one item at a time, which may be live, trailer, on-demand or
 * downloaded, and swaps to the next item in place. onCreate reads the intent extras and builds a
 * Media through setCurrentMedia. initializePlayer then passes that Media to the controller it
 * picks; on-demand items first fetch a saved bookmark and may play an ads fragment before
 * playVideo. Several RxJava timers share state with the rest of the class: deltaThreshold counts
 * played seconds for stop reports and analytics, and liveIncrementor supplies the start-over
 * position. Two more timers, for live media only, poll for the next schedule and for blackouts.
 * onPause sends the stop report, and onStop closes the player and finishes the activity, so an
 * instance plays one session.
 */
package br.com.lanvonix.now.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.Lannebex.LannebexAnalyticsManager;
import br.com.lanvonix.now.casting.CastStatus;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.PlaybackApi;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.BlackoutInfo;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.Progress;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManager;
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManagerListener;
import br.com.lanvonix.now.playerAuth.PlayerAuthManager;
import br.com.lanvonix.now.playerAuth.PlayerAuthManagerListener;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.adsPlayer.AdPlayerListener;
import br.com.lanvonix.now.ui.adsPlayer.AdsPlayerFragment;
import br.com.lanvonix.now.ui.audioFocus.AudioFocusManager;
import br.com.lanvonix.now.ui.audioFocus.AudioFocusManagerListener;
import br.com.lanvonix.now.ui.live.OnLiveScheduleItemClick;
import br.com.lanvonix.now.ui.player.Media.MediaType;
import br.com.lanvonix.now.ui.player.PlayerOverlay.NextContentStatus;
import br.com.lanvonix.now.ui.player.PlayerOverlay.OverlayMode;
import br.com.lanvonix.now.ui.player.listeners.OnEpisodeSelectorItemClick;
import br.com.lanvonix.now.ui.player.listeners.OnStopContentNeededListener;
import br.com.lanvonix.now.ui.player.listeners.OnStopContentResponseListener;
import br.com.lanvonix.now.ui.player.listeners.PlayerEpisodeSelectorListener;
import br.com.lanvonix.now.ui.player.listeners.PlayerLiveListListener;
import br.com.lanvonix.now.ui.player.listeners.PlayerOverlayListener;
import br.com.lanvonix.now.ui.player.subtitle.AudioAndSubtitleConfigListener;
import br.com.lanvonix.now.ui.player.subtitle.AudioAndSubtitleFragment;
import br.com.lanvonix.now.ui.player.subtitle.ConfigType;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.framework.CastSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static java.util.concurrent.TimeUnit.SECONDS;

/**
 * Acts as the listener for its overlay, fragments, ads player and audio-subtitle picker, so
 * callbacks from all of those views come back into the same playback state held in the fields
 * below.
 */
public class PlayerActivity extends FlavorActivity implements PlayerOverlayListener,
        View.OnSystemUiVisibilityChangeListener, PlayerLiveListListener, PlayerUiController,
        PlayerEpisodeSelectorListener, OnStopContentNeededListener, OnEpisodeSelectorItemClick, OnLiveScheduleItemClick, AdPlayerListener, AudioAndSubtitleConfigListener {

    /**
     * Intent extra keys that newInstance writes and onCreate reads back, so both sides must use
     * the same names.
     */
    public static final String CONTENT_KEY = "content";
    public static final String IS_TRAILER_KEY = "isTrailer";
    public static final String IS_DOWNLOAD_KEY = "isDownload";
    public static final String PIN_CHECKED_KEY = "pinChecked";
    public static final String IS_RENTED = "isRented";
    public static final String CONTENT_URL = "url";
    /**
     * Kept private because only the second newInstance writes a starting progress; onCreate reads
     * 0 when the extra is absent.
     */
    private static final String PROGRESS = "progress";
    /**
     * Seconds between blackout polls for live media, used by getBlackoutTimerObservable.
     */
    private static final int BLACKOUT_CHECK_INTERVAL_SECONDS = 60;
    /**
     * Threshold for logPlayerLagging: lag is reported only when the integer mean of dropped frames
     * per counted second is above 12.
     */
    private static final int MAX_MEAN_FRAMES_DROPPED_ALLOWED_PER_SECOND = 12;

    @BindView(R.id.player_container)
    FrameLayout playerContainer;

    @BindView(R.id.playerOverlay)
    PlayerOverlay playerOverlay;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.imageOverlay)
    ImageView imageOverlay;

    public AudioFocusManager audioFocusManager;

    private AdsPlayerFragment adsPlayerFragment;
    private ActionBar actionBar;
    private ImageView liveIcon;
    private PlayerLiveListFragment playerLiveListFragment;
    private PlayerEpisodeSelectorFragment episodeSelector;
    private AudioAndSubtitleFragment audioAndSubtitleSelector;
    /**
     * Passed to the auth managers and set to true after a pin passes, so later switches can reuse
     * it; onGoToLiveButtonClick clears it in some cases.
     */
    private boolean hasPinAlreadyBeenChecked = false;
    private boolean isLiveInfoVisible = false;
    /**
     * True once the stop report has succeeded or a cast session has taken over, and stopContent
     * then sends nothing. It is reset to false whenever new content starts.
     */
    private boolean onStopCalled = false;
    private int lastSystemUIVisibility;
    private Content content;
    /**
     * Upcoming live item found by the schedule lookups; null means none has been found yet, which
     * checkLiveDuration uses to choose between fetching and switching.
     */
    private Content nextContent;
    private Media media;
    private Media.MediaType mediaType;
    private PlayerControllerInterface playerController;
    private boolean isEpisodeSelectorVisible = false;
    private Subscription timeCheckerSubscription;
    private Subscription deltaThresholdIncrementorSubscription;
    private boolean isTrailer;
    private boolean isDownload;
    /**
     * Set on the first cast connection, so the cast object is built only once for each activity.
     */
    private boolean castSended = false;
    /**
     * Marks a pause that audio focus loss caused, so only those pauses are undone when focus
     * returns.
     */
    private boolean pausedFromFocus = false;
    /**
     * Fraction of the duration past which a bookmark counts as finished and is reset to 0.
     */
    private static final double PROGRESS_MAXIMUM_PERCENTAGE = 0.98;
    /**
     * Starting bookmark from the intent; it is used only when fetching the saved progress fails.
     */
    private int progress = 0;
    /**
     * Controller volume saved before ducking and restored when focus comes back.
     */
    private float currentVolume = 0;
    /**
     * Seconds counted while playing since the last reset; playVideo and a completed stop report
     * reset it. The ticker thread also changes it, so writes take the instance lock.
     */
    private int deltaThreshold;
    private static final int DELTA_THRESHOLD_INCREMENTOR_INTERVAL = 1;
    private Subscription blackoutSubscription;
    private Observable blackoutTimerObservable;
    /**
     * Stop record for this content, loaded in initializePlayer; it goes with every stop request
     * and is used when a failed stop is queued again.
     */
    private PendingStopContent pendingStopContent;
    private boolean isRented;
    private Subscription liveIncrementorSubscription;
    /**
     * Seconds played since the live ticker last started; getCurrentPosition turns it into
     * milliseconds for start-over playback.
     */
    private int liveIncrementor = 0;

    private Observable timeCheckerObservable;
    /**
     * Seconds between checkLiveDuration runs for live content.
     */
    private static final long NEXT_LIVE_CONTENT_CHECK_INTERVAL = 15;

    /**
     * Builds the launch intent without a URL or download flag, so onCreate reads a null URL and
     * false for download, unless the item is a trailer, whose URL comes from the Movie itself.
     */
    public static Intent newInstance(Context context, Content content, boolean isTrailer, boolean isRented, boolean pinChecked) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(IS_TRAILER_KEY, isTrailer);
        intent.putExtra(CONTENT_KEY, content);
        intent.putExtra(PIN_CHECKED_KEY, pinChecked);
        intent.putExtra(IS_RENTED, isRented);
        return intent;
    }

    /**
     * Full variant, used when the stream URL, download state or starting progress are already
     * known.
     */
    public static Intent newInstance(Context context, Content content, String url, boolean isTrailer, boolean isRented, boolean pinChecked, boolean isDownload, int progress) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(CONTENT_KEY, content);
        intent.putExtra(CONTENT_URL, url);
        intent.putExtra(IS_TRAILER_KEY, isTrailer);
        intent.putExtra(IS_RENTED, isRented);
        intent.putExtra(PIN_CHECKED_KEY, pinChecked);
        intent.putExtra(IS_DOWNLOAD_KEY, isDownload);
        intent.putExtra(PROGRESS, progress);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        Bundle bundle = getIntent().getExtras();
        // The launch intent must carry extras; the content comes from the parcelable stored under
        // CONTENT_KEY.
        this.content = bundle.getParcelable(CONTENT_KEY);
        this.isTrailer = bundle.getBoolean(IS_TRAILER_KEY);
        this.isDownload = bundle.getBoolean(IS_DOWNLOAD_KEY);
        this.isRented = bundle.getBoolean(IS_RENTED);
        this.hasPinAlreadyBeenChecked = bundle.getBoolean(PIN_CHECKED_KEY, false);
        this.progress = bundle.getInt(PROGRESS);

        // Layout and view binding must come first, because setCurrentMedia, called later, writes
        // into the bound overlay.
        setupLayout();

        // A trailer's URL comes from the Movie, so trailer launches must pass a Movie; all other
        // launches use the URL extra.
        String url = isTrailer ? ((Movie) content).getTrailerUri() : bundle.getString(CONTENT_URL);

        // Computed here only to decide on the login below; initializePlayer computes it again for
        // the media it builds.
        mediaType = getMediaType(content);

        // The Lannebex login comes before initializePlayer so playbackRequest in playVideo
        // follows it.
        if (mediaType == MediaType.LIVE) {
            LannebexAnalyticsManager.getInstance().login();
        }

        initializePlayer(content, url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs first, while deltaThreshold still holds the seconds counted for this session.
        logPlayerLagging();
        // Streamed items send a stop report here; trailers send none, and downloads are handled
        // just below.
        if (!isTrailer && !isDownload) {
            stopContent();
        }

        if (isDownload) {
            // The position is in milliseconds and the bookmark is stored in whole seconds, e.g.
            // 125400 ms becomes 125.
            int currentPosition = getCurrentPosition() / 1000;
            media.setBookMark(currentPosition);
            // Saves the bookmark with the local download record before reporting it to the server.
            DownloadsManager.getInstance().setPrivateData(media);
            getStopContentObservable(media, pendingStopContent).subscribe(
                    bookMark -> Timber.d("Content Stopped at %s", media.getBookMark()),
                    error -> onStopContentError(error, media));
        }

        sendViewTimeEvent();
    }

    private void logPlayerLagging() {
        if (deltaThreshold != 0) {
            // This is an integer mean. For example, 900 dropped frames over 60 counted seconds
            // gives 15, which is reported, while 779 over 60 gives 12, which is not. The zero
            // check above guards the division.
            int avarageFrameDroppedPerSecond = playerController.getFrameDropped() / deltaThreshold;
            if (avarageFrameDroppedPerSecond > MAX_MEAN_FRAMES_DROPPED_ALLOWED_PER_SECOND) {
                // Uses an empty channel name when the content has no TV channel list.
                String channelName = content.getTvChannel() != null && !content.getTvChannel().isEmpty()
                        ? content.getTvChannel().get(0).getName() : "";
                GtmUtils.pushStreamingLagEvent(
                        channelName,
                        playerController.getMaxStreamingBitrate(),
                        avarageFrameDroppedPerSecond
                );

                // Sent as a non-fatal, so lag appears in crash reports without crashing the app.
                Crashlytics.logException(new Exception(
                        "Content Lagging: title:" + content.getTitle() +
                                "Channel: " + channelName +
                                "StreamingTime: " + deltaThreshold +
                                "MeanFramesDrops: " + avarageFrameDroppedPerSecond));
            }
        }
    }

    @Override
    protected void onStop() {
        Timber.d("onStop");
        super.onStop();

        // Ends the Lannebex session started by the login in onCreate.
        if (media.isLive()) {
            LannebexAnalyticsManager.getInstance().playbackStop(getCurrentPosition());
            LannebexAnalyticsManager.getInstance().logout();
        }

        // Stops timers and playback on every stop; finish then ends the activity, so it is never
        // resumed from the background.
        closePlayer();

        finish();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass writes into a fresh bundle instead of outState, so outState gets no view
        // or fragment state.
        super.onSaveInstanceState(new Bundle());
    }

    @Override
    public void onBackPressed() {
        // Marks the result OK when enough has been watched, before any branch below can close the
        // activity.
        reviewVerification();

        // Back closes the top panel first, in this order: episode selector, live list, then the
        // audio-subtitle picker. Only when none of them is open does it leave the player.
        if (episodeSelector != null && !episodeSelector.isHidden()) {
            onEpisodeSelectorClosed(true);
        } else if (isLiveInfoVisible) {
            onLiveListClosed();
        } else if (audioAndSubtitleSelector != null && !audioAndSubtitleSelector.isHidden()) {
            onAudioAndSubtitleConfigClose();
        } else {
            // A value of -1 from the controller is taken as playback never having started, and
            // that is reported as a load-time event before leaving.
            if (playerController != null && playerController.getTimeUntilMediaStarted() == -1) {
                sendNoStreamingStart();
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        addCastToMenu(menu);
        return true;
    }

    private void setupActionBar() {
        // The toolbar must already be bound by ButterKnife.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(null);

        // Downloads get no custom view, so liveIcon stays null and the live list cannot be opened.
        if (!isDownload) {
            LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.player_custom_actionbar, null);
            liveIcon = (ImageView) v.findViewById(R.id.player_live_list_button_icon);
            // Tapping the custom view opens or closes the live list.
            v.setOnClickListener(v1 -> showLiveList());

            actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayShowCustomEnabled(true);
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_volume:
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // ADJUST_SAME with FLAG_SHOW_UI only shows the system volume panel and does not
                // change the level.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Fires when navigation goes from hidden to shown, e.g. after the user touches the screen
        // in full screen, and brings back the overlay and the bar. The last flags are kept to
        // detect that change.
        if (((lastSystemUIVisibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) &&
                ((visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)) {
            //Show overlay
            playerOverlay.show();
            if (actionBar != null) {
                actionBar.show();
            }
        }
        lastSystemUIVisibility = visibility;
    }

    protected void fullScreen(boolean enabled) {
        // The work is posted to the UI thread, so this method may be called from any thread.
        runOnUiThread(() -> {
            // The listener is detached first so that the flag change below does not call
            // onSystemUiVisibilityChange. It is attached again only when entering full screen.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            int uiOptions;

            if (enabled) {
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(PlayerActivity.this);
                // Hides both the status and navigation bars while laying out behind them, so the
                // video fills the screen.
                uiOptions = SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_FULLSCREEN;

                if (actionBar != null) {
                    actionBar.hide();
                }
            } else {
                // Keeps the same layout behind the bars but lets them show, so the video does not
                // jump when switching modes.
                uiOptions = SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                if (actionBar != null) {
                    actionBar.show();
                }
            }

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        });
    }

    private void showLiveList() {
        // Offline users get a popup instead of the list.
        if (!ConnectivityHelper.isNetworkAvailable()) {
            ActivityRoutes.launchOfflinePopup(this);
        } else {
            if (!isLiveInfoVisible) {
                liveIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_live_dropup));
                isLiveInfoVisible = true;

                // On phones the list covers the video, so the bar hides and playback pauses; on
                // tablets playback continues.
                if (!getResources().getBoolean(R.bool.isTablet)) {
                    actionBar.hide();

                    if (isPlaying()) {
                        pause();
                    }
                }

                playerOverlay.startLiveMode();

                // A new fragment is built each time, because onLiveListClosed removes it instead
                // of hiding it.
                playerLiveListFragment = PlayerLiveListFragment.newInstance(content);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                ft.replace(R.id.content_player_fragment_overlay, playerLiveListFragment).commit();
            } else {
                // A second tap closes the list by the same path as the back button.
                onBackPressed();
            }
        }
    }

    private void setupLayout() {
        setContentView(R.layout.activity_player);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Starts with the bars visible; onVideoStart or onAdStarted switch to full screen once
        // something plays.
        fullScreen(false);

        ButterKnife.bind(this);

        setupActionBar();
    }

    /**
     * Builds the Media for the given content and pushes it to the overlay. It is called again once
     * the saved bookmark arrives, so the first Media built with progress 0 is replaced.
     */
    private void setCurrentMedia(Content content, String url, int progress) {

        mediaType = getMediaType(content);

        // Only on-demand content is checked. A bookmark beyond 98% of the duration restarts from
        // 0, e.g. duration 3000 and progress 2950 (above 2940) give 0. A zero duration skips the
        // check.
        if (mediaType == Media.MediaType.CONTENT) {
            int duration = getContentDuration(content);
            if (duration != 0 && progress > duration * PROGRESS_MAXIMUM_PERCENTAGE) {
                progress = 0;
            }
        }

        // If any channel in the list has advertising, the whole media is marked as having ads.
        boolean hasAdvertising = false;
        if (content.getTvChannel() != null) {
            for (int i = 0; i < content.getTvChannel().size(); i++) {
                if (content.getTvChannel().get(i).hasAdvertising()) {
                    hasAdvertising = true;
                    break;
                }
            }
        }

        media = new Media(content, url, progress, hasAdvertising, isRented, mediaType);
        playerOverlay.setContentInfo(media);
        playerOverlay.tintSeekBarAccordingToMediaType();
    }

    private void initializePlayer(Content content, String url) {

        boolean shouldChangeMedia = false;
        onStopCalled = false;
        this.content = content;

        // Hides any bitmap subtitle left over from the previous item.
        onSubtitleHide();

        // Any stored stop record for this content; it is passed along with each stop request that
        // follows.
        pendingStopContent = PendingStopContentManager.getInstance().getPendingStopContent(content);


        // Built with progress 0, so live items and trailers start from the beginning; on-demand
        // items replace it once the bookmark arrives.
        setCurrentMedia(content, url, 0);

        /**
         * Configuring PlaybackEngine based on content Type, Device and intention
         */
        if (playerController == null || playerController instanceof DorsafenPlayer) {
            if (NetNowApp.getInstance().isEmulator() || media.isLive()) {
                playerController = new BitmovinPlayer();
            } else {
                playerController = new DorsafenPlayer();
            }
        } else {
            shouldChangeMedia = true;
        }

        // An effectively final copy, so the lambdas below can capture it.
        final boolean changeMedia = shouldChangeMedia;

        switch (mediaType) {
            // LIVE has no break: it fetches the next schedule and then falls through to play the
            // same way as a trailer.
            case LIVE:
                getNextSchedule((LiveContent) content);
            case TRAILER:
                playVideo(changeMedia);
                break;
            case CONTENT:
            case DOWNLOADED:
                // Waits for the saved progress before playing, so playback starts only in one of
                // these two callbacks.
                getProgressObservable(content).subscribe(progressInfo -> {
                    setCurrentMedia(content, url, progressInfo.getBookmark());
                    // Downloads and content without ads play at once. Otherwise the ads fragment
                    // plays first, and onAdComplete or onAdFail starts the video.
                    if (mediaType == MediaType.DOWNLOADED || !media.hasAdvertising()) {
                        playVideo(changeMedia);
                    } else {
                        inflateAdsFragment(content);
                    }

                }, error -> {
                    onGetProgressError(error);
                    // Falls back to the intent's progress when the server lookup fails.
                    setCurrentMedia(content, url, progress);
                    if (mediaType == MediaType.DOWNLOADED || !media.hasAdvertising()) {
                        playVideo(changeMedia);
                    } else {
                        inflateAdsFragment(content);
                    }
                });
                break;
        }

        // Each start method replaces its earlier subscription, so switching content restarts the
        // timers instead of stacking them. The audio manager is created only once.
        subscribeTimeChecker();
        startBlackoutCheck();
        startDeltaThresholdIncrementor();
        startLiveIncrementor();
        setupAudioManager();
    }

    private void playVideo(boolean changeMedia) {
        fullScreen(false);

        // Removes the ads fragment after its ad; commitAllowingStateLoss lets this run even after
        // state has been saved.
        if (adsPlayerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(adsPlayerFragment).commitAllowingStateLoss();
        }

        if (media != null) {

            sendPlayStartedGTM(media);
            playerOverlay.reset();
            playerOverlay.setVisibility(View.VISIBLE);
            // Takes the lock because the ticker thread increments the same counter.
            synchronized (this) {
                deltaThreshold = 0;
            }
            if (media.isLive()) {
                LannebexAnalyticsManager.getInstance().playbackRequest(media);
            }

            if (AuthorizationManager.getInstance().getUser() != null) {
                if (media.isLive()) {
                    // For signed-in users, saves the first channel of the live item as a
                    // preference.
                    NetPreferenceManager.getInstance().savePreference("HighlightLiveContent", media.getContent().getTvChannel().get(0).getId());
                }
            }

            // A new controller needs full setup with the container, while a kept one only swaps
            // the media.
            if (!changeMedia) {
                playerController.initVideoPlayer(this, playerOverlay, media, playerContainer);
            } else {
                playerController.changeMedia(media);
            }
        }
    }


    private void closePlayer() {
        Timber.d("closePlayer: ");
        audioFocusManager.abandonAudioFocus();

        // Timers are stopped here for all media.
        stopBlackoutCheck();
        unsubscribeTimeChecker();
        unsubscribeDeltaThresholdIncrementor();
        unsubscribeLiveIncrementor();

        // Playback is stopped before the controller is closed.
        playerController.stopPlayback();
        playerController.closePlayer();
    }


    /**
     * For non-live media that is playing, or for any paused controller, saves the current position
     * in seconds as the bookmark. It then records it with the pending stop manager along with the
     * counted seconds.
     */
    private void updateMediaBookmark() {

        if ((media != null && !media.isLive() && isPlaying()) || (playerController != null && playerController.getPlayerIsPaused())) {

            int newProgress = getCurrentPosition() / 1000;

            // A negative position, or anything past 98% of the duration, resets to 0; e.g. 5900000
            // of 6000000 ms is 0.983, which gives 0. With a zero duration the check is skipped and
            // the raw seconds are kept.
            if (getDuration() != 0 && (newProgress < 0 || (double) getCurrentPosition() / getDuration() > PROGRESS_MAXIMUM_PERCENTAGE)) {
                newProgress = 0;
            }
            media.setBookMark(newProgress);

            PendingStopContentManager.getInstance().setMediaInfo(media, deltaThreshold);
        }
    }

    private void playNextContent(Content nextContent) throws Exception {
        // onPlayNextContentClick catches this and finishes the activity.
        if (nextContent == null) {
            throw new Exception("NextContent Cant be null");
        }
        onStopCalled = false;
        // Cleared so that the next opening builds a selector for the new content.
        episodeSelector = null;
        media.setBookMark(0);
        playerOverlay.hideNextContent(true);
        // Playback switches only after the permission check answers; on error, the current item
        // stays as it is.
        new PlayerAuthManager(this).checkPermission(nextContent, new PlayerAuthManagerListener() {
            @Override
            public void canPlay(CDNResult cdnResult, ContentProduct contentProduct) {
                Timber.d("nextContent - canPlay: ");
                // Stopped before initializePlayer so the old stream does not keep playing while
                // the new one loads.
                playerController.stopPlayback();
                playerOverlay.setPlayerLoadingVisibility(true);
                initializePlayer(nextContent, cdnResult.getSrc());
            }

            @Override
            public void canPlayPinChecked(CDNResult cdnResult, ContentProduct contentProduct) {
                Timber.d("nextContent - canPlayPinChecked: ");
                playerController.stopPlayback();
                playerOverlay.setPlayerLoadingVisibility(true);
                hasPinAlreadyBeenChecked = true;
                initializePlayer(nextContent, cdnResult.getSrc());
            }

            @Override
            public void onError() {
                Timber.d("nextContent - onError: ");
            }
        }, null, hasPinAlreadyBeenChecked, this);
    }

    @Override
    public void onShowListener() {
        fullScreen(false);
    }

    @Override
    public void onHideListener() {
        fullScreen(true);
    }

    /**
     * Sets RESULT_OK when a non-trailer, non-live item was watched online for at least three
     * quarters of its duration. For example, a duration of 2400 needs at least 1800 counted
     * seconds.
     */
    private void reviewVerification() {
        if (!isTrailer
                && ConnectivityHelper.isNetworkAvailable()
                && media != null && !media.isLive()
                && deltaThreshold >= (getContentDuration(content) * .75)) {
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public int getDuration() {
        return playerController.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        int currentPosition = playerController.getCurrentPosition();
        // Start-over streams report the seconds counted since the program began playing, in
        // milliseconds, e.g. 90 ticks give 90000. All other media use the controller's position.
        if (media.isLive() && ((LiveContent) media.getContent()).isPlayFromStartOver()) {
            return liveIncrementor * 1000;
        } else {
            return currentPosition;
        }
    }

    @Override
    public boolean isPlaying() {
        return playerController.isPlaying();
    }

    @Override
    public void seekTo(int progress) {
        playerController.seekTo(progress);
    }

    @Override
    public void pause() {
        // Pausing releases audio focus and resuming requests it again, so other apps can play in
        // the meantime.
        audioFocusManager.abandonAudioFocus();
        playerController.pause();
        if (media.isLive()) {
            // Live sessions also report pause and resume, with the position, to
            // LannebexAnalyticsManager.
            LannebexAnalyticsManager.getInstance().playbackPause(getCurrentPosition());
        }
    }

    @Override
    public void resume() {
        audioFocusManager.requestAudioFocus();
        playerController.resume();
        if (media.isLive()) {
            LannebexAnalyticsManager.getInstance().playbackResumed(getCurrentPosition());
        }

    }

    @Override
    public boolean isCompleted() {
        return playerController.isCompleted();
    }

    /**
     * Runs every 15 seconds from the time checker for live content. It fetches the next program
     * when the current one is within 60 of its end, then switches to it once the end has passed.
     * Catchup playback is left alone.
     */
    public void checkLiveDuration() {

        if (content instanceof LiveContent) {

            LiveContent currentContent = (LiveContent) media.getContent();
            // Program length from the schedule times, e.g. start 1000 and end 4600 give 3600.
            long duration = currentContent.getEndTime() - currentContent.getStartTime();

            if (currentContent.isPlayFromStartOver()) {
                // Start-over uses the seconds played. With a duration of 3600, the next program is
                // fetched from 3540 on and switched in once playback passes 3600.
                if (nextContent == null && (getCurrentPosition() / 1000) >= (duration - 60)) {
                    getNextSchedule(currentContent);
                } else if ((getCurrentPosition() / 1000) > duration && nextContent != null) {
                    setNextLiveContent((LiveContent) nextContent);
                }
            } else if (!currentContent.isPlayFromCatchup()) {

                // Plain live uses the wall clock. Fetching starts 60 before the end time, and
                // switching waits until the end has passed and the next program starts within 60
                // from now.
                if (nextContent == null && (currentContent.getEndTime() - 60) < TimeManager.getInstance().getCurrentUnixTime()) {
                    getNextSchedule(currentContent);
                } else if (currentContent.getEndTime() <= TimeManager.getInstance().getCurrentUnixTime() && nextContent != null) {
                    LiveContent nextLiveContent = (LiveContent) nextContent;
                    if (nextLiveContent.getStartTime() <= (TimeManager.getInstance().getCurrentUnixTime() + 60)) {
                        setNextLiveContent(nextLiveContent);
                    }
                }
            }
        }
    }

    /**
     * Asks the EPG for the next program on the current channel and stores it in nextContent. The
     * first result is accepted only if both its start and its end differ from the playing
     * program's, which skips the program already playing.
     */
    private void getNextSchedule(LiveContent currentContent) {
        getNextScheduleObservable(currentContent)
                .subscribe(list -> {
                    if (list != null && list.size() > 0 && list.get(0) != null && list.get(0).getSchedules() != null && list.get(0).schedules.size() > 0) {
                        if (content instanceof LiveContent) {
                            LiveContent currentLiveChannelContent = (LiveContent) media.getContent();
                            LiveContent liveContent = (LiveContent) list.get(0).schedules.get(0);
                            if (liveContent.getStartTime() != currentLiveChannelContent.getStartTime() && liveContent.getEndTime() != currentLiveChannelContent.getEndTime()) {
                                nextContent = liveContent;
                                // The schedule item is given the current channel list, which later
                                // code reads through getTvChannel.
                                nextContent.setTvChannel(currentContent.getTvChannel());
                            }
                        }
                    }
                }, error -> Timber.e(error, "getNextSchedule: %s", error.getMessage()));
    }

    private void setNextLiveContent(LiveContent nextLiveContent) {
        // Stops the 15-second checks while the permission flow runs, so the switch is not started
        // a second time; keepPlaying restarts them.
        unsubscribeTimeChecker();

        ActivityRoutes.getInstance().openLivePlayerActivity(this, nextLiveContent, new LivePlayerAuthManagerListener() {

            @Override
            public void canPlay(CDNResult cdnResult, ContentProduct contentProduct) {
                //canPlay not used here
            }

            @Override
            public void canPlayPinChecked(CDNResult cdnResult, ContentProduct contentProduct) {
                keepPlaying(nextLiveContent);
            }

            @Override
            public void interruptLiveContent() {
                // When the route says the live item must stop, playback only pauses and the
                // activity stays open.
                pause();
            }

            @Override
            public void canKeepOnPlaying(boolean hasPinAlreadyBeenChecked) {
                if (hasPinAlreadyBeenChecked) {
                    PlayerActivity.this.hasPinAlreadyBeenChecked = true;
                }
                keepPlaying(nextLiveContent);
            }

            @Override
            public void onError() {
                //OnError not used here
            }

            @Override
            public void onError(ContentPlayPermissionStatus status) {
                switch (status) {
                    // On a pin error, playback continues if a pin was already accepted in this
                    // session; otherwise it pauses.
                    case ERROR_PIN:
                        if (hasPinAlreadyBeenChecked) {
                            keepPlaying(nextLiveContent);
                        } else {
                            pause();
                        }
                        break;
                    case ERROR_CANCELED:
                        finish();
                        break;
                    case ERROR_BLACKOUT:
                        Toast.makeText(PlayerActivity.this, R.string.all_permission_error_blackout, Toast.LENGTH_LONG).show();
                        finish();
                        break;
                }
            }
        }, null, this, true, false);
    }

    /**
     * Switches to the next live program on the same stream without restarting the controller; only
     * the content, the overlay and the counters change.
     */
    private void keepPlaying(LiveContent nextLiveContent) {

        // Carries the start-over mode over into the next program.
        if (((LiveContent) content).isPlayFromStartOver()) {
            nextLiveContent.setPlayFromStartOver(true);
        }

        // Moves the pending stop record from the old program to the new one before the content is
        // replaced.
        PendingStopContentManager.getInstance().updatePendingStopContent(content, nextLiveContent);
        content = nextLiveContent;
        media.setContent(nextLiveContent);
        playerOverlay.setContentInfo(media);
        nextContent = null;
        subscribeTimeChecker();
        // Restarts the live counter at 0, so the start-over position counts from the start of the
        // new program.
        startLiveIncrementor();
        resume();
    }

    /**
     * Sends the stop report once for each item; after onStopContentRequested succeeds or a cast
     * connects, onStopCalled makes it skip.
     */
    private void stopContent() {

        if (!onStopCalled) {

            updateMediaBookmark();

            if (media != null) {
                // The stored record is removed before sending, and onStopContentError adds it back
                // if the request fails.
                PendingStopContentManager.getInstance().removePendingStopContent(media);
                getStopContentObservable(media, pendingStopContent).subscribe(
                        bookMark -> Timber.d("Content Stopped at %s", media.getBookMark()),
                        error -> onStopContentError(error, media));

            }
        }
    }

    /**
     * Called when another part of the player needs the current item stopped first. It logs lag,
     * pauses, and saves the bookmark and view time. It then sends the stop report and answers the
     * listener only when the request finishes or fails.
     */
    @Override
    public void onStopContentRequested(OnStopContentResponseListener playerActivityCommunicatorListener) {
        Timber.d("onStopContentRequested: ");


        logPlayerLagging();

        if (isPlaying()) {
            pause();
        }

        updateMediaBookmark();
        sendViewTimeEvent();

        PendingStopContentManager.getInstance().removePendingStopContent(media);
        getStopContentObservable(media, pendingStopContent).subscribe(
                bookMark -> {
                    // Set only on success, so onPause does not send a second report.
                    onStopCalled = true;
                    playerActivityCommunicatorListener.OnStopContentSuccess();
                    Timber.d("Content Stopped at %s", media.getBookMark());
                },
                error -> {
                    onStopContentError(error, media);
                    playerActivityCommunicatorListener.OnStopContentFail();
                });
    }

    /**
     * Falls back to the manager's record when initializePlayer has not stored one yet.
     */
    public PendingStopContent getPendingStopContent() {
        if (pendingStopContent == null) {
            return PendingStopContentManager.getInstance().getPendingStopContent(content);
        }
        return pendingStopContent;
    }

    private void setupAudioManager() {
        // Created once for the activity; later calls keep the existing manager.
        if (audioFocusManager == null) {
            audioFocusManager = new AudioFocusManager(this, new AudioFocusManagerListener() {
                @Override
                public void onLostFocusForUnknownDuration() {
                    Timber.d("AudioManager onLostFocusForUnknownDuration: ");
                    // Live playback is never paused on focus loss; other media pause and set
                    // pausedFromFocus.
                    if (playerController != null && mediaType != MediaType.LIVE) {
                        PlayerActivity.this.pause();
                        pausedFromFocus = true;
                    }
                }

                @Override
                public void onLostFocusForShortDuration() {
                    Timber.d("AudioManager onLostFocusForShortDuration: ");
                    if (playerController != null && mediaType != MediaType.LIVE) {
                        PlayerActivity.this.pause();
                        pausedFromFocus = true;
                    }
                }

                @Override
                public void onLostFocusForShortDurationWithDuck() {
                    // Saves the current volume, then drops to 20% of the stream maximum while
                    // ducked; the matching gain callback restores the saved value.
                    currentVolume = playerController.getVolume();
                    Timber.d("AudioManager onLostFocusForShortDurationWithDuck volume:" + currentVolume);
                    setVolumePercentage(0.2f);
                }

                @Override
                public void onGainFocusFromShortDurationLost() {
                    Timber.d("AudioManager onGainFocusFromShortDurationLost: ");
                    // Resumes only if the pause came from focus loss, so a pause made by the user
                    // stays in place.
                    if (playerController != null && mediaType != MediaType.LIVE && pausedFromFocus) {
                        PlayerActivity.this.resume();
                        pausedFromFocus = false;
                    }
                }

                @Override
                public void onGainFocusFromShortDurationLostWithDuck() {
                    Timber.d("AudioManager onGainFocusFromShortDurationLostWithDuck: volume: " + currentVolume);
                    if (playerController != null) {
                        playerController.setVolume(currentVolume);
                    }
                }

                @Override
                public void onGainFocusGeneric() {
                    Timber.d("AudioManager onGainFocusGeneric: ");
                    if (playerController != null && mediaType != MediaType.LIVE && pausedFromFocus) {
                        PlayerActivity.this.resume();
                        pausedFromFocus = false;
                    }
                }
            });
            audioFocusManager.requestAudioFocus();
        }
    }

    private void setVolumePercentage(float volume) {
        // The value is clamped to the range 0 to 1, then scaled by the music stream's maximum,
        // e.g. 0.2 with a maximum of 15 gives 3.0.
        volume = volume > 1f ? 1f : volume;
        volume = volume < 0f ? 0f : volume;

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        float finalVolume = volume * (float) maxVolume;
        Timber.d("AudioManager setVolumePercentage: volume: " + finalVolume + " - MaxVolume: " + maxVolume);
        playerController.setVolume(finalVolume);
    }

    @Override
    public void onVideoStart() {
        // Full screen is skipped while the live list is open, so its bars stay visible.
        if (!isLiveInfoVisible) {
            fullScreen(true);
        }
    }

    @Override
    public void onVideoComplete() {
        Timber.d("onVideoComplete: Playback Completed");

        // Finished non-live media start from 0 next time; live media keep their value.
        if (!media.isLive()) {
            media.setBookMark(0);
        }

        // When a next item is offered and has not been taken yet, the overlay shows it and locks
        // the status, so a second completion does not show it again.
        if (playerOverlay.getNextContentStatus() == PlayerOverlay.NextContentStatus.AVAILABLE ||
                playerOverlay.getNextContentStatus() == PlayerOverlay.NextContentStatus.DISMISSED) {
            playerOverlay.setNextContentStatus(NextContentStatus.LOCKED);
            playerOverlay.hideOverlay();
            playerOverlay.showNextContent();

        } else {
            // Catchup asks the user what to do next; other media close unless the overlay is
            // already showing the next item.
            if (media.isLive() && ((LiveContent) media.getContent()).isPlayFromCatchup()) {
                nextContentCatchupDisplayModal();
            } else {
                if (playerOverlay.getOverlayMode() != OverlayMode.NEXT_CONTENT) {
                    reviewVerification();
                    finish();
                }
            }
        }
    }

    @Override
    public void onSeekComplete() {
        playerOverlay.onSeekComplete();
    }

    @Override
    public void onAudioAndSubtitleConfigClose() {
        actionBar.show();
        playerOverlay.stopSubtitleSectorMode();
        // The picker is only hidden here, while onAudioAndSubtitleClick adds a new fragment each
        // time.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.fade_out).hide(audioAndSubtitleSelector).commit();
    }

    @Override
    public void onLiveListClosed() {
        // Removed rather than hidden, so showLiveList builds a new fragment next time.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.fade_out).remove(playerLiveListFragment).commit();
        liveIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_live_dropdown));
        isLiveInfoVisible = false;
        actionBar.show();

        // Resumes only on phones, where opening the list paused playback, and not after the stop
        // report has been sent.
        if (!getResources().getBoolean(R.bool.isTablet) && !onStopCalled) {
            resume();
        }

        playerOverlay.stopLiveMode();
    }

    @Override
    public void updatePinStatusActivity(boolean hasPinAlreadyBeenChecked) {
        this.hasPinAlreadyBeenChecked = hasPinAlreadyBeenChecked;
    }

    @Override
    public void onEpisodeSelectorClosed(boolean restart) {
        // Hidden rather than removed, so onEpisodeSelectorClick can show the same fragment again.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.fade_out).hide(episodeSelector).commit();
        isEpisodeSelectorVisible = false;
        actionBar.show();

        // restart is true only from the back button; closing to open another panel or to play a
        // chosen episode leaves playback paused.
        if (restart && !getResources().getBoolean(R.bool.isTablet) && !onStopCalled) {
            Timber.d("onEpisodeSelectorClosed: resume");
            resume();
        }

        playerOverlay.stopEpisodeSelectorMode();
    }

    @Override
    public void onPlayNextContentClick(Content content) {
        try {
            playNextContent(content);
        } catch (Exception e) {
            Timber.e(e, "onPlayNextContentClick: %s", e.getMessage());
            finish();
        }
    }

    @Override
    public void onEpisodeSelectorClick(Content content) {
        if (isLiveInfoVisible) {
            onLiveListClosed();
        }

        // Built once for each item; playNextContent clears it so the next item gets its own.
        if (episodeSelector == null) {
            episodeSelector = PlayerEpisodeSelectorFragment.newInstance(content);
        }

        if (!isEpisodeSelectorVisible) {
            isEpisodeSelectorVisible = true;
            actionBar.hide();

            if (!getResources().getBoolean(R.bool.isTablet) && isPlaying()) {
                pause();
            }
            playerOverlay.startEpisodeSelectorMode();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            // A hidden fragment is shown again; otherwise a new one is added to its holder.
            if (episodeSelector.isHidden()) {
                ft.setCustomAnimations(R.anim.fade_in, 0).show(episodeSelector).commit();
            } else {
                ft.setCustomAnimations(R.anim.alpha_in, 0).add(R.id.player_episode_selector_fragment_holder, episodeSelector).commit();
            }

        } else {
            // A second tap closes the selector without resuming.
            onEpisodeSelectorClosed(false);
        }

    }

    @Override
    public void onAudioAndSubtitleClick(Content content) {
        // Other panels close first, so only one panel sits over the video at a time.
        if (isEpisodeSelectorVisible) {
            onEpisodeSelectorClosed(false);
        }

        if (isLiveInfoVisible) {
            onLiveListClosed();
        }

        playerOverlay.startSubtitleSectorMode();

        // The picker opens on the controller's current audio and subtitle positions and lists the
        // controller's tracks.
        audioAndSubtitleSelector = AudioAndSubtitleFragment.newInstance(content,
                playerController.getCurrentAudioPosition(),
                playerController.getCurrentSubtitlePosition(),
                playerController.getTracks());

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.alpha_in, 0)
                .add(R.id.player_audio_and_subtitle_selector_holder, audioAndSubtitleSelector)
                .commit();
    }

    /**
     * Restarts the current live program from its beginning by running it through
     * onLiveScheduleItemClick with the start-over flag set.
     */
    @Override
    public void onStartOverClick(String channelId) {
        playerOverlay.setPlayerLoadingVisibility(true);

        LiveContent currentLiveContent = (LiveContent) content;

        // A program already in start-over had its pin accepted, so the flag is carried over.
        if (currentLiveContent.isPlayFromStartOver()) {
            hasPinAlreadyBeenChecked = true;
        }

        // Catchup items keep their mode and just restart.
        if (!currentLiveContent.isPlayFromCatchup()) {
            currentLiveContent.setPlayFromStartOver(true);
        }

        onLiveScheduleItemClick(null, (LiveChannel) currentLiveContent.getTvChannel().get(0), currentLiveContent);
    }

    @Override
    public void onGoToLiveButtonClick(String channelId) {
        playerOverlay.setPlayerLoadingVisibility(true);
        // includes.toString() gives the text form of the list, which is passed as the include
        // parameter.
        List<ContentInclude> includes = new ArrayList<>();
        includes.add(ContentInclude.IMAGES);

        // Asks for one schedule entry on the channel and plays its first item.
        EpgApi.getInstance()
                .getSchedule(FlavorApp.getInstance().getDeviceType(), channelId, 1, includes.toString())
                .subscribe(liveChannelScheduleGroups -> {
                    LiveContent liveContent = liveChannelScheduleGroups.get(0).getSchedules().get(0);
                    // Leaving catchup, or leaving a start-over whose program is no longer live,
                    // clears the pin flag before the permission check runs.
                    if (((LiveContent) content).isPlayFromCatchup() || (((LiveContent) content).isPlayFromStartOver() && !((LiveContent) content).isScheduleLiveNow())) {
                        hasPinAlreadyBeenChecked = false;
                    }

                    onLiveScheduleItemClick(null, liveChannelScheduleGroups.get(0), liveContent);
                }, t -> Timber.e(t, "onGoToLiveButtonClick: %s", t.getMessage()));
    }

    @Override
    public void onEpisodeSelectorItemClick(Content discoveryContent) {
        if (isPlaying()) {
            pause();
        }

        // Closed with restart set to false, since a new item is about to load.
        onEpisodeSelectorClosed(false);
        onPlayNextContentClick(discoveryContent);
    }


    @Override
    public void onIdiomOrSubtitleClickItem(int index, @NotNull Pair<String, String> item, @NotNull ConfigType configType, @Nullable String pid) {
        // A null pid changes nothing.
        if (pid != null) {
            switch (configType) {
                case AUDIO:
                    playerController.selectTrack(configType, pid);
                    break;
                case SUBTITLE:
                    // A subtitle pid of "-1" turns subtitles off using the item's first value; any
                    // other pid selects that track.
                    if (pid.equals("-1")) {
                        playerController.deselectTrack(item.getFirst());
                    } else {
                        playerController.selectTrack(configType, pid);
                    }
                    break;
            }
        }
    }

    /**
     * Central path for switching live items: schedule taps, start-over, go-to-live and catchup
     * continuation all end here. After the permission check passes, playback stops, the live list
     * closes and initializePlayer loads the new stream.
     */
    @Override
    public void onLiveScheduleItemClick(View view, LiveChannel liveChannel, LiveContent currentLiveContent) {

        // Cleared so that the new item will send its own stop report.
        onStopCalled = false;
        new LivePlayerAuthManager(this).checkPermission(currentLiveContent, new LivePlayerAuthManagerListener() {
            @Override
            public void canPlay(CDNResult cdnResult, ContentProduct contentProduct) {
                playerController.stopPlayback();

                if (isLiveInfoVisible) {
                    onLiveListClosed();
                }

                initializePlayer(currentLiveContent, cdnResult.getSrc());
            }

            @Override
            public void canPlayPinChecked(CDNResult cdnResult, ContentProduct contentProduct) {
                Timber.w("canPlayPinChecked: ");
                playerController.stopPlayback();

                if (isLiveInfoVisible) {
                    onLiveListClosed();
                }

                PlayerActivity.this.hasPinAlreadyBeenChecked = true;
                initializePlayer(currentLiveContent, cdnResult.getSrc());
            }

            @Override
            public void interruptLiveContent() {
                Timber.w("interruptLiveContent: ");
            }

            @Override
            public void canKeepOnPlaying(boolean hasPinAlreadyBeenChecked) {
                Timber.w("canKeepOnPlaying: " + hasPinAlreadyBeenChecked);
            }

            @Override
            public void onError(ContentPlayPermissionStatus status) {
                Timber.e("onError: ");
            }

            @Override
            public void onError() {
                Timber.e("onError: ");
                // Live errors act only during catchup, where the choice dialog and a short toast
                // appear; non-live media show a toast and close.
                if (media.isLive()) {
                    if (((LiveContent) media.getContent()).isPlayFromCatchup()) {
                        nextContentCatchupDisplayModal();
                        Toast.makeText(getApplicationContext(), R.string.all_error_generic_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.all_error_generic_error, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }, null, false, hasPinAlreadyBeenChecked, this);

        // Runs right after the check starts, not when the check answers.
        playerOverlay.setPlayerLoadingVisibility(false);
    }

    @Override
    public void onSubtitleShow(Bitmap pic) {
        // Subtitle bitmaps are resized to 200 pixels high before they are shown.
        pic = scaleToFitHeight(pic, 200);

        imageOverlay.setImageBitmap(pic);
        Timber.d("onSubtitleShow: " + pic.getWidth() + " / " + pic.getHeight());
        imageOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSubtitleHide() {
        imageOverlay.setVisibility(View.GONE);
    }

    /**
     * Keeps the aspect ratio, e.g. 1920x400 gives a ratio of 0.5 and a result of 960x200; the
     * width is truncated to an int.
     */
    public static Bitmap scaleToFitHeight(Bitmap bitmap, int dstHeight) {
        float ratio = (float) dstHeight / bitmap.getHeight();
        int dstWidth = (int) (bitmap.getWidth() * ratio);
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
    }

    /**
     * Skipped for trailers. It sends the counted seconds, then a provider event typed as download,
     * live or on-demand, in that order of precedence.
     */
    private void sendViewTimeEvent() {

        if (media != null && !media.isTrailer()) {
            GtmUtils.pushViewTimeEvent(deltaThreshold, media);
            GtmUtils.Event event = GtmUtils.Event.EVENT_VIEW_TIME_VOD;

            if (media.isDownload()) {
                event = GtmUtils.Event.EVENT_VIEW_TIME_D2G0;
            } else if (content instanceof LiveContent) {
                event = GtmUtils.Event.EVENT_VIEW_TIME_LIVE;
            }

            GtmUtils.pushContentProviderEvent(event, content);
        }
    }

    /**
     * Picks the subcategory in this order: trailer first, then live (split into start-over,
     * catchup or plain live), then download, and VOD otherwise.
     */
    private void sendPlayStartedGTM(Media media) {
        GTMHelper.SubCategory subCategory = GTMHelper.SubCategory.VOD;
        if (media.isTrailer()) {
            subCategory = GTMHelper.SubCategory.TRAILER;
        } else if (media.isLive()) {
            LiveContent liveContent = (LiveContent) media.getContent();
            if (liveContent.isPlayFromStartOver()) {
                subCategory = GTMHelper.SubCategory.START_OVER;
            } else if (liveContent.isPlayFromCatchup()) {
                subCategory = GTMHelper.SubCategory.CATCHUP;
            } else
                subCategory = GTMHelper.SubCategory.LIVE;

        } else if (media.isDownload()) {
            subCategory = GTMHelper.SubCategory.DOWNLOAD;
        }
        GtmUtils.pushPlayEvent(GTMHelper.Category.PLAY_STARTED,
                subCategory, GTMHelper.getInstance().getContentLabel(media.getContent()));

        // Episodes report two IDs from formatAssetIdLabel, one for the episode and one for the
        // series; other content reports its own ID.
        if (media.getContent() instanceof Episode) {
            android.support.v4.util.Pair<String, String> assetsId = GTMHelper.getInstance().formatAssetIdLabel(media.getContent());
            GtmUtils.pushAssetID(GTMHelper.Category.PLAY_STARTED, GTMHelper.SubCategory.SUCCESS, assetsId.first, "Episode");
            GtmUtils.pushAssetID(GTMHelper.Category.PLAY_STARTED, GTMHelper.SubCategory.SUCCESS, assetsId.second, "Series");
        } else {
            GtmUtils.pushAssetID(GTMHelper.Category.PLAY_STARTED, GTMHelper.SubCategory.SUCCESS, media.getContent().getId());
        }

        GtmUtils.pushContentProviderEvent(GtmUtils.Event.EVENT_VIDEO_PLAY, content);
    }

    /**
     * Connection loss is ignored for downloads; for other media, the superclass reacts only while
     * the overlay is visible.
     */
    @Override
    public void onDisconnected() {
        if (!isDownload) {
            if (playerOverlay != null && !playerOverlay.isHidden()) {
                super.onDisconnected();
            }
        }
    }

    @Override
    public void onConnectionResumed() {
        // The controller is told about reconnection in every case.
        playerController.onConnect();
        if (!isDownload) {
            if (playerOverlay != null && !playerOverlay.isHidden()) {
                super.onConnectionResumed();
            }
        }
    }

    @Override
    public void onApplicationConnected(CastSession castSession) {
        super.onApplicationConnected(castSession);

        // Local playback pauses, and onStopCalled blocks the stop report in onPause, because the
        // session moves to the cast device.
        pause();

        onStopCalled = true;

        if (!castSended) {
            castSended = true;

            // Downloaded items cast the media URL from the download record; all others use the
            // stream URL.
            String mediaUrl = media.isDownload() ?
                    DownloadsManager.getInstance().getDownloadsFromContent(media.getContent()).getMedia().getMediaUrl() :
                    media.getMediaUrl();

            // doOnTerminate runs after either success or error, so the activity finishes once the
            // cast build completes or fails.
            CastStatus.getInstance().buildCastObject(mediaUrl, content, deltaThreshold)
                    .doOnTerminate(() -> {
                        PendingStopContentManager.getInstance().removePendingStopContent(media);
                        finish();
                    })
                    .subscribe(castObject -> {
                        if (!media.isLive()) {
                            // Only non-live casts are given the local position.
                            castObject.setPosition(getCurrentPosition());
                        }
                        CastStatus.getInstance().loadRemoteMedia(this, castObject);
                    }, throwable -> CastStatus.castBuildError(this, throwable));
        } else {
            // A later connection in the same activity just closes the player.
            PendingStopContentManager.getInstance().removePendingStopContent(media);
            finish();
        }
    }

    /**
     * Polls blackout info every 60 seconds on the main thread, for live media only. A blackout
     * sends analytics, shows a toast and finishes the activity; lookup errors are only logged.
     */
    public void startBlackoutCheck() {
        // Cancels any earlier poll, so switching content keeps a single poll running.
        stopBlackoutCheck();

        if (media != null && media.isLive()) {
            blackoutSubscription = getBlackoutTimerObservable()
                    .subscribe(time -> getBlackout()
                            .subscribe(blackoutInfo -> {
                                if (blackoutInfo.getHasBlackout()) {
                                    GtmUtils.pushPlayEvent(GTMHelper.Category.BLACKOUT, GTMHelper.SubCategory.BLACKOUT_WHILE_WATCHING, GTMHelper.getInstance().getContentLabel(content));
                                    GtmUtils.pushContentProviderEvent(GtmUtils.Event.EVENT_VIDEO_PLAY, content);
                                    Toast.makeText(this, R.string.live_blackout_error, Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }, error -> {
                                GtmUtils.pushPlayEvent(GTMHelper.Category.BLACKOUT, GTMHelper.SubCategory.ERROR, GTMHelper.getInstance().getContentLabel(content));
                                Timber.e(error, "startBlackoutCheck: %s", error.getMessage());
                            }));
        }
    }

    private void inflateAdsFragment(Content content) {
        // Stops any running stream so the ad plays on its own.
        if (playerController != null) {
            playerController.stopPlayback();
        }
        adsPlayerFragment = AdsPlayerFragment.newInstance(content);
        getSupportFragmentManager().beginTransaction().replace(R.id.player_ad, adsPlayerFragment).commitAllowingStateLoss();
    }

    @Override
    public void onAdStarted() {
        Timber.d("onAdStarted: ");
        fullScreen(true);
    }

    @Override
    public void onAdComplete() {
        Timber.d("onAdComplete: ");
        // Whether the ad ends or fails, the video starts with a full controller setup.
        playVideo(false);
    }

    @Override
    public void onAdFail() {
        Timber.d("onAdFail: ");
        playVideo(false);
    }

    @NonNull
    private MediaType getMediaType(Content content) {
        if (isDownload) {
            return MediaType.DOWNLOADED;
        } else if (isTrailer) {
            return MediaType.TRAILER;
        } else if (content instanceof LiveContent) {
            return MediaType.LIVE;
        } else {
            return MediaType.CONTENT;
        }
    }

    /**
     * Only Movie and Episode carry a duration; any other content yields 0, which makes
     * setCurrentMedia skip its 98% check.
     */
    private int getContentDuration(Content content) {
        int duration = 0;
        if (content instanceof Movie) {
            duration = ((Movie) content).getDuration();
        } else if (content instanceof Episode) {
            duration = ((Episode) content).getDuration();
        }

        if (duration == 0) {
            Timber.w("Could not get content duration");
        }
        return duration;
    }

    private boolean isLive(String type) {
        return type.equals("livecontent") || type.equals("liveepisode") || type.equals("livenocontent");
    }


    @Override
    public void onGenericError(String requestUrl, String errorMessage) {
        // Any generic player error closes the activity after a toast.
        ErrorHandler.showToastErrorMessage(getApplicationContext());
        finish();
    }

    @Override
    public void onDRMError(@Nullable String errorMessage) {
        Toast.makeText(this, R.string.player_activity_drm_error, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Puts the stop record back into the manager, together with the bookmark and the counted
     * seconds.
     */
    private void onStopContentError(Throwable error, Media media) {
        Timber.e(error, "onStopContentError: %s", error.getMessage());
        PendingStopContentManager.getInstance().addPendingStopContent(media.getContent(), pendingStopContent.getScId());
        PendingStopContentManager.getInstance().setMediaInfo(media, deltaThreshold);
    }

    private void onGetProgressError(Throwable error) {
        Timber.e(error, "onGetProgressError: %s", error.getMessage());
    }

    /**
     * Replaces any earlier ticker so only one counts. Ticks run on RxJava's computation scheduler
     * and count only while playing, under the lock that the resets take.
     */
    private void startDeltaThresholdIncrementor() {
        if (deltaThresholdIncrementorSubscription != null && !deltaThresholdIncrementorSubscription.isUnsubscribed()) {
            deltaThresholdIncrementorSubscription.unsubscribe();
        }

        deltaThresholdIncrementorSubscription = Observable.interval(DELTA_THRESHOLD_INCREMENTOR_INTERVAL, SECONDS)
                .subscribe(
                        sec -> {
                            if (isPlaying()) {
                                synchronized (this) {
                                    deltaThreshold++;
                                }
                            }
                        },
                        error -> Timber.e(error, "getSeekBarTimerObservable error: %s", error.getMessage())
                );
    }


    /**
     * Restarts the per-second live counter at 0 and counts only while playing; getCurrentPosition
     * reads it for start-over playback.
     */
    private void startLiveIncrementor() {
        if (liveIncrementorSubscription != null && !liveIncrementorSubscription.isUnsubscribed()) {
            liveIncrementorSubscription.unsubscribe();
        }
        synchronized (this) {
            liveIncrementor = 0;
        }

        liveIncrementorSubscription = Observable.interval(DELTA_THRESHOLD_INCREMENTOR_INTERVAL, SECONDS)
                .subscribe(
                        sec -> {
                            if (isPlaying()) {
                                synchronized (this) {
                                    liveIncrementor++;
                                }
                            }
                        },
                        error -> Timber.e(error, "getSeekBarTimerObservable error: %s", error.getMessage())
                );
    }

    /**
     * Starts the 15-second checkLiveDuration ticks for live content only, replacing any earlier
     * subscription.
     */
    private void subscribeTimeChecker() {
        Timber.d("subscribeTimeChecker: ");
        unsubscribeTimeChecker();
        if (content instanceof LiveContent) {
            timeCheckerSubscription = getTimeCheckerObservable()
                    .subscribe(aLong -> {
                        // Skips a tick that arrives after the subscription was cancelled.
                        if (timeCheckerSubscription != null && !timeCheckerSubscription.isUnsubscribed()) {
                            checkLiveDuration();
                        }
                    });
        }
    }

    /**
     * Cached but cold: each subscribe starts its own interval, so cancelling one subscription does
     * not affect the next.
     */
    private Observable getTimeCheckerObservable() {
        if (timeCheckerObservable == null) {
            timeCheckerObservable = Observable.interval(NEXT_LIVE_CONTENT_CHECK_INTERVAL, SECONDS, AndroidSchedulers.mainThread())
                    .doOnError(error -> Timber.e(error, "getTimeCheckerObservable: %s", error.getMessage()));
        }

        return timeCheckerObservable;
    }

    private Observable getBlackoutTimerObservable() {
        if (blackoutTimerObservable == null) {
            blackoutTimerObservable = Observable.interval(BLACKOUT_CHECK_INTERVAL_SECONDS, SECONDS, AndroidSchedulers.mainThread())
                    .doOnError(error -> Timber.e(error, "startBlackoutCheck: %s", error.getMessage()));
        }

        return blackoutTimerObservable;
    }


    /**
     * A cold request: nothing is sent until it is subscribed. deltaThreshold is read when this
     * method is called, and the counter goes back to 0 only when the request completes.
     */
    private Observable<NetResponse> getStopContentObservable(Media media, PendingStopContent pendingStopContent) {
        Timber.d("stopContent: ");
        return PlaybackApi.getInstance()
                .stopContent(FlavorApp.getInstance().getDeviceType(), media, deltaThreshold,
                        FlavorApp.getInstance().getDeviceId_2(), pendingStopContent)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .doOnCompleted(() -> {
                    synchronized (this) {
                        deltaThreshold = 0;
                    }
                });

    }

    private Observable<Progress> getProgressObservable(Content content) {
        return ContentApi.getInstance()
                .getProgress(FlavorApp.getInstance().getDeviceType(), content)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    private Observable<BlackoutInfo> getBlackout() {
        return EpgApi.getInstance()
                .getBlackoutInfo(FlavorApp.getInstance().getDeviceType(), (LiveContent) media.getContent())
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    /**
     * Requests one entry for the first channel, passing the current end time plus 180 as the time
     * argument.
     */
    private Observable<List<LiveChannel>> getNextScheduleObservable(LiveContent currentContent) {
        return EpgApi.getInstance()
                .getNextSchedule(
                        FlavorApp.getInstance().getDeviceType(),
                        Arrays.asList((LiveChannel) currentContent.getTvChannel().get(0)),
                        1,
                        null,
                        currentContent.getEndTime() + 180,
                        false)
                .compose(ObserverHelper.getInstance().applySchedulers());

    }


    private void unsubscribeTimeChecker() {
        Timber.d("unsubscribeTimeChecker: ");
        if (timeCheckerSubscription != null && !timeCheckerSubscription.isUnsubscribed()) {
            timeCheckerSubscription.unsubscribe();
        }
    }

    private void unsubscribeDeltaThresholdIncrementor() {
        Timber.d("unsubscribeDeltaThresholdIncrementor: ");
        if (deltaThresholdIncrementorSubscription != null && !deltaThresholdIncrementorSubscription.isUnsubscribed()) {
            deltaThresholdIncrementorSubscription.unsubscribe();
        }
    }

    /**
     * The counter is reset only when a running subscription is cancelled.
     */
    private void unsubscribeLiveIncrementor() {
        if (liveIncrementorSubscription != null && !liveIncrementorSubscription.isUnsubscribed()) {
            liveIncrementorSubscription.unsubscribe();
            synchronized (this) {
                liveIncrementor = 0;
            }
        }
    }

    public void stopBlackoutCheck() {
        if (blackoutSubscription != null && !blackoutSubscription.isUnsubscribed()) {
            blackoutSubscription.unsubscribe();
        }
    }

    private Boolean playFromStartOverOrCatchup(Content content) {

        if (content instanceof LiveContent) {

            LiveContent currentContent = (LiveContent) content;

            if (currentContent.isPlayFromCatchup()
                    || currentContent.isPlayFromStartOver()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Shows a choice that cannot be cancelled at the end of a catchup program: continue with the
     * next program, jump to live, or close the player. Each choice sends its analytics event
     * first.
     */
    public void nextContentCatchupDisplayModal() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.player_next_content_catchup_title)
                .setMessage(R.string.player_next_content_catchup_message)
                .setPositiveButton(R.string.player_next_content_catchup_continue_button, (dialog, which) -> {

                    GtmUtils.pushCatchupEvent(GTMHelper.Category.CONTINUE_WATCHING_CATCHUP, GTMHelper.getInstance().getContentLabel(media.getContent()));
                    GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_CONTENT_FROM_CATCHUP, GTMHelper.getInstance().getContentLabel(media.getContent()));

                    playNextContentFromCatchup((LiveContent) media.getContent());
                })
                .setNegativeButton(R.string.player_next_content_catchup_go_to_live_button, (dialog, which) -> {
                    GtmUtils.pushCatchupEvent(GTMHelper.Category.CURRENT_SCHEDULE, GTMHelper.getInstance().getContentLabel(media.getContent()));
                    GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_LIVE_FROM_CATCHUP, GTMHelper.getInstance().getContentLabel(media.getContent()));
                    playerOverlay.goTolive();
                })
                .setNeutralButton(R.string.player_next_content_catchup_close_button, (dialog, which) -> {
                    GtmUtils.pushCatchupEvent(GTMHelper.Category.CLOSE_PLAYER, GTMHelper.getInstance().getContentLabel(media.getContent()));
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(false)
                .show();

    }

    /**
     * Fetches the program after the current one and plays it through onLiveScheduleItemClick. If
     * it is not live now it plays as catchup; otherwise it plays as start-over.
     */
    private void playNextContentFromCatchup(LiveContent currentContent) {

        playerOverlay.setPlayerLoadingVisibility(true);
        getNextScheduleObservable(currentContent)
                .subscribe(list -> {
                    if (list != null && list.size() > 0 && list.get(0) != null && list.get(0).getSchedules() != null && list.get(0).schedules.size() > 0) {
                        if (content instanceof LiveContent) {
                            LiveContent currentLiveChannelContent = (LiveContent) media.getContent();
                            LiveContent liveContent = (LiveContent) list.get(0).schedules.get(0);
                            if (liveContent.getStartTime() != currentLiveChannelContent.getStartTime() && liveContent.getEndTime() != currentLiveChannelContent.getEndTime()) {
                                nextContent = liveContent;
                                nextContent.setTvChannel(currentContent.getTvChannel());

                                if (!((LiveContent) nextContent).isScheduleLiveNow()) {
                                    ((LiveContent) nextContent).setPlayFromCatchup(true);
                                } else {
                                    ((LiveContent) nextContent).setPlayFromStartOver(true);
                                }

                                onLiveScheduleItemClick(null, list.get(0), (LiveContent) nextContent);
                            }
                        }
                    }
                }, error -> Timber.e(error, "playNextContentFromCatchup: %s", error.getMessage()));
    }

    private void playNextLiveContent(Content nextContent) {
        setCurrentMedia(nextContent, "", 0);
        playerController.changeMedia(media);
    }

    private void sendNoStreamingStart() {
        GTMHelper.Category category = GTMHelper.Category.NO_STREAMING_START_VOD;
        if (media.isLive()) {
            category = GTMHelper.Category.NO_STREAMING_START_LIVE;
            LiveContent liveContent = (LiveContent) media.getContent();
            if (liveContent.isPlayFromCatchup()) {
                category = GTMHelper.Category.NO_STREAMING_START_CATCHUP;
            } else if (liveContent.isPlayFromStartOver()) {
                category = GTMHelper.Category.NO_STREAMING_START_START_OVER;
            }
        }

        // Load time in seconds, taken as the wall clock minus the controller's recorded pre-start
        // time and labelled by live mode or VOD.
        long endTime = System.currentTimeMillis() / 1000;
        long total = endTime - playerController.getTimeBeforeMediaStarted();
        GTMHelper.getInstance().timeToLoad(total, category);
    }
}
