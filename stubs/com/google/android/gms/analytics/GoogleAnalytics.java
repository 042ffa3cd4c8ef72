/* Stand-in for Google Analytics for Android (com.google.android.gms.analytics.GoogleAnalytics):
 * hands out trackers. No hit leaves this host: each Tracker keeps the hits it is given. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
