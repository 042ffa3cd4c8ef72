/*
 * Shows the search screen's filter panel: a vertical list of filter rows built from FilterType
 * values, plus clear, apply and close buttons. The host activity must implement
 * FilterContentListener, because apply and close are passed to it and the cast is done when the
 * view is created. updateView rebuilds the rows when the channel list arrives, collapseAllFilters
 * collapses them before the panel opens, and the clear button resets them.
 */
package br.com.lanvonix.now.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.filter.FilterType;

import butterknife.BindView;
import butterknife.ButterKnife;

public class SearchFilterFragment extends BaseFragment {

    /**
     * May be absent from the layout, so onCreateView touches it only when the isTablet resource is
     * true, where tapping it closes the panel.
     */
    @Nullable @BindView(R.id.search_filter_fragment_view) PercentRelativeLayout searchFilterView;
    @BindView(R.id.search_filter_list) LinearLayout searchFilterList;
    @BindView(R.id.search_filter_clear_button) CenteredIconTextButton searchFilterClearButton;
    @BindView(R.id.search_filter_filter_button) CenteredIconTextButton searchFilterFilterButton;
    @BindView(R.id.search_filter_close_button) ImageButton searchFilterCloseButton;

    private FilterContentListener filterContentListener;

    public static SearchFilterFragment newInstance() {
        return new SearchFilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_filter_fragment, container, false);
        unbinder = ButterKnife.bind(SearchFilterFragment.this, view);

        // The cast throws ClassCastException if the host activity does not implement the listener.
        filterContentListener = ((FilterContentListener) getActivity());

        searchFilterClearButton.setOnClickListener(v -> resetFilterList());
        searchFilterFilterButton.setOnClickListener(v -> filterContentListener.onFilterClick());
        searchFilterCloseButton.setOnClickListener(v -> filterContentListener.onCloseButtonClick());

        if (getResources().getBoolean(R.bool.isTablet)) {
            searchFilterView.setOnClickListener(v -> filterContentListener.onCloseButtonClick());
        }

        setupFilterContents();

        return view;
    }

    protected void collapseAllFilters() {
        for(int i=0; i < searchFilterList.getChildCount(); i++) {
            FilterContentItemView item = ((FilterContentItemView) searchFilterList.getChildAt(i));
            item.collapseItem(false);
        }
    }

    /**
     * Rows follow the enum's declaration order: CONTENTS appears only when AuthorizationManager
     * has a user, CHANNELS only once it has items, LAST_DAYS, NEWS and AGE_RATING are always
     * added, and any other type is skipped.
     */
    private void setupFilterContents() {
        FilterType[] filterList = FilterType.values();

        for (FilterType filterType : filterList) {
            switch (filterType) {

                case CONTENTS:
                    if (AuthorizationManager.getInstance().getUser() != null) {
                        addFilter(filterType);
                    }
                    break;

                case CHANNELS:
                    if (filterType.getFilterListItems().size() != 0) {
                        addFilter(filterType);
                    }
                    break;

                case LAST_DAYS:
                case NEWS:
                case AGE_RATING:
                    addFilter(filterType);
                    break;

            }
        }
    }

    /**
     * Each new row starts collapsed.
     */
    private void addFilter(FilterType filterType) {
        FilterContentItemView itemView = new FilterContentItemView(getContext(), filterType);
        searchFilterList.addView(itemView);
        itemView.collapseItem(false);
    }

    /**
     * Only resets each row; nothing is applied until the filter button calls the listener.
     */
    private void resetFilterList() {
        for(int i=0; i < searchFilterList.getChildCount(); i++) {
            FilterContentItemView item = ((FilterContentItemView) searchFilterList.getChildAt(i));
            item.reset();
        }
    }

    /**
     * Removing the rows first keeps a repeated call from adding duplicate rows.
     */
    public void updateView() {
        searchFilterList.removeAllViews();
        setupFilterContents();
    }
}
