/*
 * Declares the callbacks a screen implements for connection loss and recovery.
 */
package br.com.lanvonix.now.ui.category;

public interface ConnectionListener {

    void hideConnectionSnackBars();

    void onConnectionResumed();

    void onDisconnected();

    void setupConnectionListener();
}
