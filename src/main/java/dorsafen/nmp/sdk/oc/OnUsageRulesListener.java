/*
 * Callbacks that report bitrate and resolution limits, a calculated bitrate and received metadata
 * strings.
 */
package dorsafen.nmp.sdk.oc;

public interface OnUsageRulesListener {

    void onBitrateLimit(int bitrate);

    void onCalculatedBitrate(int bitrate);

    void onResolutionLimit(int x, int y);

    void onSpecificMetadataReceived(String metadata);
}
