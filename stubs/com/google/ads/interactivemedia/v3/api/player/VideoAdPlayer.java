/* Stand-in for the IMA SDK's VideoAdPlayer (com.google.ads.interactivemedia.v3.api.player): the
 * app's player that the ads SDK drives to play an ad, and the callbacks it reports back on. */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();

        void onLoaded();

        void onVolumeChanged(int volume);
    }
}
