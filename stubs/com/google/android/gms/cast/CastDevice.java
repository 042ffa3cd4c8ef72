/* Stand-in for Google Play services' CastDevice (com.google.android.gms.cast): a cast receiver
 * device, known by its name. */
package com.google.android.gms.cast;

public class CastDevice {
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
