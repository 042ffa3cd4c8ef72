/* Stand-in for the viewing-analytics SDK's MonitorUtils (com.lannebex.vdc): agent version,
 * 32-bit FNV-1a hash of identifiers, IPv4 address and port as numbers, unsigned conversion. */
package com.lannebex.vdc;

final class MonitorUtils {
    private static final String AGENT_VERSION = "1.0.0";
    private static final long FNV_OFFSET_BASIS = 0x811C9DC5L;
    private static final long FNV_PRIME = 0x01000193L;

    static String getAgentVersion() {
        return AGENT_VERSION;
    }

    /** FNV-1a over the UTF-8 bytes, modulo 2^32. */
    static long getFNVHashByModule(String value) {
        long hash = FNV_OFFSET_BASIS;
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        for (byte b : bytes) {
            hash ^= (b & 0xFF);
            hash = (hash * FNV_PRIME) & 0xFFFFFFFFL;
        }
        return hash;
    }

    /** "10.1.2.3" gives 0x0A010203; anything that is not a dotted IPv4 address gives 0. */
    static long ipAddressToLong(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long result = 0;
        try {
            for (String part : parts) {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) {
                    return 0;
                }
                result = (result << 8) | octet;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return result;
    }

    /** A port from 0 to 65535; anything else gives 0. */
    static long portToLong(String port) {
        try {
            long value = Long.parseLong(port.trim());
            return value >= 0 && value <= 0xFFFF ? value : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The low 32 bits read as unsigned, so -1 gives 4294967295. */
    static long toUnsignedInteger(long value) {
        return value & 0xFFFFFFFFL;
    }
}
