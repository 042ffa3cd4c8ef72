package br.com.lanvonix.now.ui.adsPlayer;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one SampleVideoPlayer between the ads and the content. The ads SDK drives the ad side
 * through getVideoAdPlayer and reads the content position from getContentProgressProvider; the
 * end of the content is reported to the OnContentCompleteListener.
 */
public class VideoPlayerWithAdPlayback {

    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    private final SampleVideoPlayer videoPlayer;
    private final ViewGroup adUiContainer;
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>();
    private OnContentCompleteListener onContentCompleteListener;
    private VideoAdPlayer videoAdPlayer;
    private ContentProgressProvider contentProgressProvider;
    private String contentVideoPath;
    private boolean isAdDisplayed;
    private int savedPosition;
    private int savedAdPosition;

    public VideoPlayerWithAdPlayback(SampleVideoPlayer videoPlayer, FrameLayout adUiContainer) {
        this.videoPlayer = videoPlayer;
        this.adUiContainer = adUiContainer;
    }

    public void init() {
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void loadAd(String url) {
                isAdDisplayed = true;
                videoPlayer.setVideoPath(url);
            }

            @Override
            public void playAd() {
                videoPlayer.play();
            }

            @Override
            public void pauseAd() {
                savedAdPosition = videoPlayer.getCurrentPosition();
                videoPlayer.pause();
            }

            @Override
            public void resumeAd() {
                videoPlayer.seekTo(savedAdPosition);
                videoPlayer.play();
            }

            @Override
            public void stopAd() {
                videoPlayer.stopPlayback();
            }

            @Override
            public void addCallback(VideoAdPlayerCallback callback) {
                adCallbacks.add(callback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback callback) {
                adCallbacks.remove(callback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                return progressOf(isAdDisplayed);
            }
        };
        contentProgressProvider = () -> progressOf(!isAdDisplayed);

        videoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                if (isAdDisplayed) for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) callback.onPlay();
            }

            @Override
            public void onPause() {
                if (isAdDisplayed) for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) callback.onPause();
            }

            @Override
            public void onResume() {
                if (isAdDisplayed) for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) callback.onResume();
            }

            @Override
            public void onCompleted() {
                if (isAdDisplayed) {
                    isAdDisplayed = false;
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) callback.onEnded();
                } else if (onContentCompleteListener != null) {
                    onContentCompleteListener.onContentComplete();
                }
            }

            @Override
            public void onError() {
                if (isAdDisplayed) for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) callback.onError();
            }
        });
    }

    private VideoProgressUpdate progressOf(boolean playing) {
        if (!playing || videoPlayer.getDuration() <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
    }

    public void setOnContentCompleteListener(OnContentCompleteListener onContentCompleteListener) {
        this.onContentCompleteListener = onContentCompleteListener;
    }

    public void setContentVideoPath(String contentVideoPath) {
        this.contentVideoPath = contentVideoPath;
    }

    /**
     * An ad is about to play: the content position is kept for when the content resumes.
     */
    public void pauseContentForAdPlayback() {
        savePosition();
        videoPlayer.stopPlayback();
    }

    public void savePosition() {
        savedPosition = videoPlayer.getCurrentPosition();
    }

    public void restorePosition() {
        videoPlayer.seekTo(savedPosition);
    }

    public boolean getIsAdDisplayed() {
        return isAdDisplayed;
    }

    public ViewGroup getAdUiContainer() {
        return adUiContainer;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }
}
