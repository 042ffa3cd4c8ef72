/*
 * Draws and drives the on-screen controls shown over a video player. These include title and
 * channel info, a 0–1000 progress bar with time labels, play/pause, 30-second skips, start-over
 * and go-to-live buttons, and a card that offers the next episode. The hosting Context must
 * implement PlayerOverlayListener, PlayerUiController and ConnectionListener: playback commands go
 * to the controller and user choices go to the listener. setContentInfo must run before
 * setMediaPlayerControl, because init, setBottomLayout and the timers all read the media field. A
 * one-second main-thread tick then refreshes the bar, checks whether to offer the next episode and
 * sends analytics progress events. Meanwhile overlayMode, isHidden, isLocked and isSeeking
 * together decide when the overlay may hide itself after three seconds.
 */
package br.com.lanvonix.now.ui.player;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.data.recommendationApi.LearnActionType;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.category.ConnectionListener;
import br.com.lanvonix.now.ui.player.listeners.OnMediaPlayerError;
import br.com.lanvonix.now.ui.player.listeners.PlayerOverlayListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import dorsafen.nmp.sdk.statistics.PlaybackStatistics;
import dorsafen.nmp.sdk.statistics.RenderingStatistics;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Also serves as the seek-bar listener for VOD, the media error listener, its own touch listener
 * and the callback target of NextContentView.
 */
public class PlayerOverlay extends LinearLayout implements SeekBar.OnSeekBarChangeListener, OnMediaPlayerError, View.OnTouchListener, NextContentListener {

    /**
     * Countdown used by autoHide; each new call to autoHide restarts it rather than adding a
     * second timer.
     */
    private static final int HIDE_DELAY_MS = 3000;
    private static final int SEEK_BAR_REFRESH_MS = 1000;
    /**
     * Fraction of the duration after which checkNextEpisode offers the next episode; for a
     * 3,600,000 ms video that is 3,528,000.
     */
    private static final float SHOW_NEXT_EPISODE_PERCENT_THRESHOLD = 0.98f;
    /**
     * The seek bar works in thousandths, so progress 500 is the midpoint; setBottomLayout,
     * updateTimeText and onStopTrackingTouch all scale by this value.
     */
    private static final int PROGRESS_BAR_MAX = 1000;
    /**
     * Skip step passed to PlayerUiController.seekTo by rewind and forward, in the same units as
     * getCurrentPosition.
     */
    public static final int SEEK_TIME = 30000;

    /**
     * Set once hideOverlay has run; show only rebuilds the controls while this is true.
     */
    private boolean isHidden = false;
    /**
     * Resting vertical translation of the progress bar; show slides the bar here from the view's
     * full height.
     */
    private float playerOverlayBarY = 0f;
    /**
     * While set, show schedules no auto-hide and hideOverlay refuses to run; pause, loading and
     * the selector and live modes set it.
     */
    private boolean isLocked = false;
    /**
     * True from the start of a user drag until onSeekComplete, which blocks both hiding and
     * next-episode checks.
     */
    private boolean isSeeking = false;
    private NextContentStatus nextContentStatus = NextContentStatus.NONE;
    private OverlayMode overlayMode = OverlayMode.NONE;
    private Subscription hideOverlaySubscription;
    private Subscription seekBarSubscription;
    private Context context;
    private final PlayerOverlayListener playerOverlayListener;
    private final PlayerUiController playerUiController;
    private ConnectionListener connectionListener;
    private NextContentView nextContentView;
    private Episode nextContent;

    @BindView(R.id.player_overlay_layout)
    ConstraintLayout playerOverlayLayout;
    @BindView(R.id.player_overlay_controls)
    LinearLayout playerOverlayControls;
    @BindView(R.id.player_overlay_progress_bar_layout)
    ConstraintLayout progressBarLayout;
    @BindView(R.id.player_overlay_progress)
    SeekBar playerOverlayProgress;
    @BindView(R.id.player_overlay_title)
    TextView playerOverlayTitle;
    @BindView(R.id.player_overlay_subtitle)
    TextView playerOverlaySubtitle;
    @BindView(R.id.player_overlay_next_content_layout)
    FrameLayout nextContentLayout;
    @BindView(R.id.player_overlay_progress_bar)
    ProgressView loadingView;
    @BindView(R.id.player_overlay_statistics_textview)
    TextView playerStatistics;
    @BindView(R.id.player_overlay_current_time)
    TextView playerOverlayCurrentTime;
    @BindView(R.id.player_overlay_total_time)
    TextView playerOverlayTotalTime;
    @BindView(R.id.player_overlay_settings_audio_subtitle)
    ImageView audioSubtitleSelectorView;
    @BindView(R.id.player_overlay_start_over)
    ImageView playerOverlayStartOver;
    @BindView(R.id.player_overlay_live_time)
    TextView playerOverlayLiveTime;
    @BindView(R.id.player_overlay_logo)
    ImageView playerOverlayLogo;
    @BindView(R.id.player_overlay_logo_divisor)
    View playerOverlayLogoDivisor;
    @BindView(R.id.player_overlay_vod_controllers)
    LinearLayout playerOverlayVODControllers;
    @BindView(R.id.player_overlay_play_pause)
    ImageButton playerOverlayPlayPause;
    @BindView(R.id.player_overlay_rewind)
    ImageButton playerOverlayPlayRewind;
    @BindView(R.id.player_overlay_forward)
    ImageButton playerOverlayPlayForward;
    @BindView(R.id.player_overlay_episode_selector)
    ImageView episodeSelector;
    /**
     * Read by the one-second tick; the bottom layout is refreshed only while this is true.
     */
    private boolean updateSeekBar;
    private Media media;

    /**
     * Positions at which analytics progress events fire, compared with the value
     * sendGTMProgressEvent computes; their unit depends on the media type, as set in
     * setupDurationIntevals.
     */
    int zeroPercent;
    int twentyFivePercent;
    int fiftyPercent;
    int seventyFivePercent;
    int hundredPercent;
    /**
     * Last progress bucket reported, so a bucket is pushed only once while successive ticks read
     * the same position.
     */
    private GTMHelper.SubCategory lastEventSent;


