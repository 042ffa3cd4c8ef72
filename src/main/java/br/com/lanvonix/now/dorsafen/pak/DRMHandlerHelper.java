package br.com.lanvonix.now.dorsafen.pak;

import dorsafen.cpak.api.PakCoreDrmAgent;

/**
 *
 *     gives access to the device DRM agent shared by DRMHandler and the player.
 */
public class DRMHandlerHelper {

    private static PakCoreDrmAgent drmAgent;

    /**
     * @return the DRM agent of the device, created on first use.
     */
    public static synchronized PakCoreDrmAgent getDrmAgent() {
        if (drmAgent == null) {
            drmAgent = new PakCoreDrmAgent();
        }
        return drmAgent;
    }
}
