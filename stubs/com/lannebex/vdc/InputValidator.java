/* Stand-in for the viewing-analytics SDK's InputValidator (com.lannebex.vdc): checks the arguments
 * of the agent's calls. */
package com.lannebex.vdc;

import android.text.TextUtils;

import java.util.Map;

final class InputValidator {

    static boolean dataStarting(String url, Monitor.DeliveryType method) {
        return !TextUtils.isEmpty(url) && method != null;
    }

    static boolean dataLoadStarting(Monitor.IdentifiedType identifiedType, String identifier, Monitor.MediaType mediaType,
                                    String recordingId, Map<Monitor.GenericAttributeKey, String> genericAttributes) {
        return identifiedType != null && !TextUtils.isEmpty(identifier) && mediaType != null;
    }

    static boolean dataLoadError(Monitor.LoadErrorType type, long reason) {
        return type != null;
    }
}
