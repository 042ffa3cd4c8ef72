/*
 * Base fragment that records attachment for crash logs, reports server errors as snackbars and
 * unbinds views on destroy. It also handles the storage permission that downloads need: while
 * resumed, it registers a listener with DownloadsManager that checks the permission, requests it
 * if missing and passes the grant result back to the manager.
 */
package br.com.lanvonix.now.ui;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.app.ActivityCompat;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.dorsafen.download.WritePermissionListener;
import br.com.lanvonix.now.ui.utils.ErrorHandler;

import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.components.support.RxFragment;

import timber.log.Timber;

public abstract class BaseFragment extends RxFragment implements LifecycleProvider<FragmentEvent>, FragmentCompat.OnRequestPermissionsResultCallback {
    public Unbinder unbinder;

    /**
     * Invoked by DownloadsManager. It answers true at once when the permission is already held;
     * otherwise the answer comes later from onRequestPermissionsResult.
     */
    private WritePermissionListener writePermissionListener = () -> {
        if (ActivityCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            DownloadsManager.getInstance().permissionResult(true);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        Crashlytics.log("Attached Fragment " + getClass().getSimpleName());
        super.onAttach(activity);
    }

    public void onServerError(Throwable throwable) {
        Timber.e(throwable, "onServerError: %s", throwable.getMessage());
        ErrorHandler.showSnackbarErrorMessage(getActivity(), throwable);
    }

    @Override
    public void onDestroyView() {
        // The listener is cleared before the views are unbound, so the manager stops calling into
        // a fragment whose views are gone.
        DownloadsManager.getInstance().setWritePermissionListener(null);
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onResume() {
        DownloadsManager.getInstance().setWritePermissionListener(writePermissionListener);
        super.onResume();
    }

    private void requestStoragePermission() {
        // When the system suggests a rationale, the request waits until the user taps OK on an
        // indefinite snackbar. Both paths use request code 0, which onRequestPermissionsResult
        // matches.
        if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    R.string.permission_dl_extStroage,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.all_ok, view -> {
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 0);
            }).show();
        } else {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            // Only a single granted result counts as success. An empty array, which occurs when
            // the request is cancelled, or a denial reports false to the manager.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        R.string.permission_stroage_granted,
                        Snackbar.LENGTH_SHORT).show();
                DownloadsManager.getInstance().permissionResult(true);
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        R.string.permission_stroage_denied,
                        Snackbar.LENGTH_SHORT).show();
                DownloadsManager.getInstance().permissionResult(false);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public boolean isUserLogged(){
        return AuthorizationManager.getInstance().getUser() != null;
    }
}
