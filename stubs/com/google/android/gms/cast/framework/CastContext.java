/* Stand-in for Google Play services' CastContext (com.google.android.gms.cast.framework): the
 * process-wide cast entry point. It reads the OptionsProvider named in the manifest meta-data
 * OPTIONS_PROVIDER_CLASS_NAME and holds the SessionManager; no receiver is ever discovered. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();
    private CastOptions castOptions;

    private CastContext(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String providerName = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            // Without this meta-data, the stub leaves castOptions null, whereas the Cast SDK's
            // CastContext throws IllegalStateException.
            if (providerName != null) {
                OptionsProvider provider = (OptionsProvider) Class.forName(providerName).newInstance();
                castOptions = provider.getCastOptions(context);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    /**
     * No main-thread check is made here, unlike the Cast SDK, which requires the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }
}
