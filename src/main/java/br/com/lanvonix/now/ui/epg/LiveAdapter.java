/*
 * Two-page pager adapter for the live screen that returns fragment instances created and owned by
 * the caller instead of building new ones. Page 0 is the highlights fragment and every other
 * position is the guide. The page count and the tab titles both come from LiveListType, so its
 * constant order must match the page order.
 */
package br.com.lanvonix.now.ui.epg;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.lanvonix.now.ui.epg.guide.EpgGuideFragment;
import br.com.lanvonix.now.ui.epg.highlight.EpgHighlightsFragment;

public class LiveAdapter extends FragmentStatePagerAdapter {

    /**
     * Used only to resolve the string resources for page titles.
     */
    private final Context context;
    private EpgHighlightsFragment epgHighlightsFragment;
    private EpgGuideFragment epgGuideFragment;

    public LiveAdapter(FragmentManager fm, Context context, EpgHighlightsFragment epgHighlightsFragment,
                       EpgGuideFragment epgGuideFragment) {
        super(fm);
        this.context = context;
        this.epgHighlightsFragment = epgHighlightsFragment;
        this.epgGuideFragment = epgGuideFragment;

    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 falls through to the guide, so only two distinct pages exist
        // even if more positions were requested.
        if (position == 0) {
            return epgHighlightsFragment;
        } else {
            return epgGuideFragment;
        }
    }

    @Override
    public int getCount() {
        // The count is tied to the enum size, currently 2.
        return LiveListType.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Looks up the enum constant at the page position, so position 1 gives GUIDE and its title
        // string; a position beyond the enum throws ArrayIndexOutOfBoundsException.
        return context.getResources().getString(LiveListType.values()[position].getTitleResource());
    }
}
