/* Stand-in for Google Play services' Cast MediaLoadOptions (com.google.android.gms.cast): start
 * position in ms and autoplay for a load on the receiver. */
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private long playPosition;
    private boolean autoplay = true;

    public long getPlayPosition() {
        return playPosition;
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
