/* Stand-in for the player SDK's INetworkInnerListener (dorsafen.nmp.sdk.statistics): the player's
 * source of network figures for NetworkStatistics. */
package dorsafen.nmp.sdk.statistics;

public interface INetworkInnerListener {
    String getContentUrl();

    String getFinalUrl();

    String getFinalIPAddress();

    int getBytesDownloaded();

    int getDownloadBitrate();

    int getDownloadBitrateAverage();
}
