/* Stand-in for the IMA SDK's AdEvent (com.google.ads.interactivemedia.v3.api): a step of ad
 * playback reported to the AdEventListeners. */
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }
}
