package br.com.lanvonix.now.dorsafen.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.ui.details.DetailsActivity;

import java.io.File;

import dorsafen.nmp.sdk.download.DownloadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** J28-J30: downloads from the details button, their management and offline play. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** The device's network: Wi-Fi, or mobile data as Robolectric starts. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Types Ana's parental PIN into the dialog the 16+ title asks it in (removal offer already seen). */
    private static void typeParentalPin() {
        NetPreferenceManager.getInstance().setParentalControlPreferenceSetted(true);
        EditText pin = AppTest.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_edit_text));
        pin.setText("4321");
    }

    private DetailsActivity details(String id) {
        Movie movie = new Movie();
        movie.setId(id);
        DetailsActivity activity = AppTest.launch(DetailsActivity.class, new Intent().putExtra("content", movie));
        AppTest.waitUntil(() -> activity.findViewById(R.id.fragment_movie_details_body_custom_download_button) != null
                && activity.findViewById(R.id.fragment_movie_details_body_custom_download_button).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String buttonText(DetailsActivity activity) {
        return ((TextView) activity.findViewById(R.id.fragment_movie_details_body_custom_download_button)
                .findViewById(R.id.details_custom_button_text)).getText().toString();
    }

    @Test
    public void downloadButtonFetchesTheStreamAndItsLicence() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        rx.plugins.RxJavaHooks.setOnError(Throwable::printStackTrace);
        AppTest.signIn("ana@example.com", "senha123");
        NetPreferenceManager.getInstance().savePreference("DTGQuality", 0);
        network(ConnectivityManager.TYPE_WIFI);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        DetailsActivity activity = details("102");

        activity.findViewById(R.id.details_download_button).performClick();
        typeParentalPin();
        AppTest.waitUntil(() -> {
            System.out.println("DL " + DownloadsManager.getInstance().getAllDownloads() + " " + (ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message) == null ? null : ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
            DownloadInfo info = DownloadsManager.getInstance().getAllDownloads().isEmpty() ? null : DownloadsManager.getInstance().getAllDownloads().get(0);
            return info != null && info.getState() == DownloadState.STATE_SUCCESSFUL;
        });

        DownloadInfo info = DownloadsManager.getInstance().getAllDownloads().get(0);
        assertEquals("cp102", info.getLicense().getContentId());
        assertEquals(activity.getString(R.string.download_button_downloaded_state), buttonText(activity));
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Downloaded");
        assertTrue(folder.list().length > 0);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).size() > 0);
    }
}
