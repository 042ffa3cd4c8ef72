/*
 * Pairs a content id with a playback bookmark; both fields carry @Expose for Gson, with the
 * bookmark bound to the "bookmark" JSON key and contentId to its field name.
 */
package br.com.lanvonix.now.data.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Progress {
    @Expose
    @SerializedName("bookmark")
    private int bookmark;

    @Expose
    private int contentId;

    public int getBookmark() {
        return bookmark;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }
}
