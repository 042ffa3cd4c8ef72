/*
 * Shows the contents of a single-type search in a grid. newInstance packs the layout, title, link,
 * query and total into the fragment arguments. receiveParams reads them back, from the saved state
 * bundle when one exists and from the arguments otherwise, and restores paging state only when a
 * retained content list came back. getContentsObservable loads one page from the content API for
 * the query and the link's search type and maps the result to a list of contents. The click
 * handlers send live items to the live player or an error, channels to a category screen and other
 * items to details, each pushing a search analytics event.
 */
package br.com.lanvonix.now.ui.component.contentGrid

import android.os.Bundle
import android.view.View
import android.widget.Toast

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.FlavorApp
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.content.ContentApi
import br.com.lanvonix.now.data.api.model.CategoryLayout
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.data.api.model.LiveChannel
import br.com.lanvonix.now.data.api.model.LiveChannelAvailability
import br.com.lanvonix.now.data.api.model.LiveContent
import br.com.lanvonix.now.data.api.model.SearchLink
import br.com.lanvonix.now.data.api.model.SearchResult
import br.com.lanvonix.now.data.api.netApi.NetApi
import br.com.lanvonix.now.data.api.netApi.NetApiType
import br.com.lanvonix.now.extensions.toCategory
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManager
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.ViewLocationType
import br.com.lanvonix.now.ui.category.CategoryObject
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus
import br.com.lanvonix.now.ui.retainers.ContentListFragmentRetainer
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper
import br.com.lanvonix.now.ui.utils.ObserverHelper

import rx.Observable
import rx.functions.Func2

class SearchLinkGridFragment : BaseContentGridFragment() {
    companion object {
        private val LINK = "link"
        private val QUERY = "query"
        private val TOTAL = "total"

        fun newInstance(categoryLayout: CategoryLayout, toolbarTitle: String?, querySearch: String?, total: Int?,
                        link: SearchLink?, contentGridLayoutType: ContentGridLayoutType?): SearchLinkGridFragment {
            val args = Bundle()
            // Enums are stored as ordinals and decoded in receiveParams with values()[...], so the
            // declaration order of CategoryLayout and ContentGridLayoutType must stay stable.
            args.putInt("CategoryLayout", categoryLayout.ordinal)

            // With no grid type given, MOVIES_SINGLE_ROW maps to MOVIE and every other layout maps
            // to TV. With a grid type given, CHANNEL stays CHANNEL and every other value, MOVIE
            // and TV included, becomes LIVE.
            if (contentGridLayoutType == null)
                if (categoryLayout === CategoryLayout.MOVIES_SINGLE_ROW)
                    args.putInt("ContentGridLayoutType", ContentGridLayoutType.MOVIE.ordinal)
                else
                    args.putInt("ContentGridLayoutType", ContentGridLayoutType.TV.ordinal)
            else
                if (contentGridLayoutType === ContentGridLayoutType.CHANNEL)
                    args.putInt("ContentGridLayoutType", ContentGridLayoutType.CHANNEL.ordinal)
                else
                    args.putInt("ContentGridLayoutType", ContentGridLayoutType.LIVE.ordinal)

            args.putString("title", toolbarTitle)
            args.putParcelable(LINK, link)
            args.putString(QUERY, querySearch)
            // A null total throws a NullPointerException here, so callers must always pass a
            // count.
            args.putInt(TOTAL, total!!)

            val fragment = SearchLinkGridFragment()
            fragment.arguments = args

            return fragment
        }
    }


    //==============================================================================================
    // Fields
    //==============================================================================================

    private var total: Int? = null
    private var link: SearchLink? = null
    private var querySearch: String? = null

    //==============================================================================================
    // LifeCycle
    //==============================================================================================

    override fun init() {
        // The limit is assigned before super.init() runs, so anything the base init reads from it
        // already sees 15.
        ITENS_SHOWING_LIMIT = 15
        super.init()
    }

    //==============================================================================================
    // PUBLIC METHODS
    //==============================================================================================

