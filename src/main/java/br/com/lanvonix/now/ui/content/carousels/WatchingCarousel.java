/*
 * A standalone LinearLayout that shows the user's watching list in a recycler. The three-argument
 * constructor inflates the category_carousel layout, binds its views with ButterKnife, stores the
 * category and listener, and then runs init. The attribute-set constructor does none of this, so
 * its views, category and resources stay null. getWatchingObservable fetches the list and
 * setWatchingList shows it, building a new adapter each time and hiding the whole view when the
 * list is empty. updateCarousel chains the two and clears the old adapter first.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.api.user.UserApi;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.component.CarouselDivisor;
import br.com.lanvonix.now.ui.content.carousels.adapters.WatchingCarouselAdapter;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.ProgressView;

import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class WatchingCarousel extends LinearLayout {

    /**
     * Used as the grid span count on tablets and as the starting recyclerHeight.
     */
    private static final int SPAN_VALUE = 1;

    @BindView(R.id.category_carousel_progressbar)
    ProgressView loadingView;
    @BindView(R.id.category_carousel_title)
    protected TextView title;
    @BindView(R.id.category_carousel_recycler_view)
    protected RecyclerView recyclerView;
    private WatchingCarouselAdapter watchingCarouselAdapter;
    /**
     * Holds 1 until init replaces it with the watching_carousel_height dimension in pixels.
     */
    protected int recyclerHeight = SPAN_VALUE;
    private OnCarouselListener onCarouselListener;

    protected Category category;
    protected Context context;
    protected Resources resources;

    public WatchingCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchingCarousel(Context context, Category category, OnCarouselListener onCarouselListener) {
        super(context);

        // Inflation has to come before bind, because binding looks up required views in this
        // hierarchy and throws if one is missing.
        inflate(context, R.layout.category_carousel, this);

        ButterKnife.bind(this, this);

        this.category = category;
        this.context = context;
        this.resources = context.getResources();
        this.onCarouselListener = onCarouselListener;
        init();
    }

    public void init() {
        recyclerHeight = (int) resources.getDimension(R.dimen.watching_carousel_height);

        // Each call adds one more divider decoration to the recycler.
        recyclerView.addItemDecoration(new CarouselDivisor(context, category));

        title.setText(category.getTitle());
    }

    /**
     * Empties the current adapter's list; setWatchingList then installs a new adapter anyway.
     */
    public void reset() {
        if (watchingCarouselAdapter != null) {
            watchingCarouselAdapter.clearWatchingList();
        }
    }

    public Observable<List<Watching>> getWatchingObservable() {
        UserApi userApi = (UserApi) NetApi.getApi(NetApiType.USER_API);

        return userApi.getWatching(FlavorApp.getInstance().getDeviceType())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(ObserverHelper.getInstance().applyTimeOutRetry());
    }

    public void setWatchingList(List<Watching> watchingList) {
        // An empty list hides the whole carousel and leaves the previous adapter and the progress
        // bar as they were.
        if (watchingList.size() > 0) {
            setVisibility(VISIBLE);

            setProgressBarVisibility(GONE);

            watchingCarouselAdapter = new WatchingCarouselAdapter(context, category.getLayout(), watchingList, onCarouselListener);

            recyclerView.setAdapter(watchingCarouselAdapter);

            // Only tablets get a horizontal grid with one span; on phones no layout manager is set
            // here.
            if (resources.getBoolean(R.bool.isTablet)) {
                GridLayoutManager layoutManager = new GridLayoutManager(context, SPAN_VALUE);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
            }

            // Applies the pixel height resolved in init to the recycler's existing layout params.
            recyclerView.getLayoutParams().height = recyclerHeight;
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * The Subscription is not kept, so the request cannot be cancelled from here. On error the
     * message is only logged and the view is left unchanged.
     */
    public void updateCarousel() {
        getWatchingObservable()
                .subscribe(this::updateWatchingList, this::onGetWatchingUpdateError);
    }

    private void updateWatchingList(List<Watching> watchingList) {
        reset();
        setWatchingList(watchingList);
    }

    private void onGetWatchingUpdateError(Throwable e) {
        Timber.e(e, "onGetWatchingError: %s", e.getMessage());
    }


    public void setProgressBarVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

}
