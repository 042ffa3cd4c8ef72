package com.bitmovin.player.offline.progress;

import android.support.annotation.Nullable;

import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.google.android.exoplayer2.offline.DownloadAction;

import java.util.List;

/**
 * Controls the download of one offline content item: preparation state, available options,
 * download actions, and start and stop.
 */
public interface DownloadController {

    boolean isPrepared();

    /**
     * True only after preparation reported an error. A later successful preparation clears it.
     */
    boolean hasPrepareFailed();

    /**
     * Builds the action that removes this content's downloaded data.
     */
    DownloadAction getRemoveAction();

    /**
     * Sets the download listener
     */
    void setListener(@Nullable OfflineDownloadCallback listener);

    /**
     * Destroys the DownloadController instance. Must be called at the end of lifecycle
     */
    void release();

    /**
     * Stops all running downloads
     */
    void stop();

    /**
     * Resumes all downloads
     */
    void start();

    /**
     * Gets the downloadable options
     */
    OfflineContentOptions getOptions();

    /**
     * Gets the download actions
     */
    List<DownloadAction> getDownloadActions(OfflineContentOptions options);

}
