/* Stand-in for the player SDK's IPlaybackStatisticsListener (dorsafen.nmp.sdk.statistics): events
 * of PlaybackStatistics. */
package dorsafen.nmp.sdk.statistics;

public interface IPlaybackStatisticsListener {
    void streamBitrateChanged();
}
