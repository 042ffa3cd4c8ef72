package br.com.lanvonix.now.dorsafen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class parses JSON feeds into JSONArray and JSONObject objects. The
 * content called from a JSON feed can be read as and InputStream from the
 * Android assets directory
 *
 */
public class JSONParser
{

    /**
     * Tag for NMPLog output from this class.
     */
    private static final String TAG = "JSONParser"; // Debugging information

    /**
     * This method reads a JSON feed from an InputStream
     *
     * @param is stream holding the JSON content
     * @return String representation of the JSON file
     */
    private static String readJSONFeed(InputStream is)
    {

        StringBuilder builder = new StringBuilder(); // To hold the JSON file
        BufferedReader reader = null; // To obtain feed content
        String line; // To parse content line by line

        // If reading fails partway, the text read so far is still returned, and parsing it usually
        // fails.
        try
        {
            // Open a reader
            reader = new BufferedReader(new InputStreamReader(is));
            // While there exists lines in the
            // feed, append the content
            while ((line = reader.readLine()) != null)
            {
                // Lines are trimmed and joined with no separator. Whitespace between JSON tokens
                // does not matter, but spaces at the start or end of a line inside a string value
                // are lost.
                builder.append(line.trim());
            }
            // Close the reader
            reader.close();
        } catch (IOException e)
        {
            // Print the exception
            NMPLog.e(TAG, e.getMessage());
        } finally
        {
            // Reached after a normal read too. Closing the reader a second time has no effect.
            // Closing it also closes the caller's stream, so that stream cannot be reused.
            if (reader != null)
            {
                try
                {
                    reader.close();
                } catch (IOException e)
                {
                    NMPLog.e(TAG, e.getMessage());
                }
            }
        }

        // Never null. The result is empty when the stream is empty or the first read fails.
        return builder.toString();
    }

    /**
     * Reads a JSON feed into a JSON array
     *
     * @param is stream holding the JSON content
     * @return JSON Array object representing the feed
     */
    public static JSONArray getJSONArray(InputStream is)
    {
        NMPLog.v(TAG, "ENTER");
        JSONArray jsonArray = null; // To represent feed
        String json = readJSONFeed(is);
        if (json != null && !json.isEmpty())
        {
            // Any parse error, including a top-level value that is not an array, is only logged.
            // The method then returns null, so callers must check for it.
            try
            {
                jsonArray = new JSONArray(json);
                NMPLog.d(TAG, "parse successful");
                NMPLog.d(TAG, "jsonArray length:" + jsonArray.length());
            } catch (Exception e)
            {
                NMPLog.e(TAG, e.getMessage());
            }

        }
        return jsonArray;
    }

    /**
     * Reads a JSON feed into a JSON object
     *
     * @param is stream holding the JSON content
     * @return JSON object representing the feed
     */
    public static JSONObject getJSONObject(InputStream is)
    {
        NMPLog.v(TAG, "ENTER");
        JSONObject jsonObj = null; // To represent feed
        String json = readJSONFeed(is);
        if (json != null && !json.isEmpty())
        {
            // Malformed JSON or a top-level value that is not an object gives null, as does an
            // empty feed.
            try
            {
                jsonObj = new JSONObject(json);
                NMPLog.d(TAG, "parse successful");
            } catch (Exception e)
            {
                NMPLog.e(TAG, e.getMessage());
            }

        }
        return jsonObj;
    }

}
