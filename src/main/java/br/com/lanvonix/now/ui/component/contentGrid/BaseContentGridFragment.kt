/*
 * Base fragment that fills a RecyclerView with content items from an Rx stream that subclasses
 * supply. onCreateView either reuses an existing contentList or starts init, which subscribes with
 * initialOffset and shows a loading spinner. Results pass through gettingGrid, which shows an
 * empty-state message or calls setupRecycler to build the adapter and layout manager. If more
 * items may exist, setupRecycler attaches an endless-scroll listener whose loadMore fetches later
 * pages and appends them in add. contentList, totalItems, endReached and currentPage are shared
 * across these steps and decide when paging stops.
 */
package br.com.lanvonix.now.ui.component.contentGrid

import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.CategoryLayout
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.data.api.model.LiveContent
import br.com.lanvonix.now.ui.BaseFragment
import br.com.lanvonix.now.ui.ViewLocationType
import br.com.lanvonix.now.ui.component.GridSpacingDivisor
import br.com.lanvonix.now.ui.live.banner.OnLiveClick
import br.com.lanvonix.now.ui.myVideos.MyVideosActivity
import br.com.lanvonix.now.ui.retainers.ContentListFragmentRetainer
import br.com.lanvonix.now.ui.utils.ErrorHandler
import butterknife.ButterKnife
import com.rey.material.widget.ProgressView
import kotlin.jvm.JvmField
import rx.Observable
import rx.Subscription
import timber.log.Timber

abstract class BaseContentGridFragment : BaseFragment(), OnContentGridListener, OnLiveClick {
    @JvmField
    protected var categoryLayout: CategoryLayout? = null

    @JvmField
    protected var contentList: MutableList<Content>? = null

