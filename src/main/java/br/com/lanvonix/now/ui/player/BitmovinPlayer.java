/*
 * Drives the Bitmovin player behind PlayerControllerInterface. initVideoPlayer must run first: it
 * puts a new player view in the container, registers this object for the player's events and loads
 * the first media. The player's onReady then calls start, which seeks to the bookmark and plays.
 * Positions are kept in milliseconds while the Bitmovin player works in seconds, so each getter
 * and seek converts. closePlayer destroys the player and clears it; the track and volume methods
 * need a player between initVideoPlayer and closePlayer.
 */
package br.com.lanvonix.now.ui.player;

import android.widget.FrameLayout;

import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.player.listeners.PlayerOverlayListener;
import br.com.lanvonix.now.ui.player.subtitle.ConfigType;

import com.bitmovin.player.BitmovinPlayerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * The player engine for live content and for devices without the native player SDK. It plays the
 * media through the Bitmovin player and reports to the overlay and the activity as DorsafenPlayer
 * does: start once prepared, seeks, errors and completion.
 */
public class BitmovinPlayer implements PlayerControllerInterface, com.bitmovin.player.BitmovinPlayer.EventListener {

    /**
     * Id of the subtitle entry that means "off"; selectTrack turns it into a null subtitle.
     */
    private static final String SUBTITLE_OFF = "-1";

    private com.bitmovin.player.BitmovinPlayer player;
    private PlayerOverlay playerOverlay;
    private PlayerOverlayListener playerOverlayListener;
    private Media currentMedia;

    /**
     * Resume point in milliseconds, taken from the bookmark, from seekTo and from pause.
     */
    private int currentPosition;
    private boolean isCompleted;
    private boolean playerIsPaused;
    private long timeBeforeMediaStarted;
    /**
     * Epoch seconds; stays -1 until start has run once, while timeBeforeMediaStarted is set in
     * initVideoPlayer.
     */
    private long timeUntilMediaStarted = -1;

