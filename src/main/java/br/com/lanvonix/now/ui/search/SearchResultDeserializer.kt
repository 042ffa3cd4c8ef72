/*
 * Builds a SearchResult from a JSON object by first parsing it with the application's Gson and
 * then replacing the entries in its results list. For a LIVE result with entries, the raw
 * "results" array is parsed again into LiveChannel objects by a separate Gson that uses
 * LiveChannelSearchDeserializer, and LiveContentHelper converts those channels into content.
 * Otherwise, ContentDeserializer rebuilds each entry from the raw element at the same index.
 */
package br.com.lanvonix.now.ui.search

import br.com.lanvonix.now.FlavorApp
import br.com.lanvonix.now.data.api.content.ContentDeserializer
import br.com.lanvonix.now.data.api.content.LiveChannelSearchDeserializer
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.data.api.model.LiveChannel
import br.com.lanvonix.now.data.api.model.SearchCategoryType
import br.com.lanvonix.now.data.api.model.SearchResult
import br.com.lanvonix.now.ui.utils.LiveContentHelper
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SearchResultDeserializer : JsonDeserializer<SearchResult> {
    private val RESULT_CONST = "results"

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SearchResult {
        // The cast fails for a null or non-object element, so callers must pass a JSON object.
        val jsonObject = json as JsonObject
        val flavorApp = FlavorApp.getInstance()
        val searchResult = flavorApp.gson.fromJson(json, SearchResult::class.java)

        if (searchResult.category == SearchCategoryType.LIVE && !searchResult.results.isEmpty()) {
            val resultsJson = jsonObject.getAsJsonArray(RESULT_CONST)

            val live = getLiveChannels(resultsJson)
            // results is set inside the subscribe callback, so it holds the converted content only
            // once the observable emits, while liveContents keeps the channels themselves.
            LiveContentHelper.liveChannelsToContent(live).subscribe { results -> searchResult.results = results }
            searchResult.liveContents = live
        } else {
            var i = 0
            for (content in searchResult.results) {
                // Each parsed item is paired by index with the raw array element; with three
                // results, elements 0, 1 and 2 each go through a new ContentDeserializer.
                searchResult.results[i] = ContentDeserializer().deserialize(jsonObject.getAsJsonArray(RESULT_CONST).get(i), Content::class.java, context)
                i++
            }
        }

        return searchResult
    }

    private fun getLiveChannels(jsonArray: JsonArray): List<LiveChannel> {

        val channelDeserializer = GsonBuilder().registerTypeAdapter(LiveChannel::class.java, LiveChannelSearchDeserializer()).create()
        return channelDeserializer.fromJson(jsonArray, object : TypeToken<List<LiveChannel>>() {

        }.getType()) as List<LiveChannel>
    }
}
