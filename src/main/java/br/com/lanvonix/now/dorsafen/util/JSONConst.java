/*
 * String keys and asset file names for the two JSON files. Each entry in servers.json is read with
 * the lab, url, DRM and private-data keys. Each entry in streams.json is read with the Stream_*,
 * Content_ID and External_Subtitles keys. JSON keys are case-sensitive, so these values must match
 * the asset files exactly.
 */
package br.com.lanvonix.now.dorsafen.util;

/**
 * Constants to be used with JSON json.
 *
 */
public final class JSONConst
{

	/**
	 * Key for a server entry's address. It is distinct from SUBTITLE_URL ("URL"), which is used
	 * only inside subtitle objects.
	 */
	public final static String URL 			= "url";
	public static final String LAB_DESCRIPTION = "labDescription";
	public static final String SERVER_LAB_NAME = "labName";
	/**
	 * Both names are opened from the app's assets directory through context.getAssets().open.
	 */
	public static final String STREAM_FILE_NAME = "streams.json";
	public static final String SERVER_FILE_NAME = "servers.json";

	/**
	 * Every server entry must carry all five of these keys: they are read with getString, which
	 * throws JSONException when a key is absent.
	 */
	public static final String SERVER_DRM_MODE = "drmMode";
	public static final String PROTECTED_PRIVATE_DATA = "protectedPrivateData";
	public static final String CLEAR_PRIVATE_DATA = "clearPrivateData";
	public static final String LICENSE_PROTECTED_PRIVATE_DATA = "licenseProtectedPrivateData";
	public static final String LICENSE_CLEAR_PRIVATE_DATA = "licenseClearPrivateData";

	/**
	 * A non-empty Content_ID value marks the stream as encrypted.
	 */
	public static final String CONTENTID="Content_ID";
	public static final String STREAM_DESCRIPTION="Stream_Description";
	public static final String STREAM_NAME="Stream_Name";
	public static final String STREAM_URL="Stream_URL";

	/**
	 * Holds an array of objects, each read with the Language, MIME and URL keys below.
	 */
	public static final String SUBTITLES="External_Subtitles";//Subtitles List
	public static final String SUBTITLES_LANGUAGE="Language";
	public static final String SUBTITLES_MIME="MIME";
	public static final String SUBTITLE_URL="URL";

	/**
	 * Looked up in the filter map given to getStreamsByFilter; any non-null value there keeps only
	 * encrypted streams.
	 */
	public static final String ENCRYPTED="Encrypted";
	public static final String FEATURE="Feature";


	public static final String[] FILTER = {"ENCRYPTED", "LIVE", "HLS DISCONTINUITY",
		"HLS Byte range", "ID3",
		"CC608", "CC708", "DVB Bitmap Subtitles",
		"HTTP Redirection", "HTTP Status",
		"HLS Other tags","Webvtt","Multi-audio",
		"Download to Go", "MP4"
	};


}
