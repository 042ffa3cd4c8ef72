/*
 * Callbacks a host receives when an ad starts, completes or fails.
 */
package br.com.lanvonix.now.ui.adsPlayer;

public interface AdPlayerListener {
    void onAdStarted();
    void onAdComplete();
    void onAdFail();
}
