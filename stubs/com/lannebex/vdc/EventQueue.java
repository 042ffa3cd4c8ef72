/* Stand-in for the viewing-analytics SDK's EventQueue (com.lannebex.vdc): takes the events the
 * agent reports. The analytics back end is an outside service, so events are logged, never sent. */
package com.lannebex.vdc;

import android.util.Log;

final class EventQueue {
    private static final String TAG = "EventQueue";
    private static final EventQueue INSTANCE = new EventQueue();

    static EventQueue getInstance() {
        return INSTANCE;
    }

    /** A null event (one the factory filtered out) is ignored. */
    void add(SendEvent event) {
        if (event == null) {
            return;
        }
        Log.d(TAG, "event " + event.getName() + " [id:" + event.getEventId() + "] d=" + event.getD0() + "," + event.getD1()
                + "," + event.getD2() + "," + event.getD3() + " (not sent)");
    }
}