    /**
     * Fails fast with a ClassCastException unless the hosting Context implements all three
     * callback interfaces, then inflates player_overlay into this view and binds the fields. The
     * progress bar starts hidden until setBottomLayout finds a duration or a live stream.
     */
    public PlayerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        try {
            playerOverlayListener = (PlayerOverlayListener) context;
            playerUiController = (PlayerUiController) context;
            connectionListener = (ConnectionListener) context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + " must implement playerOverlayListener & ConnectionListener");
        }
        ButterKnife.bind(inflate(context, R.layout.player_overlay, this));
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Entry point after setContentInfo: draws the bar once, wires the bar and starts the tick,
     * then starts the statistics line used only in development builds.
     */
    public void setMediaPlayerControl() {
        setBottomLayout();
        init();
        setupPlayerStatistics();
    }


    public void init() {
        playerOverlayProgress.setMax(PROGRESS_BAR_MAX);
        // Play/pause starts hidden; setPlayerLoadingVisibility shows it again when loading ends.
        playerOverlayPlayPause.setVisibility(GONE);

        if (media.isLive()) {
            LiveContent liveContent = (LiveContent) media.getContent();
            // Live shows with start-over or catchup rights get the start-over button, and the bar
            // loses its start margin.
            if (liveContent.isStartOver() || liveContent.isCatchup()) {
                playerOverlayStartOver.setVisibility(VISIBLE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerOverlayProgress.getLayoutParams();
                layoutParams.setMarginStart(0);
                playerOverlayProgress.setLayoutParams(layoutParams);
            }
            // Live bars consume every touch so they cannot be dragged; only VOD registers this
            // class as change listener, so only VOD drags lead to seeks.
            playerOverlayProgress.setOnTouchListener((v, event) -> {
                return true;
            });
        } else {
            playerOverlayStartOver.setVisibility(GONE);
            playerOverlayTotalTime.setClickable(false);
            playerOverlayProgress.setOnSeekBarChangeListener(this);
        }
        // Thresholds are computed before the tick starts because every tick compares against them.
        setupDurationIntevals();
        setupSeekBarTimer();
    }

    /**
     * Runs on the main thread; checkNextEpisode and sendGTMProgressEvent run on every tick, even
     * while updateSeekBar is false after a pause.
     */
    private void setupSeekBarTimer() {
        seekBarSubscription = getSeekBarTimerObservable().subscribe(aLong -> {
            if (updateSeekBar) setBottomLayout();
            checkNextEpisode();
            sendGTMProgressEvent();
        }, throwable -> Timber.e(throwable, "getSeekBarTimerObservable error: %s", throwable.getMessage()));
    }

    /**
     * Only development builds show the statistics line, refreshed every 100 ms.
     */
    private void setupPlayerStatistics() {
        if (FlavorApp.getInstance().isDevelopment()) {
            playerStatistics.setVisibility(VISIBLE);
            Observable.interval(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(aLong -> playerStatistics.setText(getPlayerStatistics()));
        }
    }


    /**
     * Start-over and catchup playback report progress as whole percentages, so their thresholds
     * are literally 0, 25, 50, 75 and 100. Plain live uses fractions of
     * LiveContentHelper.getLiveContentDuration, to match the time elapsed since the programme
     * start. VOD turns the duration into whole seconds: for 600,000 the values are 150, 300, 450
     * and 600.
     */
    private void setupDurationIntevals() {
        if (media.isLive()) {
            if (playFromStartOverOrCatchup(media.getContent())) {
                zeroPercent = 0;
                twentyFivePercent = 25;
                fiftyPercent = 50;
                seventyFivePercent = 75;
                hundredPercent = 100;
            } else {
                zeroPercent = 0;
                twentyFivePercent = (int) (LiveContentHelper.getLiveContentDuration((LiveContent) media.getContent()) * .25);
                fiftyPercent = (int) (LiveContentHelper.getLiveContentDuration((LiveContent) media.getContent()) * .5);
                seventyFivePercent = (int) (LiveContentHelper.getLiveContentDuration((LiveContent) media.getContent()) * .75);
                hundredPercent = (int) LiveContentHelper.getLiveContentDuration((LiveContent) media.getContent());
            }
        } else {
            zeroPercent = 0;
            twentyFivePercent = playerUiController.getDuration() / 4000;
            fiftyPercent = playerUiController.getDuration() / 2000;
            seventyFivePercent = (int) (playerUiController.getDuration() * .75) / 1000;
            hundredPercent = playerUiController.getDuration() / 1000;
        }
        // Clearing the last bucket lets new content report its own 0% event.
        lastEventSent = null;
    }

    /**
     * Computes the current position in the same units as the thresholds and pushes an analytics
     * event when a tick reads exactly one of them. Because the check is by equality and ticks come
     * about once a second, a bucket is reported only if a tick reads that exact value.
     */
    private void sendGTMProgressEvent() {
        long currentPosition;
        if (media.isLive()) {
            if (playFromStartOverOrCatchup(media.getContent())) {
                // The progress fraction times 1000 is truncated to an int before the integer
                // division by 10, giving a whole percentage: 0.257 becomes 257, then 25.
                currentPosition = (int) (LiveContentHelper
                        .getCurrentContentProgress((LiveContent) media.getContent(), playerUiController.getCurrentPosition()) * 1000) / 10;
            } else {
                // Elapsed time since the programme start, measured against the shared TimeManager
                // clock.
                currentPosition = TimeManager.getInstance().getCurrentUnixTime() - ((LiveContent) media.getContent()).getStartTime();
            }
        } else {
            // Integer division to whole seconds: 150,999 becomes 150.
            currentPosition = playerUiController.getCurrentPosition() / 1000;
        }

        if (currentPosition == zeroPercent) {
            if (lastEventSent != GTMHelper.SubCategory.ZERO) {
                playProgressGTMEvent(getGTMCategory(), GTMHelper.SubCategory.ZERO);
            }
            lastEventSent = GTMHelper.SubCategory.ZERO;
        } else if (currentPosition == twentyFivePercent) {
            if (lastEventSent != GTMHelper.SubCategory.TWENTY_FIVE) {
                playProgressGTMEvent(getGTMCategory(), GTMHelper.SubCategory.TWENTY_FIVE);
            }
            // For VOD content that is not a trailer, the 25% mark also records a learn action with
            // weight 2, separating rented from plain plays; unlike the analytics push,
            // lastEventSent does not gate this call.
            if (!media.isLive() && !media.isTrailer()) {
                if (media.isRented()) {
                    ActivityRoutes.sendLearnAction(LearnActionType.PLAY_PURCHASED_CONTENT, 2, media.getContent());
                } else {
                    ActivityRoutes.sendLearnAction(LearnActionType.PLAYED, 2, media.getContent());
                }
            }
            lastEventSent = GTMHelper.SubCategory.TWENTY_FIVE;
        } else if (currentPosition == fiftyPercent) {
            if (lastEventSent != GTMHelper.SubCategory.FIFTY) {
                playProgressGTMEvent(getGTMCategory(), GTMHelper.SubCategory.FIFTY);
            }
            lastEventSent = GTMHelper.SubCategory.FIFTY;
        } else if (currentPosition == seventyFivePercent) {
            if (lastEventSent != GTMHelper.SubCategory.SEVENTY_FIVE) {
                playProgressGTMEvent(getGTMCategory(), GTMHelper.SubCategory.SEVENTY_FIVE);
            }
            lastEventSent = GTMHelper.SubCategory.SEVENTY_FIVE;
        } else if (currentPosition == hundredPercent) {
            if (lastEventSent != GTMHelper.SubCategory.HUNDRED) {
                playProgressGTMEvent(getGTMCategory(), GTMHelper.SubCategory.HUNDRED);
            }
            lastEventSent = GTMHelper.SubCategory.HUNDRED;
        }
    }

    /**
     * Trailer takes precedence over every other type, then live (start-over before catchup before
     * plain live), then downloads; anything else counts as VOD.
     */
    @NonNull
    private GTMHelper.Category getGTMCategory() {
        GTMHelper.Category gtmCategory;
        if (media.isTrailer()) {
            gtmCategory = GTMHelper.Category.PLAY_PROGRESS_TRAILER;
        } else if (media.isLive()) {
            LiveContent liveContent = (LiveContent) media.getContent();
            if (liveContent.isPlayFromStartOver()) {
                gtmCategory = GTMHelper.Category.PLAY_PROGRESS_START_OVER;
            } else if (liveContent.isPlayFromCatchup()) {
                gtmCategory = GTMHelper.Category.PLAY_PROGRESS_CATCHUP;
            } else {
                gtmCategory = GTMHelper.Category.PLAY_PROGRESS_LIVE;
            }

        } else if (media.isDownload()) {
            gtmCategory = GTMHelper.Category.PLAY_PROGRESS_DOWNLOAD;
        } else {
            gtmCategory = GTMHelper.Category.PLAY_PROGRESS_VOD;
        }
        return gtmCategory;
    }

    /**
     * Each event carries the GTMHelper content label of the current media.
     */
    private void playProgressGTMEvent(GTMHelper.Category category, GTMHelper.SubCategory subCategory) {
        GtmUtils.pushPlayEvent(category, subCategory, GTMHelper.getInstance().getContentLabel(media.getContent()));
    }


    /**
     * Recolours the progress and background layers of the bar with live or VOD colours; any
     * failure, such as a drawable that is not a LayerDrawable, is logged and not rethrown.
     */
    public void tintSeekBarAccordingToMediaType() {
        try {
            int accentColor = media.isLive() ? R.color.player_live_accent : R.color.colorAccent;
            int groundColor = media.isLive() ? R.color.player_background_progress_live_accent : R.color.player_background_progress_vod_accent;
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            LayerDrawable layerDrawable = ((LayerDrawable) this.playerOverlayProgress.getProgressDrawable().getCurrent());
            Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
            progressDrawable.setColorFilter(ContextCompat.getColor(context, accentColor), mode);
            backgroundDrawable.setColorFilter(ContextCompat.getColor(context, groundColor), mode);
            layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
            layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Stores the media that every other method reads and fills the header: title, subtitle,
     * air-time range for live, and channel logo. It must run before setMediaPlayerControl.
     */
    public void setContentInfo(Media media) {
        this.media = media;
        if (media.isLive()) {
            // Start-over and catchup playback can pause, so the controller row shows only
            // play/pause; plain live hides the whole row, and no live mode offers 30-second skips.
            if (playFromStartOverOrCatchup(media.getContent())) {
                playerOverlayPlayPause.setVisibility(VISIBLE);
                playerOverlayVODControllers.setVisibility(VISIBLE);
                playerOverlayPlayRewind.setVisibility(GONE);
                playerOverlayPlayForward.setVisibility(GONE);
            } else {
                playerOverlayVODControllers.setVisibility(GONE);
                playerOverlayPlayPause.setVisibility(GONE);
                playerOverlayPlayRewind.setVisibility(GONE);
                playerOverlayPlayForward.setVisibility(GONE);
            }

            playerOverlayTitle.setText(media.getContent().getTitle());
            if (media.getContent() instanceof LiveEpisode) {
                LiveEpisode content = (LiveEpisode) media.getContent();
                playerOverlaySubtitle.setText(EpisodeHelper.getEpisodeSubtitle(context, content));
            }
            LiveContent liveContent = (LiveContent) media.getContent();
            // Start and end times are multiplied by 1000 because DateTime takes epoch
            // milliseconds.
            DateTime dtInitial = new DateTime(liveContent.getStartTime() * 1000L);
            DateTime dtFinal = new DateTime(liveContent.getEndTime() * 1000L);
            playerOverlayLiveTime.setVisibility(VISIBLE);
            playerOverlayLiveTime.setText(context.getResources().getString(R.string.player_live_time,
                    dtInitial.toString(context.getString(R.string.all_date_mask_hour_and_minutes)),
                    dtFinal.toString(context.getString(R.string.all_date_mask_hour_and_minutes))));
        } else if (media.getContent() instanceof Episode) {
            Episode content = (Episode) media.getContent();
            playerOverlayTitle.setText(content.getSeriesTitle());
            // Episodes without a title of their own get the short subtitle; titled ones get the
            // extended form.
            if (TextUtils.isEmpty(content.getTitle())) {
                playerOverlaySubtitle.setText(EpisodeHelper.getEpisodeSubtitle(context, content));
            } else {
                playerOverlaySubtitle.setText(EpisodeHelper.getEpisodeSubtitleExtended(context, content));
            }
            // Downloaded episodes skip the episode selector and the next-episode request.
            if (media.getMediaType() != Media.MediaType.DOWNLOADED) {
                episodeSelector.setVisibility(VISIBLE);
                setupNextContent((Episode) media.getContent());
            }
        } else {
            playerOverlayTitle.setText(media.getContent().getTitle());
        }
        // Title and subtitle become visible only when they received text.
        if (!TextUtils.isEmpty(playerOverlayTitle.getText())) {
            playerOverlayTitle.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(playerOverlaySubtitle.getText())) {
            playerOverlaySubtitle.setVisibility(VISIBLE);
        }
        // A single-channel item shows the logo of its first TV channel, loaded asynchronously by
        // Picasso.
        if (media.getContent().getTvChannelType() == Content.TvChannelType.SINGLE_CHANNEL) {
            playerOverlayLogo.setVisibility(VISIBLE);
            playerOverlayLogoDivisor.setVisibility(VISIBLE);
            Picasso.with(context).load(media.getContent().getTvChannel().get(0).getLogo()).into(playerOverlayLogo);
        } else {
            playerOverlayLogo.setVisibility(GONE);
            playerOverlayLogoDivisor.setVisibility(GONE);
        }
        // The audio and subtitle button ends up hidden for every media type here.
        audioSubtitleSelectorView.setVisibility(GONE);
    }

    /**
     * Asks ContentApi for the episode after the given one. A result without a cpId is ignored, and
     * nextContentStatus is left unchanged. The NextContentView is created and attached once, then
     * reused; tapping its container dismisses the card unless it is LOCKED. Storing the episode
     * and setting AVAILABLE arms checkNextEpisode.
     */
    private void setupNextContent(Episode contentAPI) {
        ContentApi.getInstance()
                .getNextEpisode(FlavorApp.getInstance().getDeviceType(), contentAPI)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .subscribe(nextEpisode -> {
                    if (nextEpisode != null && nextEpisode.getCpId() != null) {
                        if (nextContentView == null) {
                            nextContentView = new NextContentView(context, this);
                            nextContentLayout.addView(nextContentView);
                            nextContentLayout.setOnClickListener(v -> {
                                if (nextContentStatus != NextContentStatus.LOCKED) {
                                    nextContentStatus = NextContentStatus.DISMISSED;
                                    hideNextContent(false);
                                }
                            });
                        }
                        nextContent = nextEpisode;
                        nextContentStatus = NextContentStatus.AVAILABLE;
                    }
                }, throwable -> Timber.e(throwable, "onShowNextContent: %s", throwable.getMessage()));
    }

    public void show() {

        // Rebuilds the overlay only when it was hidden; if it is already visible, show just
        // restarts the auto-hide countdown, unless the overlay is locked.
        if (isHidden) {
            playerOverlayListener.onShowListener();
            playerOverlayLayout.setVisibility(View.VISIBLE);

            switch (overlayMode) {
                // In next-content mode only the card appears, without controls or bar, and
                // isHidden stays true in this branch.
                case NEXT_CONTENT:
                    playerOverlayControls.setVisibility(GONE);
                    progressBarLayout.setVisibility(GONE);
                    nextContentLayout.setVisibility(View.VISIBLE);
                    nextContentView.show();
                    break;
                default:
                    setBottomLayout();
                    startSeekBarUpdating();
                    if (playerUiController.isPlaying()) {
                        playerOverlayPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_big);
                    } else {
                        playerOverlayPlayPause.setImageResource(R.drawable.ic_play_circle_outline_big);
                    }
                    // The overlay becomes its own touch listener once first shown, so later
                    // touches can toggle it.
                    this.setOnTouchListener(this);
                    isHidden = false;
                    if (!ConnectivityHelper.isNetworkAvailable()) {
                        connectionListener.onDisconnected();
                    }
                    playerOverlayControls.setVisibility(View.VISIBLE);
                    // Controls fade in from fully transparent while the bar slides up from below
                    // the view's bottom edge.
                    playerOverlayControls.setAlpha(0f);
                    playerOverlayControls.animate()
                            .alpha(1f);
                    progressBarLayout.setTranslationY(this.getHeight());
                    progressBarLayout.animate()
                            .translationY(playerOverlayBarY);
                    break;
            }
        }
        // Locked states (paused, loading, selectors, next-content card) keep the overlay up until
        // it is unlocked.
        if (!isLocked) {
            autoHide();
        }
    }

    /**
     * Refuses to run while already hidden, locked, mid-drag or showing the episode list. Otherwise
     * it cancels any pending auto-hide, hides connection snackbars, stops bar refreshes, notifies
     * the listener, fades the controls out and slides the bar down by the view's height.
     */
    public void hideOverlay() {
        if (!isHidden && !isLocked && !isSeeking && overlayMode != OverlayMode.EPISODE_LIST) {
            if (hideOverlaySubscription != null && !hideOverlaySubscription.isUnsubscribed())
                hideOverlaySubscription.unsubscribe();

            connectionListener.hideConnectionSnackBars();
            Timber.d("Hiding overlay");
            stopSeekBarUpdating();
            playerOverlayListener.onHideListener();
            isHidden = true;
            playerOverlayControls.animate()
                    .alpha(0f);
            progressBarLayout.animate()
                    .translationY(this.getHeight())
                    .withEndAction(() -> {
                        playerOverlayLayout.setVisibility(View.VISIBLE);
                    });
        } else {
            Timber.d("Tried but couldn't hide overlay");
        }
    }

    /**
     * Cancels any running countdown before starting a new one, so each call restarts the
     * three-second delay instead of stacking timers.
     */
    public void autoHide() {
        if (hideOverlaySubscription != null && !hideOverlaySubscription.isUnsubscribed())
            hideOverlaySubscription.unsubscribe();
        hideOverlaySubscription = getHideOverlayTimerObservable().subscribe(aLong -> {
            hideOverlay();
        }, throwable -> Timber.e(throwable, "autoHide error: %s", throwable.getMessage()));
    }

    /**
     * Emits once after HIDE_DELAY_MS on the main thread, so hideOverlay changes views on the UI
     * thread.
     */
    public Observable<Long> getHideOverlayTimerObservable() {
        return Observable.timer(HIDE_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stops the one-second tick and the next-content countdown and hides the bar; init must run
     * again to restart the tick.
     */
    public void reset() {
        if (seekBarSubscription != null) {
            seekBarSubscription.unsubscribe();
        }
        progressBarLayout.setVisibility(GONE);
        if (nextContentView != null)
            nextContentView.unsubscribeTimer();
    }

    @OnClick(R.id.player_overlay_play_pause)
    public void togglePlay() {
        // Decides by the controller's current state, so the button always toggles whatever is
        // happening now.
        if (playerUiController.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @OnClick(R.id.player_overlay_rewind)
    public void rewind() {
        // Jumps back by SEEK_TIME; unlike forward it does not restart the auto-hide countdown, and
        // the label is recomputed from the bar position that setBottomLayout just set.
        playerUiController.seekTo(playerUiController.getCurrentPosition() - SEEK_TIME);
        setBottomLayout();
        updateTimeText();
    }

    @OnClick(R.id.player_overlay_forward)
    public void forward() {
        // Restarts the auto-hide countdown, then jumps ahead by SEEK_TIME.
        autoHide();
        playerUiController.seekTo(playerUiController.getCurrentPosition() + SEEK_TIME);
        setBottomLayout();
    }

    @OnClick(R.id.player_overlay_go_to_live)
    public void goTolive() {
        // Pausing first also locks the overlay; the listener receives the id of the content's
        // first TV channel to tune back to live.
        pause();
        LiveContent liveContent = (LiveContent) media.getContent();
        autoHide();
        setBottomLayout();
        playerOverlayListener.onGoToLiveButtonClick(liveContent.getTvChannel().get(0).getId());

    }

    @OnClick(R.id.player_overlay_start_over)
    public void startOverClick() {
        // Catchup playback rewinds the current stream locally; any other case asks the listener to
        // start over on the channel.
        if (((LiveContent) media.getContent()).isPlayFromCatchup()) {
            playCatchup();
        } else {
            startOver();
        }
    }

    public void playCatchup() {
        // Pausing before the seek and playing after it restores the icon, unlocks the overlay and
        // restarts auto-hide in one sequence.
        pause();
        playerUiController.seekTo(0);
        play();
        autoHide();
        setBottomLayout();
    }

    public void startOver() {
        pause();
        LiveContent liveContent = (LiveContent) media.getContent();
        // Records the start-over analytics event, then hands the first channel's id to the
        // listener to start the programme over.
        GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_STARTOVER_FROM_PLAYER, GTMHelper.getInstance().getContentLabel(liveContent));
        playerOverlayListener.onStartOverClick(liveContent.getTvChannel().get(0).getId());
        autoHide();
        setBottomLayout();
    }

    @OnClick(R.id.player_overlay_episode_selector)
    public void openEpisodeSelector() {
        // When offline, opens the offline popup instead; when online, switches the icon to its on
        // state, which stopEpisodeSelectorMode switches back.
        if (!ConnectivityHelper.isNetworkAvailable()) {
            ActivityRoutes.launchOfflinePopup(context);
        } else {
            episodeSelector.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_episodes_on, null));
            playerOverlayListener.onEpisodeSelectorClick(media.getContent());
        }
    }

    @OnClick(R.id.player_overlay_settings_audio_subtitle)
    public void openAudioAndSubtitlesSelection() {
        if (!ConnectivityHelper.isNetworkAvailable()) {
            ActivityRoutes.launchOfflinePopup(context);
        } else {
            playerOverlayListener.onAudioAndSubtitleClick(media.getContent());
        }
    }

    private void pause() {
        // Pausing stops bar refreshes and locks the overlay, so the controls stay on screen.
        stopSeekBarUpdating();
        playerUiController.pause();
        this.playerOverlayPlayPause.setImageResource(R.drawable.ic_play_circle_outline_big);
        lockOverlay();
    }

    private void play() {
        // Reverses pause: refreshes resume, the overlay unlocks and the three-second auto-hide
        // starts again.
        startSeekBarUpdating();
        playerUiController.resume();
        this.playerOverlayPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_big);
        unlockOverlay();
        autoHide();
    }

    public void setBottomLayout() {
        // Does nothing until the controller reports a non-zero duration, except for live, which
        // needs none.
        if (playerUiController.getDuration() != 0 || media.isLive()) {
            progressBarLayout.setVisibility(VISIBLE);

            if (media.isLive()) {
                LiveContent content = (LiveContent) media.getContent();
                // Live always labels the end of the bar with the uppercase live string instead of
                // a total time.
                playerOverlayTotalTime.setText(getResources().getString(R.string.all_player_live).toUpperCase());
                playerOverlayTotalTime.setTypeface(null, Typeface.BOLD);

                if (playFromStartOverOrCatchup(content)) {
                    // Start-over and catchup progress comes from the player position, scaled to
                    // 0..1000; a fraction of 0.4 gives 400.
                    int progress = (int) (LiveContentHelper.getCurrentContentProgress((LiveContent) media.getContent(), playerUiController.getCurrentPosition()) * 1000);
                    playerOverlayProgress.setProgress(progress);
                    playerOverlayStartOver.setColorFilter(ContextCompat.getColor(context, R.color.yellow), PorterDuff.Mode.SRC_IN);
                    playerOverlayTotalTime.setTextColor(ContextCompat.getColor(context, R.color.white));

                    playerOverlayProgress.setEnabled(true);
                } else {
                    playerOverlayTotalTime.setTextColor(ContextCompat.getColor(context, R.color.player_live_accent));
                    playerOverlayStartOver.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
                    // Plain live uses LiveContentHelper's progress through the programme,
                    // independent of the player position.
                    int progress = (int) (LiveContentHelper.getLiveContentProgress((LiveContent) media.getContent()) * 1000);
                    playerOverlayProgress.setProgress(progress);
                    playerOverlayProgress.setEnabled(true);
                }
                playerOverlayCurrentTime.setText(null);

                if (episodeSelector != null) {
                    episodeSelector.setVisibility(GONE);
                }
                // Zero bounds and zero alpha hide the thumb on live bars.
                playerOverlayProgress.getThumb().setBounds(0, 0, 0, 0);
                playerOverlayProgress.getThumb().setAlpha(0);
                if (isCatchup(content) || isStartOver(content)) {
                    playerOverlayStartOver.setVisibility(VISIBLE);
                } else {
                    playerOverlayStartOver.setVisibility(GONE);
                }

            } else {
                playerOverlayStartOver.setVisibility(GONE);
                playerOverlayProgress.setEnabled(true);
                playerOverlayCurrentTime.setVisibility(VISIBLE);
                playerOverlayTotalTime.setText(ConverterHelper.convertSecondsToTime(playerUiController.getDuration()));
                // Multiplying by 1000L keeps the product in long range, since an int product
                // overflows once the position passes 2,147,483; for example 1,800,000 into
                // 3,600,000 gives 1,800,000,000 / 3,600,000 = 500.
                long progress = playerUiController.getCurrentPosition() * 1000L / playerUiController.getDuration();
                playerOverlayProgress.setProgress((int) progress);
                playerOverlayCurrentTime.setText(ConverterHelper.convertSecondsToTime(playerUiController.getCurrentPosition()));
                // VOD shows the thumb again at full alpha.
                playerOverlayProgress.getThumb().setAlpha(255);
            }
            // Runs last so the time label follows the newly set thumb position.
            changeTimePosition();
        }
    }

    /**
     * Centres the current-time label on the thumb. The thumb's right edge plus the thumb offset,
     * minus half the thumb width, gives the thumb centre inside the bar. Adding the bar's x moves
     * that centre into this layout, and half of the label's measured width is then subtracted.
     */
    private void changeTimePosition() {

        int x = (int) playerOverlayProgress.getX();
        float pos = (float) (playerOverlayProgress.getThumb().getBounds().right + playerOverlayProgress.getThumbOffset() - playerOverlayProgress.getThumb().getBounds().width() / 2) + x - (playerOverlayCurrentTime.getMeasuredWidth() / 2);
        playerOverlayCurrentTime.setTranslationX(pos);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags on VOD update the label; the actual seek waits for onStopTrackingTouch,
        // so the player seeks once per drag.
        if (fromUser && !media.isLive()) {
            changeTimePosition();
            updateTimeText();
        }
    }

    /**
     * Maps the bar position back to a time as duration × progress / 1000, computed in long so the
     * product cannot overflow; 3,600,000 at progress 250 gives 900,000.
     */
    private void updateTimeText() {
        long timeText = (long) playerUiController.getDuration() * playerOverlayProgress.getProgress() / PROGRESS_BAR_MAX;
        playerOverlayCurrentTime.setText(ConverterHelper.convertSecondsToTime((int) timeText));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks seeking so that hideOverlay and checkNextEpisode stay inactive mid-drag, pauses if
        // playing, and locks the overlay even when playback was already paused.
        isSeeking = true;
        if (playerUiController.isPlaying()) {
            pause();
        }
        lockOverlay();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the dropped position, scaled like updateTimeText. isSeeking stays true until
        // onSeekComplete is called, so the overlay stays up while the player seeks.
        long seekTime = (long) seekBar.getProgress() * playerUiController.getDuration() / PROGRESS_BAR_MAX;
        playerUiController.seekTo((int) seekTime);
        setBottomLayout();
    }

    public void onSeekComplete() {
        // Ends the seek begun by a drag and resumes playback, which also unlocks the overlay and
        // restarts auto-hide; in LIVE mode playback is not resumed.
        isSeeking = false;
        if (overlayMode != OverlayMode.LIVE)
            play();
    }

    public void unlockOverlay() {
        isLocked = false;
    }

    public void lockOverlay() {
        // Locking cancels a pending auto-hide, while unlocking starts no new one, so callers pair
        // unlockOverlay with autoHide or hideOverlay.
        isLocked = true;
        if (hideOverlaySubscription != null && !hideOverlaySubscription.isUnsubscribed()) {
            hideOverlaySubscription.unsubscribe();
        }
    }

    public void startLiveMode() {
        // Hides the control row and locks the overlay, so it neither auto-hides nor hides on touch
        // until stopLiveMode.
        overlayMode = OverlayMode.LIVE;
        lockOverlay();
        playerOverlayControls.setVisibility(GONE);
    }

    public void stopLiveMode() {
        unlockOverlay();
        // If playback has completed, switches to the next-content card in LOCKED state, which
        // ignores taps on its container and is shown with its background; otherwise returns to
        // DEFAULT with controls and auto-hide.
        if (!playerUiController.isCompleted()) {
            overlayMode = OverlayMode.DEFAULT;
            unlockOverlay();
            autoHide();
            playerOverlayControls.setVisibility(VISIBLE);
        } else {
            overlayMode = OverlayMode.NEXT_CONTENT;
            nextContentStatus = NextContentStatus.LOCKED;
            hideOverlay();
            showNextContent();
        }
    }

    public void startEpisodeSelectorMode() {
        // hideOverlay also refuses to run while the mode is EPISODE_LIST.
        overlayMode = OverlayMode.EPISODE_LIST;
        lockOverlay();
        playerOverlayControls.setVisibility(GONE);
    }

    public void startSubtitleSectorMode() {
        overlayMode = OverlayMode.SUBTITLE_SELECTION;
        lockOverlay();
        // VOD pauses while audio and subtitle choices are open; live keeps playing.
        if (!media.isLive()) {
            pause();
        }
    }

    public void stopEpisodeSelectorMode() {
        // Resets the selector icon, then leaves EPISODE_LIST the same way stopLiveMode leaves
        // LIVE.
        episodeSelector.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_episodes_off, null));

        unlockOverlay();
        if (!playerUiController.isCompleted()) {
            overlayMode = OverlayMode.DEFAULT;
            unlockOverlay();
            autoHide();
            playerOverlayControls.setVisibility(VISIBLE);
        } else {
            overlayMode = OverlayMode.NEXT_CONTENT;
            nextContentStatus = NextContentStatus.LOCKED;
            hideOverlay();
            showNextContent();
        }
    }

    public void stopSubtitleSectorMode() {
        // Resumes only when playback has not completed; otherwise the mode stays
        // SUBTITLE_SELECTION.
        if (!playerUiController.isCompleted()) {
            overlayMode = OverlayMode.DEFAULT;
            play();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press while the overlay is visible and unlocked hides it, first dropping the
        // next-content card if it is up. Every other event, including later events of the same
        // gesture, calls show. Returning false lets the touch continue to child views.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isHidden && !isLocked) {
            if (overlayMode == OverlayMode.NEXT_CONTENT) {
                overlayMode = OverlayMode.DEFAULT;
                hideNextContent(false);
            }
            hideOverlay();
        } else {
            show();
        }
        return false;
    }
    public Observable<Long> getSeekBarTimerObservable() {
        // Ticks every SEEK_BAR_REFRESH_MS on the main thread; errors are logged here and again by
        // the subscriber in setupSeekBarTimer.
        return Observable.interval(SEEK_BAR_REFRESH_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnError(throwable -> Timber.e(throwable, "updateSeekBarObservable: %s", throwable.getMessage()));
    }

    public void startSeekBarUpdating() {
        updateSeekBar = true;
    }

    private void checkNextEpisode() {
        // Acts only for VOD while the overlay is hidden, no drag is in progress, the episode list
        // is closed and a next episode was found. Reaching 98% of the duration with status
        // AVAILABLE opens the card. Seeking back below that point after a dismissal re-arms the
        // status to AVAILABLE.
        if (nextContentStatus != NextContentStatus.NONE
                && !media.isLive()
                && overlayMode != OverlayMode.EPISODE_LIST
                && !isSeeking
                && isHidden) {

            // The positive check prevents a zero threshold, which would match any position while
            // the duration is still zero.
            if (getSecondsThreshold() > 0
                    && playerUiController.getCurrentPosition() >= getSecondsThreshold()
                    && nextContentStatus == NextContentStatus.AVAILABLE) {
                Timber.d("checkNextEpisode: " + playerUiController.getCurrentPosition() + " - " + getSecondsThreshold());
                overlayMode = OverlayMode.NEXT_CONTENT;
                showNextContent();

            } else if (playerUiController.getCurrentPosition() < getSecondsThreshold()
                    && nextContentStatus == NextContentStatus.DISMISSED) {
                nextContentStatus = NextContentStatus.AVAILABLE;
            }
        }
    }

    private int getSecondsThreshold() {
        // Truncated threshold in getDuration's units: 3,600,000 × 0.98 = 3,528,000.
        return (int) (playerUiController.getDuration() * SHOW_NEXT_EPISODE_PERCENT_THRESHOLD);
    }

    public void stopSeekBarUpdating() {
        updateSeekBar = false;
    }

    public void setPlayerLoadingVisibility(boolean isLoading) {
        // While loading starts, NONE becomes DEFAULT, the overlay locks, the spinner and overlay
        // appear and play/pause hides. When loading ends, play/pause returns (plain live instead
        // hides the controller row). Then, outside LIVE mode and with no pending auto-hide
        // countdown, the overlay unlocks and hides at once.
        if (isLoading) {
            if (overlayMode == OverlayMode.NONE) {
                overlayMode = OverlayMode.DEFAULT;
            }
            lockOverlay();
            loadingView.setVisibility(VISIBLE);
            if (media.getContent() instanceof LiveContent) {
                LiveContent content = (LiveContent) media.getContent();
                if (content.isPlayFromStartOver() || content.isPlayFromCatchup()) {
                    playerOverlayPlayPause.setVisibility(View.GONE);
                } else {
                    playerOverlayVODControllers.setVisibility(VISIBLE);
                    playerOverlayPlayPause.setVisibility(GONE);
                }
            } else {
                playerOverlayPlayPause.setVisibility(GONE);
            }
            show();
        } else {
            loadingView.setVisibility(GONE);
            if (media.getContent() instanceof LiveContent) {
                LiveContent content = (LiveContent) media.getContent();
                if (content.isPlayFromStartOver() || content.isPlayFromCatchup()) {
                    playerOverlayPlayPause.setVisibility(View.VISIBLE);
                } else {
                    playerOverlayVODControllers.setVisibility(GONE);
                }
            } else {
                playerOverlayPlayPause.setVisibility(View.VISIBLE);
            }
            if (overlayMode != OverlayMode.LIVE && (hideOverlaySubscription == null || hideOverlaySubscription.isUnsubscribed())) {
                unlockOverlay();
                hideOverlay();
            }
        }
    }

    @Override
    public void OnMediaError(String errorCode, String description) {
        Timber.e("OnMediaError - code: %s message: %s", errorCode, description);
        // Each error is reported to the listener first, then the loading state ends and the
        // spinner hides.
        playerOverlayListener.onGenericError(errorCode, description);
        setPlayerLoadingVisibility(false);
    }

    @Override
    public void OnInitSilentDRMError(String description) {
        Timber.e("OnInitSilentDRMError - Message: %s", description);
        playerOverlayListener.onDRMError(description);
        setPlayerLoadingVisibility(false);
    }

    @Override
    public void OnSetDataSourceError(String description) {
        Timber.e("OnSetDataSourceError - Message: %s", description);
        // Data-source failures carry no error code of their own, so the listener receives "0".
        playerOverlayListener.onGenericError("0", description);
        setPlayerLoadingVisibility(false);
    }

    public void hideNextContent(boolean firstFrame) {
        // Acts only while the card container is visible. A LOCKED card, shown after completion,
        // closes only when firstFrame is true; otherwise closing returns to DEFAULT, unlocks and
        // shows the normal controls.
        if (nextContentLayout.getVisibility() == View.VISIBLE && (firstFrame || nextContentStatus != NextContentStatus.LOCKED)) {
            nextContentView.hide();
            overlayMode = OverlayMode.DEFAULT;
            unlockOverlay();
            show();
        }
    }

    public void showNextContent() {
        // When the card container is gone, a LOCKED card shows its background. Any other status is
        // marked DISMISSED at once, so later ticks don't reopen the card until the position drops
        // below the threshold. The card is then filled with nextContent, shown and locked. If a
        // LOCKED card is already visible, only its background image is displayed.
        if (nextContentLayout.getVisibility() == GONE) {
            if (nextContentStatus == NextContentStatus.LOCKED) {
                nextContentView.showBackground();
            } else {
                nextContentStatus = NextContentStatus.DISMISSED;
                nextContentView.hideBackground();
            }
            overlayMode = OverlayMode.NEXT_CONTENT;
            nextContentView.init(nextContent);
            show();
            lockOverlay();
        } else if (nextContentLayout.getVisibility() == View.VISIBLE && nextContentStatus == NextContentStatus.LOCKED) {
            nextContentView.displayBackgroundImage();
        }
    }

    @Override
    public void onPlayNextContentClick(Content content) {
        // A tap on the card's play action asks the listener to play the given content.
        playerOverlayListener.onPlayNextContentClick(content);
    }

    @Override
    public void onCounterEnd(Content content) {
        // The end of the card's countdown plays the content just as a tap would.
        playerOverlayListener.onPlayNextContentClick(content);
    }

    @Override
    public void onHidded() {
        // Making the container GONE lets showNextContent set the card up again the next time.
        nextContentLayout.setVisibility(View.GONE);
    }

    public OverlayMode getOverlayMode() {
        return overlayMode;
    }

    public void setOverlayMode(OverlayMode overlayMode) {
        this.overlayMode = overlayMode;
    }

    public void setNextContentStatus(NextContentStatus nextContentStatus) {
        this.nextContentStatus = nextContentStatus;
    }

    public NextContentStatus getNextContentStatus() {
        return nextContentStatus;
    }

    public String getPlayerStatistics() {
        // Joins rendering frames per second, stream bitrate and buffered duration, read from the
        // player SDK's static statistics, with localized labels.
        return getContext().getString(R.string.player_rendering_fps) + RenderingStatistics.getFramesPerSecond()
                + " - " + getContext().getString(R.string.player_playback_bitrate) + PlaybackStatistics.getStreamBitrate()
                + " - " + getContext().getString(R.string.player_playback_buffered_duration) + PlaybackStatistics.getBufferedDuration();
    }

    public boolean getIsSeeking() {
        return isSeeking;
    }

    public boolean isHidden() {
        return isHidden;
    }

    private Boolean playFromStartOverOrCatchup(Content content) {
        // Content that is not live is never start-over or catchup playback.
        if (content instanceof LiveContent) {
            LiveContent liveContent = (LiveContent) content;
            return liveContent.isPlayFromCatchup() || liveContent.isPlayFromStartOver();
        }
        return false;
    }

    private boolean isCatchup(LiveContent content) {
        // Because && binds tighter than ||, this is true for a past programme with catchup rights,
        // or whenever catchup playback is already active.
        return content.isCatchup() && content.getLiveContentStatus() == LiveContent.LiveContentStatus.PAST || content.isPlayFromCatchup();
    }

    private boolean isStartOver(LiveContent content) {
        // Likewise, true for a programme currently live with start-over rights, or whenever
        // start-over playback is active.
        return content.isStartOver() && content.getLiveContentStatus() == LiveContent.LiveContentStatus.LIVE || content.isPlayFromStartOver();
    }

    /**
     * Lifecycle of the next-episode offer: NONE until one is fetched, AVAILABLE when it may open,
     * DISMISSED after it opened or was closed, and LOCKED after playback completed. getValue
     * exposes the numeric code.
     */
    public enum NextContentStatus {
        NONE(0),
        AVAILABLE(1),
        VISIBLE(2),
        DISMISSED(3),
        LOCKED(4);
        private final int value;

        NextContentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * What the overlay shows beyond the plain controls; NONE lasts until loading first starts or a
     * mode is set.
     */
    public enum OverlayMode {
        NONE(0),
        DEFAULT(1),
        NEXT_CONTENT(2),
        EPISODE_LIST(3),
        LIVE(4),
        SUBTITLE_SELECTION(5);
        private final int value;

        OverlayMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
