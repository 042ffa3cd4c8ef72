package br.com.lanvonix.now.ui.player.subtitle

import kotlin.Pair

/**
 * Interface to publish user interaction of [AudioAndSubtitleFragment].
 */
interface AudioAndSubtitleConfigListener {
    /**
     * Notify when user selects one option of track info (audio or subtitle) of current playing content.
     * @param itemPosition position on options list of clicked item.
     * @param trackInfo track info pair (identifier and label).
     * @param configType indicates if chosen item is related to subtitle or audio.
     * @param selectedItem additional selection value, as a string.
     */
    fun onIdiomOrSubtitleClickItem(itemPosition: Int, trackInfo: Pair<String, String>,  configType: ConfigType, selectedItem: String?)

    /**
     * Notify closing of [AudioAndSubtitleFragment].
     */
    fun onAudioAndSubtitleConfigClose()
}
