/*
 * Forwards Timber warnings, errors and asserts to Crashlytics as non-fatal exceptions, and drops
 * verbose, debug and info logs.
 */
package br.com.lanvonix.now;

import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * A tree which logs to Crashlytics
 */
public class CrashlyticsTree extends Timber.Tree {

    @Override
    protected void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
            return;
        }

        // With no throwable, the message is wrapped in a new Exception so it still reaches the
        // report.
        if (t == null) {
            Crashlytics.logException(new Exception(message));
        } else {
            Crashlytics.logException(t);
        }
    }
}
