/*
 * Live TV screen that shows a highlights fragment and an EPG guide fragment. On phones they are
 * two tabs in a ViewPager, and on tablets they sit side by side in two containers, chosen by the
 * isTablet boolean resource. onCreateView reads the requested start tab and casts the activity to
 * OnFragmentResumeListener. onViewCreated then restores any saved child fragments before building
 * the layout, so restored instances are reused rather than duplicated. The options menu opens a
 * LiveOptionsFragment over the activity's content view and fetches live channel types for the
 * filter when none are loaded. Login and logout events reset the guide.
 */
package br.com.lanvonix.now.ui.epg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.config.ConfigApi;
import br.com.lanvonix.now.data.api.model.LiveChannelType;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.category.CategoryObject;
import br.com.lanvonix.now.ui.category.OnFragmentResumeListener;
import br.com.lanvonix.now.ui.drawer.DrawerListItemView;
import br.com.lanvonix.now.ui.drawer.DrawerListListener;
import br.com.lanvonix.now.ui.drawer.HomeType;
import br.com.lanvonix.now.ui.drawer.LoginListener;
import br.com.lanvonix.now.ui.epg.filter.LiveOptionsFragment;
import br.com.lanvonix.now.ui.epg.guide.EpgGuideFragment;
import br.com.lanvonix.now.ui.epg.highlight.EpgHighlightsFragment;
import br.com.lanvonix.now.ui.filter.FilterManager;
import br.com.lanvonix.now.ui.filter.FilterType;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class LiveFragment extends BaseFragment implements LoginListener, DrawerListListener {

    /**
     * Bundle keys for the three fragments in onSaveInstanceState; they must match the keys read
     * back in onViewCreated.
     */
    private static final String EPG_HIGHLIGHT = "epgHighlight";
    private static final String EPG_GUIDE = "epgGuide";
    private static final String FILTER = "filter";
    /**
     * Arguments key, not a saved-state key; it carries the LiveListType passed to newInstance.
     */
    private static final String SET_SELECTED_EPG_TAB = "epgGuideTab";

    protected EpgHighlightsFragment epgHighlightsFragment;
    protected EpgGuideFragment epgGuideFragment;
    /**
     * Lives in the activity's fragment manager, not the child manager, because openLiveOptions
     * adds it to the activity's content view.
     */
    protected LiveOptionsFragment filter;
    /**
     * Set by casting the host activity in onCreateView and notified on every onResume.
     */
    protected OnFragmentResumeListener resumeListener;
    @BindView(R.id.activity_live_options_container)
    FrameLayout activityLiveOptionsContainer;
    /**
     * Nullable because only the phone layout has the tab layout and pager; they are dereferenced
     * only on the non-tablet paths.
     */
    @Nullable
    @BindView(R.id.fragment_epg_schedule_tablayout)
    TabLayout fragmentEpgScheduleTablayout;
    @Nullable
    @BindView(R.id.fragment_epg_schedule_pager)
    ViewPager fragmentEpgSchedulePager;
    /**
     * Stays null when the no-argument factory is used, which leaves the pager on the first page.
     */
    private LiveListType setSeletedEpgTab;

    public static LiveFragment newInstance(LiveListType liveListType) {

        Bundle args = new Bundle();
        // The enum is stored as a Serializable, and onCreateView casts it back.
        args.putSerializable(SET_SELECTED_EPG_TAB, liveListType);

        LiveFragment fragment = new LiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public LiveFragment() {
    }

    public static LiveFragment newInstance() {
        return new LiveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_epg, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(SET_SELECTED_EPG_TAB)) {
                setSeletedEpgTab = (LiveListType) args.getSerializable(SET_SELECTED_EPG_TAB);
            }
        }

        // A host that does not implement the listener fails fast here with a message naming this
        // fragment, instead of failing later in onResume.
        try {
            resumeListener = (OnFragmentResumeListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(toString()
                    + " must be a OnFragmentResumeListener: " + e.getMessage());
        }

        // Needed so onCreateOptionsMenu runs, which is where the channel-type prefetch starts.
        setHasOptionsMenu(true);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation each fragment is read from the manager it was saved with. A key that was
        // not saved yields null, and the setup methods then create a fresh instance.
        if (savedInstanceState != null) {
            filter = (LiveOptionsFragment) getActivity().getSupportFragmentManager().getFragment(savedInstanceState, FILTER);
            epgHighlightsFragment = (EpgHighlightsFragment) getChildFragmentManager().getFragment(savedInstanceState, EPG_HIGHLIGHT);
            epgGuideFragment = (EpgGuideFragment) getChildFragmentManager().getFragment(savedInstanceState, EPG_GUIDE);
        }

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setupSmartphone();
        } else {
            setupTablet();
        }
    }

    private void setupSmartphone() {
        // Reuse fragments restored from saved state
        epgHighlightsFragment = (epgHighlightsFragment == null) ? EpgHighlightsFragment.newInstance(EpgHighlightsFragment.Orientation.VERTICAL) : epgHighlightsFragment;
        epgGuideFragment = (epgGuideFragment == null) ? EpgGuideFragment.newInstance() : epgGuideFragment;

        // The adapter uses the child fragment manager, which keeps the pages scoped to this
        // fragment and matches the manager used to save them.
        final LiveAdapter adapter = new LiveAdapter(getChildFragmentManager(), getContext(), epgHighlightsFragment, epgGuideFragment);
        fragmentEpgSchedulePager.setAdapter(adapter);
        // Creates one tab per adapter page, titled through getPageTitle.
        fragmentEpgScheduleTablayout.setupWithViewPager(fragmentEpgSchedulePager);

        fragmentEpgScheduleTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is reported as the highlights screen and any other tab as the EPG
                // screen.
                if (tab.getPosition() == 0) {
                    GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.LIVE_HIGHLIGHTS);
                } else {
                    GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.LIVE_EPG);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // do nothing
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // do nothing
            }
        });

        // Only GUIDE moves the pager, to page 1; HIGHLIGHT or a missing argument keeps page 0.
        if (setSeletedEpgTab == LiveListType.GUIDE) {
            fragmentEpgSchedulePager.setCurrentItem(1);
        }

    }

    private void setupTablet() {

        // Tablets use a horizontal highlights layout, while phones use a vertical one.
        epgHighlightsFragment = (epgHighlightsFragment == null) ? EpgHighlightsFragment.newInstance(EpgHighlightsFragment.Orientation.HORIZONTAL) : epgHighlightsFragment;
        epgGuideFragment = (epgGuideFragment == null) ? EpgGuideFragment.newInstance() : epgGuideFragment;

        // Both panes are placed in one transaction, and replace swaps out any fragment already in
        // each container.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_epg_tablet_highlights, epgHighlightsFragment);
        ft.replace(R.id.fragment_epg_tablet_guide, epgGuideFragment);
        ft.commit();
    }

    /**
     * Requires onViewCreated to have run, since epgGuideFragment is only assigned there.
     */
    public void refreshEPG() {
        epgGuideFragment.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the overlay background on tablets when a filter fragment is still showing, for
        // example one restored after recreation, since openLiveOptions is not run again.
        if (getResources().getBoolean(R.bool.isTablet) && filter != null && !filter.isHidden()) {
            activityLiveOptionsContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    R.color.player_overlay_background, null));
        }

        // Tells the host activity that the LIVE category is on screen every time this fragment
        // resumes.
        CategoryObject categoryObject = new CategoryObject(HomeType.LIVE);
        resumeListener.onFragmentResume(categoryObject);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_live, menu);

        // Starts loading channel types as soon as the menu exists, so the filter usually has them
        // before it is opened.
        setupFilter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_live:
                // Repeated here so a fetch that failed or returned an empty list is retried when
                // the user opens the options.
                setupFilter();
                openLiveOptions();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupFilter() {
        // Fetches only while the filter list is empty. On an error the list stays empty and the
        // error is logged, so the next call tries again.
        if (FilterType.LIVE_CHANNEL_TYPE.getFilterListItems().size() == 0) {
            getLiveChannelTypes()
                    .subscribe(list -> FilterManager.getInstance().setLiveChannelTypes(list),
                            e -> Timber.e(e, "setupFilter: %s", e.getMessage()));
        }
    }

    /**
     * Requests channel types for this device type from the config API, using the shared scheduler
     * transformer.
     */
    public Observable<List<LiveChannelType>> getLiveChannelTypes() {
        return ((ConfigApi) NetApi.getApi(NetApiType.CONFIG_API))
                .getLiveChannelTypes(FlavorApp.getInstance().getDeviceType())
                .compose(ObserverHelper.getInstance().applySchedulers());

    }

    protected void openLiveOptions() {
        // A new filter instance is created on each open and replaces the previous reference.
        filter = LiveOptionsFragment.newInstance();
        // The container starts transparent and fades to alpha 1 while the fragment slides in from
        // the right.
        activityLiveOptionsContainer.setAlpha(0);

        if (getResources().getBoolean(R.bool.isTablet)) {
            activityLiveOptionsContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                    R.color.player_overlay_background, null));
        }

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Placed into the activity's root content view, which is why save and restore use the
        // activity's fragment manager.
        transaction.replace(android.R.id.content, filter);
        transaction
                .setCustomAnimations(R.anim.slide_right_to_left_show, 0)
                .show(filter)
                .commit();
        activityLiveOptionsContainer.animate().alpha(1);
    }

    public void closeFilterOptions() {
        // Reverses openLiveOptions: fades the container out and slides the filter away to the
        // right. It assumes openLiveOptions has set filter.
        activityLiveOptionsContainer.animate().alpha(0);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.anim.slide_left_to_right_hide)
                .remove(filter)
                .commit();
    }

    public boolean isFilterVisible() {
        return filter != null && filter.isVisible();
    }

    public void filterChannels() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // On phones the guide tab, index 1, is selected so the filtered result is visible;
            // tablets always show the guide.
            final TabLayout.Tab tabAt = fragmentEpgScheduleTablayout.getTabAt(1);
            if (tabAt != null) {
                tabAt.select();
            }
        }
        epgGuideFragment.filterChannels();
    }


    @Override
    public void onDrawerItemClick(DrawerListItemView drawerListItemView, HomeType homeType) {
        //nothing to do
    }

    @Override
    public void onDrawerUserItemClick(View drawerUserItem) {
        //nothing to do
    }

    @Override
    public void onLogout() {
        // Logout refreshes the highlight channels and resets the guide, while login only resets
        // the guide.
        epgHighlightsFragment.updateOriginalHighlighChannels();
        epgGuideFragment.reset();
    }

    @Override
    public void onLogin() {
        epgGuideFragment.reset();
    }

    @Override
    public void onUserContentFilterClick(View v) {
        //nothing to do
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only fragments currently added are saved, because putFragment needs the fragment to
        // belong to that manager.
        if (filter != null && filter.isAdded()) {
            getActivity().getSupportFragmentManager().putFragment(outState, FILTER, filter);
        }

        if (epgGuideFragment != null && epgGuideFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, EPG_GUIDE, epgGuideFragment);
        }

        if (epgHighlightsFragment != null && epgHighlightsFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, EPG_HIGHLIGHT, epgHighlightsFragment);
        }
    }

}
