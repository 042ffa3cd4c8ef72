/* Stand-in for the viewing-analytics SDK's MonitorLog (com.lannebex.vdc): the agent's log of
 * events, information and rejected calls. */
package com.lannebex.vdc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

final class MonitorLog {
    private static final String TAG = "MonitorLog";

    static void event(Context context, Configuration configuration, String name, String... values) {
        Log.i(TAG, "event " + name + " " + TextUtils.join(" ", values));
    }

    static void info(Context context, Configuration configuration, String name, String... values) {
        Log.i(TAG, "info " + name + " " + TextUtils.join(" ", values));
    }

    static void methodErrorCall(String method, String... values) {
        Log.w(TAG, "rejected call " + method + "(" + TextUtils.join(", ", values) + ")");
    }

    /** Name of the method that calls this one. */
    static String getMethodName() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        return trace.length > 1 ? trace[1].getMethodName() : "";
    }
}
