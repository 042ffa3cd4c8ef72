/*
 * Holds intent keys and path segments for deep links; DeepLinkHelper compares web URL path
 * segments with CHANNEL_PATH, MOVIE_PATH and TVSHOW_PATH, ignoring case.
 */
package br.com.lanvonix.now.deepLink;

import android.net.Uri;

public class DeeplinkConstants {

		public static final String DEEP_LINK_ORIGIN = "deepLinkOrigin";


	// AppIndexing constants
	public static final String DETAIL_LIVE_PATH 	= "live";
	public static final String TVSHOW_PATH 	= "series-programa-de-tv";
	public static final String MOVIE_PATH 	= "filme";
	public static final Uri BASE_URL = Uri.parse("https://www.nowonline.com.br/");
	public static final String CHANNEL_PATH 	= "canal";
	public static final String SENT_FROM_REMINDER = "sentFromReminder";

}
