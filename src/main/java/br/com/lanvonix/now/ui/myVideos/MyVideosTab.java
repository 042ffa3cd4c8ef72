/*
 * Lists the tabs the My Videos screen can show, in the order the pager displays them. Each has a
 * title resource, a prebuilt fragment and a mutable visibility flag. Tab lists are filtered by
 * isVisible, and titles are resolved through a Context on each call.
 */
package br.com.lanvonix.now.ui.myVideos;

import android.content.Context;
import android.support.v4.app.Fragment;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.ui.component.contentGrid.MyListGridFragment;
import br.com.lanvonix.now.ui.component.contentGrid.PurchasedGridFragment;
import br.com.lanvonix.now.ui.component.contentGrid.RentedGridFragment;
import br.com.lanvonix.now.ui.downloads.DownloadsFragmentCurrent;
import br.com.lanvonix.now.ui.downloads.DownloadsFragmentExpired;

public enum MyVideosTab {
    /**
     * Each constant builds its fragment once, when the enum class initializes, and getFragment
     * returns that same instance every time.
     */
    MINHA_LISTA(R.string.my_videos_my_list, MyListGridFragment.newInstance(CategoryLayout.TV, "Minha Lista"), true),
    ALUGADOS(R.string.my_videos_rent, RentedGridFragment.newInstance(CategoryLayout.MOVIES, "Alugados"), true),
    COMPRADOS(R.string.my_videos_purchased, PurchasedGridFragment.newInstance(CategoryLayout.MOVIES, "Comprados"), true),
    BAIXADOS(R.string.my_videos_downloaded, DownloadsFragmentCurrent.newInstance(), true),
    EXPIRADOS(R.string.my_videos_expired, DownloadsFragmentExpired.newInstance(), true);

    private int tabTitle;
    private Fragment fragment;
    private boolean isVisible;

    MyVideosTab(final int tabTitle, final Fragment fragment, final boolean isVisible) {
        this.tabTitle = tabTitle;
        this.fragment = fragment;
        this.isVisible = isVisible;
    }

    public String getTabTitle(Context context) {
        return context.getResources().getString(tabTitle);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * The flag lives on the shared constant, so a change affects every later tab-list build in the
     * process.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
