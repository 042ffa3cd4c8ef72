/*
 * Base fragment that turns a Category tree into a vertical stack of carousel views. Subclasses set
 * themselves up in initConfig, which runs from onCreate, and onCreateView inflates and binds the
 * layout. Subclasses then call addViewFromCategory, which goes through the child categories on the
 * main thread, lets addCarousel pick a carousel class for each CategoryTypes value and appends it
 * to a target layout. KIDS categories recurse into a nested holder. Recommended, new-recommended
 * and continue-watching carousels are added hidden and fill their data through the show methods,
 * which addCarousel calls only when AuthorizationManager reports a user.
 */
package br.com.lanvonix.now.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.Category
import br.com.lanvonix.now.data.api.model.CategoryTypes
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.data.api.model.Watching
import br.com.lanvonix.now.helpers.ConnectivityHelper
import br.com.lanvonix.now.ui.category.CategoryObject
import br.com.lanvonix.now.ui.category.OnCarouselListener
import br.com.lanvonix.now.ui.content.banner.BannerCarousel
import br.com.lanvonix.now.ui.content.banner.OnBannerPurchase
import br.com.lanvonix.now.ui.content.carousels.CategoriesCarousel
import br.com.lanvonix.now.ui.content.carousels.ChannelCarousel
import br.com.lanvonix.now.ui.content.carousels.CharactersCarousel
import br.com.lanvonix.now.ui.content.carousels.ContentCarousel
import br.com.lanvonix.now.ui.content.carousels.EditorialCarousel
import br.com.lanvonix.now.ui.content.carousels.GridCarousel
import br.com.lanvonix.now.ui.content.carousels.LiveCarousel
import br.com.lanvonix.now.ui.content.carousels.NewRecommendedCarousel
import br.com.lanvonix.now.ui.content.carousels.RecommendedCarousel
import br.com.lanvonix.now.ui.content.carousels.SearchLiveCarousel
import br.com.lanvonix.now.ui.content.carousels.TeamCarousel
import br.com.lanvonix.now.ui.content.carousels.WatchingCarousel

import butterknife.BindView
import butterknife.ButterKnife

import com.rey.material.widget.ProgressView

import kotlin.jvm.JvmField

import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

