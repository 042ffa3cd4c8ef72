/*
 * Shows the user's rented contents as a paged grid and reloads it when a details screen reports a
 * rental. newInstance packs the layout, its derived grid type and the title into the arguments;
 * getContentsObservable is the page source the base grid calls with each page number;
 * onActivityResult calls init only for an OK result whose change list contains RENTED.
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

public class RentedGridFragment extends ContentGridFragment {

    /**
     * MOVIES maps to the MOVIE grid type and every other CategoryLayout value maps to TV, both
     * stored as ordinals.
     */
    static public RentedGridFragment newInstance(CategoryLayout categoryLayout, String title) {
        RentedGridFragment rentedGridFragment = new RentedGridFragment();
        Bundle args = new Bundle();
        args.putInt("CategoryLayout", categoryLayout.ordinal());
        ContentGridLayoutType gridLayoutType = categoryLayout == CategoryLayout.MOVIES ? ContentGridLayoutType.MOVIE : ContentGridLayoutType.TV;
        args.putInt("ContentGridLayoutType", gridLayoutType.ordinal());
        args.putString("title", title);

        rentedGridFragment.setArguments(args);
        return rentedGridFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initialOffset = 0;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Observable<List<Content>> getContentsObservable(int page) {
        // Fetches one page of rented contents for the current device type; an error is
        // resubscribed only when the shared publish subject next emits, and the request ends with
        // the fragment lifecycle.
        return ((UserApi) NetApi.getApi(NetApiType.USER_API))
                .getRentedContents(FlavorApp.getInstance().getDeviceType(), page)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .retryWhen(observable -> observable.zipWith(ObserverHelper.getInstance().getPublishSubject(), (throwable, o) -> throwable))
                .compose(bindToLifecycle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RENTED change triggers a reload; the base handler still runs afterwards for every
        // result.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("content") && data.hasExtra("detailsChangeTypes")
                && data.getExtras().getIntegerArrayList("detailsChangeTypes").contains(DetailsChangeType.RENTED)) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
