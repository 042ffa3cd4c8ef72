/*
 * Hosts the live options screen: a tab bar over a pager holding the filter page, plus a close
 * button. onCreateView binds the views and sends close clicks to the host activity. onViewCreated
 * then gives the pager its adapter and links the tabs to it.
 */
package br.com.lanvonix.now.ui.epg.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.search.FilterContentListener;

import butterknife.BindView;
import butterknife.ButterKnife;

public class LiveOptionsFragment extends BaseFragment {

    public static LiveOptionsFragment newInstance() {
        return new LiveOptionsFragment();
    }

    @BindView(R.id.fragment_epg_schedule_pager)
    ViewPager fragmentEpgSchedulePager;
    @BindView(R.id.fragment_epg_schedule_tablayout)
    TabLayout fragmentEpgScheduleTablayout;
    @BindView(R.id.search_filter_close_button)
    ImageButton searchFilterCloseButton;
    @Nullable
    @BindView(R.id.filter_fragment_view)
    PercentRelativeLayout filterFragmentView;

    private FilterContentListener filterContentListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_live, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The host activity must implement FilterContentListener; otherwise this cast throws.
        filterContentListener = (FilterContentListener) getActivity();
        searchFilterCloseButton.setOnClickListener(v -> filterContentListener.onCloseButtonClick());

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // On tablets a tap on filterFragmentView also closes. That field is bound optionally and
        // may be null, and it is used only on this branch.
        if (isTablet) {
            filterFragmentView.setOnClickListener(v -> filterContentListener.onCloseButtonClick());
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        LiveOptionsAdapter adapter = new LiveOptionsAdapter(getChildFragmentManager(), getContext());
        fragmentEpgSchedulePager.setAdapter(adapter);
        // Comes after setAdapter so the tabs are built from the adapter's page count and titles.
        fragmentEpgScheduleTablayout.setupWithViewPager(fragmentEpgSchedulePager);

        super.onViewCreated(view, savedInstanceState);
    }
}
