// Stands in for the player SDK's DownloadErrorUtils (com.bitmovin.player.services.download):
// whether a failed download task is worth reporting. An interrupted task is not; every other
// failure (time-outs included) is.
package com.bitmovin.player.services.download;

import android.support.annotation.Nullable;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public final class DownloadErrorUtils {

    private DownloadErrorUtils() {
    }

    public static boolean isReportableError(@Nullable Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof InterruptedException
                    || (cause instanceof InterruptedIOException && !(cause instanceof SocketTimeoutException))) {
                return false;
            }
        }
        return error != null;
    }
}
