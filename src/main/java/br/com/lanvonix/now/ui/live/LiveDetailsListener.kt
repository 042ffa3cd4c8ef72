package br.com.lanvonix.now.ui.live

import br.com.lanvonix.now.data.api.model.LiveContent
import br.com.lanvonix.now.ui.live.banner.OnReminderListener

/**
 * Adds a play-click callback to the reminder callbacks it inherits.
 */
interface LiveDetailsListener : OnReminderListener {
    /**
     * Will be called when user clicks on play
     * @param liveContent The LiveContent that user clicked on
     */
    fun onLivePlayClick(liveContent: LiveContent)
}
