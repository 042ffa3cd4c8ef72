/*
 * Builds a static cached list of StreamObjects from the array stored under a given server key in
 * streams.json, then returns that list whole or filtered. Once the list is non-empty,
 * getStreamListByServer returns it for any server argument until clear() empties it, so switching
 * servers needs clear() first. getAllStreams and getStreamsByFilter read only the cache and never
 * load.
 */
package br.com.lanvonix.now.dorsafen.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamFilterHandler {
	private final static String TAG = "StreamFilterHandler"; // Debugging information
	
	private static List<StreamObject> sList = new ArrayList<StreamObject>();

	/**
	 * Parse JSON stream file
	 */
	public static List<StreamObject> getStreamListByServer(Context context, String server) {
		// A cache hit ignores the server argument entirely.
		if (sList.size() > 0) return sList;
		
		InputStream streamsStream;
		StreamObject stream;
		/* Get JSON file input streams */
		
		try {
			streamsStream = context.getAssets().open(JSONConst.STREAM_FILE_NAME);
			NMPLog.d(TAG, "Starting to parse JSON InputStream");

			JSONObject resObj = JSONParser.getJSONObject(streamsStream);
			if (resObj != null) {
				// Get array of streams for this server
				JSONArray streamUrls = resObj.getJSONArray(server);
				NMPLog.d(TAG, "all stream number:" + streamUrls.length());
				for (int i = 0; i < streamUrls.length(); i++) {
					stream = new StreamObject();
					// Elements are kept only when their class name contains "JSONObject"; other
					// elements are skipped.
					if(streamUrls.get(i).getClass().getName().indexOf("JSONObject")>=0)
					{
						JSONObject item = streamUrls.getJSONObject(i);
						// Only entries with both a name and a URL are added. Other entries are
						// still processed below but then discarded. An added stream is the same
						// reference, so fields set after the add still show in the list.
						if (item.has(JSONConst.STREAM_NAME) && item.has(JSONConst.STREAM_URL)){
							stream.setStreamName(item.getString(JSONConst.STREAM_NAME));
							stream.setStreamURL(item.getString(JSONConst.STREAM_URL));
							sList.add(stream);
						}
						if (item.has(JSONConst.CONTENTID)) {
							String contet_id = item.getString(JSONConst.CONTENTID);
							stream.setContentId(contet_id);
							// For example, "Content_ID": "" gives a clear stream, while
							// "Content_ID": "abc" gives an encrypted one.
							if (contet_id == null || contet_id.isEmpty()) {
								stream.setEncrypted(false);
							} else {
								stream.setEncrypted(true);
							}
						}
						else
							stream.setEncrypted(false);

						if(item.has(JSONConst.STREAM_DESCRIPTION))
							stream.setStreamDescription(item.getString("Stream_Description"));

						if(item.has(JSONConst.SUBTITLES)){
							// Each subtitle needs Language, MIME and URL. A missing key aborts the
							// whole parse, and streams added so far stay cached as a partial list.
							JSONArray srtArray= item.getJSONArray(JSONConst.SUBTITLES);
							List<SRTSubtitle> srtlist = new ArrayList<SRTSubtitle>();
							JSONObject srtItem;
							for(int j=0;j<srtArray.length();j++)
							{
								srtItem = srtArray.getJSONObject(j);
								SRTSubtitle srtSubtitle = new SRTSubtitle();
								srtSubtitle.setLanguage(srtItem.getString(JSONConst.SUBTITLES_LANGUAGE));
								srtSubtitle.setMIME(srtItem.getString(JSONConst.SUBTITLES_MIME));
								srtSubtitle.setUrl(srtItem.getString(JSONConst.SUBTITLE_URL));
								srtlist.add(srtSubtitle);
							}
							stream.setSRTSubtitle(srtlist);
						}
					}
				}
			}
			NMPLog.d(TAG, "Sign on server stream size:" + sList.size());
		} catch (JSONException e) {
			NMPLog.e(TAG, e.getMessage());
		} catch (IOException e) {
			// Reached when the asset cannot be opened; the list is returned unchanged (empty).
			e.printStackTrace();
		}
		return sList;
	}
	
	public static List<StreamObject> getAllStreams(){
		
		return sList;
	}

	public static List<StreamObject> getStreamsByFilter(Map<String, String> map)
	{
		List<StreamObject> ret = new ArrayList<StreamObject>();
		StreamObject item;
		NMPLog.v(TAG, "ENTER");
		// With an empty map, this returns a new list holding every cached stream.
		for (int i=0; i<sList.size(); i++) {
			item = sList.get(i);
			boolean isQualified = true;
			// Only the presence of the key counts, not its value: even "false" keeps only
			// encrypted streams.
			if (map.get(JSONConst.ENCRYPTED)!=null){
				boolean result = item.getEncrypted();
				isQualified = isQualified && result;
			}
			
			if (isQualified) {
				NMPLog.d(TAG, "filtered stream name:" + item.getStreamName());
				ret.add(item);
			}
		}
		NMPLog.d(TAG, "Filtered List size:" + ret.size());
		return ret;
	}

	public static void clear(){
		// Emptying the cache makes the next getStreamListByServer call parse the file again.
		sList.clear();
	}
}
