// Stands in for the player SDK's OfflineContentUtils (com.bitmovin.player.offline): where an
// offline content keeps its files, all under <root folder>/<content id>/.
package com.bitmovin.player.offline;

import java.io.File;

public final class OfflineContentUtils {

    private static final String CACHE_FOLDER = "data";
    private static final String ACTION_FILE = "actions.dat";
    private static final String TRACK_STATE_FILE = "tracks.dat";
    private static final String THUMBNAIL_FILE = "thumbnails.vtt";

    private OfflineContentUtils() {
    }

    public static String getContentFolderPath(OfflineContent offlineContent) {
        return new File(offlineContent.getRootFolder(), offlineContent.getContentID()).getPath();
    }

    public static File getCacheFolder(OfflineContent offlineContent) {
        return new File(getContentFolderPath(offlineContent), CACHE_FOLDER);
    }

    public static File getActionFile(OfflineContent offlineContent) {
        return new File(getContentFolderPath(offlineContent), ACTION_FILE);
    }

    public static File getTrackStateFile(OfflineContent offlineContent) {
        return getTrackStateFile(new File(getContentFolderPath(offlineContent)));
    }

    /** The track state file of the content folder that holds the given action file. */
    public static File getTrackStateFileOfActionFile(File actionFile) {
        return getTrackStateFile(actionFile.getAbsoluteFile().getParentFile());
    }

    public static File getThumbnailFile(OfflineContent offlineContent) {
        return new File(getContentFolderPath(offlineContent), THUMBNAIL_FILE);
    }

    private static File getTrackStateFile(File contentFolder) {
        return new File(contentFolder, TRACK_STATE_FILE);
    }
}
