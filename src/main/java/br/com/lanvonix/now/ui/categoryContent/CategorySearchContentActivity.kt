/*
 * Shows the results of one search link in a content grid, with the grid type chosen from the
 * link's type. Launch data comes from the Intent built by newInstance. configInstance reads it
 * from the extras on first creation, or from the saved bundle after recreation, before the base
 * onCreate calls setToolbar and setupFragment. onSaveInstanceState writes the same keys back and
 * stores the fragment reference, so a recreated activity reuses that fragment instead of building
 * a new one.
 */
package br.com.lanvonix.now.ui.categoryContent

import android.content.Context
import android.content.Intent
import android.os.Bundle

import br.com.lanvonix.now.data.api.model.CategoryLayout
import br.com.lanvonix.now.data.api.model.LinkType
import br.com.lanvonix.now.data.api.model.SearchLink
import br.com.lanvonix.now.ui.component.contentGrid.ContentGridLayoutType
import br.com.lanvonix.now.ui.component.contentGrid.SearchLinkGridFragment

class CategorySearchContentActivity : BaseCategoryContentActivity() {
    /**
     * Filled by configInstance and read by setupFragment and setToolbar.
     */
    var querySearch: String? = null
    var link: SearchLink? = null
    var total: Int? = null
    var categoryLayout: CategoryLayout? = null

    override fun setupFragment() {
        // A fragment restored in configInstance is only placed in the container again, not
        // rebuilt.
        if (contentGridFragment != null) return super.setupFragment()
        // VOD passes a null layout type, while LIVE and CHANNEL pass their matching
        // ContentGridLayoutType. Any other type, or a null link, reaches the base with no fragment
        // assigned here.
        when (link?.type) {
            LinkType.LINK_SEARCH_VOD -> {
                contentGridFragment = SearchLinkGridFragment.newInstance(categoryLayout!!, toolbarTitle, querySearch, total, link, null)
                super.setupFragment()
            }
            LinkType.LINK_SEARCH_LIVE -> {
                contentGridFragment = SearchLinkGridFragment.newInstance(
                    categoryLayout!!,
                    toolbarTitle,
                    querySearch,
                    total,
                    link,
                    ContentGridLayoutType.LIVE)

                super.setupFragment()
            }
            LinkType.LINK_SEARCH_CHANNEL -> {
                contentGridFragment = SearchLinkGridFragment.newInstance(
                    categoryLayout!!,
                    toolbarTitle,
                    querySearch,
                    total,
                    link,
                    ContentGridLayoutType.CHANNEL)

                super.setupFragment()
            }
            else -> super.setupFragment()
        }
    }

    override fun setToolbar(title: String?) {
        super.setToolbar(title)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            // For example, title "movies" with total 12 shows "MOVIES (12)". A null title throws.
            actionBar.title = title!!.toUpperCase() + " (" + total + ")"
        }
    }

    override fun configInstance(savedInstanceState: Bundle?) {
        super.configInstance(savedInstanceState)

        // A non-null bundle means recreation, so the values come from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            contentGridFragment = supportFragmentManager.getFragment(savedInstanceState, CONTENT_GRID_FRAGMENT) as SearchLinkGridFragment
            // The layout was saved as its ordinal, so it is decoded by indexing values().
            categoryLayout = CategoryLayout.values()[savedInstanceState.getInt(CATEGORY_LAYOUT)]
            link = savedInstanceState.get(SEARCH_LINK) as SearchLink
            toolbarTitle = savedInstanceState.getString(TOOLBAR_TEXT)
            querySearch = savedInstanceState.getString(SEARCH_QUERY)
            // getInt returns 0 when the key is absent.
            total = savedInstanceState.getInt(TOTAL_SEARCH)
        } else {
            // First launch: the extras come from newInstance. Each cast throws if its key is
            // missing or holds another type.
            val bundle = intent.extras!!
            categoryLayout = bundle.get(CATEGORY_LAYOUT) as CategoryLayout
            link = bundle.get(SEARCH_LINK) as SearchLink
            toolbarTitle = bundle.get(TOOLBAR_TEXT) as String
            querySearch = bundle.get(SEARCH_QUERY) as String
            total = bundle.get(TOTAL_SEARCH) as Int
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Throws if categoryLayout or total was never set.
        outState.putInt(CATEGORY_LAYOUT, categoryLayout!!.ordinal)
        outState.putString(TOOLBAR_TEXT, toolbarTitle)
        outState.putParcelable(SEARCH_LINK, link)
        outState.putString(SEARCH_QUERY, querySearch)
        outState.putInt(TOTAL_SEARCH, total!!)

        super.onSaveInstanceState(outState)

        // The fragment is saved only when present. On recreation, configInstance reads it back
        // under the same key.
        if (contentGridFragment != null) {
            supportFragmentManager.putFragment(outState, CONTENT_GRID_FRAGMENT, contentGridFragment!!)
        }
    }

    companion object {
        private const val CATEGORY_LAYOUT = "CategoryLayout"
        private const val TOOLBAR_TEXT = "ToolbarText"
        private const val SEARCH_LINK = "SearchLink"
        private const val SEARCH_QUERY = "SearchQuery"
        private const val TOTAL_SEARCH = "TotalContentsSearch"

        @JvmStatic
        fun newInstance(context: Context?, categoryLayout: CategoryLayout?, link: SearchLink, total: Int, query: String?, toolbarText: String?): Intent {
            return Intent(context, CategorySearchContentActivity::class.java)
                    .putExtra(CATEGORY_LAYOUT, categoryLayout)
                    .putExtra(TOOLBAR_TEXT, toolbarText)
                    .putExtra(SEARCH_LINK, link)
                    .putExtra(SEARCH_QUERY, query)
                    .putExtra(TOTAL_SEARCH, total)
        }
    }
}
