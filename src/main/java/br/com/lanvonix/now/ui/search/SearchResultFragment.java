/*
 * Reads the query from the fragment arguments and runs a content search over all types, starting
 * from 0, for this device type. Results arrive through the shared schedulers and are bound to the
 * fragment's lifecycle. The result or error screen is placed as a child fragment in the result
 * container, and the loading view is hidden. On an error, the chain reports it, shows the error
 * screen and waits for the shared publish subject's next event before it subscribes to the search
 * again.
 */
package br.com.lanvonix.now.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.SearchResult;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.NetworkErrorFragment;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.ArrayList;

/**
 * Runs the search for its query over every SearchType and shows the groups as carousels, or the
 * no-result message when nothing matches. A failed search waits for the error fragment's retry.
 */
public class SearchResultFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the query.
     */
    private static final String QUERY = "Query";

    private View loadingView;

    public static SearchResultFragment newInstance(String query) {
        Bundle args = new Bundle();
        args.putString(QUERY, query);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        loadingView = view.findViewById(R.id.search_result_loading);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the container already holds a child fragment, for example one restored after
        // recreation, no new search starts and that fragment stays.
        if (getChildFragmentManager().findFragmentById(R.id.search_result_container) == null) {
            search(getArguments().getString(QUERY));
        }
    }

    private void search(String query) {
        ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API)).searchAllTypes(query, 0, FlavorApp.getInstance().getDeviceType())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .retryWhen(errors -> errors.flatMap(error -> {
                    // Each failure reports the error and shows the error screen. The observable
                    // returned here resubscribes the search on the publish subject's first event,
                    // and nothing happens until then.
                    onServerError(error);
                    showResult(NetworkErrorFragment.newInstance(getString(R.string.search_result_error)));
                    return ObserverHelper.getInstance().getPublishSubject().first();
                }))
                .compose(this.<ArrayList<SearchResult>>bindToLifecycle())
                .subscribe(results -> showResult(results.isEmpty()
                        ? NetworkErrorFragment.newInstance(getString(R.string.search_result_empty))
                        : SearchResultCarouselFragment.newInstance(results, query)),
                        this::onServerError);
    }

    private void showResult(Fragment fragment) {
        // Runs for both results and errors, so the loading view goes away in either case.
        loadingView.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.search_result_container, fragment)
                .commitAllowingStateLoss();
    }
}
