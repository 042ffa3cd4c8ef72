/*
 * Loads server definitions from the servers.json asset into a static list that stays cached in the
 * process, and keeps the user's chosen server in the default SharedPreferences under its lab name.
 * getLabList, getAllLabName and getSignedServer parse lazily, and only while the list is empty.
 * getServerObject never loads, so a loading call must come first. The chosen server is saved as
 * its name and resolved back by a linear search of the list.
 */
package br.com.lanvonix.now.dorsafen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResoucesHandler {
	private static final String TAG = "ServerResoucesHandler"; // Debugging information
	/**
	 * Empty means not loaded. If parsing fails before the first entry is added, the list stays
	 * empty and each later call tries again. If parsing fails after some entries are added, those
	 * entries stay and no retry happens.
	 */
	private static List<ServerObject> sLabList = new ArrayList<ServerObject>();
	private static final String SHAREDPREF_SIGNEDSERVER_KEY = "NMPs Server";
	
	/**
	 * Parse JSON resources files
	 */
	private static void parseServers(Context context) {
		/* Get JSON file input streams */
		InputStream serversStream;
		ServerObject server;
		try {
			serversStream = context.getAssets().open(JSONConst.SERVER_FILE_NAME);
			NMPLog.d(TAG, "Starting to parse server JSON file");
			JSONObject servers = JSONParser.getJSONObject(serversStream);
			/* Each entry holding a JSON object describes one server */
			NMPLog.d(TAG, "server json object: " + servers);
			// The parser returns null when the file is empty or not a valid JSON object; returning
			// here leaves the list empty.
			if (servers == null) { NMPLog.e(TAG, "Server JSON file could not be parsed"); return; }
            Iterator<String> it = servers.keys();
            String key;
            while (it.hasNext())
            {
                key = it.next();
                // The top-level keys themselves are ignored, and values that are not objects
                // (strings, arrays, numbers) are skipped.
                if ((servers.get(key) instanceof JSONObject))
                {
                    server = new ServerObject();
                    JSONObject item = servers.getJSONObject(key);
                    // A missing key throws JSONException, which ends the whole loop; servers added
                    // before that point remain in the list.
                    server.setLabName(item.getString(JSONConst.SERVER_LAB_NAME));
                    server.setLabDescription(item.getString(JSONConst.LAB_DESCRIPTION));
                    server.setUrl(item.getString(JSONConst.URL));
                    server.setDrmMode(item.getString(JSONConst.SERVER_DRM_MODE));
                    server.setProtectedPrivateData(item.getString(JSONConst.PROTECTED_PRIVATE_DATA));
                    server.setClearPrivateData(item.getString(JSONConst.CLEAR_PRIVATE_DATA));
                    server.setLicenseProtectedPrivateData(item.getString(JSONConst.LICENSE_PROTECTED_PRIVATE_DATA));
                    server.setLicenseClearPrivateData(item.getString(JSONConst.LICENSE_CLEAR_PRIVATE_DATA));
                    // No duplicate check is made. Two entries with the same labName are both
                    // added, and getSignedServer returns the first one.
                    sLabList.add(server);
                }
            }
            NMPLog.d(TAG, "Read " + sLabList.size() + " servers from JSON file");
		} catch (IOException e) {
			NMPLog.e(TAG, e.getMessage());
		} catch (JSONException e) {
			NMPLog.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Returns a list of all labs provided in the json file
	 */
	public static List<ServerObject> getLabList(Context context) {

		if (sLabList.size()==0)
			parseServers(context);
		
		return sLabList;
	}
	
	public static String[] getAllLabName(Context context)
	{
		if (sLabList.size()==0)
			parseServers(context);
		
		// Index i matches the list position, so a position chosen from this array can be passed to
		// getServerObject.
		String[] ret = new String[sLabList.size()];
		for (int i=0; i<sLabList.size(); i++){
			ret[i] = sLabList.get(i).getLabName();
		}
		return ret;
	}
	
	/**
	 * Throws IndexOutOfBoundsException if pos is out of range, including when nothing has been
	 * loaded yet.
	 */
	public static ServerObject getServerObject(int pos) {
		return sLabList.get(pos);
	}
	
	public static void setSignedServer( Context context, String server )
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString(SHAREDPREF_SIGNEDSERVER_KEY, server);
		// commit writes synchronously; its boolean success result is not checked.
		settingsEditor.commit();
	}
	
	public static ServerObject getSignedServer(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The default "" means no server has been stored, and the method then returns null without
		// parsing.
		String selected = settings.getString(SHAREDPREF_SIGNEDSERVER_KEY, "");
		ServerObject ret;
		if (!selected.isEmpty()){
			if (sLabList.size()==0){
				parseServers(context);
			}
			for (int i=0; i<sLabList.size(); i++){
				ret = sLabList.get(i);
				// Exact, case-sensitive match. If no entry matches (for example, the name was
				// removed from the file), the loop ends and null is returned.
				if ( selected.equals(ret.getLabName())){
					return ret;
				}
			}
		}
		return null;
	}
	
}