open abstract class BaseCategoryCarouselFragment : BaseFragment(), OnCarouselListener,
        OnBannerPurchase {

    /**
     * Root container for the carousels. addViewFromContents always appends its GridCarousel here,
     * even when addViewFromCategory was given a different target layout.
     */
    @BindView(R.id.carousels_layout)
    @JvmField
    protected var carouselsLayout: LinearLayout? = null
    /**
     * Holds a SearchLiveCarousel in the SEARCH flow and a LiveCarousel otherwise; the subclass's
     * showLiveCarousel decides how it becomes visible.
     */
    @JvmField
    protected var liveCarousel: ContentCarousel? = null
    @JvmField
    protected var watchingCarousel: WatchingCarousel? = null
    @JvmField
    protected var bannerCarousel: BannerCarousel? = null
    @JvmField
    protected var recommendedCarousel: RecommendedCarousel? = null
    @JvmField
    protected var newRecommendedCarousel: NewRecommendedCarousel? = null
    @BindView(R.id.loading_view)
    @JvmField
    protected var loadingView: ProgressView? = null
    /**
     * The parameter of addCarousel and the lambda parameter in addViewFromCategory share this name
     * and shadow it, so those methods do not read this field.
     */
    @JvmField
    protected var category: Category? = null

    @BindView(R.id.empty_category)
    @JvmField
    protected var emptyLayout: FrameLayout? = null

    @BindView(R.id.empty_list_text)
    @JvmField
    protected var emptyMessage: TextView? = null

    @BindView(R.id.empty_list_icon)
    @JvmField
    protected var emptyIcon: ImageView? = null

    /**
     * Fallback type that addCarousel writes into any category whose type is null, so such a
     * category is shown as an EditorialCarousel.
     */
    @JvmField
    protected val DEFAULT_CATEGORY_TYPE: CategoryTypes

    init {
        DEFAULT_CATEGORY_TYPE = CategoryTypes.EDITORIAL
    }

    @JvmField
    protected var categoryObject: CategoryObject? = null

    @JvmField
    protected var onCarouselListener: OnCarouselListener? = null

    /**
     * Passed to every carousel that accepts it; in addCarousel, SEARCH also selects
     * SearchLiveCarousel for LIVE categories.
     */
    enum class CarouselFlow {
        HOME, SEARCH
    }

    /**
     * Must not be null when a LIVE category is added, because the LIVE branch applies !! to the
     * result of carouselFlow?.equals.
     */
    @JvmField
    protected var carouselFlow: CarouselFlow? = CarouselFlow.HOME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so configuration set by the subclass is in place before any
        // carousel is built.
        initConfig()
    }

    protected abstract fun initConfig()


    protected abstract fun setupCarousels()

    /**
     * Wraps a flat content list in one GridCarousel. context!! throws if the fragment is not
     * attached.
     */
    protected fun addViewFromContents(contents: List<Content>) {
        carouselsLayout?.addView(GridCarousel(context!!, contents, this as OnCarouselListener))
    }

    /**
     * Hides the loading view and then either adds one carousel per qualifying child category or,
     * when there are no children, puts NetworkErrorFragment in targetLayout.
     */
    protected fun addViewFromCategory(parentCategory: Category, targetLayout: LinearLayout,
                                            skipContent: Boolean) {
        val categories: MutableList<Category>? = parentCategory.categories

        loadingView?.setVisibility(View.GONE)

        if (categories != null && categories!!.size > 0) {
            // Observable.from emits the children in list order on the main thread, so carousels
            // are appended in that order. doOnCompleted runs after the last child, which places
            // the parent's own contents grid after all child carousels.
            rx.Observable.from(categories).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(
                            AndroidSchedulers.mainThread()).doOnCompleted({
                // skipContent is true for the KIDS recursion, so a kids category's own contents
                // are not added as a grid.
                if (!skipContent && parentCategory.contents != null && parentCategory.contents.size > 0) {
                    addViewFromContents(parentCategory.contents)
                }
            }).subscribe({ category ->
                if (category.contents != null && !category.contents.isEmpty()
                        || category.type == CategoryTypes.KIDS
                        || category.type == CategoryTypes.CONTINUE_WATCHING
                        || category.type == CategoryTypes.LIVE
                        || category.type == CategoryTypes.RECOMMENDED || category.type == CategoryTypes.RECOMMENDED_SVOD || category.type == CategoryTypes.RECOMMENDED_SVOD_KIDS || category.type == CategoryTypes.RECOMMENDED_TVOD || category.type == CategoryTypes.RECOMMENDED_TVOD_KIDS || category.type == CategoryTypes.RECOMMENDED_SVOD_TVOD || category.type == CategoryTypes.RECOMMENDED_SVOD_TVOD_KIDS) {
                    // A child is kept if it has contents, or if its type is one whose carousel
                    // loads its own data (kids, continue watching, live, recommended variants).
                    // For example, an EDITORIAL child with an empty contents list is skipped.
                    addCarousel(category, targetLayout, parentCategory)
                }
            }, { e ->
                Timber.e(e, e.message)
            }, {
                // If the fragment is not resumed when the emission completes, onPause is invoked
                // directly after all carousels have been added.
                if (!isResumed) {
                    onPause()
                }
            })
        } else {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(targetLayout.id,
                    NetworkErrorFragment.newInstance(getString(R.string.category_fragment_without_category)))
            transaction.commit()
        }
    }

    /**
     * Builds the carousel that matches category.type and appends it to targetLayout, keeping
     * references to the carousels that later show methods or updateBanner use.
     */
    private fun addCarousel(category: Category, targetLayout: LinearLayout,
                            parentCategory: Category) {
        // Position of the new carousel inside targetLayout. With two carousels already added it is
        // 2; inside a kids holder it starts again at 0.
        val carouselOffset = targetLayout.getChildCount()

        // The fallback type is written into the Category object itself, so later reads of this
        // category see EDITORIAL.
        if (category.type == null) {
            Timber.w(NullPointerException(), "CategoryType null; using the default type")
            category.type = DEFAULT_CATEGORY_TYPE
        }

        when (category.type) {
            CategoryTypes.TV_CHANNELS -> {
                targetLayout.addView(
                        ChannelCarousel(context, category, this as OnCarouselListener, carouselOffset,
                                false, carouselFlow))
            }
            CategoryTypes.TEAMS -> {
                targetLayout.addView(
                        TeamCarousel(context, category, this as OnCarouselListener, carouselOffset, false,
                                carouselFlow))
            }
            CategoryTypes.CATEGORIES -> {
                targetLayout.addView(CategoriesCarousel(context, category, this as OnCarouselListener,
                        carouselOffset, false, carouselFlow))
            }
            // The holder view is attached first, then the kids category is expanded into its inner
            // layout through addViewFromCategory with skipContent true.
            CategoryTypes.KIDS -> {
                val kidsView = View.inflate(context, R.layout.kids_carousel_holder, null)
                val holderLayout: LinearLayout = kidsView.findViewById(R.id.kids_carousel_holder_content) as LinearLayout
                targetLayout.addView(kidsView)
                addKidsCarousel(category, holderLayout)
            }
            // Hidden first because showRecommendedCarousel only proceeds while the carousel's
            // visibility is GONE.
            CategoryTypes.RECOMMENDED -> {
                recommendedCarousel = RecommendedCarousel(context, category, this as OnCarouselListener,
                        carouselOffset, false, carouselFlow)
                targetLayout.addView(recommendedCarousel)
                recommendedCarousel!!.setVisibility(View.GONE)
                if (AuthorizationManager.getInstance().user != null) {
                    showRecommendedCarousel()
                }
            }
            CategoryTypes.RECOMMENDED_SVOD, CategoryTypes.RECOMMENDED_SVOD_KIDS, CategoryTypes.RECOMMENDED_TVOD_KIDS, CategoryTypes.RECOMMENDED_TVOD, CategoryTypes.RECOMMENDED_SVOD_TVOD_KIDS, CategoryTypes.RECOMMENDED_SVOD_TVOD -> {

                // The child inherits the parent's tvChannel when the parent has one, and the
                // parent's title becomes the carousel title.
                if (parentCategory.tvChannel != null) category.tvChannel = (parentCategory.tvChannel)
                val titleRecommended = parentCategory.title

                newRecommendedCarousel = NewRecommendedCarousel(context, category, this as OnCarouselListener,
                        carouselOffset, titleRecommended, false, carouselFlow)
                targetLayout.addView(newRecommendedCarousel)
                newRecommendedCarousel!!.setVisibility(View.GONE)
                if (AuthorizationManager.getInstance().user != null) {
                    showNewRecommendedCarousel()
                }
            }
            // The boolean argument passed to the carousel is true only in the SEARCH flow. The
            // carousel is hidden and then handed to the subclass's showLiveCarousel, with no user
            // check.
            CategoryTypes.LIVE -> {
                if (carouselFlow?.equals(CarouselFlow.SEARCH)!!) {
                    liveCarousel = SearchLiveCarousel(context, category, this as OnCarouselListener,
                            carouselOffset, carouselFlow?.equals(CarouselFlow.SEARCH)!!, carouselFlow)
                } else {
                    liveCarousel = LiveCarousel(context, category, this as OnCarouselListener, carouselOffset,
                            carouselFlow?.equals(CarouselFlow.SEARCH)!!, carouselFlow)
                }
                targetLayout.addView(liveCarousel)
                liveCarousel!!.setVisibility(View.GONE)
                showLiveCarousel()
            }
            CategoryTypes.EDITORIAL, CategoryTypes.EPISODE -> {
                targetLayout.addView(
                        EditorialCarousel(context, category, this as OnCarouselListener, carouselOffset, false,
                                carouselFlow))
            }
            // Without network no carousel is added and watchingCarousel keeps whatever value it
            // held before.
            CategoryTypes.CONTINUE_WATCHING -> {
                if (!ConnectivityHelper.isNetworkAvailable()) {
                    return
                }
                watchingCarousel = WatchingCarousel(context, category, this as OnCarouselListener)
                targetLayout.addView(watchingCarousel)
                watchingCarousel!!.setVisibility(View.GONE)
                if (AuthorizationManager.getInstance().user != null) {
                    showWatchingCarousel()
                }
            }
            CategoryTypes.CHARACTERS -> {
                targetLayout.addView(
                        CharactersCarousel(context, category, this as OnCarouselListener, carouselOffset, false,
                                carouselFlow))
            }
            // Built from the category's contents rather than the category. homeType is null when
            // categoryObject is unset, and updateBanner runs before the view is attached.
            CategoryTypes.BANNERS -> {
                bannerCarousel = BannerCarousel(context, category.contents, this as OnCarouselListener,
                        this as OnBannerPurchase, categoryObject?.homeType)
                updateBanner()
                targetLayout.addView(bannerCarousel)
            }
            else -> targetLayout.addView(
                    EditorialCarousel(context, category, this as OnCarouselListener, carouselOffset, false,
                            carouselFlow))
        }
    }

    /**
     * Subclass hook called for a BANNERS category right after bannerCarousel is assigned.
     */
    abstract protected fun updateBanner()

    abstract protected fun showLiveCarousel()

    /**
     * No-op default; subclasses override it to handle clicks.
     */
    override fun onWatchingItemClick(view: View?, watching: Watching?) {

    }

    override fun onCategorySearchItemClick(view: View?, category: Category?) {
    }

    /**
     * Loads the continue-watching list only when the network is up, the carousel exists and it is
     * still GONE, so repeat calls after it becomes visible do nothing. bindToLifecycle ties the
     * subscription to the fragment lifecycle, and errors go to onServerError.
     */
    protected fun showWatchingCarousel() {
        if (!ConnectivityHelper.isNetworkAvailable() || watchingCarousel == null
                || watchingCarousel!!.getVisibility() != View.GONE) {
            return
        }
        watchingCarousel!!.reset()
        watchingCarousel?.watchingObservable?.compose(bindToLifecycle())
                ?.doOnSubscribe({ watchingCarousel?.setProgressBarVisibility(View.VISIBLE) })?.subscribe(
                        { watchingList -> watchingCarousel?.setWatchingList(watchingList) },
                        { e -> onServerError(e) })
    }

    /**
     * Same guard and lifecycle binding as showWatchingCarousel, but with no progress bar; the
     * result goes to setContentList.
     */
    protected fun showNewRecommendedCarousel() {
        if (!ConnectivityHelper.isNetworkAvailable() || newRecommendedCarousel == null
                || newRecommendedCarousel!!.getVisibility() != View.GONE) {
            return
        }
        newRecommendedCarousel!!.reset()
        newRecommendedCarousel?.recommendedObservable?.compose(bindToLifecycle())
                ?.subscribe({ recommendedContentList -> newRecommendedCarousel?.setContentList(recommendedContentList) }) { e -> onServerError(e) }
    }

    /**
     * Follows the same steps as showNewRecommendedCarousel for the older RecommendedCarousel.
     */
    protected fun showRecommendedCarousel() {
        if (!ConnectivityHelper.isNetworkAvailable() || recommendedCarousel == null
                || recommendedCarousel!!.getVisibility() != View.GONE) {
            return
        }
        recommendedCarousel!!.reset()
        recommendedCarousel?.recommendedObservable?.compose(bindToLifecycle())
                ?.subscribe({ recommendedContentList -> recommendedCarousel?.setContentList(recommendedContentList) }) { e -> onServerError(e) }
    }

    /**
     * Recursion entry for KIDS; the kids category's children become carousels inside kidsTarget.
     */
    private fun addKidsCarousel(category: Category, kidsTarget: LinearLayout) {
        addViewFromCategory(category, kidsTarget, true)
    }

    /**
     * After ButterKnife.bind, the same fields are assigned again from the same view ids with
     * findViewById.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_carousels, container, false)
        ButterKnife.bind(this, view)

        carouselsLayout = view.findViewById(R.id.carousels_layout) as LinearLayout?
        loadingView = view.findViewById(R.id.loading_view) as ProgressView?
        emptyLayout = view.findViewById(R.id.empty_category) as FrameLayout?
        emptyMessage = view.findViewById(R.id.empty_list_text) as TextView?
        emptyIcon = view.findViewById(R.id.empty_list_icon) as ImageView?
        return view
    }


}
