/*
 * Extends the basic controls in PlayerUiController with player setup in a container, switching
 * media, volume, and audio and subtitle track selection. It also exposes read-only playback
 * metrics such as dropped frames, start-up timings and the maximum streaming bitrate.
 */
package br.com.lanvonix.now.ui.player

import android.widget.FrameLayout

import br.com.lanvonix.now.ui.FlavorActivity
import br.com.lanvonix.now.ui.player.subtitle.ConfigType

/**
 * Interface for MediaPlayers
 */
interface PlayerControllerInterface : PlayerUiController {

    var volume: Float

    fun initVideoPlayer(activity: FlavorActivity, playerOverlay: PlayerOverlay, media: Media,
                        playerContainer: FrameLayout)

    fun start()

    fun stopPlayback()

    fun changeMedia(media: Media)

    fun onConnect()

    val tracks: Pair<ArrayList<Pair<String, String>>, ArrayList<Pair<String, String>>>

    val frameDropped: Int

    /**
     * Selecting a track takes a ConfigType together with the id, while deselectTrack identifies
     * the track by its id alone.
     */
    fun selectTrack(configType: ConfigType, trackId: String)

    fun deselectTrack(trackId: String)

    val currentAudioPosition: Int

    val currentSubtitlePosition: Int

    val timeUntilMediaStarted: Long

    val timeBeforeMediaStarted: Long

    val maxStreamingBitrate: Int

    fun closePlayer()

    val playerIsPaused : Boolean
}
