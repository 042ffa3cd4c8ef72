/*
 * Callbacks through which the DRM handler asks for a license request to be filled and sent, and
 * reports pak and prefetch states.
 */
package br.com.lanvonix.now.dorsafen.pak;

import dorsafen.cpak.api.PakCoreDrmAgent;

/**
 *
 *
 *
 *
 *     listeners for handler to notify special status
 */
public interface DRMHandlerListener {
    void licenseAcquisitionNeeded(DRMHandlerRequest request);
    void pakReady();
    void pakInitializing();
    void pakError();
    void preDeliveryStateChanged(PakCoreDrmAgent.ELicensePrefetchingState state);
}
