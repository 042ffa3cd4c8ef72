/*
 * Shows a tab strip over a view pager whose pages are the MyVideosTab entries allowed by each
 * tab's visibility flag and by current connectivity. The tab list is computed on each adapter
 * build and kept in adapterTabs, which both the adapter and the tab-selected listener index by
 * position. On view creation, and again whenever the host calls setNewAdapter after a connectivity
 * change, a new adapter is built, attached and wired to the tab layout, and a tab is selected. Tab
 * selection pushes analytics screen events, with the comeFromDisconnection flag holding some of
 * them back after a reconnect.
 */
package br.com.lanvonix.now.ui.myVideos;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class MyVideosFragment extends BaseFragment {

    @BindView(R.id.fragment_my_videos_schedule_tablayout)
    TabLayout fragmentMyVideosScheduleTablayout;
    @BindView(R.id.fragment_my_videos_schedule_pager)
    ViewPager fragmentMyVideosSchedulePager;

    /**
     * True from setNewAdapter(true) until the next BAIXADOS selection; while set, selecting
     * MINHA_LISTA or BAIXADOS pushes no screen event.
     */
    private boolean comeFromDisconnection;

    private MyVideosTab tabId;

    /**
     * Reassigned on every rebuild and read by the tab listener at selection time.
     */
    private List<MyVideosTab> adapterTabs;

    MyVideosAdapter myVideosAdapter;

    /**
     * The tab travels in the fragment arguments, which Android restores when it recreates the
     * fragment.
     */
    public static MyVideosFragment newInstance(MyVideosTab tabId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MyVideosActivity.TAB_ID, tabId);
        MyVideosFragment myVideosFragment = new MyVideosFragment();
        myVideosFragment.setArguments(bundle);
        return myVideosFragment;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View inflatedView = inflater.inflate(R.layout.fragment_my_videos, container, false);
        unbinder = ButterKnife.bind(this, inflatedView);
        tabId = (MyVideosTab) getArguments().getSerializable(MyVideosActivity.TAB_ID);
        adapterTabs = getMyVideosTabs();
        myVideosAdapter = new MyVideosAdapter(getChildFragmentManager(), getContext(), adapterTabs);
        fragmentMyVideosSchedulePager.setAdapter(myVideosAdapter);
        // The limit equals the tab count, so every page stays instantiated and the adapter's
        // cached tab fragments get filled. Example: five tabs online give a limit of 5.
        fragmentMyVideosSchedulePager.setOffscreenPageLimit(getMyVideosTabs().size());
        // Links the tab strip to the pager so its tabs are rebuilt from the adapter's page titles.
        fragmentMyVideosScheduleTablayout.setupWithViewPager(fragmentMyVideosSchedulePager);
        // The listener is added only once, here; setNewAdapter keeps using it because it looks up
        // adapterTabs when a tab is selected.
        setupTag();
        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Selection waits until the view exists; onCreateView has already populated the tab
        // layout.
        openSelectedTab(tabId);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        myVideosAdapter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The activity calls this with true on reconnect and false on disconnect. It repeats the
     * onCreateView setup with freshly computed tabs; with true it also sets the flag and opens
     * BAIXADOS, whose selection handler clears the flag again.
     */
    public void setNewAdapter(boolean bool) {
        comeFromDisconnection = bool;
        adapterTabs = getMyVideosTabs();
        myVideosAdapter = new MyVideosAdapter(getChildFragmentManager(), getContext(), adapterTabs);
        fragmentMyVideosSchedulePager.setAdapter(myVideosAdapter);
        fragmentMyVideosSchedulePager.setOffscreenPageLimit(getMyVideosTabs().size());
        fragmentMyVideosScheduleTablayout.setupWithViewPager(fragmentMyVideosSchedulePager);
        if(bool) openSelectedTab(MyVideosTab.BAIXADOS);
    }

    /**
     * Keeps enum declaration order and skips tabs whose visibility flag is off. Connectivity is
     * read once per call: online with all tabs visible gives [MINHA_LISTA, ALUGADOS, COMPRADOS,
     * BAIXADOS, EXPIRADOS]; offline gives [BAIXADOS, EXPIRADOS], because the three grid tabs are
     * added only when the network is available.
     */
    private List<MyVideosTab> getMyVideosTabs() {
        boolean isConected = ConnectivityHelper.isNetworkAvailable();
        List<MyVideosTab> myVideosTabs = new ArrayList<>();
        for (MyVideosTab aTab : MyVideosTab.values()) {
            if (aTab.isVisible()) {
                switch (aTab) {
                    case MINHA_LISTA:
                    case ALUGADOS:
                    case COMPRADOS:
                        if (isConected) myVideosTabs.add(aTab);
                        break;
                    case BAIXADOS:
                    case EXPIRADOS:
                        myVideosTabs.add(aTab);
                }
            }
        }
        return myVideosTabs;
    }

    public void onPurchaseTabOpen(){
        myVideosAdapter.onPurchaseTabOpen();
    }

    public void onDownloadRemoved(Content content) {
        myVideosAdapter.onDownloadRemoved(content);
    }

    public void onDownloadAdded(DownloadInfo downloadInfo) {
        myVideosAdapter.onDownloadAdded(downloadInfo);
    }

    public void openSelectedTab(MyVideosTab tabId){
        // A tab absent from the current list resolves to position 0, the first tab.
        fragmentMyVideosScheduleTablayout.getTabAt(myVideosAdapter.getPositionFromTab(tabId)).select();
    }

    private void setupTag() {
        fragmentMyVideosScheduleTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                // The position is mapped through the list the current adapter was built with.
                switch (adapterTabs.get(tab.getPosition())) {
                    case MINHA_LISTA:
                        if(!comeFromDisconnection) GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.MY_VIDEOS_MY_LIST);
                        break;
                    case ALUGADOS:
                        GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.MY_VIDEOS_RENTED);
                        break;
                    case COMPRADOS:
                        GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.MY_VIDEOS_PURCHASE);
                        // Opening the purchase tab also starts its animation through the adapter's
                        // cached fragment.
                        onPurchaseTabOpen();
                        break;
                    case BAIXADOS:
                        if(!comeFromDisconnection) {
                            GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.MY_VIDEOS_DOWNLOAD);
                        }else{
                            // The flag is used up here, so later selections push their events
                            // normally.
                            comeFromDisconnection = false;
                        }
                        break;
                    case EXPIRADOS:
                        GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.MY_VIDEOS_EXPIRED);
                        break;
                    default:
                        break;
                }
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


}
