/*
 * Callbacks for live playback that add to PlayerAuthManagerListener: keep playing, interrupt for a
 * PIN prompt, and errors carrying a status.
 */
package br.com.lanvonix.now.playerAuth;

import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;

public interface LivePlayerAuthManagerListener extends PlayerAuthManagerListener {

    void canKeepOnPlaying( final boolean isPinChecked );

    void interruptLiveContent ();

    void onError(ContentPlayPermissionStatus status);
}
