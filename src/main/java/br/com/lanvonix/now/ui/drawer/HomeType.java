/*
 * Drawer destinations, each with a title resource, a path and a visibility flag. Enum constants
 * are single shared instances. So setTitle, setPath, setVisible and setSubtype change the value
 * for every user of that constant.
 */
package br.com.lanvonix.now.ui.drawer;

import android.content.Context;
import android.support.annotation.StringRes;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;

public enum HomeType {
    MY_VIDEOS(R.string.home_drawer_my_videos, "my-videos", true),
    HOME(R.string.home_drawer_home, "home", true),
    DOWNLOADS_AVAILABLE(R.string.home_drawer_downloads_available, "home-disponivel-para-baixar", true),
    LIVE(R.string.home_drawer_live, "live", true),
    TV(R.string.home_drawer_tv, "home-programas-de-tv", true),
    CINEMA(R.string.home_drawer_cinema, "home-cinema", true),
    SERIES(R.string.home_drawer_series, "home-series", true),
    KIDS(R.string.home_drawer_kids, "home-kids", true),
    NOW_CLUBE(R.string.home_drawer_now_clube, "home-now-clube", true);

    private int stringResource;
    private String title;
    private String path;
    private boolean visible;
    /**
     * One-shot extra value that getSubtype hands out once and then clears.
     */
    private Enum subType;


    HomeType(@StringRes int stringResource, String path, boolean visible) {
        this.stringResource = stringResource;
        this.path = path;
        this.visible = visible;
    }

    @StringRes
    private int getStringResource() {
        return stringResource;
    }

    /**
     * A title set by setTitle overrides the string resource; this getter falls back to the
     * resource, while getTitle() returns null when no override exists.
     */
    public String getTitle(Context context) {
        if (title == null) {
            return context.getString(getStringResource());
        }
        return title;
    }

    public Enum getSubtype() {
        // Reading clears the field, so a second call returns null until setSubtype runs again.
        Enum type = subType;
        subType = null;
        return type;
    }

    public void setSubtype(Enum subType) {
        this.subType = subType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isVisible() {
        // Compares paths against MY_VIDEOS's current path rather than identity, so any entry with
        // that path is hidden while no user is logged in.
        if (path.equals(MY_VIDEOS.path) && AuthorizationManager.getInstance().getUser() == null) {
            return false;
        } else {
            return visible;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }
}
