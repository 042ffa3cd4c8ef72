package br.com.lanvonix.now.dorsafen.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Tells the user that a download was paused because the device ran short of storage. The
 * activity in the foreground registers itself on resume and unregisters on pause; the alert is a
 * dialog over it, or a toast when no activity is in the foreground.
 */
public class DownloadAlert {

    private static WeakReference<BaseActivity> registeredActivity = new WeakReference<>(null);
    private static AlertDialog dialog;

    public static void register(BaseActivity activity) {
        registeredActivity = new WeakReference<>(activity);
    }

    /**
     * Only the activity that is registered is dropped, and its dialog is closed with it.
     */
    public static void unregister(BaseActivity activity) {
        if (registeredActivity.get() == activity) {
            registeredActivity.clear();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * May be called from the download threads: the alert is shown on the main thread, once while
     * it is open.
     */
    public static void displayError(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BaseActivity activity = registeredActivity.get();
            if (activity == null || activity.isFinishing()) {
                Toast.makeText(context, R.string.download_alert_storage_error_message, Toast.LENGTH_LONG).show();
            } else if (dialog == null || !dialog.isShowing()) {
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.download_unable_to_download_title)
                        .setMessage(R.string.download_alert_storage_error_message)
                        .setPositiveButton(R.string.all_ok, (dialogItem, i) -> dialogItem.dismiss())
                        .show();
            }
        });
    }
}
