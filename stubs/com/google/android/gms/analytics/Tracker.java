/* Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): keeps the hits sent
 * through it in getHits(), in order; sends nothing. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        hits.add(params);
        Log.d("Tracker", trackingId + " " + params);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
