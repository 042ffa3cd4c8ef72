/* Stand-in for the player SDK's OnDownLoadCompleteListener (dorsafen.nmp.sdk.caption.external):
 * receives the body of an external subtitle file once it is downloaded. */
package dorsafen.nmp.sdk.caption.external;

public interface OnDownLoadCompleteListener {
    void onDownLoadComplete(int code, byte[] data, int size, String url, Object userData);
}
