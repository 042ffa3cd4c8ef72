/*
 * Callbacks for drawer row taps, the content-filter switch and user-menu entries.
 */
package br.com.lanvonix.now.ui.drawer;

import android.view.View;

public interface DrawerListListener {
    void onDrawerItemClick(DrawerListItemView view, HomeType homeType);

    void onUserContentFilterClick(View view);

    void onDrawerUserItemClick(View view);

}
