/* Stand-in for Bridge (com.livefront.bridge.Bridge): hands saving and restoring an object's
 * instance state to the SavedStateHandler given to initialize. */
package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

public final class Bridge {
    private static SavedStateHandler savedStateHandler;

    private Bridge() {
    }

    public static void initialize(Context context, SavedStateHandler handler) {
        savedStateHandler = handler;
    }

    public static void saveInstanceState(Object target, Bundle state) {
        savedStateHandler.saveInstanceState(target, state);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (state != null) {
            savedStateHandler.restoreInstanceState(target, state);
        }
    }
}
