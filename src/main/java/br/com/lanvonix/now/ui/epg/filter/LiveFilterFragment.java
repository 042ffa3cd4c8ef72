/*
 * Shows a list of live-channel filter sections with a clear button and a filter button. On view
 * creation the fields are bound, the host activity becomes the listener, and a section is added
 * for the live channel filter type if it has items. Clear resets each section in place; filter
 * hands control to the activity through onFilterClick.
 */
package br.com.lanvonix.now.ui.epg.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.filter.FilterType;
import br.com.lanvonix.now.ui.search.FilterContentItemView;
import br.com.lanvonix.now.ui.search.FilterContentListener;

import butterknife.BindView;
import butterknife.ButterKnife;

public class LiveFilterFragment extends BaseFragment {

    public static LiveFilterFragment newInstance() {
        return new LiveFilterFragment();
    }

    @BindView(R.id.search_filter_list)
    LinearLayout searchFilterList;
    @BindView(R.id.search_filter_clear_button)
    CenteredIconTextButton searchFilterClearButton;
    @BindView(R.id.search_filter_filter_button)
    CenteredIconTextButton searchFilterFilterButton;

    private FilterContentListener filterContentListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_list_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The host activity must implement FilterContentListener, or this cast throws
        // ClassCastException when the view is created.
        filterContentListener = (FilterContentListener) getActivity();

        searchFilterClearButton.setOnClickListener(v -> resetFilterList());
        searchFilterFilterButton.setOnClickListener(v -> filterContentListener.onFilterClick());

        // Runs after binding, because it adds views to searchFilterList.
        setupLiveFilterContents();

        return view;
    }

    private void setupLiveFilterContents() {
        FilterType[] filterTypes = FilterType.values();
        // Every FilterType is visited, but only LIVE_CHANNEL_TYPE can add a section; all others
        // fall to the default branch.
        for (FilterType type : filterTypes) {
            switch (type) {
                case LIVE_CHANNEL_TYPE:
                    // A type with no items gets no section, so the list can stay empty.
                    if (type.getFilterListItems().size() != 0) {
                        addFilter(type);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void addFilter(FilterType type) {
        FilterContentItemView filterContentItemView = new FilterContentItemView(getContext(), type);
        searchFilterList.addView(filterContentItemView);
        filterContentItemView.collapseItem(false);
    }

    private void resetFilterList() {
        // Every child is cast, so the list must hold only FilterContentItemView children like
        // those from addFilter; with no children the loop does nothing.
        for (int i = 0; i < searchFilterList.getChildCount(); i++) {
            FilterContentItemView view = (FilterContentItemView) searchFilterList.getChildAt(i);
            view.reset();
        }
    }
}
