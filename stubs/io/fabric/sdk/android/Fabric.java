/* Stand-in for Fabric (io.fabric.sdk.android.Fabric), which starts the Crashlytics kit: it only
 * logs the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Object kit : kits) {
                Log.i("Fabric", "kit " + kit.getClass().getName());
            }
        }
        return singleton;
    }
}