    override fun onLiveItemClick(view: View, schedule: LiveContent, ignoreLiveCheck: Boolean, locationType: ViewLocationType) {
        // The analytics event is pushed before any checks, so it is sent even for clicks that end
        // up doing nothing.
        GtmUtils.pushSearchEvent(GTMHelper.SubCategory.LIVE, schedule.title)
        // Only a schedule whose first channel entry is a LiveChannel is handled. A null or empty
        // channel list, or another type, ends the click after the event.
        if (schedule.tvChannel != null && schedule.tvChannel.isNotEmpty() && schedule.tvChannel[0] is LiveChannel) {
            if (schedule.isScheduleLiveNow || ignoreLiveCheck) {
                // The cannot-be-bought error appears only for an unavailable channel with a
                // signed-in user. With no user, an unavailable channel still falls through to
                // opening the player.
                if ((schedule.tvChannel[0] as LiveChannel).getLiveChannelAvailability() === LiveChannelAvailability.NOT_AVAILABLE
                        && AuthorizationManager.getInstance().user != null) {
                    LivePlayerAuthManager(activity).onCantPlay(ContentPlayPermissionStatus.ERROR_CANNOT_BE_BOUGHT)
                } else {
                    ActivityRoutes.getInstance().openLivePlayerActivity(activity, schedule, null, null, null, false, false)
                }
            } else {
                // Reached when the schedule is not live now and the caller did not ask to skip
                // that check.
                Toast.makeText(activity, R.string.all_permission_error_schedule_not_live_yet, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun receiveParams(savedInstanceState: Bundle?) {
        super.receiveParams(savedInstanceState)

        if (savedInstanceState != null) {
            // The content list comes back from the retainer rather than the bundle.
            this.contentList = ContentListFragmentRetainer.restore(this)

            this.categoryLayout = CategoryLayout.values()[savedInstanceState.getInt("CategoryLayout")]
            this.contentGridLayoutType = ContentGridLayoutType.values()[savedInstanceState.getInt("ContentGridLayoutType")]

            this.title = savedInstanceState.getString("title")
            this.link = savedInstanceState.getParcelable<SearchLink>(LINK)
            this.querySearch = savedInstanceState.getString(QUERY)
            // getInt returns 0 when the key is absent, so a missing total restores as 0 rather
            // than null.
            this.total = savedInstanceState.getInt(TOTAL)

            // Paging counters are restored only alongside a retained list. Without one, the base
            // values are left as they are.
            if (this.contentList != null) {
                this.totalItems = savedInstanceState.getInt(TOTAL_ITEMS)
                this.currentPage = savedInstanceState.getInt(CURRENT_PAGE)
                this.endReached = savedInstanceState.getBoolean(END_REACHED)
                this.disableScroll = savedInstanceState.getBoolean(DISABLE_SCROLL)
            }
        } else {
            val args = arguments
            this.categoryLayout = CategoryLayout.values()[args!!.getInt("CategoryLayout")]
            this.contentGridLayoutType = ContentGridLayoutType.values()[args.getInt("ContentGridLayoutType")]
            this.title = args.getString("title")
            this.link = args.getParcelable<SearchLink>(LINK)
            this.querySearch = args.getString(QUERY)
            this.total = args.getInt(TOTAL)
            // A fresh instance always starts fetching at offset 0.
            this.initialOffset = 0
        }
    }

    override fun onContentGridItemClick(view: View?, content: Content?, carouselExtraInfo: CarouselExtraInfo?) {
        // A null extra-info object or a null grid type makes the click do nothing.
        if (carouselExtraInfo?.contentGridLayoutType != null) {
            when (carouselExtraInfo?.contentGridLayoutType) {

                ContentGridLayoutType.CHANNEL -> {
                    ActivityRoutes.getInstance().openCategoryActivity(context, CategoryObject(content))
                    GtmUtils.pushSearchEvent(GTMHelper.SubCategory.CHANNEL, content?.title)
                }

                else -> {
                    ActivityRoutes.getInstance().openDetailsActivity(activity, content, carouselExtraInfo)
                    GtmUtils.pushSearchEvent(GTMHelper.SubCategory.VOD, content?.title)
                }

            }
        }
    }


    //==============================================================================================
    // REACTIVE API
    //==============================================================================================

    override fun getContentsObservable(initialOffset: Int): Observable<List<Content>> {
        // Each call requests one page starting at initialOffset. The search type is null when the
        // link or its category type is null.
        return (NetApi.getApi(NetApiType.CONTENT_API) as ContentApi).searchSingleType(
                querySearch, initialOffset, FlavorApp.getInstance().getDeviceType(),link?.searchCategoryType?.searchType)
                .compose(ObserverHelper.getInstance().applySchedulers())
                // Retry the failed request each time the shared publish subject emits
                .retryWhen { errors -> errors.zipWith<Any, Throwable>(ObserverHelper.getInstance().publishSubject, Func2<Throwable, Any, Throwable> { e, _ -> e }) }
                .compose(this.bindToLifecycle<SearchResult>())
                .map<List<Content>> { searchResult -> searchResult.toCategory(link?.querySearch).contents }

    }


}
