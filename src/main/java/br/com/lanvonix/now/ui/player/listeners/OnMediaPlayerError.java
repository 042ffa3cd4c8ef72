/*
 * Media player error callbacks: general errors with a reason, silent DRM initialisation failures,
 * and data source failures.
 */
package br.com.lanvonix.now.ui.player.listeners;

public interface OnMediaPlayerError {
    void OnMediaError(String reason, String message);
    void OnInitSilentDRMError(String message);
    void OnSetDataSourceError(String message);
}
