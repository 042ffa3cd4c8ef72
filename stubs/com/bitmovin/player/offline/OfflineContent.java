// Stands in for the player SDK's OfflineContent (com.bitmovin.player.offline): a source item to
// keep offline, the root folder of the offline data and the content's id (its folder name).
package com.bitmovin.player.offline;

import com.bitmovin.player.config.media.SourceItem;

public class OfflineContent {

    private SourceItem sourceItem;
    private String rootFolder;
    private String contentID;

    public OfflineContent(SourceItem sourceItem, String rootFolder, String contentID) {
        this.sourceItem = sourceItem;
        this.rootFolder = rootFolder;
        this.contentID = contentID;
    }

    public SourceItem getSourceItem() {
        return sourceItem;
    }

    String getRootFolder() {
        return rootFolder;
    }

    String getContentID() {
        return contentID;
    }
}
