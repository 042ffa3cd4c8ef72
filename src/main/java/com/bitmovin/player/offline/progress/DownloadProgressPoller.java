package com.bitmovin.player.offline.progress;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.helper.MainThreadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadManager.TaskState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is responsible for periodically sending events about
 * download progress to a listener.
 *
 * Only tracked downloads contribute to the event.
 * An offline content or a part of an offline content
 * is being tracked using {@link #trackTask(int)}.
 */

public class DownloadProgressPoller implements Runnable {
    public interface ProgressListener {
        void onProgress(float progress);
    }

    private DownloadManager downloadManager;
    /**
     * Nothing shown removes this listener, so the poller gets task events from construction
     * onward, whether or not it is started.
     */
    private long updateIntervalMs;
    private Handler handler;
    private ProgressListener progressListener;
    private boolean running;
    private int completedTaskCount;
    private DownloadManager.Listener taskStateListener = new DownloadManager.Listener() {
        @Override
        public void onInitialized(DownloadManager downloadManager) {
        }

        @Override
        public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {
            // Events for untracked tasks are ignored, so they never change completedTaskCount.
            if (!trackedTaskIds.contains(taskState.taskId)) {
                return;
            }

            if (taskState.state == TaskState.STATE_COMPLETED ||
                    taskState.state == TaskState.STATE_CANCELED) {
                // Integer.valueOf makes this remove(Object), not remove(int index). The remove
                // result stops a repeated terminal event from counting the same task twice.
                // Canceled tasks count as completed, so they add 100 percent in computeProgress.
                if (trackedTaskIds.remove(Integer.valueOf(taskState.taskId))) {
                    completedTaskCount++;
                }
            }
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {

        }
    };
    private List<Integer> trackedTaskIds;

    public DownloadProgressPoller(DownloadManager downloadManager, long updateIntervalMs) {
        // Delayed ticks and listener callbacks are posted to the main looper.
        this.handler = new Handler(Looper.getMainLooper());
        // The list is read by the poller and changed from the download manager listener.
        // Copy-on-write lets contains and remove run while another reader iterates.
        this.trackedTaskIds = new CopyOnWriteArrayList<>();

        this.downloadManager = downloadManager;
        this.updateIntervalMs = updateIntervalMs;
        this.downloadManager.addListener(taskStateListener);
    }

    /**
     * Starts polling progress
     */
    public void start() {
        running = true;
        updateProgress();
    }

    /**
     * Stops polling progress
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    /**
     * Enables tracking of download progress of the {@link TaskState}
     * with given Id. Only tracked downloads count to the event,
     * all other downloads are ignored
     *
     * @param taskId Id of the {@link TaskState}
     */
    public void trackTask(int taskId) {
        // Keeps ids unique, so a task can't be counted twice in computeProgress.
        if (trackedTaskIds.contains(taskId)) {
            return;
        }
        trackedTaskIds.add(taskId);
    }

    /**
     * @return true when there is a downloading {@link TaskState}
     * that is tracked by this poller, otherwise returns false
     */
    public boolean hasDownloadingTask() {
        TaskState[] taskStates = downloadManager.getAllTaskStates();
        for (TaskState taskState : taskStates) {
            if (trackedTaskIds.contains(taskState.taskId)) {
                if (taskState.state == TaskState.STATE_STARTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops the poller and resets state.
     */
    public void reset() {
        stop();
        trackedTaskIds.clear();
        completedTaskCount = 0;
    }

    /**
     * Force update the current progress state and
     * notify the listener.
     */
    public void updateProgress() {
        notifyProgress((float) computeProgress());
        if (running) {
            // Clearing pending posts first means a forced update while running still leaves
            // exactly one scheduled tick.
            handler.removeCallbacks(this);
            handler.postDelayed(this, updateIntervalMs);
        }
    }

    /**
     * Computes current progress
     * @return current progresss
     */
    public double computeProgress() {
        double downloadedPercent = 0;
        int tasksCount = completedTaskCount;
        // Each finished task counts as 100 percent. Example: one finished task plus tracked tasks
        // at 50 and 20 gives (100 + 50 + 20) / 3 = 56.67.
        downloadedPercent += completedTaskCount * 100;

        TaskState[] taskStates = downloadManager.getAllTaskStates();
        for (TaskState taskState : taskStates) {
            if (trackedTaskIds.contains(taskState.taskId)) {
                tasksCount++;
                // An unknown (negative) percentage adds 0 but still counts toward the divisor.
                downloadedPercent += taskState.downloadPercentage < 0 ? 0 : taskState.downloadPercentage;
            }
        }

        // With no tracked or finished tasks the progress is 0, which also avoids dividing by zero.
        if (tasksCount == 0) {
            downloadedPercent = 0;
        } else {
            downloadedPercent = downloadedPercent / tasksCount;
        }

        return downloadedPercent;
    }

    /**
     * Sets a listener to receive events about progress changes
     * @param progressListener
     */
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Called by handler after time period specified in
     * {@link #DownloadProgressPoller(DownloadManager, long)}
     * Do not call this directly
     */
    @Override
    public void run() {
        updateProgress();
    }

    /**
     * Broadcasts progress to the listener
     * @param percentage progress as percentage (min: 0, max: 100)
     */
    private void notifyProgress(float percentage) {
        MainThreadHelper.runOnHandlerThread(handler, new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onProgress(percentage);
                }
            }
        });
    }

}
