package br.com.lanvonix.now;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import br.com.lanvonix.now.dorsafen.download.DownloadsManager;

/**
 * Started-only service; onTaskRemoved fires when the user swipes the app's task away.
 */
public class AppStatusService extends Service
{
    /**
     * Returns null, so the service cannot be bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    //method to catch the task removed and to execute something before the app is killed
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Cleared before super so the download notification does not outlive the removed task.
        DownloadsManager.getInstance().getDownloadNotificationManager().removeDownloadNotification();
        super.onTaskRemoved(rootIntent);
    }
}
