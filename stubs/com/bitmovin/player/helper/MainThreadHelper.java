// Stands in for the player SDK's MainThreadHelper (com.bitmovin.player.helper): runs a task on a
// handler's thread, at once when already there.
package com.bitmovin.player.helper;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHelper {

    private MainThreadHelper() {
    }

    public static void runOnHandlerThread(Handler handler, Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
