/*
 * Keeps the vertical scroll position of the first two schedule list pages in step. On the first
 * page scroll once the adapter has more than one page, setup adds a scroll listener to each page's
 * RecyclerView. Whenever either list changes scroll state, the shown page's layout manager state
 * is copied into the other page.
 */
package br.com.lanvonix.now.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import br.com.lanvonix.now.ui.epg.LiveAdapter;
import br.com.lanvonix.now.ui.live.LiveScheduleListFragment;

public class SyncScrollViewPager extends ViewPager {

    private LiveScheduleListFragment fragmentPage1;
    private LiveScheduleListFragment fragmentPage2;
    /**
     * Set before any listener is added, so later page scrolls never register duplicates; if a
     * page's recycler is null at that moment, that page gets no listener and setup is not retried.
     */
    private boolean syncSetup = false;

    public SyncScrollViewPager(Context context) {
        super(context);
    }

    public SyncScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        if (!syncSetup && getAdapter().getCount() > 1) {
            setup();
        }
    }

    private void setup() {
        syncSetup = true;

        // The adapter must be a LiveAdapter whose items 0 and 1 are LiveScheduleListFragment
        // instances, or these casts throw ClassCastException.
        LiveAdapter liveAdapter = (LiveAdapter) this.getAdapter();

        fragmentPage1 = (LiveScheduleListFragment) liveAdapter.getItem(0);
        fragmentPage2 = (LiveScheduleListFragment) liveAdapter.getItem(1);

        if (fragmentPage1.getRecycler() != null) {
            fragmentPage1.getRecycler().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    setupScrollListener();
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }

        if (fragmentPage2.getRecycler() != null) {
            fragmentPage2.getRecycler().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    setupScrollListener();
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    /**
     * The shown page is the source: with item 0 current, page 1's state goes into page 2; any
     * other current item copies page 2 into page 1.
     */
    private void setupScrollListener() {
        if (getCurrentItem() == 0) {
            fragmentPage2.getRecycler().getLayoutManager().onRestoreInstanceState(fragmentPage1.getRecycler().getLayoutManager().onSaveInstanceState());
        } else {
            fragmentPage1.getRecycler().getLayoutManager().onRestoreInstanceState(fragmentPage2.getRecycler().getLayoutManager().onSaveInstanceState());
        }
    }

}
