/*
 * A video player contract covering playback control, seeking, duration and position queries, and
 * callbacks for play, pause, resume, completion and errors.
 */
package br.com.lanvonix.now.ui.adsPlayer;

public interface VideoPlayer {

    void play();
    void pause();

    void setVideoPath(String path);

    void seekTo(int position);
    void stopPlayback();
    void addPlayerCallback(PlayerCallback callback);

    int getDuration();
    int getCurrentPosition();

    interface PlayerCallback {
        void onPlay();
        void onPause();
        void onResume();
        void onCompleted();
        void onError();
    }

}
