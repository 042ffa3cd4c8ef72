/*
 * Converts a search result into a Category that copies its contents, layout, total and title. A
 * "see more" SearchLink is attached only for large result sets. The link's type follows the search
 * category, and it carries the query string.
 */
package br.com.lanvonix.now.extensions

import br.com.lanvonix.now.data.api.model.Category
import br.com.lanvonix.now.data.api.model.LinkType
import br.com.lanvonix.now.data.api.model.SearchCategoryType
import br.com.lanvonix.now.data.api.model.SearchLink
import br.com.lanvonix.now.data.api.model.SearchResult

fun SearchResult.toCategory(query: String?): Category {

    val category = Category()
    category.contents = results
    category.layout = layout

    // A total of 16 gets a link; 15 does not.
    if (total > 15) {
        category.link = createLinkCategory(this, query)
    }

    category.total = total
    category.type = this.category?.convertToCategoryType()
    category.title = title

    return category
}

fun createLinkCategory(searchResult: SearchResult, query: String?): SearchLink {

    val link = SearchLink()

    searchResult.category?.let {
        // LIVE and TV_CHANNELS get their own link types; any other category, or none, falls back
        // to VOD.
        when(it) {
            SearchCategoryType.LIVE -> link.type = LinkType.LINK_SEARCH_LIVE
            SearchCategoryType.TV_CHANNELS -> link.type = LinkType.LINK_SEARCH_CHANNEL
            else -> link.type = LinkType.LINK_SEARCH_VOD
        }
    } ?: run {
        link.type = LinkType.LINK_SEARCH_VOD
    }

    link.querySearch = query
    link.searchCategoryType = searchResult.category
    return link
}
