// Stands in for the player SDK's JsonConverter (com.bitmovin.player.json): the shared Gson
// instance that turns SDK objects into JSON.
package com.bitmovin.player.json;

import com.google.gson.Gson;

public final class JsonConverter {

    private static final Gson INSTANCE = new Gson();

    private JsonConverter() {
    }

    public static Gson getInstance() {
        return INSTANCE;
    }
}
