/*
 * Builds a paged grid of one category's contents, fetched by the grid id from the category API.
 * newInstance packs the category layout, the grid layout type, the title and the id into the
 * arguments. receiveParams reads them back, or the same keys from saved state after a restore, and
 * onSaveInstanceState writes those keys. getContentsObservable is asked for each page and returns
 * only the category's contents list. A tap on an item opens the details screen for that content.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import android.os.Bundle;
import android.view.View;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.category.CategoryApi;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.retainers.ContentListFragmentRetainer;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import rx.Observable;

public class ContentGridFragment extends BaseContentGridFragment {

    /**
     * Shared key for the grid id in both the arguments and the saved state; subclasses use it too,
     * so changing it must keep both sides in step.
     */
    protected static final String ID = "Id";
    @BindView(R.id.syncButton)
    LottieAnimationView syncButton;

    @BindView(R.id.checkedButton)
    LottieAnimationView checkedButton;

    @BindView(R.id.startLabelAnimation)
    LottieAnimationView startLabelAnimation;

    @BindView(R.id.finishLabelAnimation)
    LottieAnimationView finishLabelAnimation;

    /**
     * Grid id sent to the category API for every page; it stays null if the arguments carry no ID
     * entry.
     */
    protected String id;

    /**
     * @param categoryLayout        the category layout of the screen
     * @param subscriptionGridTitle the screen subscriptionGridTitle
     * @param id                    the grid id
     * @return a fragment with the grid for a specific content category
     */
    public static ContentGridFragment newInstance(CategoryLayout categoryLayout, String subscriptionGridTitle, String id) {
        // Enums are stored by ordinal, so reordering CategoryLayout or ContentGridLayoutType
        // constants changes what a stored int decodes to.
        Bundle args = new Bundle();
        args.putInt("CategoryLayout", categoryLayout.ordinal());

        // Only MOVIES gets the MOVIE grid type; every other layout falls back to TV. For example,
        // CategoryLayout.MOVIES stores ContentGridLayoutType.MOVIE.ordinal().
        if (categoryLayout == CategoryLayout.MOVIES)
            args.putInt("ContentGridLayoutType", ContentGridLayoutType.MOVIE.ordinal());
        else
            args.putInt("ContentGridLayoutType", ContentGridLayoutType.TV.ordinal());

        args.putString("title", subscriptionGridTitle);
        args.putString(ID, id);

        ContentGridFragment fragment = new ContentGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void receiveParams(@Nullable Bundle savedInstanceState) {
        super.receiveParams(savedInstanceState);

        // Saved state wins over the arguments, so the values written in onSaveInstanceState are
        // the ones used after a restore.
        if (savedInstanceState != null) {
            // The content list comes back from the retainer, not from the bundle, and it can be
            // null.
            contentList = ContentListFragmentRetainer.restore(this);
            categoryLayout = CategoryLayout.values()[savedInstanceState.getInt("CategoryLayout")];
            contentGridLayoutType = ContentGridLayoutType.values()[savedInstanceState.getInt("ContentGridLayoutType")];
            title = savedInstanceState.getString("title");
            id = savedInstanceState.getString(ID);
            // Paging counters are restored only when the list survived; otherwise they keep their
            // defaults and paging starts over. A missing "currentPage" key reads as 0.
            if (contentList != null) {
                totalItems = savedInstanceState.getInt("totalItems");
                currentPage = savedInstanceState.getInt("currentPage");
                endReached = savedInstanceState.getBoolean("endReached");
                disableScroll = savedInstanceState.getBoolean("DisableScroll");
            }
        } else {
            Bundle args = getArguments();
            categoryLayout = CategoryLayout.values()[args.getInt("CategoryLayout")];
            contentGridLayoutType = ContentGridLayoutType.values()[args.getInt("ContentGridLayoutType")];
            title = args.getString("title");
            id = args.getString(ID);
        }
    }

    @Override
    public void onContentGridItemClick(View v, Content content, CarouselExtraInfo carouselExtraInfo) {
        // Hands the tapped content and its carousel info to the shared router, using this
        // fragment's activity as the context.
        ActivityRoutes.getInstance().openDetailsActivity(getActivity(), content, carouselExtraInfo);
    }

    @Override
    protected Observable<List<Content>> getContentsObservable(int pageNumber) {
        DeviceType deviceType = FlavorApp.getInstance().getDeviceType();
        CategoryApi categoryApi = (CategoryApi) NetApi.getApi(NetApiType.CATEGORY_API);
        boolean filterUserContent = AuthorizationManager.getInstance().getFilterUserContent();
        // Every page repeats the device type and the user-content filter flag, read fresh on each
        // call.
        return categoryApi.getContents(id, categoryLayout, pageNumber, deviceType, filterUserContent)
                .compose(ObserverHelper.getInstance().<Category>applySchedulers())
                .retryWhen(errors -> errors.zipWith(ObserverHelper.getInstance().getPublishSubject(), (n, o) -> n))
                .compose(bindToLifecycle()).map(Category::getContents);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is handed to the retainer instead of the bundle, and receiveParams restores it
        // from there.
        ContentListFragmentRetainer.save(this, contentList);
        outState.putString(ID, id);
        outState.putString("title", title);
        outState.putInt("CategoryLayout", categoryLayout.ordinal());
        outState.putInt("ContentGridLayoutType", contentGridLayoutType.ordinal());
        outState.putInt("totalItems", totalItems);
        outState.putBoolean("endReached", endReached);
        outState.putBoolean("DisableScroll", disableScroll);

        // currentPage is written only when a scroll listener exists. Otherwise receiveParams reads
        // the missing key as 0.
        if (endlessRecyclerViewScrollListener != null)
            outState.putInt("currentPage", endlessRecyclerViewScrollListener.getCurrentPage());
    }
}
