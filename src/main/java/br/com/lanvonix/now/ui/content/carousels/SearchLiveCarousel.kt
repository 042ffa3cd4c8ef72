/*
 * Specialises ContentCarousel for live-channel search results. init picks a recycler height and
 * span size from the category layout, then hands off to the base init. A timed update stream,
 * built lazily from liveChannels, merges each network channel list into the current list. It then
 * converts the merged channels to content and pushes that content into the carousel adapter.
 * startUpdatingCheck and stopUpdatingCheck manage a single subscription to that stream, so
 * liveChannels should be set before the first start, and each start should be paired with a stop.
 */
package br.com.lanvonix.now.ui.content.carousels

import android.content.Context
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.Category
import br.com.lanvonix.now.data.api.model.CategoryLayout
import br.com.lanvonix.now.data.api.model.LiveChannel
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment
import br.com.lanvonix.now.ui.category.OnCarouselListener
import br.com.lanvonix.now.ui.utils.LiveContentHelper
import rx.Observable
import rx.Subscription
import timber.log.Timber

class SearchLiveCarousel(context: Context?,
                         category: Category?,
                         onCarouselListener: OnCarouselListener?,
                         position: Int,
                         highLightCarousel: Boolean,
                         carouselFlow: BaseCategoryCarouselFragment.CarouselFlow?
) : ContentCarousel(context, category, onCarouselListener, position, highLightCarousel, carouselFlow) {

    /**
     * Cached after the first getChannelUpdateChecker call, so later changes to liveChannels never
     * rebuild it, though the map step still reads the current liveChannels on every emission.
     */
    protected var channelUpdateCheckerSearch: Observable<List<LiveChannel>>?= null
    protected var updateSubscription: Subscription ?= null
    var liveChannels: List<LiveChannel> ?= null

    fun startUpdatingCheck() {
        // Returns early while an active subscription exists, so repeated calls never stack
        // subscriptions, while an unsubscribed one is replaced.
        if (updateSubscription != null) {
            if (!updateSubscription!!.isUnsubscribed) {
                return
            }
        }

        // If the checker is null, the whole chain yields null and no updates run; errors are only
        // logged and end this subscription until the next start.
        updateSubscription = getChannelUpdateChecker()
                ?.map { networkList -> LiveContentHelper.updateLiveChannelList(liveChannels, networkList) }
                ?.flatMap { channelsToUpdate -> LiveContentHelper.liveChannelsToContent(channelsToUpdate) }
                ?.subscribe({ onAirContentList -> contentCarouselAdapter.setContentList(onAirContentList) },
                { e -> Timber.e(e, "showLiveCarousel: %s", e.message) })
    }

    private fun getChannelUpdateChecker(): Observable<List<LiveChannel>>? {
        if (channelUpdateCheckerSearch == null) {
            channelUpdateCheckerSearch = LiveContentHelper.getTimerChannelUpdateChecker(liveChannels, 1)
        }

        return channelUpdateCheckerSearch
    }

    override fun init() {

        // MOVIES and both single-row layouts get one-row spans, while the TV layouts, unknown
        // layouts and a null layout all fall back to the TV highlight height with two rows.
        if (category.layout != null) {

            when (category.layout) {
                CategoryLayout.MOVIES -> {
                    recyclerHeight = resources.getDimension(R.dimen.editorial_movies_carousel_height).toInt()
                    spanSize = SpanSize.ONE_ROW
                }
                CategoryLayout.TV_SINGLE_ROW -> {
                    recyclerHeight = resources.getDimension(R.dimen.categories_search_carousel_height).toInt()
                    spanSize = SpanSize.ONE_ROW
                }
                CategoryLayout.MOVIES_SINGLE_ROW -> {
                    recyclerHeight = resources.getDimension(R.dimen.editorial_movies_carousel_height).toInt()
                    spanSize = SpanSize.ONE_ROW
                }
                CategoryLayout.TV,
                CategoryLayout.TV_HIGHLIGHT,
                CategoryLayout.TV_HIGHLIGHT_DETAIL,
                CategoryLayout.TV_HIGHLIGHT_EPISODE -> {
                    recyclerHeight = resources.getDimension(R.dimen.editorial_tv_highlight_carousel_height).toInt()
                    spanSize = SpanSize.TWO_ROW
                }
                else -> {
                    recyclerHeight = resources.getDimension(R.dimen.editorial_tv_highlight_carousel_height).toInt()
                    spanSize = SpanSize.TWO_ROW
                }
            }
        } else {
            // default carousel height && TWO_ROW contentList
            recyclerHeight = resources.getDimension(R.dimen.editorial_tv_highlight_carousel_height).toInt()
            spanSize = SpanSize.TWO_ROW
        }
        // Called only after both fields are set, so anything the base init reads from them sees
        // the layout-specific values.
        super.init()
    }


    fun stopUpdatingCheck() {
        // Keeps the subscription object, which startUpdatingCheck then sees as unsubscribed and
        // replaces on its next call.
        if (updateSubscription != null) {
            if (!updateSubscription!!.isUnsubscribed) {
                updateSubscription?.unsubscribe()
            }
        }
    }

}
