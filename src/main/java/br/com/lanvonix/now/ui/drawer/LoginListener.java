/*
 * Callbacks for a user logging in and logging out.
 */
package br.com.lanvonix.now.ui.drawer;

public interface LoginListener {
    void onLogin();

    void onLogout();
}
