/*
 * Runs the play-permission check for downloaded content and reports the outcome to a
 * DownloadPlayerAuthManagerListener. checkPermission stores the listeners and content, shows the
 * inherited progress dialog, then starts a DownloadContentPlayPermission that calls back into this
 * object. onSuccess forwards the CDN result and progress to the listener and closes the dialog.
 */
package br.com.lanvonix.now.playerAuth;

import android.content.Context;

import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Product;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.player.listeners.DownloadContentPlayPermission;
import br.com.lanvonix.now.ui.player.listeners.DownloadPlayPermissionListener;

public class DownloadPlayerAuthManager extends PlayerAuthManager implements DownloadPlayPermissionListener {

    private DownloadPlayerAuthManagerListener downloadPlayerAuthManagerListener;

    public DownloadPlayerAuthManager(Context context) {
        super(context);
    }

    public void checkPermission(Content content, Product product, DownloadPlayerAuthManagerListener downloadPlayerAuthManagerListener, OnPurchaseListener onPurchaseListener) {
        // Stored before the check starts because onSuccess reads this listener.
        this.downloadPlayerAuthManagerListener = downloadPlayerAuthManagerListener;
        this.onPurchaseListener = onPurchaseListener;

        progressDialog.show();

        this.content = content;
        contentPlayPermission = new DownloadContentPlayPermission(this, content, product);
        contentPlayPermission.init();
    }

    @Override
    public void onSuccess(CDNResult cdnResult, int progress) {
        // isPinChecked is inherited state; when true, the listener gets the pin-checked variant
        // instead of canPlay.
        if (isPinChecked)
            downloadPlayerAuthManagerListener.canPlayPinChecked(cdnResult, progress);
        else
            downloadPlayerAuthManagerListener.canPlay(cdnResult, progress);
        progressDialog.dismiss();
    }
}
