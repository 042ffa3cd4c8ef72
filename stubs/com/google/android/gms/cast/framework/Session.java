/* Stand-in for Google Play services' Cast framework Session (com.google.android.gms.cast.framework):
 * base of the sessions a SessionManager runs. */
package com.google.android.gms.cast.framework;

public abstract class Session {
    boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
