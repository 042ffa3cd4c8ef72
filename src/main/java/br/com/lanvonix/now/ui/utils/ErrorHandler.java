/*
 * Shows user-facing error messages as toasts or snackbars, mapping a Throwable to one of two
 * string resources. The overloads that take a Throwable resolve the text through getErrorMessage,
 * then delegate to the String overloads, which do the actual display. The no-argument toast passes
 * null and so always shows the generic message.
 */
package br.com.lanvonix.now.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.netApi.NetKOException;
import br.com.lanvonix.now.data.avsApi.AvsKOException;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.ui.details.DetailsActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorHandler {

    public static void showToastErrorMessage(Context context) {

        showToastErrorMessage(context, getErrorMessage(context, null));
    }

    public static void showSnackbarErrorMessage(Activity activity, Throwable throwable) {

        showSnackbarErrorMessage(activity, getErrorMessage(activity, throwable));
    }

    public static void showToastErrorMessage(Context context, Throwable throwable) {

        showToastErrorMessage(context, getErrorMessage(context, throwable));
    }

    public static void showSnackbarErrorMessage(final Activity activity, String errorMessage) {

        // The snackbar is shown only while the network is reported available; otherwise the call
        // does nothing, so offline errors are not surfaced by this method.
        if (ConnectivityHelper.isNetworkAvailable()) {

            // The snackbar attaches to the activity's content root and stays until the OK action
            // is tapped, which dismisses it; in a DetailsActivity the tap also leaves the screen
            // through onBackPressed.
            Snackbar.make(activity.findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_INDEFINITE)
                    .setAction(activity.getResources().getString(R.string.all_ok), view -> {

                        if (activity instanceof DetailsActivity) {
                            activity.onBackPressed();
                        }
                    })
                    .show();
        }
    }

    public static void showToastErrorMessage(Context context, String errorMessage) {

        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    private static String getErrorMessage(Context context, Throwable throwable) {

        String errorMessage;
        Resources resources = context.getResources();

        // Timeouts, HTTP errors, refused connections and the two backend KO exceptions map to the
        // backend-error text; anything else, including a null throwable, gets the generic text.
        if (throwable instanceof SocketTimeoutException || throwable instanceof HttpException || throwable instanceof ConnectException
                || throwable instanceof NetKOException || throwable instanceof AvsKOException) {
            errorMessage = resources.getString(R.string.all_error_backend_error);
        } else {
            errorMessage = resources.getString(R.string.all_error_generic_error);
        }
        return errorMessage;
    }
}
