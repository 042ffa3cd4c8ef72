/*
 * Converts a JSON object into the concrete Content subclass named by its lowercased "type" field,
 * handing the actual field mapping to the app-wide Gson from FlavorApp. Some types are adjusted
 * after parsing: TV shows lose seasons that have no episodes, and live content and live episodes
 * have their channel list rebuilt as LiveChannel objects. A type that matches no ContentType
 * constant is parsed as plain Content.
 */
package br.com.lanvonix.now.data.api.content;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.model.Channel;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.ContentCategory;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.data.api.model.LiveNoContent;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.Season;
import br.com.lanvonix.now.data.api.model.Team;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.model.TvShow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContentDeserializer implements JsonDeserializer<Content>
{
    private final String TV_CHANNELS    = "tvChannels";
    private final String TYPE           = "type";

    @Override
    public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // The cast throws ClassCastException if the element is not a JSON object, and a missing
        // "type" key makes get(TYPE) return null, so the next line throws NullPointerException.
        JsonObject jsonObject = (JsonObject) json;

        // Lowercasing lets values such as "TvShow" or "LIVECONTENT" match the all-lowercase
        // ContentType constants.
        String type = jsonObject.get(TYPE).getAsString().toLowerCase();
        switch (type)
        {
            case ContentType.EPISODE:
                return FlavorApp.getInstance().getGson().fromJson(json, Episode.class);
            case ContentType.MOVIE:
                return FlavorApp.getInstance().getGson().fromJson(json, Movie.class);
            case ContentType.CHANNEL:
                return FlavorApp.getInstance().getGson().fromJson(json, Channel.class);
            case ContentType.CHARACTERS:
                return FlavorApp.getInstance().getGson().fromJson(json, br.com.lanvonix.now.data.api.model.Character.class);
            case ContentType.SEASON:
                return FlavorApp.getInstance().getGson().fromJson(json, Season.class);
            case ContentType.TV_SHOW:
                // ContentHelper.clearEmptySeasons edits the parsed show's season list in place, so
                // the returned show holds only seasons that have episodes.
                return ContentHelper.clearEmptySeasons(FlavorApp.getInstance().getGson().fromJson(json, TvShow.class));
            case ContentType.CATEGORY:
                return FlavorApp.getInstance().getGson().fromJson(json, ContentCategory.class);
            case ContentType.LIVE_CONTENT:
                LiveContent liveContent = FlavorApp.getInstance().getGson().fromJson(json, LiveContent.class);
                // Replaces whatever the app Gson put in the channel list with LiveChannel
                // instances read from the raw "tvChannels" array.
                liveContent.setTvChannel(getLiveChannels(jsonObject));
                return liveContent;
            case ContentType.LIVE_EPISODE:
                LiveEpisode liveEpisode = FlavorApp.getInstance().getGson().fromJson(json, LiveEpisode.class);
                liveEpisode.setTvChannel(getLiveChannels(jsonObject));
                return liveEpisode;
            case ContentType.LIVE_NO_CONTENT:
                return FlavorApp.getInstance().getGson().fromJson(json, LiveNoContent.class);
            case ContentType.TEAM:
                return FlavorApp.getInstance().getGson().fromJson(json, Team.class);
            default:
                // Unknown types fall through to the base class rather than failing.
                return FlavorApp.getInstance().getGson().fromJson(json, Content.class);
        }
    }

    /**
     * Builds a new Gson on each call with LiveChannelDeserializer registered, then reads
     * "tvChannels" as an ArrayList<LiveChannel>. When the key is absent, get returns null and
     * Gson's fromJson returns null, so the content ends up with a null channel list.
     */
    private List<TvChannel> getLiveChannels(JsonObject jsonObject)
    {
        Gson deserializerGson = new GsonBuilder().registerTypeAdapter(LiveChannel.class, new LiveChannelDeserializer()).create();
        Type tvChannelType = new TypeToken<ArrayList<LiveChannel>>(){}.getType();
        return deserializerGson.fromJson(jsonObject.get(TV_CHANNELS), tvChannelType);
    }
}
