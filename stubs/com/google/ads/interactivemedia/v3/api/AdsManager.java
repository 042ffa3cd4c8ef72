/* Stand-in for the IMA SDK's AdsManager (com.google.ads.interactivemedia.v3.api): plays the ads a
 * request loaded. The stand-in AdsLoader loads none, so no AdsManager is ever made. */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void discardAdBreak();

    void destroy();
}
