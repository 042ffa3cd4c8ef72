package br.com.lanvonix.now.ui.player.subtitle

/**
 * Specifies type of option of [AudioAndSubtitleFragment].
 */
enum class ConfigType {
    /**
     * The fragment treats any value other than AUDIO as subtitle.
     */
    AUDIO,
    SUBTITLE
}
