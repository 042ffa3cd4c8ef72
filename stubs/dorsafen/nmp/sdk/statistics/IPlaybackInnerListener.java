/* Stand-in for the player SDK's IPlaybackInnerListener (dorsafen.nmp.sdk.statistics): the
 * player's source of the buffered duration. */
package dorsafen.nmp.sdk.statistics;

public interface IPlaybackInnerListener {
    int getBufferedDuration();
}
