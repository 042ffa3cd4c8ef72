/*
 * A grid of the user's saved list. It fetches the whole list from the user API in one request, and
 * infinite scrolling is switched off. When a details screen returns a favorite change for some
 * content, the grid is loaded again through init.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.api.user.UserApi;
import br.com.lanvonix.now.ui.details.DetailsChangeType;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.List;

import rx.Observable;

/**
 * <p>
 * The fragment that shows movie or series contents that are included in My List (Favorites),
 * in a simple grid.
 * </p>
 */
public class MyListGridFragment extends ContentGridFragment {

    /**
     * @param categoryLayout        the category layout of the screen
     * @param subscriptionGridTitle the screen title
     * @return a fragment with the grid for a specific content category
     */
    public static ContentGridFragment newInstance(CategoryLayout categoryLayout, String subscriptionGridTitle) {
        // Unlike the other grids, no ID entry is written, so id ends up null. The list request
        // doesn't use it.
        Bundle args = new Bundle();
        args.putInt("CategoryLayout", categoryLayout.ordinal());

        if (categoryLayout == CategoryLayout.MOVIES)
            args.putInt("ContentGridLayoutType", ContentGridLayoutType.MOVIE.ordinal());
        else
            args.putInt("ContentGridLayoutType", ContentGridLayoutType.TV.ordinal());

        args.putString("title", subscriptionGridTitle);

        MyListGridFragment fragment = new MyListGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Turns off paging before delegating view creation to the parent.
        setInfiniteList(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Observable<List<Content>> getContentsObservable(int pageNumber) {
        // pageNumber is ignored, and each call fetches the complete list for the current device
        // type. Failures wait for the shared subject to emit before they are retried.
        return ((UserApi) NetApi.getApi(NetApiType.USER_API))
                .getMyList(FlavorApp.getInstance().getDeviceType())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .retryWhen(errors -> errors.zipWith(ObserverHelper.getInstance().getPublishSubject(), (n, o) -> n))
                .compose(bindToLifecycle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload only when the result is OK, the data carries both extras, and the change list
        // includes FAVORITE; any other result leaves the grid untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null
                    && data.hasExtra("content")
                    && data.hasExtra("detailsChangeTypes")
                    && data.getExtras()
                    .getIntegerArrayList("detailsChangeTypes")
                    .contains(DetailsChangeType.FAVORITE)) {
                init();
            }
        }
        // The parent's handler always runs, whether or not a reload was triggered.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
