/* Stand-in for the viewing-analytics SDK's NetworkManager (com.lannebex.vdc). The analytics back
 * end is an outside service: nothing is sent, each message is logged instead. */
package com.lannebex.vdc;

import android.content.Context;
import android.util.Log;

final class NetworkManager {
    private static final String TAG = "NetworkManager";

    static void sendDebug(Context context, String deviceId, String message, Configuration configuration, long timestamp) {
        Log.i(TAG, "debug [" + deviceId + " @" + timestamp + "] " + message + " (not sent to "
                + configuration.get("debug_server") + ")");
    }
}
