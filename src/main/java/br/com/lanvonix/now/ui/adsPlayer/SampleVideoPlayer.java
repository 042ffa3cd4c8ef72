package br.com.lanvonix.now.ui.adsPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoView that plays ads and content in the ads player, telling its callbacks when it plays,
 * pauses, resumes, completes or fails.
 */
public class SampleVideoPlayer extends VideoView implements VideoPlayer {

    private final List<PlayerCallback> callbacks = new ArrayList<>();
    private boolean started;

    public SampleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCompletionListener(mediaPlayer -> {
            started = false;
            for (PlayerCallback callback : callbacks) {
                callback.onCompleted();
            }
        });
        super.setOnErrorListener((mediaPlayer, what, extra) -> {
            started = false;
            for (PlayerCallback callback : callbacks) {
                callback.onError();
            }
            // Handled here, so the VideoView shows no error dialog of its own.
            return true;
        });
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public void start() {
        super.start();
        for (PlayerCallback callback : callbacks) {
            if (started) {
                callback.onResume();
            } else {
                callback.onPlay();
            }
        }
        started = true;
    }

    @Override
    public void pause() {
        super.pause();
        for (PlayerCallback callback : callbacks) {
            callback.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        started = false;
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        callbacks.add(callback);
    }
}
