/* Stand-in for Google Tag Manager's TagManager (com.google.android.gms.tagmanager): loads the app's
 * bundled default container (a raw resource; no network copy exists here) and holds the one
 * DataLayer. */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;

public class TagManager {
    private static final String TAG = "TagManager";
    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verboseLoggingEnabled;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verboseLoggingEnabled = enabled;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        Status status;
        // Only checks that the raw resource opens; its bytes are never read, whereas Tag Manager
        // parses the container it loads.
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            status = Status.RESULT_SUCCESS;
        } catch (Resources.NotFoundException | IOException e) {
            status = new Status(8);
        }
        if (verboseLoggingEnabled) {
            Log.v(TAG, "container " + containerId + " loaded: " + status.isSuccess());
        }
        return new PendingResult<>(new ContainerHolder(status));
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
