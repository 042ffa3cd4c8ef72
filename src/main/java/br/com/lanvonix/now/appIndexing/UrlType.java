/*
 * Deep-link categories, each carrying a path segment that AppIndexingHelper appends; many have an
 * empty segment and build their URI from a title instead.
 */
package br.com.lanvonix.now.appIndexing;

public enum UrlType {
    HOME(""),
    CINEMA("cinema"),
    TV("programas-de-tv"),
    SERIES("series"),
    KIDS("kids"),
    NOW_CLUBE("now-clube"),
    CLAROVIDEO("clarovideo"),
    PHILOS("philos"),
    COMBATE("combate"),
    CUSTOM(""),
    CHANNEL(""),
    MOVIE(""),
    TVSHOW(""),
    EPISODE(""),
    TRAILER(""),
    PLAYER(""),
    MOVIE_CATEGORY(""),
    TVSHOW_CATEGORY(""),
    LIVE_PLAYER(""),
    DOWNLOAD(""),
    LIVE(""),
    KIDS_APP("clarobrnowkids"),
    NET_APP("clarobrnetapp");
    private String path;

    UrlType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Changes the path on the shared enum constant, so every later use of that type anywhere in
     * the app sees the new value.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
