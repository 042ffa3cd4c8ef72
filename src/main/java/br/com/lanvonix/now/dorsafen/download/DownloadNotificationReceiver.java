/*
 * Handles taps on the download notification's buttons. It reads the action, UUID and content
 * extras that DownloadNotificationManager writes, pushes an analytics event, then pauses, cancels
 * or resumes through the DownloadsManager singleton. Pause and resume also store whether the user
 * paused, under DTGPauseByUser.
 */
package br.com.lanvonix.now.dorsafen.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;

public class DownloadNotificationReceiver extends BroadcastReceiver {

    /**
     * Extra keys, which must match the ones DownloadNotificationManager puts on its intents.
     */
    public static final String ACTION = "Action";
    public static final String UUID = "UUID";
    public static final String CONTENT = "Content";

    public static final String PAUSE_DOWNLOAD = "PauseDownload";
    public static final String CANCEL_DOWNLOAD = "CancelDownload";
    public static final String RESUME_DOWNLOAD = "ResumeDownload";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(ACTION);
        String uuid = intent.getStringExtra(UUID);
        Content content = (Content) intent.getParcelableExtra(CONTENT);

        // Pause acts on whichever download is running rather than on the UUID. Cancel removes by
        // UUID and leaves the pause flag alone. Unlisted actions do nothing.
        if (action.equals(PAUSE_DOWNLOAD)) {
            GtmUtils.pushDownloadEvent(GTMHelper.Category.DOWNLOAD_PAUSE, GTMHelper.getInstance().getContentLabel(content));
            NetPreferenceManager.getInstance().savePreference("DTGPauseByUser", true);
            DownloadsManager.getInstance().pauseCurrentDownloadRunning();
        } else if (action.equals(CANCEL_DOWNLOAD)) {
            GtmUtils.pushDownloadEvent(GTMHelper.Category.DOWNLOAD_CANCELED, GTMHelper.getInstance().getContentLabel(content));
            DownloadsManager.getInstance().removeDownload(uuid, false);
        } else if (action.equals(RESUME_DOWNLOAD)) {
            GtmUtils.pushDownloadEvent(GTMHelper.Category.DOWNLOAD_RESUME, GTMHelper.getInstance().getContentLabel(content));
            NetPreferenceManager.getInstance().savePreference("DTGPauseByUser", false);
            DownloadsManager.getInstance().resumeDownload(uuid, false);
        }
    }
}
