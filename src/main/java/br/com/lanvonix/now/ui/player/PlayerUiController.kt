/*
 * Declares the playback controls and state queries a player exposes: pause, resume, seeking,
 * integer duration and position, and completion and playing flags.
 */
package br.com.lanvonix.now.ui.player

/**
 * Interface for MediaPlayers
 */
interface PlayerUiController {

    fun pause()

    fun resume()

    val duration: Int

    val currentPosition: Int

    val isCompleted: Boolean

    val isPlaying: Boolean

    fun seekTo(pos: Int)

}
