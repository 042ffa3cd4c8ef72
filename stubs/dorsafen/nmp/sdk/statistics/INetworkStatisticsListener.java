/* Stand-in for the player SDK's INetworkStatisticsListener (dorsafen.nmp.sdk.statistics): events
 * of NetworkStatistics. */
package dorsafen.nmp.sdk.statistics;

public interface INetworkStatisticsListener {
    void availableBitratesChanged();

    void selectedBitrateChanged();

    void urlChanged();

    void errorChanged();

    void httpProcessingEnded(HTTPProcessing httpProcessing);
}
