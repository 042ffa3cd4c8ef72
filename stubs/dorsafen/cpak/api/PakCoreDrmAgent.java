/* Stand-in for the DRM agent of the device's protection kit (dorsafen.cpak.api.PakCoreDrmAgent).
 * The agent is part of the device; this plain stand-in holds its state so the code runs. */
package dorsafen.cpak.api;

public class PakCoreDrmAgent {
    public enum EPakState {
        NOT_INITIALIZED,
        INITIALIZING,
        READY,
        ERROR
    }

    public enum ELicensePrefetchingState {
        IDLE,
        PREFETCHING,
        DONE,
        FAILED
    }

    private EPakState mState = EPakState.READY;

    public EPakState getState() {
        return mState;
    }
}
