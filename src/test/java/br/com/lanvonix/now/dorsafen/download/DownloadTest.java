package br.com.lanvonix.now.dorsafen.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TestFlavorApp;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.dorsafen.pak.DRMLicense;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.downloads.DownloadsActivity;
import br.com.lanvonix.now.ui.myVideos.MyVideosActivity;
import br.com.lanvonix.now.ui.myVideos.MyVideosTab;
import br.com.lanvonix.now.ui.player.PlayerActivity;

import java.io.File;
import java.lang.reflect.Field;

import dorsafen.nmp.sdk.download.DownloadState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** J28-J30: downloading a title from its details, managing the download, playing it offline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInOnWifi() {
        AppTest.signIn("ana@example.com", "senha123");
        NetPreferenceManager.getInstance().savePreference("DTGQuality", 0);
        NetPreferenceManager.getInstance().setParentalControlPreferenceSetted(true);
        network(ConnectivityManager.TYPE_WIFI);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
    }

    /** The device's network: Wi-Fi, mobile data, or none (-1). */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Ana's download of title 102, if any. */
    private static DownloadInfo mine() {
        for (DownloadInfo info : DownloadsManager.getInstance().getAllDownloads()) {
            if (info.getMedia().getContent().getId().equals("102")) {
                return info;
            }
        }
        return null;
    }

    private static DetailsActivity details(String id) {
        Movie movie = new Movie();
        movie.setId(id);
        DetailsActivity activity = AppTest.launch(DetailsActivity.class, new Intent().putExtra("content", movie));
        AppTest.waitUntil(() -> activity.findViewById(R.id.fragment_movie_details_body_custom_download_button) != null
                && activity.findViewById(R.id.fragment_movie_details_body_custom_download_button).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Types Ana's parental PIN: title 102 is rated 16. */
    private static void typeParentalPin() {
        EditText pin = AppTest.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_edit_text));
        pin.setText("4321");
    }

    /** Clicks the details download button of 102, with no earlier download of it. */
    private static void removeMine() {
        if (mine() != null) {
            DownloadsManager.getInstance().removeDownload(mine().getMedia().getContent(), true);
            AppTest.waitUntil(() -> mine() == null);
        }
    }

    private DetailsActivity startDownload() {
        removeMine();
        DetailsActivity activity = details("102");
        activity.findViewById(R.id.details_download_button).performClick();
        typeParentalPin();
        return activity;
    }

    private DownloadInfo downloaded() {
        startDownload();
        AppTest.waitUntil(() -> mine() != null && mine().getState() == DownloadState.STATE_SUCCESSFUL);
        return mine();
    }

    private static String buttonText(DetailsActivity activity) {
        return ((TextView) activity.findViewById(R.id.fragment_movie_details_body_custom_download_button)
                .findViewById(R.id.details_custom_button_text)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Presses the first button of the download notification, as the user does. */
    private void notificationAction() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(883);
        new DownloadNotificationReceiver().onReceive(app, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
    }

    @Test
    public void downloadButtonFetchesTheStreamAndItsLicence() {
        DetailsActivity activity = startDownload();
        AppTest.waitUntil(() -> mine() != null && mine().getState() == DownloadState.STATE_SUCCESSFUL);

        assertEquals("cp102", mine().getLicense().getContentId());
        assertFalse(mine().getLicense().getExpired());
        AppTest.waitUntil(() -> activity.getString(R.string.download_button_downloaded_state).equals(buttonText(activity)));
        File folder = new File(app.getExternalFilesDir(null), "Downloaded/" + mine().getUUID());
        assertTrue(new File(folder, "VIDEO_800000").list().length == 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(883));
        // AVS heard of the download when it was asked for and when it ended.
        AppTest.waitUntil(() -> TestFlavorApp.server.notifiedDownloads.contains("102:10000"));
        assertTrue(TestFlavorApp.server.notifiedDownloads.contains("102:0"));
    }

    @Test
    public void wifiOnlyDownloadsWaitOnMobileData() {
        removeMine();
        network(ConnectivityManager.TYPE_MOBILE);
        DetailsActivity activity = details("102");
        activity.findViewById(R.id.details_download_button).performClick();

        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.all_download_wifi_only_3g_connection)));
        assertEquals(null, mine());
    }

    @Test
    public void pauseAndResumeFromTheNotificationThenRemoveFromTheSheet() {
        DetailsActivity activity = startDownload();
        AppTest.waitUntil(() -> mine() != null && mine().getState() == DownloadState.STATE_RUNNING);

        notificationAction();
        AppTest.waitUntil(() -> mine().getState() == DownloadState.STATE_PAUSED);
        assertTrue(NetPreferenceManager.getInstance().isPauseByUser());
        notificationAction();
        AppTest.waitUntil(() -> mine().getState() == DownloadState.STATE_SUCCESSFUL);
        assertFalse(NetPreferenceManager.getInstance().isPauseByUser());

        DownloadsActivity list = AppTest.launch(DownloadsActivity.class, new Intent());
        AppTest.waitUntil(() -> shows(list.getWindow().getDecorView(), "Noite Clara"));

        File folder = new File(app.getExternalFilesDir(null), "Downloaded/" + mine().getUUID());
        activity.findViewById(R.id.details_download_button).performClick();
        AppTest.<View>waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_cancel_button)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(() -> mine() == null);
        assertFalse(folder.exists());
    }

    @Test
    public void downloadedTitlePlaysOfflineFromStorage() {
        DownloadInfo info = downloaded();
        network(-1);

        MyVideosActivity videos = AppTest.launch(MyVideosActivity.class, new Intent().putExtra(MyVideosActivity.TAB_ID, MyVideosTab.BAIXADOS));
        AppTest.<View>waitFor(() -> videos.findViewById(R.id.download_button)).performClick();

        Intent play = AppTest.nextActivity(videos);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra(PlayerActivity.IS_DOWNLOAD_KEY, false));
        assertEquals(info.getDownload().getlocalURI(), play.getStringExtra(PlayerActivity.CONTENT_URL));
        assertTrue(new File(info.getDownload().getlocalURI().replace("file://", "")).exists());
        assertNotNull(info.getLicense().getFirstVisualizationDate());
    }

    @Test
    public void expiredLicenceRemovesTheDownloadAndStreams() throws Exception {
        DRMLicense licence = downloaded().getLicense();
        Field end = DRMLicense.class.getDeclaredField("expirationDate");
        end.setAccessible(true);
        end.set(licence, System.currentTimeMillis() - 1000);

        DetailsActivity activity = details("102");
        activity.findViewById(R.id.fragment_movie_item_play_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), activity.getString(R.string.download_expired_in_device, "Noite Clara")));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(() -> mine() == null);
        typeParentalPin();

        Intent play = AppTest.nextActivity(activity);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra(PlayerActivity.CONTENT_URL).startsWith("http"));
    }
}
