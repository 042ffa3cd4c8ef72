/* Stand-in for the viewing-analytics SDK's Profile (com.lannebex.vdc): values kept for the
 * signed-in user. The profile server is an outside service, so values are kept on the device. */
package com.lannebex.vdc;

import java.util.HashMap;
import java.util.Map;

final class Profile {
    private final Map<String, String> values = new HashMap<>();

    synchronized void set(String key, String value, Monitor.ProfileSetType setType, Monitor.ProfileDataType dataType,
                          Monitor.ProfilePrivacyType privacyType, Monitor.OnProfileGetListener listener) {
        values.put(key, value);
        if (listener != null) {
            listener.onProfileGet(key, value);
        }
    }

    synchronized void get(String key, Monitor.OnProfileGetListener listener) {
        if (listener != null) {
            listener.onProfileGet(key, values.get(key));
        }
    }
}
