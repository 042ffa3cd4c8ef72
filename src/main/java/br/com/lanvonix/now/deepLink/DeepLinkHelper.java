/*
 * Maps an incoming deep-link string to a UrlType screen target. getType picks a parser by URI
 * scheme: the now and ClaroBrasilNow schemes go to parseDeeplinkScheme, which reads the authority
 * as the kind of target and the path segments as ids. The http, https and legacy package schemes
 * go to parseUrlScheme, which reads the first path segment as a category. Any extracted id or name
 * is handed to the returned constant via setPath. Anything unrecognized or failing to parse yields
 * UrlType.HOME, and parsing errors are logged to Crashlytics and Timber.
 */
package br.com.lanvonix.now.deepLink;

import br.com.lanvonix.now.appIndexing.UrlType;

import com.crashlytics.android.Crashlytics;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class DeepLinkHelper {

	private static final String 	LEGACY_PACKAGE_SCHEME = "br.com.lanvonix.now";

	private static final String 	HTTP_SCHEME = "http";
	private static final String 	HTTPS_SCHEME = "https";
	private static final String 	PLAYER_PATH = "player";
	private static final String 	DEEP_LINK_PLAY_ACTION = "play";
	private static final String 	DEEP_LINK_MOVIE_CATEGORY_PATH = "movieCategory";
	public static final 	String 	DEEP_LINK_PINPOINT_SCHEME = "ClaroBrasilNow";
	public static final String DEEP_LINK_DOWNLOAD_LIST_ACTION = "downloads";
	public static final String DEEP_LINK_LIVE_ACTION = "live";
	private static final String LIVE_PATH = "no-ar";
	private static final String 	CHANNEL_LINK_PATH = "tvchannel";
	private static final String 	TRAILER_PATH = "trailer";
	public static final String 	DEEP_LINK_TRAILER_ACTION = "trailer";
	private static final String 	DEEP_LINK_TVSHOW_CATEGORY_PATH = "tvShowCategory";
	private static final String   	LEGACY_DEEP_LINK_PINPOINT_SCHEME = "now";

	public static final String      DEEP_LINK_NOW_KIDS_APP_PATH = "clarobrnowkids";
	private static final String DEEP_LINK_NET_APP_PATH = "clarobrnetapp";

	/**
	 * Never returns null: null input, a string URI.create rejects, a missing scheme and an unknown
	 * scheme all give HOME. Scheme matching is case-sensitive, since a String switch uses equals.
	 */
	public static UrlType getType(String deepLinkUrl) {
		URI contentUri = null;
		if (deepLinkUrl == null) {
			return UrlType.HOME;
		}
		try {
			contentUri = URI.create(deepLinkUrl);
		} catch (Exception ignored) {
			return UrlType.HOME;
		}

		// A relative string such as "movie/123" has no scheme and would otherwise make the switch
		// throw NullPointerException.
		if (contentUri.getScheme() == null) return UrlType.HOME;

		switch (contentUri.getScheme()) {
			case LEGACY_DEEP_LINK_PINPOINT_SCHEME:
			case DEEP_LINK_PINPOINT_SCHEME:
				return parseDeeplinkScheme(contentUri);
			case HTTP_SCHEME:
			case HTTPS_SCHEME:
			case LEGACY_PACKAGE_SCHEME:
				return parseUrlScheme(contentUri);
			default:
				return UrlType.HOME;
		}
	}

	private static UrlType parseDeeplinkScheme(URI contentUri) {
		try {
			String authority = contentUri.getAuthority();
			ArrayList<String> parts = new ArrayList<String>(Arrays.asList(contentUri.getPath().split("/")));

			if (parts.size() > 1) {
				parts.remove(0);
				// A missing authority makes this switch throw NullPointerException, which the
				// catch below turns into HOME.
				switch(authority)
				{
					// A second segment of play or trailer selects the player or the trailer for
					// the id in the first segment; otherwise the first segment opens the detail
					// screen.
					case "movie":
						if (parts.size() == 2 && parts.get(1).equals(DEEP_LINK_PLAY_ACTION)) {
							String contentId = parts.get(0);
							UrlType.PLAYER.setPath(contentId);
							return UrlType.PLAYER;
						}
						if (parts.size() == 2 && parts.get(1).equals(TRAILER_PATH)) {
							String contentId = parts.get(0);
							UrlType.TRAILER.setPath(contentId);
							return UrlType.TRAILER;
						}
						if (parts.size() > 0) {
							String contentId = parts.get(0);
							UrlType.MOVIE.setPath(contentId);
							return UrlType.MOVIE;
						}
					case "episode":
						if (parts.size() == 2 && parts.get(1).equals(DEEP_LINK_PLAY_ACTION)) {
							String contentId = parts.get(0);
							UrlType.PLAYER.setPath(contentId);
							return UrlType.PLAYER;
						}
						if (parts.size() == 2 && parts.get(1).equals(TRAILER_PATH)) {
							String contentId = parts.get(0);
							UrlType.TRAILER.setPath(contentId);
							return UrlType.TRAILER;
						}
						if (parts.size() > 0) {
							String contentId = parts.get(0);
							UrlType.EPISODE.setPath(contentId);
							return UrlType.EPISODE;
						}
					case "tvshow":
						if (parts.size() > 0) {
							String contentId = parts.get(0);
							UrlType.TVSHOW.setPath(contentId);
							return UrlType.TVSHOW;
						}
					case CHANNEL_LINK_PATH:
						if (parts.size() > 0) {
							String contentId = parts.get(0);
							UrlType.CHANNEL.setPath(contentId);
							return UrlType.CHANNEL;
						}
					case DEEP_LINK_LIVE_ACTION:
						if (parts.size() == 2 && parts.get(1).equals(DEEP_LINK_PLAY_ACTION)) {
							String contentId = parts.get(0);
							UrlType.LIVE_PLAYER.setPath(contentId);
							return UrlType.LIVE_PLAYER;
						}
						if (parts.size() > 0) {
							String channelId = parts.get(0);
							UrlType.LIVE.setPath(channelId);
							return UrlType.LIVE;
						}
					case DEEP_LINK_MOVIE_CATEGORY_PATH:
						if (parts.size() > 0) {
							String categoryId = parts.get(0);
							UrlType.MOVIE_CATEGORY.setPath(categoryId);
							return UrlType.MOVIE_CATEGORY;
						}
					case DEEP_LINK_TVSHOW_CATEGORY_PATH:
						if (parts.size() > 0) {
							String categoryId = parts.get(0);
							UrlType.TVSHOW_CATEGORY.setPath(categoryId);
							return UrlType.TVSHOW_CATEGORY;
						}
					default:
						return UrlType.HOME;
				}

			} else {
				switch(authority)
				{
					case DEEP_LINK_DOWNLOAD_LIST_ACTION:
						return UrlType.DOWNLOAD;
					case DEEP_LINK_NOW_KIDS_APP_PATH:
						return UrlType.KIDS_APP;
					case DEEP_LINK_NET_APP_PATH:
						return UrlType.NET_APP;
					default:
						return UrlType.HOME;
				}
			}


		} catch (Exception e) {
			// Logs the error before falling back to HOME, so a malformed link opens the home
			// screen instead of crashing.
			Crashlytics.log("Deeplink Error: " +  e.getMessage());
			Timber.e (e, "parseDeeplinkScheme: %s", e.getMessage());
			return UrlType.HOME;
		}
    }

    /**
     * Reads web-style links: the first path segment chooses the target, and later segments carry
     * the id or name. The fixed UrlType paths are compared first, ignoring case, and the first
     * match wins.
     */
    private static UrlType parseUrlScheme(URI contentUri) {
        try {
            ArrayList<String> parts = new ArrayList<String>(Arrays.asList(contentUri.getPath().split("/")));

            if (parts.size() > 1) {
                	parts.remove(0);

                	// getPath decodes escapes such as %20, so spaces are turned back into hyphens
                	// before comparing.
                	String mainCategory = parts.get(0).replace(" ", "-");

                    if (mainCategory.equalsIgnoreCase(UrlType.CINEMA.getPath())) {
                        return UrlType.CINEMA;
                    } else if (mainCategory.equalsIgnoreCase(UrlType.TV.getPath())) {
                        return UrlType.TV;
                    } else if (mainCategory.equalsIgnoreCase(UrlType.SERIES.getPath())) {
                        return UrlType.SERIES;
                    } else if (mainCategory.equalsIgnoreCase(UrlType.KIDS.getPath())) {
                        return UrlType.KIDS;
					} else if (mainCategory.equalsIgnoreCase(UrlType.NOW_CLUBE.getPath())) {
						return UrlType.NOW_CLUBE;
                    } else if (mainCategory.equalsIgnoreCase(UrlType.CLAROVIDEO.getPath())) {
                        return UrlType.CLAROVIDEO;
                    } else if (mainCategory.equalsIgnoreCase(UrlType.PHILOS.getPath())) {
                        return UrlType.PHILOS;
                    } else if (mainCategory.equalsIgnoreCase(UrlType.COMBATE.getPath())) {
                        return UrlType.COMBATE;
					} else if (mainCategory.equalsIgnoreCase(UrlType.KIDS_APP.getPath())) {
						return UrlType.KIDS_APP;
					} else if (mainCategory.equalsIgnoreCase(UrlType.NET_APP.getPath())) {
						return UrlType.NET_APP;

					} else if (mainCategory.equalsIgnoreCase(DEEP_LINK_LIVE_ACTION) || mainCategory.equalsIgnoreCase(LIVE_PATH)) {
                        // /no-ar/globo has two segments, so the name is taken from index 1;
                        // /live/sp/globo has three, so it is taken from index 2. A bare /live has
                        // one segment, so get(1) throws and the catch returns HOME.
                        String channelName = parts.get(parts.size() <= 2 ? 1 : 2);
                        UrlType.LIVE.setPath(channelName);
                        return UrlType.LIVE;
                    } else if (mainCategory.equalsIgnoreCase(DeeplinkConstants.CHANNEL_PATH)) {
                        if (parts.size() > 1) {
                            String channelName = parts.get(1);
                            UrlType.CHANNEL.setPath(channelName);
                            return UrlType.CHANNEL;
                        }
                    } else if (mainCategory.equalsIgnoreCase(DeeplinkConstants.MOVIE_PATH)) {
                        // Example: /filme/acao/matrix gives MOVIE with path matrix; the title is
                        // the third segment, and a shorter path falls through to HOME.
                        if (parts.size() > 2) {
                            String movieTitle = parts.get(2);
                            UrlType.MOVIE.setPath(movieTitle);
                            return UrlType.MOVIE;
                        }

                    } else if (mainCategory.equalsIgnoreCase(DeeplinkConstants.TVSHOW_PATH)) {
                        if (parts.size() > 2) {
                            String contentTitle = parts.get(2);
                            UrlType.TVSHOW.setPath(contentTitle);
                            return UrlType.TVSHOW;
                        }
                    } else if (mainCategory.equalsIgnoreCase(PLAYER_PATH)) {
                        // /player/42/trailer gives TRAILER and /player/42/no-ar gives LIVE_PLAYER,
                        // both for 42; any other third segment, or none, gives PLAYER for 42.
                        if (parts.size() > 2) {
                            if (parts.get(2).equalsIgnoreCase(TRAILER_PATH)) {
                                UrlType.TRAILER.setPath(parts.get(1));
                                return UrlType.TRAILER;
                            }
                            else if (parts.get(2).equalsIgnoreCase(LIVE_PATH)) {
                                UrlType.LIVE_PLAYER.setPath(parts.get(1));
                                return UrlType.LIVE_PLAYER;
                            }
                        }
                        if (parts.size() > 1){
                            UrlType.PLAYER.setPath(parts.get(1));
                            return UrlType.PLAYER;
                        }
                    }
                }
                // Reached when no category matched, or when a matched category lacked enough
                // segments.
                return UrlType.HOME;
            } catch (Exception e) {
                Crashlytics.log("Deeplink Error: " + e.getMessage());
                Timber.e(e, "parseUrlScheme: %s", e.getMessage());
                return UrlType.HOME;
            }
    }
}
