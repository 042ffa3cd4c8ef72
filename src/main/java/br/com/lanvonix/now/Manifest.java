package br.com.lanvonix.now;

public final class Manifest {
  public static final class permission {
    /**
     * Allows applications to access information about networks
     */
    public static final String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
    /**
     * App-defined permission; unlike the platform permissions around it, its name is prefixed with
     * the package id.
     */
    public static final String C2D_MESSAGE = "br.com.lanvonix.now.permission.C2D_MESSAGE";
    /**
     * Allows applications to open network sockets
     */
    public static final String INTERNET = "android.permission.INTERNET";
  }
}
