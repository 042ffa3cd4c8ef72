// Stands in for ExoPlayer's ProgressiveDownloadAction (com.google.android.exoplayer2.offline):
// downloads or removes a single media file.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.DataInputStream;

public final class ProgressiveDownloadAction extends DownloadAction {

    public static final String TYPE = "progressive";

    public static final Deserializer DESERIALIZER = new Deserializer(TYPE) {
        @Override
        protected DownloadAction create(Uri uri, boolean isRemoveAction, byte[] data, DataInputStream input) {
            return new ProgressiveDownloadAction(uri, isRemoveAction, data);
        }
    };

    /**
     * ExoPlayer's constructor also takes a custom cache key; this stub has none.
     */
    public ProgressiveDownloadAction(Uri uri, boolean isRemoveAction, @Nullable byte[] data) {
        super(TYPE, uri, isRemoveAction, data);
    }
}
