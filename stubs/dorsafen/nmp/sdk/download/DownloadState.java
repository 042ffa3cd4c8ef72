/* Stand-in for the player SDK's DownloadState (dorsafen.nmp.sdk.download): the states a download
 * goes through, with the number stored for each. */
package dorsafen.nmp.sdk.download;

public enum DownloadState {
    STATE_PREPARING(0),
    STATE_PREPARED(1),
    STATE_QUEUED(2),
    STATE_RUNNING(3),
    STATE_PAUSED(4),
    STATE_SUCCESSFUL(5),
    STATE_FAILED(6);

    private final int mValue;

    DownloadState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
