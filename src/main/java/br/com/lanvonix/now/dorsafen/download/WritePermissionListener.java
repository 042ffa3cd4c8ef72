/*
 * Single-method callback that an implementer supplies for callers to trigger checkPermission.
 */
package br.com.lanvonix.now.dorsafen.download;

public interface WritePermissionListener {
    void checkPermission();
}
