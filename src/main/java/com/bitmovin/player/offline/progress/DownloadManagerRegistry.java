/*
 * Process-wide registry that keeps one download manager per content folder, so handlers for the
 * same folder share a manager and its tasks. Managers are created lazily by getManager, each with
 * the cache for the content's cache folder and its own action file. Listeners added through the
 * registry are attached to every existing manager and to each one created later. The remaining
 * methods fan a call out across all managers or combine their results.
 */
package com.bitmovin.player.offline.progress;

import com.bitmovin.player.exo.download.PlayerDownloadManager;
import com.bitmovin.player.exo.upstream.PlayerUpstreamFactory;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.OfflineContentUtils;
import com.bitmovin.player.offline.OfflineDefaults;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadManagerRegistry {

    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile DownloadManagerRegistry instance;

    /**
     * Keyed by the absolute content folder, so two contents resolving to the same folder share one
     * manager.
     */
    private Map<File, DownloadManager> managers;
    /**
     * Remembered so that managers created later also receive these listeners.
     */
    private Set<DownloadManager.Listener> listeners;
    private String userAgent;

    /**
     * Only the first call creates the instance, so the user agent of that first call is used for
     * every manager. Later user agents are ignored.
     */
    public static DownloadManagerRegistry getInstance(String userAgent) {
        if (instance == null) {
            synchronized (DownloadManagerRegistry.class) {
                if (instance == null) {
                    instance = new DownloadManagerRegistry(userAgent);
                }
            }
        }
        return instance;
    }

    private DownloadManagerRegistry(String userAgent) {
        managers = new HashMap<>();
        this.userAgent = userAgent;
        this.listeners = new HashSet<>();
    }

    public void stopAll() {
        for (DownloadManager manager : managers.values()) {
            manager.stopDownloads();
        }
    }

    public void startAll() {
        for (DownloadManager manager : managers.values()) {
            manager.startDownloads();
        }
    }

    /**
     * True when every manager is idle, which includes the case where no manager exists yet.
     */
    public boolean isIdle() {
        for (DownloadManager manager : managers.values()) {
            if (!manager.isIdle()) {
                return false;
            }
        }
        return true;
    }

    public int getTaskCount() {
        int count = 0;
        for (DownloadManager manager : managers.values()) {
            count += manager.getTaskCount();
        }
        return count;
    }

    /**
     * Concatenates the task states of all managers into one array. The order follows the map's
     * iteration order.
     */
    public DownloadManager.TaskState[] getAllTaskStates() {
        List<DownloadManager.TaskState> taskStates = new ArrayList<>();
        for (DownloadManager manager : managers.values()) {
            taskStates.addAll(Arrays.asList(manager.getAllTaskStates()));
        }
        return taskStates.toArray(new DownloadManager.TaskState[taskStates.size()]);
    }

    /**
     * Creates the manager on first request for a folder, then returns the stored one on every
     * later request.
     */
    public DownloadManager getManager(OfflineContent offlineContent) {
        File contentDirectory = getContentFile(offlineContent);
        if (!managers.containsKey(contentDirectory)) {
            createManager(offlineContent);
        }
        return managers.get(contentDirectory);
    }

    public void addListener(DownloadManager.Listener listener) {
        listeners.add(listener);
        addListenerToAll(listener);
    }

    public void removeListener(DownloadManager.Listener listener) {
        listeners.remove(listener);
        removeListenerFromAll(listener);
    }

    /**
     * Each manager downloads into the cache for the content's cache folder through a
     * PlayerUpstreamFactory with the registry's user agent, and keeps its actions in the content's
     * action file.
     */
    private void createManager(OfflineContent offlineContent) {

        SimpleCache cache = CacheProvider.getInstance().getCache(OfflineContentUtils.getCacheFolder(offlineContent));

        DownloaderConstructorHelper downloaderConstructorHelper = new DownloaderConstructorHelper(
                cache,
                new PlayerUpstreamFactory(
                        userAgent, null));

        DownloadManager downloadManager = new PlayerDownloadManager(
                downloaderConstructorHelper,
                OfflineContentUtils.getActionFile(offlineContent),
                OfflineDefaults.DOWNLOAD_ACTION_DESERIALIZERS);

        managers.put(getContentFile(offlineContent), downloadManager);

        // Attaches every listener registered so far, so a manager created after addListener still
        // reports to it.
        for (DownloadManager.Listener listener : listeners) {
            downloadManager.addListener(listener);
        }
    }

    private void addListenerToAll(DownloadManager.Listener listener) {
        for (DownloadManager manager : managers.values()) {
            manager.addListener(listener);
        }
    }

    private void removeListenerFromAll(DownloadManager.Listener listener) {
        for (DownloadManager manager : managers.values()) {
            manager.removeListener(listener);
        }
    }

    /**
     * getAbsoluteFile makes relative and absolute forms of the same path map to one key.
     */
    private static File getContentFile(OfflineContent offlineContent) {
        return new File(OfflineContentUtils.getContentFolderPath(offlineContent)).getAbsoluteFile();
    }

}
