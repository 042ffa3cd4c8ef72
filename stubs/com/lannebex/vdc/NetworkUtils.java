/* Stand-in for the viewing-analytics SDK's NetworkUtils (com.lannebex.vdc): the IP address of a
 * server given by URL or host name. Nothing is looked up on the network: an address written as an
 * IPv4 literal is returned as it is, any name gives "0.0.0.0". */
package com.lannebex.vdc;

import android.net.Uri;

final class NetworkUtils {
    private static final String NO_IP = "0.0.0.0";

    static String getIp(String url) {
        if (url == null) {
            return NO_IP;
        }
        String host = url.contains("://") ? Uri.parse(url).getHost() : url.split("[:/]")[0];
        return host != null && MonitorUtils.ipAddressToLong(host) != 0 ? host : NO_IP;
    }

    static String convertUrlToIp(String url) {
        return getIp(url);
    }
}