    @Override
    public void initVideoPlayer(@NotNull FlavorActivity activity, @NotNull PlayerOverlay playerOverlay,
                                @NotNull Media media, @NotNull FrameLayout playerContainer) {
        // Stamped before the view and the media load, so the gap to timeUntilMediaStarted covers
        // loading.
        timeBeforeMediaStarted = System.currentTimeMillis() / 1000;

        BitmovinPlayerView playerView = new BitmovinPlayerView(activity);
        // Clears the container so that only this new player view sits in it.
        playerContainer.removeAllViews();
        playerContainer.addView(playerView);
        player = playerView.getPlayer();
        player.setEventListener(this);

        this.playerOverlay = playerOverlay;
        try {
            playerOverlayListener = (PlayerOverlayListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implement PlayerOverlayListener");
        }
        // changeMedia calls player.load, so it must come after the player is assigned.
        changeMedia(media);
    }

    /**
     * Bookmark seconds become milliseconds; start() seeks there unless the media is live.
     */
    @Override
    public void changeMedia(@NotNull Media media) {
        currentMedia = media;
        // A bookmark of 90 seconds becomes 90000 ms.
        currentPosition = media.getBookMark() * 1000;
        isCompleted = false;
        // Loading is asynchronous; playback starts only when the player calls onReady.
        player.load(media.getMediaUrl());
    }

    @Override
    public void onReady() {
        Timber.d("onReady");
        playerOverlay.setMediaPlayerControl();
        playerOverlayListener.onVideoStart();
        playerOverlay.setKeepScreenOn(true);
        start();
    }

    @Override
    public void start() {
        isCompleted = false;
        playerIsPaused = false;
        // A position of 0 means play from the beginning, and live media never seeks.
        if (currentPosition > 0 && !currentMedia.isLive()) {
            seekTo(currentPosition);
        }
        player.play();
        // Stamped when play is requested, in whole seconds.
        timeUntilMediaStarted = System.currentTimeMillis() / 1000;
    }

    @Override
    public void onPlay() {
        // Hides the loading indicator once the player reports playback.
        playerOverlay.setPlayerLoadingVisibility(false);
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onTimeChanged(double time) {
    }

    @Override
    public void onSeeked() {
        if (playerOverlayListener != null) {
            playerOverlayListener.onSeekComplete();
        }
    }

    @Override
    public void onPlaybackFinished() {
        isCompleted = true;
        if (playerOverlayListener != null) {
            playerOverlayListener.onVideoComplete();
        }
    }

    @Override
    public void onError(int code, String message) {
        // The numeric code is passed to the overlay as a string.
        playerOverlay.OnMediaError(String.valueOf(code), message);
    }

    @Override
    public void pause() {
        if (player != null) {
            int position = getCurrentPosition();
            // Keeps the last non-zero position, so a 0 reading does not wipe the resume point.
            if (position > 0) {
                currentPosition = position;
            }
            player.pause();
            playerIsPaused = true;
        }
    }

    @Override
    public void resume() {
        playerIsPaused = false;
        if (player != null) {
            player.play();
        }
    }

    @Override
    public int getDuration() {
        // Seconds as a double become whole milliseconds; 12.5 s gives 12500, and a missing player
        // gives 0.
        return player != null ? (int) (player.getDuration() * 1000) : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? (int) (player.getCurrentTime() * 1000) : 0;
    }

    @Override
    public void seekTo(int pos) {
        currentPosition = pos;
        // Dividing by 1000.0 keeps fractions, so 1500 ms seeks to 1.5 s.
        player.seek(pos / 1000.0);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }

    @Override
    public boolean getPlayerIsPaused() {
        return playerIsPaused;
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            // Unload leaves the player instance in place for another load; only closePlayer
            // destroys it.
            player.unload();
        }
    }

    @Override
    public void closePlayer() {
        if (playerOverlay != null) {
            playerOverlay.setMediaPlayerControl();
            playerOverlay.reset();
        }
        if (player != null) {
            player.destroy();
            // With the field null, the null-checked getters return their defaults, 0 or false.
            player = null;
        }
    }

    @Override
    public void onConnect() {
    }

    /**
     * Audio renditions, then subtitles headed by the "-1" entry that turns them off.
     */
    @NotNull
    @Override
    public Pair<ArrayList<Pair<String, String>>, ArrayList<Pair<String, String>>> getTracks() {
        ArrayList<Pair<String, String>> audioTracks = new ArrayList<>();
        ArrayList<Pair<String, String>> subtitleTracks = new ArrayList<>();
        // The off entry sits at index 0, so getCurrentSubtitlePosition adds 1 to the player's list
        // index.
        subtitleTracks.add(new Pair<>(SUBTITLE_OFF, "Desativado"));
        for (com.bitmovin.player.BitmovinPlayer.Track track : player.getAvailableAudio()) {
            audioTracks.add(new Pair<>(track.getId(), track.getLabel()));
        }
        for (com.bitmovin.player.BitmovinPlayer.Track track : player.getAvailableSubtitles()) {
            subtitleTracks.add(new Pair<>(track.getId(), track.getLabel()));
        }
        return new Pair<>(audioTracks, subtitleTracks);
    }

    @Override
    public void selectTrack(@NotNull ConfigType configType, @NotNull String trackId) {
        if (configType == ConfigType.AUDIO) {
            player.setAudio(trackId);
        } else {
            player.setSubtitle(SUBTITLE_OFF.equals(trackId) ? null : trackId);
        }
    }

    @Override
    public void deselectTrack(@NotNull String trackId) {
        // The trackId is not read; any deselect turns subtitles off.
        player.setSubtitle(null);
    }

    @Override
    public int getCurrentAudioPosition() {
        // List.indexOf gives -1 when the current audio is not in the available list.
        return player.getAvailableAudio().indexOf(player.getAudio());
    }

    /**
     * Position in the subtitle list of getTracks, where 0 is "off".
     */
    @Override
    public int getCurrentSubtitlePosition() {
        List<com.bitmovin.player.BitmovinPlayer.Track> subtitles = player.getAvailableSubtitles();
        // The second available subtitle gives 1 + 1 = 2; a current subtitle not in the list gives
        // -1 + 1 = 0, the off entry.
        return subtitles.indexOf(player.getSubtitle()) + 1;
    }

    @Override
    public float getVolume() {
        // The player's 0–100 volume becomes 0–1; 50 gives 0.5.
        return player.getVolume() / 100f;
    }

    @Override
    public void setVolume(float volume) {
        // The cast truncates: 0.75 gives 75, and 0.999 gives 99.
        player.setVolume((int) (volume * 100));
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
    public long getTimeUntilMediaStarted() {
        return timeUntilMediaStarted;
    }

    @Override
    public long getTimeBeforeMediaStarted() {
        return timeBeforeMediaStarted;
    }
}
