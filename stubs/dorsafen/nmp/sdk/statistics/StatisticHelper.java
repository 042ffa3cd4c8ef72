/* Stand-in for the player SDK's StatisticHelper (dorsafen.nmp.sdk.statistics): clears the
 * statistics kept for a playback session. */
package dorsafen.nmp.sdk.statistics;

public class StatisticHelper {
    public static void dataClear() {
        NetworkStatistics.resetHttpError();
        NetworkStatistics.AdaptiveStreaming.mCurBitrate = 0;
        NetworkStatistics.AdaptiveStreaming.mAvailableBitrates = null;
    }
}
