/*
 * Gson adapter that parses any element it receives as a LiveChannel through the app-wide Gson. It
 * is declared for TvChannel but returns the LiveChannel subtype, and ContentDeserializer registers
 * it when rebuilding the "tvChannels" list of live items.
 */
package br.com.lanvonix.now.data.api.content;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.TvChannel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LiveChannelDeserializer implements JsonDeserializer<TvChannel>
{
    @Override
    public LiveChannel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        return FlavorApp.getInstance().getGson().fromJson(json, LiveChannel.class);
    }
}
