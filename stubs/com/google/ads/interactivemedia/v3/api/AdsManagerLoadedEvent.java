/* Stand-in for the IMA SDK's AdsManagerLoadedEvent (com.google.ads.interactivemedia.v3.api): hands
 * the AdsManager of loaded ads to the AdsLoadedListeners. */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
