/*
 * Builds a LiveChannel from a search result in two passes. First, the shared app Gson parses the
 * whole object. Then the tvChannels array of the first schedule is parsed again through
 * LiveChannelDeserializer and replaces that schedule's channel list. Later schedules keep what the
 * first pass produced.
 */
package br.com.lanvonix.now.data.api.content

import br.com.lanvonix.now.FlavorApp
import br.com.lanvonix.now.data.api.model.LiveContent
import br.com.lanvonix.now.data.api.model.TvChannel
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class LiveChannelSearchDeserializer : JsonDeserializer<br.com.lanvonix.now.data.api.model.LiveChannel> {

    private val TV_CHANNELS = "tvChannels"
    private val SCHEDULES = "schedules"

    /*
    * Los tv channels del primer schedule se deserializan por separado
    * */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): br.com.lanvonix.now.data.api.model.LiveChannel {


        // The input must be a JSON object with a non-empty schedules array. A null input or an
        // empty array throws here or on the next line.
        val schedulesArray = (json as JsonObject).getAsJsonArray(SCHEDULES)
        val jsonContent = schedulesArray.get(0)

        val jsonObject = jsonContent.asJsonObject
        val gson = FlavorApp.getInstance().gson
        val liveChannel = gson.fromJson(json, br.com.lanvonix.now.data.api.model.LiveChannel::class.java)
        // This cast assumes the first parsed schedule is a LiveContent. Any other type throws
        // ClassCastException.
        val liveContent = liveChannel.schedules[0] as LiveContent

        val jsonTvChannels = jsonObject.getAsJsonArray(TV_CHANNELS)

        // This overwrites the channels from the general parse. A missing tvChannels key fails at
        // this call, because the parameter is non-null.
        liveContent.tvChannel = getLiveChannels(jsonTvChannels)
        return liveChannel
    }

    /**
     * Deserializa la lista de canales que llegan en un jsonArray
     * @param jsonArray El jsonArray que se deserializa a lista de TvChannels
     */
    private fun getLiveChannels(jsonArray: JsonArray): List<TvChannel> {

        // A new Gson is built on each call, so the shared app instance is left unchanged.
        val gson = GsonBuilder()
                .registerTypeAdapter(TvChannel::class.java, LiveChannelDeserializer())
                .create()

        // The TypeToken keeps the generic element type, which a plain class literal would lose.
        val listType = object : TypeToken<ArrayList<TvChannel>>() {}.type
        return gson.fromJson<List<TvChannel>>(jsonArray, listType)
    }
}
