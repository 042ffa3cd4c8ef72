/*
 * Shows search results as carousels. newInstance stores the result list and the query as fragment
 * arguments, and onActivityCreated reads them back before calling setupCarousels. setupCarousels
 * turns each SearchResult into a child category of a fresh parent and builds views from those
 * children. Item clicks go to onCarouselListener when one is set; otherwise a search tag-manager
 * event is pushed by content kind and openContent picks a screen from the content's type. The live
 * carousel takes the live contents of the first LIVE result, and its update check is stopped in
 * onPause.
 */
package br.com.lanvonix.now.ui.search

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Toast
import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.Category
import br.com.lanvonix.now.data.api.model.CategoryLayout
import br.com.lanvonix.now.data.api.model.Channel
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.data.api.model.ContentCategory
import br.com.lanvonix.now.data.api.model.Link
import br.com.lanvonix.now.data.api.model.LiveChannel
import br.com.lanvonix.now.data.api.model.LiveChannelAvailability
import br.com.lanvonix.now.data.api.model.LiveContent
import br.com.lanvonix.now.data.api.model.SearchCategoryType
import br.com.lanvonix.now.data.api.model.SearchLink
import br.com.lanvonix.now.data.api.model.SearchResult
import br.com.lanvonix.now.data.api.model.Team
import br.com.lanvonix.now.extensions.toCategory
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManager
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment
import br.com.lanvonix.now.ui.category.CategoryObject
import br.com.lanvonix.now.ui.categoryContent.CategoryContentType
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo
import br.com.lanvonix.now.ui.content.carousels.SearchLiveCarousel
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper
import kotlin.jvm.JvmStatic

class SearchResultCarouselFragment : BaseCategoryCarouselFragment() {

    /**
     * Stays null when the fragment was created without arguments.
     */
    private var searchResultList: ArrayList<SearchResult>? = null

