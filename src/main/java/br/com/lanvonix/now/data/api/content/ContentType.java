/*
 * Lowercase "type" values that ContentDeserializer compares against the lowercased JSON field. Any
 * constant given uppercase letters would never match, and the JSON would fall through to plain
 * Content.
 */
package br.com.lanvonix.now.data.api.content;

public class ContentType
{
    public static final String MOVIE = "movie";
    public static final String EPISODE = "episode";
    /**
     * The channel type string is "tv_channel", not "channel".
     */
    public static final String CHANNEL = "tv_channel";
    public static final String CHARACTERS = "character";
    public static final String SEASON = "season";
    public static final String TV_SHOW = "tvshow";
    public static final String CATEGORY = "category";
    public static final String LIVE_CONTENT = "livecontent";
    public static final String LIVE_EPISODE = "liveepisode";
    public static final String LIVE_NO_CONTENT = "livenocontent";
    public static final String TEAM = "team";
}
