/* Stand-in for the DRM agent of the device's protection kit (dorsafen.cpak.api.PakCoreDrmAgent).
 * The agent belongs to the device; this plain stand-in is ready at once and never prefetches
 * licences, so the code runs. */
package dorsafen.cpak.api;

public class PakCoreDrmAgent {
    /** The states DRMHandlerListener reports: pakInitializing, pakReady, pakError. */
    public enum EPakState {
        INITIALIZING,
        READY,
        ERROR
    }

    public enum ELicensePrefetchingState {
    }

    public EPakState getState() {
        return EPakState.READY;
    }
}
