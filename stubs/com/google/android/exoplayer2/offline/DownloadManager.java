// Stands in for ExoPlayer's DownloadManager (com.google.android.exoplayer2.offline): queues
// download and remove actions, keeps the unfinished ones in an action file, runs them one at a
// time on a worker thread (fetching each resource into the cache), and tells its listeners on the
// main thread about every task state.
package com.google.android.exoplayer2.offline;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.AtomicFile;
import com.google.android.exoplayer2.util.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    public interface Listener {
        void onInitialized(DownloadManager downloadManager);

        void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);

        void onIdle(DownloadManager downloadManager);
    }

    /** A snapshot of one task. */
    public static final class TaskState {

        public static final int STATE_QUEUED = 0;
        public static final int STATE_STARTED = 1;
        public static final int STATE_COMPLETED = 2;
        public static final int STATE_CANCELED = 3;
        public static final int STATE_FAILED = 4;

        public final int taskId;
        public final DownloadAction action;
        public final int state;
        /** Percentage of the task done, or -1 while unknown. */
        public final float downloadPercentage;
        @Nullable public final Throwable error;

        TaskState(int taskId, DownloadAction action, int state, float downloadPercentage, @Nullable Throwable error) {
            this.taskId = taskId;
            this.action = action;
            this.state = state;
            this.downloadPercentage = downloadPercentage;
            this.error = error;
        }
    }

    private final class Task implements Runnable {
        final int id;
        final DownloadAction action;
        int state = TaskState.STATE_QUEUED;
        volatile float percentage = -1;
        volatile boolean stopRequested;
        boolean canceled;

        Task(int id, DownloadAction action) {
            this.id = id;
            this.action = action;
        }

        TaskState getState(@Nullable Throwable error) {
            return new TaskState(id, action, state, percentage, error);
        }

        @Override
        public void run() {
            Throwable error = null;
            try {
                if (action.isRemoveAction) {
                    action.removeMedia(helper);
                } else {
                    download(this);
                }
            } catch (Throwable e) {
                error = e;
            }
            onTaskEnded(this, error);
        }
    }

    private final DownloaderConstructorHelper helper;
    private final AtomicFile actionFile;
    private final DownloadAction.Deserializer[] deserializers;
    /**
     * Listeners here always hear on the main thread, while ExoPlayer's manager posts to the looper
     * of the thread that built it and falls back to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService taskExecutor = Executors.newSingleThreadExecutor(DownloadManager::newDaemonThread);
    private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor(DownloadManager::newDaemonThread);
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final List<Task> tasks = new ArrayList<>();
    private int nextTaskId;
    private boolean initialized;
    private boolean downloadsStopped;
    private Task runningTask;

    public DownloadManager(DownloaderConstructorHelper helper, File actionFile,
                           DownloadAction.Deserializer... deserializers) {
        this.helper = helper;
        this.actionFile = new AtomicFile(actionFile);
        this.deserializers = deserializers;
        final File file = actionFile;
        fileExecutor.execute(() -> {
            List<DownloadAction> actions = file.exists() ? loadActions() : new ArrayList<>();
            handler.post(() -> {
                synchronized (DownloadManager.this) {
                    initialized = true;
                }
                onActionsLoaded(actions);
                for (Listener listener : listeners) {
                    listener.onInitialized(DownloadManager.this);
                }
            });
        });
    }

    private static Thread newDaemonThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "DownloadManager");
        thread.setDaemon(true);
        return thread;
    }

    /** Queues the actions restored from the action file. */
    protected void onActionsLoaded(List<DownloadAction> actions) {
        for (DownloadAction action : actions) {
            handleAction(action);
        }
    }

    /** Called with every state change, before the listeners hear of it. */
    protected void onTaskStateChanged(TaskState taskState) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Queues an action. A remove action cancels the unfinished downloads of the same media.
     */
    public synchronized int handleAction(DownloadAction action) {
        if (action.isRemoveAction) {
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.action.isRemoveAction && task.action.isSameMedia(action)) {
                    task.canceled = true;
                    if (task == runningTask) {
                        task.stopRequested = true;
                    } else {
                        task.state = TaskState.STATE_CANCELED;
                        tasks.remove(task);
                        notifyState(task.getState(null));
                    }
                }
            }
        }
        Task task = new Task(nextTaskId++, action);
        tasks.add(task);
        notifyState(task.getState(null));
        saveActions();
        startNextTask();
        return task.id;
    }

    public synchronized void startDownloads() {
        downloadsStopped = false;
        startNextTask();
    }

    public synchronized void stopDownloads() {
        downloadsStopped = true;
        if (runningTask != null) {
            runningTask.stopRequested = true;
        }
    }

    public synchronized boolean isIdle() {
        return initialized && runningTask == null;
    }

    public synchronized int getTaskCount() {
        return tasks.size();
    }

    public synchronized TaskState[] getAllTaskStates() {
        TaskState[] states = new TaskState[tasks.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = tasks.get(i).getState(null);
        }
        return states;
    }

    /**
     * Only one task ever runs here, while ExoPlayer's manager can run up to a configured number of
     * downloads at once.
     */
    private void startNextTask() {
        if (downloadsStopped || runningTask != null) {
            return;
        }
        for (Task task : tasks) {
            if (task.state == TaskState.STATE_QUEUED) {
                runningTask = task;
                task.stopRequested = false;
                task.state = TaskState.STATE_STARTED;
                notifyState(task.getState(null));
                taskExecutor.execute(task);
                return;
            }
        }
    }

    private synchronized void onTaskEnded(Task task, @Nullable Throwable error) {
        runningTask = null;
        if (task.canceled) {
            task.state = TaskState.STATE_CANCELED;
            error = null;
        } else if (error == null) {
            task.state = TaskState.STATE_COMPLETED;
            task.percentage = 100;
        } else if (task.stopRequested) {
            // Stopped, not failed: it runs again once downloads are started.
            task.state = TaskState.STATE_QUEUED;
            error = null;
        } else {
            // A failed task ends failed here at once, while ExoPlayer's manager first retries a
            // failing download a minimum number of times before it reports the task failed.
            task.state = TaskState.STATE_FAILED;
        }
        if (task.state != TaskState.STATE_QUEUED) {
            tasks.remove(task);
            saveActions();
        }
        notifyState(task.getState(error));
        startNextTask();
        if (runningTask == null) {
            handler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onIdle(DownloadManager.this);
                }
            });
        }
    }

    private void notifyState(TaskState taskState) {
        onTaskStateChanged(taskState);
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onTaskStateChanged(DownloadManager.this, taskState);
            }
        });
    }

    /** Fetches every resource of the task's action that is not cached yet. */
    private void download(Task task) throws IOException {
        List<Uri> uris = task.action.getMediaUris(helper);
        byte[] buffer = new byte[32 * 1024];
        for (int i = 0; i < uris.size(); i++) {
            if (task.stopRequested) {
                throw new InterruptedIOException("Download stopped");
            }
            File file = task.action.getMediaFile(helper, uris.get(i));
            if (!file.exists()) {
                File partFile = new File(file.getPath() + ".part");
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                DataSource source = helper.createUpstreamDataSource();
                OutputStream output = null;
                try {
                    long length = source.open(uris.get(i));
                    output = new FileOutputStream(partFile);
                    long done = 0;
                    int read;
                    while ((read = source.read(buffer, 0, buffer.length)) != -1) {
                        if (task.stopRequested) {
                            throw new InterruptedIOException("Download stopped");
                        }
                        output.write(buffer, 0, read);
                        done += read;
                        if (length > 0) {
                            task.percentage = (i + Math.min(1f, (float) done / length)) * 100f / uris.size();
                        }
                    }
                    output.close();
                    output = null;
                    if (!partFile.renameTo(file)) {
                        throw new IOException("Couldn't store " + file);
                    }
                } finally {
                    Util.closeQuietly(output);
                    source.close();
                    partFile.delete();
                }
            }
            task.percentage = (i + 1) * 100f / uris.size();
        }
    }

    private List<DownloadAction> loadActions() {
        List<DownloadAction> actions = new ArrayList<>();
        DataInputStream input = null;
        try {
            input = new DataInputStream(actionFile.openRead());
            int count = input.readInt();
            for (int i = 0; i < count; i++) {
                String type = input.readUTF();
                DownloadAction action = null;
                for (DownloadAction.Deserializer deserializer : deserializers) {
                    if (deserializer.type.equals(type)) {
                        action = deserializer.readFromStream(input);
                    }
                }
                if (action == null) {
                    throw new IOException("No deserializer for action type " + type);
                }
                actions.add(action);
            }
        } catch (IOException e) {
            // An unreadable action file loses its actions; the content can be downloaded again.
        } finally {
            Util.closeQuietly(input);
        }
        return actions;
    }

    private void saveActions() {
        final List<DownloadAction> actions = new ArrayList<>();
        for (Task task : tasks) {
            actions.add(task.action);
        }
        fileExecutor.execute(() -> {
            DataOutputStream output = null;
            try {
                output = new DataOutputStream(actionFile.startWrite());
                output.writeInt(actions.size());
                for (DownloadAction action : actions) {
                    output.writeUTF(action.type);
                    action.writeToStream(output);
                }
                actionFile.endWrite(output);
            } catch (IOException e) {
                Util.closeQuietly(output);
            }
        });
    }
}
