// Stands in for the player SDK's MainThreadHelper (com.bitmovin.player.util): whether two URLs
// name the same resource.
package com.bitmovin.player.util;

import android.net.Uri;
import android.support.annotation.Nullable;

public final class MainThreadHelper {

    private MainThreadHelper() {
    }

    /** Equal URLs, ignoring the case of scheme and host and a trailing slash. */
    public static boolean isSameUrl(@Nullable String first, @Nullable String second) {
        if (first == null || second == null) {
            return first == second;
        }
        return normalize(first).equals(normalize(second));
    }

    private static String normalize(String url) {
        Uri uri = Uri.parse(url.trim());
        String host = uri.getHost();
        if (host != null) {
            uri = uri.buildUpon().encodedAuthority(uri.getEncodedAuthority().replace(host, host.toLowerCase())).build();
        }
        String normalized = uri.normalizeScheme().toString();
        return normalized.endsWith("/") ? normalized.substring(0, normalized.length() - 1) : normalized;
    }
}
