/*
 * A category grid that also shows the category's title on its host screen. The host activity must
 * implement CategoryContentListener, and that is checked when the view is created. Each loaded
 * page passes its category title to the listener before the contents list is emitted. Unlike the
 * parent's request, no retryWhen is applied, so an error reaches the subscriber directly.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.category.CategoryApi;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentListener;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.Observable;

/**
 * <p>
 * The fragment that shows some category contents in a grid and
 * updates the hosting activity's title with the category title.
 * </p>
 */
public class LinkGridFragment extends ContentGridFragment {
    /**
     * Host activity, captured in onCreateView and used from the content stream, so pages are
     * expected only after the view exists.
     */
    private CategoryContentListener activityListener;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The cast fails for a host that doesn't implement the interface, and the rethrown
            // exception names this fragment.
            this.activityListener = (CategoryContentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(this.toString()
                    + " must implement CategoryContentListener");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * @param categoryLayout        the category layout of the screen
     * @param subscriptionGridTitle the screen subscriptionGridTitle
     * @param id                    the grid id
     * @return a fragment with the grid for a specific content category
     */
    public static LinkGridFragment newInstance(CategoryLayout categoryLayout, String subscriptionGridTitle, String id) {
        // Writes the same keys as ContentGridFragment.newInstance, because the inherited
        // receiveParams reads exactly these.
        Bundle args = new Bundle();
        args.putInt("CategoryLayout", categoryLayout.ordinal());

        if (categoryLayout == CategoryLayout.MOVIES)
            args.putInt("ContentGridLayoutType", ContentGridLayoutType.MOVIE.ordinal());
        else
            args.putInt("ContentGridLayoutType", ContentGridLayoutType.TV.ordinal());

        args.putString("title", subscriptionGridTitle);
        args.putString(ID, id);

        LinkGridFragment fragment = new LinkGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Observable<List<Content>> getContentsObservable(int pageNumber) {
        DeviceType deviceType = FlavorApp.getInstance().getDeviceType();
        CategoryApi categoryApi = (CategoryApi) NetApi.getApi(NetApiType.CATEGORY_API);
        boolean filterUserContent = AuthorizationManager.getInstance().getFilterUserContent();
        return categoryApi.getContents(id, categoryLayout, pageNumber, deviceType, filterUserContent)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(bindToLifecycle())
                .flatMap(category -> {
                    activityListener.updateTitle(category.getTitle());
                    return Observable.just(category);
                })
                .map(Category::getContents);
    }
}
