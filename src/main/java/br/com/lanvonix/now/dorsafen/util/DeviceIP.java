package br.com.lanvonix.now.dorsafen.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

import timber.log.Timber;

/**
 * Reads the device's own IP address from its network interfaces, without asking any outside host.
 */
public class DeviceIP {

    private static final String LOOPBACK_ADDRESS = "127.0.0.1";

    /**
     * @return the IPv4 address of the first interface that is up and not a loopback, or the
     * loopback address when there is none.
     */
    public static String getDeviceIPAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return LOOPBACK_ADDRESS;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Timber.w(e, "getDeviceIPAddress: %s", e.getMessage());
        }
        return LOOPBACK_ADDRESS;
    }
}
