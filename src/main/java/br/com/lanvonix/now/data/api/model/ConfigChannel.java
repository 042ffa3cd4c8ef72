package br.com.lanvonix.now.data.api.model;

/**
 * A channel offered as a search filter by config/channels.
 */
public class ConfigChannel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
