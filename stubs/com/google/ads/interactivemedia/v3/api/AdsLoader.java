/* Stand-in for the IMA SDK's AdsLoader (com.google.ads.interactivemedia.v3.api): requests ads. No ad
 * server is reachable from this host, so every request ends, on the main thread, in an AdError
 * given to the registered AdErrorListeners, and the content plays without ads. */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> adsLoadedListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        adErrorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        adsLoadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        adsLoadedListeners.remove(listener);
    }

    public void requestAds(AdsRequest request) {
        final AdErrorEvent event = new AdErrorEvent(new AdError("No ad served for " + request.getAdTagUrl()));
        handler.post(() -> {
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(adErrorListeners)) {
                listener.onAdError(event);
            }
        });
    }

    public void contentComplete() {
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
