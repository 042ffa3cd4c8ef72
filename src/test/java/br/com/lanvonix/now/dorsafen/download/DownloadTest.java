/*
 * Robolectric tests of downloading a title for offline use. They start a download from the details
 * screen and follow its state through DownloadsManager. They press the download notification's
 * actions and check the files, licence, notifications and server reports a download leaves. They
 * then play it from the downloads list or the continue-watching carousel, or after its licence has
 * ended. The before-method signs in, stores download and parental-control preferences, sets Wi-Fi
 * and registers free storage. Helpers build on each other: removeMine clears any earlier download
 * of 102, startDownload opens details, clicks download and types the PIN, and downloaded also
 * waits for success. mine() and of() search the manager's current list on every call, so a removed
 * download reads as null.
 */
package br.com.lanvonix.now.dorsafen.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TestFlavorApp;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.PlaybackApi;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.dorsafen.pak.DRMLicense;
import br.com.lanvonix.now.ui.component.pin.PurchaseType;
import br.com.lanvonix.now.ui.content.carousels.WatchingCarousel;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.downloads.DownloadsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.myVideos.MyVideosActivity;
import br.com.lanvonix.now.ui.myVideos.MyVideosTab;
import br.com.lanvonix.now.ui.player.PendingStopContent;
import br.com.lanvonix.now.ui.player.PlayerActivity;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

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

    /**
     * The current test's Robolectric application, used for system services, notifications and the
     * external files folder.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInOnWifi() {
        AppTest.signIn("ana@example.com", "senha123");
        // These preferences are stored before any download, so every test starts from the same
        // download and parental-control settings.
        NetPreferenceManager.getInstance().savePreference("DTGQuality", 0);
        NetPreferenceManager.getInstance().setParentalControlPreferenceSetted(true);
        NetPreferenceManager.getInstance().savePreference("DTGFirstDownload", false);
        network(ConnectivityManager.TYPE_WIFI);
        // Registers 1,000,000 blocks on the data directory, with 500,000 free and 500,000
        // available, so a free-space query there reports room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
    }

    /** The device's network: Wi-Fi, mobile data, or none (-1). */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type installs no active network, which reads as offline. Otherwise a
        // CONNECTED NetworkInfo of that type, with subtype 0 and available set true, becomes the
        // active one.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Ana's download of title 102, if any. */
    private static DownloadInfo mine() {
        return of("102");
    }

    private static DownloadInfo of(String id) {
        // Linear search by content id over the manager's current downloads. It returns the first
        // match, or null if there is none, which the tests use to wait for removal.
        for (DownloadInfo info : DownloadsManager.getInstance().getAllDownloads()) {
            if (info.getMedia().getContent().getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    private static DetailsActivity details(String id) {
        Movie movie = new Movie();
        movie.setId(id);
        // The Movie passed as content has only its id set. The wait that follows requires the
        // custom download button to exist and be visible before any click.
        DetailsActivity activity = AppTest.launch(DetailsActivity.class, new Intent().putExtra("content", movie));
        AppTest.waitUntil(() -> activity.findViewById(R.id.fragment_movie_details_body_custom_download_button) != null
                && activity.findViewById(R.id.fragment_movie_details_body_custom_download_button).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Types Ana's parental PIN: title 102 is rated 16. */
    private static void typeParentalPin() {
        // Polls until the latest dialog exists and contains the PIN field, then returns that
        // field. A null result keeps the wait going.
        EditText pin = AppTest.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_edit_text));
        pin.setText("4321");
    }

    /** Clicks the details download button of 102, with no earlier download of it. */
    private static void removeMine() {
        if (mine() != null) {
            // removeDownload is called with true, and the wait until the entry leaves the list
            // makes sure a following click starts a new download of 102.
            DownloadsManager.getInstance().removeDownload(mine().getMedia().getContent(), true);
            AppTest.waitUntil(() -> mine() == null);
        }
    }

    private DetailsActivity startDownload() {
        // Order matters: the old download is removed first so the click starts a new one, and the
        // PIN dialog only appears after the click.
        removeMine();
        DetailsActivity activity = details("102");
        activity.findViewById(R.id.details_download_button).performClick();
        typeParentalPin();
        return activity;
    }

    private DownloadInfo downloaded() {
        startDownload();
        // Blocks until 102 reaches STATE_SUCCESSFUL, then returns the entry found at that moment.
        AppTest.waitUntil(() -> mine() != null && mine().getState() == DownloadState.STATE_SUCCESSFUL);
        return mine();
    }

    private static String buttonText(DetailsActivity activity) {
        // Reads the label inside the custom download button, the text compared with the
        // downloaded-state string.
        return ((TextView) activity.findViewById(R.id.fragment_movie_details_body_custom_download_button)
                .findViewById(R.id.details_custom_button_text)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        View shown = text(view, text);
        // True only when a matching TextView exists and isShown(), which also requires every
        // ancestor to be visible and the view to be attached to a window.
        return shown != null && shown.isShown();
    }

    private static View text(View view, String text) {
        // Depth-first search in child order that returns the first TextView whose text equals the
        // given string exactly. For a view that is not a ViewGroup, the loop condition fails at
        // once.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The download button of the title's item in a list of downloads. */
    private static View itemButton(Activity activity, String title) {
        // Finds the title's text view, then climbs its parents until one contains download_button,
        // so the returned button belongs to that title's row and not to another item.
        View item = AppTest.waitFor(() -> text(activity.getWindow().getDecorView(), title));
        while (item.findViewById(R.id.download_button) == null) {
            item = (View) item.getParent();
        }
        return item.findViewById(R.id.download_button);
    }

    /** Presses the first button of the download notification, as the user does. */
    private void notificationAction() {
        notificationAction(0);
    }

    private void notificationAction(int button) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the notification posted with id 883 and hands the saved intent of the chosen
        // action's PendingIntent straight to DownloadNotificationReceiver, skipping broadcast
        // delivery. In these tests, action 0 pauses or resumes and action 1 cancels.
        Notification notification = shadowOf(nm).getNotification(883);
        new DownloadNotificationReceiver().onReceive(app, shadowOf(notification.actions[button].actionIntent).getSavedIntent());
    }

    /** Ana rents title 101 (rated 12, no PIN for her), which makes it downloadable, and starts its download. */
    private static void rentAndDownload101() {
        // The fake server's paid flag is on only while the rental runs. Details and product for
        // 101 are fetched in turn, then a RENT purchase is made. Errors are swallowed, so only the
        // rented flag shows the outcome.
        TestFlavorApp.server.paid = true;
        DeviceType device = FlavorApp.getInstance().getDeviceType();
        AtomicBoolean rented = new AtomicBoolean();
        ContentApi.getInstance().getById(device, Arrays.asList(ContentInclude.DETAILS), "101")
                .flatMap(c -> ContentApi.getInstance().getProduct(device, "101")
                        .flatMap(p -> AVSApi.getInstance().purchaseItem(device, new ContentProduct(c, p), PurchaseType.RENT, false)))
                .subscribe(r -> rented.set(true), e -> { });
        AppTest.waitUntil(rented::get);
        TestFlavorApp.server.paid = false;
        // Any earlier download of 101 is removed first, so the click that follows starts a new
        // download. No PIN is typed for 101.
        if (of("101") != null) {
            DownloadsManager.getInstance().removeDownload(of("101").getMedia().getContent(), true);
            AppTest.waitUntil(() -> of("101") == null);
        }
        details("101").findViewById(R.id.details_download_button).performClick();
    }

    @Test
    public void downloadButtonFetchesTheStreamAndItsLicence() {
        DetailsActivity activity = startDownload();
        AppTest.waitUntil(() -> mine() != null && mine().getState() == DownloadState.STATE_SUCCESSFUL);

        // The licence must be for content id cp102 and unexpired. The hour count adds 60,000 ms
        // before integer division by 3,600,000 to absorb the time since issue: 259,200,000 − 5,000
        // + 60,000 = 259,255,000, which gives 72.
        assertEquals("cp102", mine().getLicense().getContentId());
        assertFalse(mine().getLicense().getExpired());
        // Title 102's downloadToGo.downloadAvailableFor: 72 hours.
        assertEquals(72, (mine().getLicense().getExpirationDate().getTime() - System.currentTimeMillis() + 60_000) / 3_600_000);
        AppTest.waitUntil(() -> activity.getString(R.string.download_button_downloaded_state).equals(buttonText(activity)));
        // Files live under the external files folder at Downloaded/<uuid>, and the VIDEO_800000
        // folder must hold exactly three entries.
        File folder = new File(app.getExternalFilesDir(null), "Downloaded/" + mine().getUUID());
        assertTrue(new File(folder, "VIDEO_800000").list().length == 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished download's notification uses the UUID's hashCode as its id, unlike the id
        // 883 of the notification with actions.
        assertNotNull(shadowOf(nm).getNotification(mine().getUUID().hashCode()));
        // AVS heard of the download when it was asked for and when it ended.
        AppTest.waitUntil(() -> TestFlavorApp.server.notifiedDownloads.contains("102:10000"));
        // Reports are recorded as "id:value". The test waits for 102:10000 and then requires 102:0
        // too.
        assertTrue(TestFlavorApp.server.notifiedDownloads.contains("102:0"));
    }

    @Test
    public void wifiOnlyDownloadsWaitOnMobileData() {
        // On mobile data the click must show the Wi-Fi-only message instead of starting a
        // download, so no entry for 102 exists afterwards and no PIN is asked for.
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
        // Pause is pressed only once the download is RUNNING. The same action then resumes it. The
        // user-pause preference is true while paused and false after resuming.
        AppTest.waitUntil(() -> mine() != null && mine().getState() == DownloadState.STATE_RUNNING);

        notificationAction();
        AppTest.waitUntil(() -> mine().getState() == DownloadState.STATE_PAUSED);
        assertTrue(NetPreferenceManager.getInstance().isPauseByUser());
        notificationAction();
        AppTest.waitUntil(() -> mine().getState() == DownloadState.STATE_SUCCESSFUL);
        assertFalse(NetPreferenceManager.getInstance().isPauseByUser());

        DownloadsActivity list = AppTest.launch(DownloadsActivity.class, new Intent());
        AppTest.waitUntil(() -> shows(list.getWindow().getDecorView(), "Noite Clara"));

        // The folder path is captured before removal, because mine() is null afterwards. Clicking
        // download on a finished title opens a sheet whose cancel button leads to a confirming
        // AlertDialog.
        File folder = new File(app.getExternalFilesDir(null), "Downloaded/" + mine().getUUID());
        activity.findViewById(R.id.details_download_button).performClick();
        AppTest.<View>waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_cancel_button)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(() -> mine() == null);
        assertFalse(folder.exists());
    }

    /** The user pauses from the notification just as the download ends: it stays downloaded, and can be removed. */
    @Test
    public void pauseAsTheDownloadEndsLeavesItDownloaded() throws Exception {
        // As in a new process: the manager made again after the end opens this test's records.
        org.robolectric.util.ReflectionHelpers.setStaticField(DownloadsManager.class, "instance", null);
        startDownload();
        AppTest.waitUntil(() -> mine() != null && mine().getState() == DownloadState.STATE_RUNNING);
        // The UUID is kept so the loop below can query the SDK download directly, bypassing the
        // app's own state.
        String uuid = mine().getUUID();
        // The main thread runs nothing meanwhile, so the app hears of the end after the pause.
        long end = System.currentTimeMillis() + 30_000;
        // Polls the SDK's download state with Thread.sleep, and the assertion fails if 30 seconds
        // pass. Only after the SDK reports success is pause pressed.
        while (DownloadsManager.getInstance().getDownloadInfo(uuid).getDownload().getState() != DownloadState.STATE_SUCCESSFUL) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        notificationAction();
        // The late pause must leave the state SUCCESSFUL, and removeMine then shows the finished
        // download can still be removed.
        AppTest.waitUntil(() -> mine().getState() == DownloadState.STATE_SUCCESSFUL);
        removeMine();
    }

    /** A paused download waits in the queue while a new one runs, then resumes by itself. */
    @Test
    public void severalTitlesQueueAndTheListShowsThem() {
        startDownload();
        AppTest.waitUntil(() -> mine() != null && mine().getState() == DownloadState.STATE_RUNNING);
        // No resume is pressed after this pause. The later wait for 102's success depends on the
        // manager restarting it once 101 has finished.
        notificationAction();
        AppTest.waitUntil(() -> mine().getState() == DownloadState.STATE_PAUSED);

        rentAndDownload101();
        AppTest.waitUntil(() -> of("101") != null && of("101").getState() == DownloadState.STATE_SUCCESSFUL);
        AppTest.waitUntil(() -> mine().getState() == DownloadState.STATE_SUCCESSFUL);

        DownloadsActivity list = AppTest.launch(DownloadsActivity.class, new Intent());
        // Both titles must be visible in the list: Noite Clara for 102 and O Rio Vermelho for 101.
        AppTest.waitUntil(() -> shows(list.getWindow().getDecorView(), "Noite Clara") && shows(list.getWindow().getDecorView(), "O Rio Vermelho"));
    }

    @Test
    public void notificationCancelRemovesTheRunningDownload() {
        startDownload();
        AppTest.waitUntil(() -> mine() != null && mine().getState() == DownloadState.STATE_RUNNING);
        File folder = new File(app.getExternalFilesDir(null), "Downloaded/" + mine().getUUID());

        // The second action cancels: the entry leaves the list and its folder is deleted.
        notificationAction(1);
        AppTest.waitUntil(() -> mine() == null);
        assertFalse(folder.exists());
    }

    /** A rented title's first play from the device asks for confirmation (its rental time starts); later plays don't. */
    @Test
    public void firstOfflinePlayOfARentedTitleShowsItsNoticeOnce() {
        rentAndDownload101();
        AppTest.waitUntil(() -> of("101") != null && of("101").getState() == DownloadState.STATE_SUCCESSFUL);
        // The rented download must finish before the network is removed, so the play below happens
        // offline.
        network(-1);

        MyVideosActivity videos = AppTest.launch(MyVideosActivity.class, new Intent().putExtra(MyVideosActivity.TAB_ID, MyVideosTab.BAIXADOS));
        // The first tap on the row's button must show the first-play notice and start no activity.
        // Only the notice's positive button starts the player with the download flag.
        itemButton(videos, "O Rio Vermelho").performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(notice.getWindow().getDecorView(), videos.getString(R.string.download_first_play_on_download_modal_text)));
        assertNull(shadowOf(videos).getNextStartedActivity());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppTest.nextActivity(videos).getBooleanExtra(PlayerActivity.IS_DOWNLOAD_KEY, false));

        // The second tap must start the player directly. The latest dialog is still the first
        // notice, which shows no new notice was created.
        AppTest.waitUntil(() -> true);
        itemButton(videos, "O Rio Vermelho").performClick();
        assertTrue(AppTest.nextActivity(videos).getBooleanExtra(PlayerActivity.IS_DOWNLOAD_KEY, false));
        assertEquals(notice, ShadowDialog.getLatestDialog());
    }

    /** J19: a title left part-way that is also downloaded resumes from the device. */
    @Test
    public void continueWatchingPlaysTheDownloadFromStorage() {
        DownloadInfo info = downloaded();
        AtomicBoolean left = new AtomicBoolean();
        // Sends a stop-content report for the downloaded title through the playback API and waits
        // for its success before Home is opened. Errors are swallowed.
        PlaybackApi.getInstance().stopContent(FlavorApp.getInstance().getDeviceType(),
                new PendingStopContent(info.getMedia().getContent(), AuthorizationManager.getInstance().getUser(), 0, 600, 0, null), null)
                .subscribe(r -> left.set(true), e -> { });
        AppTest.waitUntil(left::get);

        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        WatchingCarousel carousel = AppTest.waitFor(() -> find(home.getWindow().getDecorView(), WatchingCarousel.class));
        RecyclerView list = carousel.findViewById(R.id.category_carousel_recycler_view);
        // RecyclerView creates item views only during layout, so each poll measures and lays the
        // list out at 1080 by 1920 pixels until it has children.
        AppTest.waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        // A wait whose condition is already true runs here, between the list getting children and
        // the click on its first item.
        AppTest.waitUntil(() -> true);
        list.getChildAt(0).performClick();

        Intent play = AppTest.nextActivity(home);
        assertTrue(play.getBooleanExtra(PlayerActivity.IS_DOWNLOAD_KEY, false));
        // The carousel tap must give the player the SDK's local URI, not a stream URL.
        assertEquals(info.getDownload().getlocalURI(), play.getStringExtra(PlayerActivity.CONTENT_URL));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search for the first view that is an instance of the given class, in the
        // same order as text().
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void downloadedTitlePlaysOfflineFromStorage() {
        DownloadInfo info = downloaded();
        network(-1);

        MyVideosActivity videos = AppTest.launch(MyVideosActivity.class, new Intent().putExtra(MyVideosActivity.TAB_ID, MyVideosTab.BAIXADOS));
        itemButton(videos, "Noite Clara").performClick();

        Intent play = AppTest.nextActivity(videos);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra(PlayerActivity.IS_DOWNLOAD_KEY, false));
        assertEquals(info.getDownload().getlocalURI(), play.getStringExtra(PlayerActivity.CONTENT_URL));
        assertTrue(new File(info.getDownload().getlocalURI().replace("file://", "")).exists());
        assertNotNull(info.getLicense().getFirstVisualizationDate());
        PlayerActivity player = AppTest.launch(PlayerActivity.class, play);
        AppTest.waitUntil(player::isPlaying);
    }

    @Test
    public void expiredLicenceRemovesTheDownloadAndStreams() throws Exception {
        DRMLicense licence = downloaded().getLicense();
        // Reflection sets the private expirationDate field to one second in the past, so the
        // licence reads as expired without waiting.
        Field end = DRMLicense.class.getDeclaredField("expirationDate");
        end.setAccessible(true);
        end.set(licence, System.currentTimeMillis() - 1000);

        DetailsActivity activity = details("102");
        activity.findViewById(R.id.fragment_movie_item_play_button).performClick();
        // Play on details must show the expired-in-device notice naming the title. Confirming it
        // removes the download, then the PIN is asked for and the player is started with an http
        // stream URL instead of a local file.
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
