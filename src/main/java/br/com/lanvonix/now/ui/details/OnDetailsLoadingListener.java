/*
 * Pair of callbacks for showing and hiding a loading indicator.
 */
package br.com.lanvonix.now.ui.details;

public interface OnDetailsLoadingListener {
    void showLoading();
    void hideLoading();
}