    @JvmField
    protected var title: String? = null
    protected var contentGridAdapter: ContentGridAdapter? = null
    @JvmField
    protected var endlessRecyclerViewScrollListener: EndlessRecyclerViewScrollListener? = null
    protected var onContentGridListener: OnContentGridListener? = null
    @JvmField
    protected var totalItems: Int = 0
    /**
     * Used as the total when no real count is known, so a full page never matches it and paging
     * continues until an empty page arrives.
     */
    @JvmField
    protected val DEFAULT_TOTAL_ITEM = 9999
    /**
     * Page size used to turn the scroll listener's page number into an item offset.
     */
    @JvmField
    protected var ITENS_SHOWING_LIMIT = 30
    @JvmField
    protected var currentPage: Int = 0
    @JvmField
    protected var contentGridLayoutType: ContentGridLayoutType? = null
    @JvmField
    protected var endReached: Boolean = false
    @JvmField
    protected val CURRENT_PAGE = "currentPage"
    @JvmField
    protected val TOTAL_ITEMS = "totalItems"
    @JvmField
    protected val END_REACHED = "endReached"
    @JvmField
    protected val DISABLE_SCROLL = "DisableScroll"
    /**
     * Added to every offset, so the first request starts at 1 and later ones are shifted by the
     * same amount.
     */
    @JvmField
    protected var initialOffset: Int = 1
    @JvmField
    protected var disableScroll: Boolean = false
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * When false, setupRecycler marks the list ended after the first page and attaches no scroll
     * listener.
     */
    protected var isInfiniteList: Boolean = true
    /**
     * Lets onResume tell the first resume apart from later ones.
     */
    private var isRecyclerSetted = false
    private var contentSubscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.content_grid_fragment, container, false)
        ContentListFragmentRetainer.initialize(this)

        itemDecoration = GridSpacingDivisor(context)
        receiveParams(savedInstanceState)
        unbinder = ButterKnife.bind(this, v)
        onContentGridListener = this

        if (contentList != null) {
            v.findViewById<ProgressView>(R.id.loading_view)?.visibility = View.GONE
            // Posted rather than called directly because setupRecycler dereferences the fragment's
            // view, which is only set after onCreateView returns; the null check covers a view
            // already destroyed before the post runs.
            v.post { if (view != null) onContentReceived(contentList!!) }
        } else {
            init()
        }
        return v
    }

    protected open fun init() {
        // The subscription is kept so onDestroyView can cancel this first load.
        contentSubscription = getContentsObservable(initialOffset)
                .doOnSubscribe {
                    view?.findViewById<ProgressView>(R.id.loading_view)?.visibility = View.VISIBLE
                }
                .doOnTerminate {
                    view?.findViewById<ProgressView>(R.id.loading_view)?.visibility = View.GONE
                }
                .subscribe({ onContentReceived(it) },
                        { onGetCategoryError(it) })
    }

    protected open fun onContentReceived(contents: List<Content>) {
        // Every first page is treated as having DEFAULT_TOTAL_ITEM items in total.
        gettingGrid(contents, DEFAULT_TOTAL_ITEM)
    }

    /**
     * init calls this with initialOffset and loadMore with the scroll offset plus initialOffset;
     * subclasses override it to supply the content stream.
     */
    protected open fun getContentsObservable(initialOffset: Int): Observable<List<Content>> {
        return getContentsObservable(initialOffset)
    }

    protected open fun receiveParams(savedInstanceState: Bundle?) {

    }

    private fun gettingGrid(contentList: List<Content>, totalItems: Int) {
        this.totalItems = totalItems
        // An empty first page shows the empty-state view, and contentList keeps its previous
        // value.
        if (contentList.isEmpty()) {
            showEmptyViewMessage()
        } else {
            // Stored as the same list the adapter is built on, so add can append later pages to it
            // in place.
            this.contentList = contentList as MutableList<Content>
            setupRecycler()
        }
    }

    protected open fun onGetCategoryError(e: Throwable) {
        Timber.e(e, "onGetCategoryError: %s", e.message)
        ErrorHandler.showSnackbarErrorMessage(activity, e)
    }

    /**
     * Requires contentGridLayoutType to be set, since setupRecycler calls this on tablets even
     * when no type is given.
     */
    private fun getItemMinWidth() =
            resources.getDimension(contentGridLayoutType!!.getItemMinWidthResource()).toInt()

    override fun loadMore(offset: Int) {
        // For example, page 2 with a limit of 30 and initialOffset 1 requests offset 61.
        getContentsObservable(offset + initialOffset)
                .subscribe({ add(it) },
                        {
                            contentGridAdapter?.setLoading(false)
                            onGetCategoryError(it)
                        })
    }

    protected open fun add(contentList: List<Content>) {
        contentGridAdapter!!.setLoading(false)
        // An empty page ends paging, and onLoadMore checks endReached before every request.
        if (contentList.size == 0) {
            endReached = true
            contentGridAdapter!!.notifyDataSetChanged()
            return
        }

        // Read before addAll so the notified range begins where the new items were appended.
        val insertPosition: Int = contentGridAdapter!!.itemCount
        this.contentList?.addAll(contentList)
        contentGridAdapter!!.notifyItemRangeInserted(insertPosition, contentList.size)
    }

    private fun setupRecycler() {
        view!!.findViewById<FrameLayout>(R.id.empty_list_holder)?.visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.visibility = View.VISIBLE
        var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)

        // Tablets and movie/channel grids use a spanning grid instead of a plain list
        if (context!!.resources.getBoolean(R.bool.isTablet) || contentGridLayoutType == ContentGridLayoutType.MOVIE
                || contentGridLayoutType == ContentGridLayoutType.CHANNEL) {
            layoutManager = AutoSpannableGridLayoutManager(context, getItemMinWidth(), contentGridLayoutType)
            // Removed before it is added so repeated setup does not stack the spacing decoration.
            view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.removeItemDecoration(itemDecoration)
            view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.addItemDecoration(itemDecoration, 0)
        }
        view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.layoutManager = layoutManager
        contentGridAdapter = ContentGridAdapter(contentList, contentGridLayoutType, this, onContentGridListener, title)
        view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.adapter = contentGridAdapter

        // For example, 30 items against the default total of 9999 keeps paging on, while a total
        // equal to the list size, or a finite list, stops it here.
        if (contentList!!.size == 0 || this.totalItems == contentList!!.size || !isInfiniteList) {
            endReached = true
            contentGridAdapter!!.setLoading(false)
            return
        }

        if (!endReached) {
            endlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(layoutManager) {

                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    // totalItemsCount is compared with totalItems so no request is made once the
                    // known total has been loaded.
                    if (!endReached && totalItems > totalItemsCount) {
                        contentGridAdapter?.setLoading(true)
                        onContentGridListener?.loadMore(page * ITENS_SHOWING_LIMIT)
                    }
                }
            }
            // Carries the stored page count into the new listener so paging resumes from that page
            // instead of from the start.
            endlessRecyclerViewScrollListener!!.currentPage = currentPage

            // Cleared first so that rebuilding the grid never leaves two listeners firing
            // loadMore.
            view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.clearOnScrollListeners()
            view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.addOnScrollListener(endlessRecyclerViewScrollListener)
            view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.scrollToPosition(view!!.findViewById<RecyclerView>(R.id.content_grid_recycler).scrollY)
        } else {
            contentGridAdapter!!.setLoading(false)
        }

    }

    private fun showEmptyViewMessage() {
        view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.empty_list_holder)?.visibility = View.VISIBLE

        // The filtered-content art and message appear only when the user filter is on and the host
        // is not MyVideosActivity; otherwise the message is formatted with title.
        if (AuthorizationManager.getInstance().filterUserContent && activity !is MyVideosActivity) {
            view!!.findViewById<ImageView>(R.id.empty_list_icon)?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.img_guide_meu_conteudo, null))
            view!!.findViewById<TextView>(R.id.empty_list_text)?.text = resources.getString(R.string.category_empty_filtered_content_message)
        } else {
            view!!.findViewById<TextView>(R.id.empty_list_text)?.text = resources.getString(R.string.category_content_grid_empty, title)
        }

        if (activity !is MyVideosActivity) view!!.findViewById<Space>(R.id.empty_space)?.visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.empty_list_oops)?.visibility = View.VISIBLE
    }


    override fun onResume() {
        super.onResume()
        // The first resume only marks the grid as set up; later resumes ask the scroll listener to
        // check again whether another page should load.
        if (!isRecyclerSetted) {
            isRecyclerSetted = true
            view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.scrollToPosition(view!!.findViewById<RecyclerView>(R.id.content_grid_recycler).scrollY)
        } else if (endlessRecyclerViewScrollListener != null) {
            endlessRecyclerViewScrollListener!!.forceOnLoadMore()
        }
        if (disableScroll) {
            // Stops this list from scrolling on its own when disableScroll is set.
            view!!.findViewById<RecyclerView>(R.id.content_grid_recycler)?.isNestedScrollingEnabled = false
        }

    }

    override fun onDestroyView() {
        // Cancels the first load before the view goes away, so its callbacks cannot touch a
        // destroyed view.
        contentSubscription?.unsubscribe()
        super.onDestroyView()
    }

    /**
     * Live-item clicks are ignored here unless a subclass overrides this.
     */
    override fun onLiveItemClick(view: View, schedule: LiveContent, ignoreLiveCheck: Boolean, locationType: ViewLocationType) {

    }

    companion object {
        const val TITLE = "title"
        const val CATEGORY_LAYOUT = "CategoryLayout"
        const val CONTENT_GRID_LAYOUT_TYPE = "ContentGridLayoutType"
    }
}
