/*
 * Horizontal strip that shows one Category's contents in a RecyclerView under a title bar and
 * passes item clicks on to an OnCarouselListener. The main constructor inflates and binds the
 * layout, fills the adapter through setContentList, optionally highlights the strip, then calls
 * init(). Subclasses override init() to set recyclerHeight and spanSize, then call super.init(),
 * which reads both. init() wires the title bar by the category's link type, builds a horizontal
 * grid on tablets, and attaches the adapter after a delay that grows with the carousel's position.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.CategoryTypes;
import br.com.lanvonix.now.data.api.model.Channel;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Link;
import br.com.lanvonix.now.data.api.model.LinkType;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentType;
import br.com.lanvonix.now.ui.component.CarouselDivisor;
import br.com.lanvonix.now.ui.content.carousels.adapters.ContentCarouselAdapter;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.ProgressView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ContentCarousel extends ConstraintLayout implements OnCarouselListener {

    /**
     * Per-position delay step and its cap, both in milliseconds, used by init() to stagger adapter
     * attachment.
     */
    public static final int MAX_DELAY = 2000;
    public static final int DELAY = 100;
    @BindView(R.id.category_carousel_title_holder)
    ConstraintLayout categoryCarouselTitleHolder;
    @BindView(R.id.progress)
    ProgressView loadingView;
    @BindView(R.id.content_list_carousel)
    FrameLayout contentListCarrousel;
    @BindView(R.id.category_carousel_see_more)
    TextView categoryCarouselTextSeeMore;
    @BindView(R.id.category_carousel_quantity_contents)
    TextView categoryCarouselQuantityTotalItems;
    @BindView(R.id.category_carousel_icon_ball_search)
    ImageView categoryCarouselIconBallSearch;
    @BindView(R.id.category_carousel_title)
    protected TextView title;
    @BindView(R.id.category_carousel_recycler_view)
    protected RecyclerView recyclerView;
    protected Category category;
    protected Context context;
    protected Resources resources;
    protected ContentCarouselAdapter contentCarouselAdapter;
    protected OnCarouselListener onCarouselListener;
    protected BaseCategoryCarouselFragment.CarouselFlow carouselFlow;
    /**
     * List height in pixels, applied in init(). It stays 1 unless an init() override assigns it
     * before calling super.init().
     */
    protected int recyclerHeight = 1;
    private int position;
    /**
     * Number of grid rows on tablets. It stays TWO_ROW unless a subclass changes it before
     * super.init().
     */
    private SpanSize spanSize = SpanSize.TWO_ROW;

    /**
     * Layout-inflation constructor: it binds no views and sets no category, so init() and
     * setContentList would find those fields null.
     */
    public ContentCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int position, boolean search, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context);
        // Views must be bound first, because setContentList, highlightCarrousel and init all use
        // bound views.
        ButterKnife.bind(this, inflate(context, R.layout.category_carousel, this));
        this.position = position;
        this.category = category;
        this.context = context;
        this.resources = getResources();
        this.onCarouselListener = onCarouselListener;
        this.carouselFlow = carouselFlow;
        // Runs after category, context and carouselFlow are assigned, since setContentList reads
        // all three. It also creates the adapter that init() attaches later.
        setContentList(category.getContents());

        if (search) {
            highlightCarrousel();
        }
        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initializers and constructor body.
        init();

    }

    public void init() {
        title.setText(category.getTitle());
        // The see-more label is shown and the title bar made clickable only when the category has
        // a link. The link type picks the click action.
        if (category.getLink() != null) {
            categoryCarouselTextSeeMore.setVisibility(VISIBLE);
            // A channel link builds a Channel carrying just the category title. The click goes
            // through this class's onContentItemClick, so the position and title travel in the
            // extra info.
            if (category.getLink().getType() == LinkType.LINK_CHANNEL) {
                Channel channel = new Channel();
                channel.setTitle(category.getTitle());
                categoryCarouselTitleHolder.setOnClickListener(v -> {
                    onContentItemClick(title, channel,
                            new CarouselExtraInfo(
                                    position, category.getTitle(), false, null
                            )
                    );
                });
            } else if (category.getLink().getType() == LinkType.LINK_PAGE) {
                categoryCarouselTitleHolder.setOnClickListener(v -> {
                    // Copies the displayed title into the link at click time, so the opened page
                    // gets the title the carousel shows.
                    category.getLink().setTitle(title.getText().toString());
                    onLinkItemClick(title, category.getLink());
                });
            } else if (category.getLink().getType() == LinkType.LINK_LIVE) {
                // Live links are marked by tinting the title with the live accent colour.
                title.setTextColor(ContextCompat.getColor(context, R.color.player_live_accent));
                categoryCarouselTitleHolder.setOnClickListener(v -> onLinkItemClick(title, category.getLink()));
            } else {
                categoryCarouselTitleHolder.setOnClickListener(v -> {
                    // Any other link type: in search, the whole category goes to the listener. In
                    // other flows, a category grid opens for the link's category id.
                    if (carouselFlow == BaseCategoryCarouselFragment.CarouselFlow.SEARCH) {
                        onCategorySearchItemClick(title, category);
                    } else {
                        ActivityRoutes.getInstance().openCategoryGridActivity(
                                getContext(),
                                category.getLayout(),
                                CategoryContentType.LINK,
                                category.getLink().getCategoryId(),
                                category.getTitle());
                    }
                });
            }
        }

        // Spacing decoration built from the category, added on every init() call.
        recyclerView.addItemDecoration(new CarouselDivisor(context, category));

        // Only tablets get a layout manager here; on other devices none is set by this method.
        if (resources.getBoolean(R.bool.isTablet)) {
            // With HORIZONTAL orientation the span count is the number of rows, 1 or 2 from
            // spanSize.
            GridLayoutManager manager = new GridLayoutManager(context, spanSize.getValue());
            manager.setOrientation(GridLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);

            // MOVIES and TV layouts give every item one span even in a two-row grid.
            switch (category.getLayout()) {
                case MOVIES:
                case TV:
                    //one row only
                    break;
                default:
                    if (getSpanSize() == SpanSize.TWO_ROW) {
                        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int i) {
                                // The first item fills both rows, and every later item takes one.
                                // For example, item 0 has a column to itself, items 1 and 2 share
                                // the next column, then 3 and 4.
                                return i == 0 ? 2 : 1;
                            }
                        });
                    }
                    break;
            }
        }

        // Writes the height straight into the recycler's existing layout params.
        recyclerView.getLayoutParams().height = recyclerHeight;

        // Staggers adapter attachment by position: position 0 attaches at once and position 5
        // after 500 ms. Position 30 would wait 3000 ms but is capped at 2000 ms.
        int delay = position * DELAY;

        // Observable.timer emits on a background scheduler by default, so the emission is moved to
        // the main thread before the adapter is set on the view.
        Observable.timer(delay > MAX_DELAY ? MAX_DELAY : delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> recyclerView.setAdapter(contentCarouselAdapter));
    }

    public void highlightCarrousel() {
        // Pads the list equally on all four sides and gives the surrounding frame a background
        // colour. The constructor calls this when its search flag is true.
        int carrouselPadding = (int) context.getResources().getDimension(R.dimen.content_grid_search_live_padding);

        recyclerView.setPadding(carrouselPadding, carrouselPadding, carrouselPadding, carrouselPadding);
        contentListCarrousel.setBackgroundColor(ContextCompat.getColor(context, R.color.cast_mini_player_background));
    }

    public SpanSize getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(SpanSize spanSize) {
        this.spanSize = spanSize;
    }

    /**
     * Empties the adapter's list but keeps the adapter. Does nothing before the adapter exists.
     */
    public void reset() {
        if (contentCarouselAdapter != null) {
            contentCarouselAdapter.clearContentList();
        }
    }

    public void setContentList(List<Content> contentList) {
        // A non-empty list hides the spinner and shows the carousel. A null or empty list leaves
        // both unchanged but is still handed to the adapter.
        if (contentList != null && !contentList.isEmpty()) {

            if (carouselFlow != null && carouselFlow.equals(BaseCategoryCarouselFragment.CarouselFlow.SEARCH)) {
                // In search, the shown count comes from category.getTotal(), not from the size of
                // the list passed in.
                categoryCarouselQuantityTotalItems.setText(
                        context.getString(R.string.content_carousel_search_total,
                                Integer.toString(category.getTotal())));
                // Live categories in search also show the ball icon.
                if (category.getType().equals(CategoryTypes.LIVE)) {
                    categoryCarouselIconBallSearch.setVisibility(VISIBLE);
                }
            }

            loadingView.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
        // The adapter is created once, on the constructor's call. Later calls replace its list.
        if (contentCarouselAdapter == null) {
            contentCarouselAdapter = new ContentCarouselAdapter(context, category, contentList, this);
        } else {
            contentCarouselAdapter.setContentList(contentList);
        }
    }

    @Override
    public void onContentItemClick(View view, Content content, CarouselExtraInfo carouselExtraInfo) {

        // Clicks in the recommended carousel types push a recommendation analytics event labelled
        // with the parent title, then mark the click as recommended.
        if (this instanceof RelatedCarousel || this instanceof ChannelRecommendedCarousel || this instanceof NewRecommendedCarousel) {
            GtmUtils.pushRecommendationEvent(((NewRecommendedCarousel) this).getParentTitle(), GTMHelper.getInstance().getContentLabel(content));
            carouselExtraInfo.setRecommended(true);
        }

        // Every click then goes on to the outer listener with the same view, content and extra
        // info.
        onCarouselListener.onContentItemClick(view, content, carouselExtraInfo);
    }

    @Override
    public void onLinkItemClick(View view, Link content) {
        onCarouselListener.onLinkItemClick(view, content);
    }

    @Override
    public void onWatchingItemClick(View view, Watching watching) {
        onCarouselListener.onWatchingItemClick(view, watching);
    }

    @Override
    public void onCategorySearchItemClick(View view, Category category) {
        onCarouselListener.onCategorySearchItemClick(view, category);
    }

    /**
     * Row count for the tablet grid; getValue() is the GridLayoutManager span count.
     */
    protected enum SpanSize {
        ONE_ROW(1), TWO_ROW(2);

        private final int value;

        SpanSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Size tags with fixed integer values: BIG is 0 and SMALL is 1.
     */
    public enum ContentSize {

        BIG(0), SMALL(1);

        private final int value;

        ContentSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
