/* Stand-in for the player SDK's OutputControlListener (dorsafen.nmp.sdk.oc): callbacks of the
 * output controller. */
package dorsafen.nmp.sdk.oc;

public interface OutputControlListener {
    void onAccessStateChanged(int state);

    void onBitrateLimitCapped(int bitrate);

    void onResolutionLimitCapped(int width, int height);

    void onDeviceConnected(int deviceType);

    void onDeviceDisconnected(int deviceType);
}