    private var querySearch = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        loadingView?.visibility = View.GONE
        // These keys exist only when newInstance received a non-null result list. Without
        // arguments, the list stays null and the query stays empty.
        searchResultList = arguments?.getParcelableArrayList(RESULT_OBJECT)
        querySearch = arguments?.getString(QUERY_SEARCH) ?: ""
        setupCarousels()
    }

    override fun setupCarousels() {

        // Rebuilds the inherited category from the results on every call.
        convertResultsInCategories(searchResultList)

        // With a null or empty result list the parent has no children, so only the contents branch
        // can still add views.
        if (category?.categories != null && category?.categories!!.size > 0) {
            addViewFromCategory(category!!, carouselsLayout!!, false)
        } else if (category?.contents != null && category?.contents!!.size > 0) {
            loadingView!!.visibility = View.GONE
            addViewFromContents(category!!.contents)
        }
    }

    /**
     * The parameter shadows the field of the same name; the query used for each conversion is the
     * querySearch field.
     */
    private fun convertResultsInCategories(searchResultList: ArrayList<SearchResult>?) {
        val categoryFromSearchResult = Category()
        categoryFromSearchResult.categories = ArrayList()

        if (searchResultList != null) {
            for (result in searchResultList) {
                categoryFromSearchResult.categories.add(result.toCategory(querySearch))
            }
        }
        // Replaces the inherited category that the base class and setupCarousels read.
        category = categoryFromSearchResult
    }

    override fun onContentItemClick(view: View?, content: Content?, carouselExtraInfo: CarouselExtraInfo?) {

        // A set listener takes over the click entirely, so no tag-manager event is pushed and
        // openContent is not called.
        if (onCarouselListener != null) {
            onCarouselListener!!.onContentItemClick(view, content, carouselExtraInfo)
        } else {
            /*
             * Push Search GTM Events
             */
            if(content is LiveContent ){
                GtmUtils.pushSearchEvent(GTMHelper.SubCategory.LIVE, content.title)
            } else if( content is Channel){
                GtmUtils.pushSearchEvent(GTMHelper.SubCategory.CHANNEL, content.title)
            } else {
                // A null content lands here and pushes the event with a null title.
                GtmUtils.pushSearchEvent(GTMHelper.SubCategory.VOD, content?.title)
            }
            openContent(view, content, carouselExtraInfo)
        }
    }

    override fun onCategorySearchItemClick(view: View?, category: Category?) {
        super.onCategorySearchItemClick(view, category)
        // Needs a non-null category whose link is a SearchLink; otherwise the cast or the !!
        // throws before anything opens.
        ActivityRoutes.getInstance().openCategoryGridActivityFromSearch(context,
                category?.getLayout(),
                category?.link as SearchLink,
                category!!.total,
                (category.link as SearchLink).querySearch,
                category.title)
    }

    /**
     * Link clicks, banner subscription and banner updates take no action in search.
     */
    override fun onLinkItemClick(view: View?, link: Link?) {

    }

    override fun onBannerSubscriptionSuccess() {

    }

    override fun updateBanner() {

    }

    override fun initConfig() {
        carouselFlow = CarouselFlow.SEARCH
    }

    override fun showLiveCarousel() {
        // The carousel is made visible even when no LIVE result exists.
        liveCarousel?.visibility = View.VISIBLE
        if (searchResultList != null) {
            for (result in searchResultList!!) {
                // The return stops at the first LIVE result that has live contents, so only that
                // result feeds the carousel and starts its update check.
                if (result.category === SearchCategoryType.LIVE && result.liveContents != null) {
                    (liveCarousel as SearchLiveCarousel).liveChannels = result.liveContents
                    (liveCarousel as SearchLiveCarousel).startUpdatingCheck()
                    return
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        bannerCarousel?.stopAutoScroll()
        // Stops the update check that showLiveCarousel started, so it does not run while the
        // fragment is paused.
        liveCarousel?.let {
            (liveCarousel as SearchLiveCarousel).stopUpdatingCheck()
        }
    }

    protected fun openContent(view: View?, content: Content?, carouselExtraInfo: CarouselExtraInfo?) {

        if(content is LiveContent){
            // Live content with no channels, or whose first channel is not a LiveChannel, opens
            // nothing.
            if (content.tvChannel != null && !content.tvChannel.isEmpty()) {
                if (content.tvChannel[0] is LiveChannel) {

                    if (!content.isScheduleLiveNow) {
                        Toast.makeText(context, R.string.all_permission_error_schedule_not_live_yet, Toast.LENGTH_LONG).show()
                    } else {
                        // For an unavailable channel, a guest (null user) still gets the player,
                        // while a signed-in user gets the cannot-be-bought handling.
                        if ((content.tvChannel[0] as LiveChannel).liveChannelAvailability === LiveChannelAvailability.NOT_AVAILABLE) {

                            if (AuthorizationManager.getInstance().user == null)
                                ActivityRoutes.getInstance().openLivePlayerActivity(context, content, null, null, null, false, false)
                            else
                                LivePlayerAuthManager(context).onCantPlay(ContentPlayPermissionStatus.ERROR_CANNOT_BE_BOUGHT)
                        } else {
                            ActivityRoutes.getInstance().openLivePlayerActivity(context, content, null, null, null, false, false)
                        }
                    }
                }
            }
        } else if(content is Channel){
            ActivityRoutes.getInstance().openCategoryActivity(context, CategoryObject(content))
        } else if(content is Team){
            ActivityRoutes.getInstance().openTeamDetailsActivity(context, content)
        }
        else if (content is ContentCategory) {
            // Needs the clicked view's tag to be a CategoryLayout, or the cast throws.
            ActivityRoutes.getInstance()
                    .openCategoryGridActivity(context, view?.tag as CategoryLayout, CategoryContentType.CONTENT_CATEGORY, content.id, content.title)
        }
        else {
            // Every other content, including null, goes to the details screen.
            ActivityRoutes.getInstance().openDetailsActivity(activity as Activity?, content, carouselExtraInfo)
        }
    }

    companion object {

        /**
         * Argument keys shared by newInstance and onActivityCreated.
         */
        private val RESULT_OBJECT = "ResultSearchObject"

        private val QUERY_SEARCH = "QuerySearchSString"

        @JvmStatic
        fun newInstance(searchResult: ArrayList<SearchResult>?, querySearch: String): SearchResultCarouselFragment {

            val frag = SearchResultCarouselFragment()

            // A null list leaves the fragment with no arguments at all, so the query is dropped
            // too and onActivityCreated ends with a null list and an empty query.
            if (searchResult != null) {
                val args = Bundle()
                args.putParcelableArrayList(RESULT_OBJECT, searchResult)
                args.putString(QUERY_SEARCH, querySearch)
                frag.arguments = args
            }

            return frag
        }
    }
}
