/*
 * Feeds a view pager with two fixed fragment instances, current downloads and expired downloads.
 * The expired tab is shown only when the constructor flag asks for it. Removal and item-change
 * events from outside are sent on to the fragments this adapter holds. The adapter keeps those
 * instances for its whole life, so getItem always returns the same objects rather than new ones.
 */
package br.com.lanvonix.now.ui.downloads;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;

public class DownloadsTabsAdapter extends FragmentStatePagerAdapter {

    /**
     * Page positions; with the expired tab switched off only CURRENT is ever requested.
     */
    private static final int CURRENT = 0;
    private static final int EXPIRED = 1;

    private final Context context;
    private DownloadsFragmentCurrent downloadFragmentCurrent;
    private DownloadsFragmentExpired downloadFragmentExpired;
    /**
     * Controls the page count only. The expired fragment is still held and still receives
     * removeContent calls.
     */
    private final boolean hasExpirationTab;


    public DownloadsTabsAdapter(FragmentManager fm, Context context, DownloadsFragmentCurrent current,
                                DownloadsFragmentExpired expired, boolean hasExpirationTab) {
        super(fm);
        this.context = context;
        this.downloadFragmentCurrent = current;
        this.downloadFragmentExpired = expired;
        this.hasExpirationTab = hasExpirationTab;
    }

    /**
     * Any position outside the two constants falls back to the current-downloads fragment.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case CURRENT:
                return downloadFragmentCurrent;
            case EXPIRED:
                return downloadFragmentExpired;
        }
        return downloadFragmentCurrent;
    }

    @Override
    public int getCount() {
        return hasExpirationTab ? 2 : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case CURRENT:
                return context.getResources().getString(R.string.download_activity_tab_current);
            default:
                return context.getResources().getString(R.string.download_activity_tab_expired);
        }

    }

    /**
     * Both fragments are told about the removal. The expired one logs and returns if it never
     * built an adapter, so an empty expired list is handled there.
     */
    public void removeContent(Content content) {
        downloadFragmentCurrent.removeContent(content);
        downloadFragmentExpired.removeContent(content);
    }

    /**
     * A NullPointerException thrown by the superclass while finishing a page update is caught here
     * and printed to standard output, so it does not propagate.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    /**
     * Only the current-downloads fragment receives item changes.
     */
    public void changeItem(DownloadInfo downloadInfo) {
        downloadFragmentCurrent.changeItem(downloadInfo);
    }
}
