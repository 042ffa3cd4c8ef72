/* Stand-in for the player SDK's HTTPTransfer (dorsafen.nmp.sdk.statistics): payload size of an
 * HTTP transfer. */
package dorsafen.nmp.sdk.statistics;

public class HTTPTransfer {
    private int mPayloadSize;

    public int getPayloadSize() {
        return mPayloadSize;
    }

    public void setPayloadSize(int payloadSize) {
        mPayloadSize = payloadSize;
    }
}
