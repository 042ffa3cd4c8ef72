/*
 * Supplies the pages of the live options pager: a single page holding the filter fragment made in
 * the constructor, titled by the matching LiveOptionListType.
 */
package br.com.lanvonix.now.ui.epg.filter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class LiveOptionsAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final boolean enableLiveSearch;
    private LiveFilterFragment liveFilterFragment;
    private LiveSearchFragment liveSearchFragment;

    public LiveOptionsAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        enableLiveSearch = false;
        this.context = context;

        liveFilterFragment = new LiveFilterFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is 1, so only position 0 is requested, and the same fragment instance is
        // returned each time.
        if (position == 0)
            return liveFilterFragment;
        else
            return null;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 maps to FILTER, so the single tab shows the live_epg_live_options_filter
        // string.
        return context.getResources().getString(LiveOptionListType.values()[position].getTitleResource());
    }

    @Override
    public int getCount() {
        return 1;
    }
}
