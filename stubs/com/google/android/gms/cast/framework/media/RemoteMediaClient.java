/* Stand-in for Google Play services' RemoteMediaClient (com.google.android.gms.cast.framework.media):
 * controls the media on the receiver of a CastSession. There is no receiver here: load keeps the
 * MediaInfo and the options given, reports them back through getMediaInfo, hasMediaSession and
 * getMediaLoadOptions, and tells the callbacks that status and metadata changed. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaLoadOptions mediaLoadOptions;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions mediaLoadOptions) {
        this.mediaInfo = mediaInfo;
        this.mediaLoadOptions = mediaLoadOptions;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onMetadataUpdated();
            callback.onStatusUpdated();
        }
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaLoadOptions getMediaLoadOptions() {
        return mediaLoadOptions;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }
}
