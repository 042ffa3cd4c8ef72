/*
 * Single callback that NoConnectionFragment invokes when its retry button is tapped.
 */
package br.com.lanvonix.now.ui.category;

public interface NoConnectionListener {
    void onRetry();
}
