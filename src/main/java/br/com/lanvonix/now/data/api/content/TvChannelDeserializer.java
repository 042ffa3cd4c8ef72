/*
 * Gson adapter that decides between LiveChannel and TvChannel for a channel object by which keys
 * it contains, then parses it with the app-wide Gson as the chosen class.
 */
package br.com.lanvonix.now.data.api.content;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.TvChannel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TvChannelDeserializer implements JsonDeserializer<TvChannel>
{
    private final String IS_HD              = "isHd";
    private final String HAS_STREAMING      = "hasStreaming";

    @Override
    public TvChannel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        boolean isLiveChannel;

        JsonObject jsonObject = (JsonObject) json;

        // Only the presence of the keys matters, not their values. For example,
        // {"id":"1","isHd":false} becomes a TvChannel, while {"id":"1"} becomes a LiveChannel.
        isLiveChannel = !jsonObject.has(IS_HD) && !jsonObject.has(HAS_STREAMING);

        return isLiveChannel ? FlavorApp.getInstance().getGson().fromJson(json, LiveChannel.class)
                             : FlavorApp.getInstance().getGson().fromJson(json, TvChannel.class);
    }
}
