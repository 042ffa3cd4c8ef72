package br.com.lanvonix.now.dorsafen.pak;

/**
 *
 *
 *
 *
 *     responses interface for notifing operation results.
 */
public interface DRMHandlerResponse {

    /**
     * called by the DRMHandler-child implementation when an ILR must be set in the PoL-cache
     * 
     * @param license
     *            the license to be added
     */
    void licenseAdded(DRMLicense license);

    /**
     * called by the DRMHandler-child implementation when an ILR must be removed from the PoL-cache
     * 
     * @param license
     *            the license to be removed
     */
    void licenseRemoved(DRMLicense license);

    /**
     * Called by the DRMHandler-child implementation once the operation has been processed
     * successfully
     */
    void finished();

    /**
     * Called once the operation may not be processed
     * 
     */
    void finishedWithError(DRMHandlerError error);
    
    void setPrivateData(String privateData);

}
