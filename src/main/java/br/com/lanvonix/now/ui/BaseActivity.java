/*
 * Base activity that the app's screens share, wiring connectivity, Chromecast and download hooks
 * into the activity lifecycle. onCreate records the screen for crash logs, fixes orientation and
 * obtains the cast context. onResume registers the cast session listener, the download alert and a
 * network monitor, and onPause unregisters the first two. Network state is tracked in isConnected
 * and drives a persistent offline snackbar and a "back online" snackbar. Cast session callbacks
 * update CastStatus, refresh the options menu, show connection snackbars and push tag-manager
 * events. Receiver messages can end the session or show the next-episode screen.
 */
package br.com.lanvonix.now.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Menu;
import android.view.View;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.casting.CastMessageListener;
import br.com.lanvonix.now.casting.CastStatus;
import br.com.lanvonix.now.data.api.content.ContentDeserializer;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadAlert;
import br.com.lanvonix.now.dorsafen.download.PendingNotifyDownloadManager;
import br.com.lanvonix.now.tdu.TDUAndPolicyActivity;
import br.com.lanvonix.now.ui.cast.CastExtendedActivity;
import br.com.lanvonix.now.ui.category.ConnectionListener;
import br.com.lanvonix.now.ui.drawer.LoginListener;
import br.com.lanvonix.now.ui.player.PendingStopContentManager;
import br.com.lanvonix.now.ui.player.PlayerActivity;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.keiferstone.nonet.NoNet;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends RxAppCompatActivity implements ConnectionListener, SessionManagerListener<CastSession>, CastMessageListener, LoginListener {
    public CastContext castContext;
    public SessionManagerListener<CastSession> mSessionManagerListener;
    public View rootView;
    private NetworkInfo.State state = NetworkInfo.State.UNKNOWN;

    private Snackbar castSnackBar;
    private Snackbar connectedSnackBar;
    private Snackbar networkSnackbar;
    private boolean isConnected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rootView = findViewById(android.R.id.content);
        super.onCreate(savedInstanceState);

        setupConnectionListener();

        Crashlytics.log("Opened Activity " + getClass().getSimpleName());
        Crashlytics.setString("CurrentActivity", getClass().getSimpleName());

        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);

        // Portrait is forced only when the flavor asks for it, and TDUAndPolicyActivity is always
        // left free to rotate.
        if (FlavorApp.getInstance().getOnlyPortraitMode() && !(this instanceof TDUAndPolicyActivity)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        if (!ConnectivityHelper.isNetworkAvailable()) {
            isConnected = false;
        }

        // The splash screen skips the cast context, so castContext stays null there and every cast
        // call below is guarded by a null check.
        if (!(this instanceof SplashScreenActivity)) {
            castContext = CastContext.getSharedInstance(this);
        }

        // The activity is its own session listener; onResume and onPause add and remove this same
        // reference, so the pair must stay balanced.
        mSessionManagerListener = this;
    }

    public void addCastToMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cast, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                menu,
                R.id.media_route_menu_item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();

        DownloadAlert.unregister(this);
        FlavorApp.getInstance().onActivityPaused();

        if (castContext != null) {
            castContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadAlert.register(this);
        FlavorApp.getInstance().onActivityResumed(this);

        if (castContext != null) {
            castContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
            CastStatus.getInstance().setCastMessageListener(this);
        }

        // The player and splash screens do not run the pending stop-content and pending
        // download-notification checks.
        if (!(this instanceof PlayerActivity) && !(this instanceof SplashScreenActivity)) {
            PendingStopContentManager.getInstance().checkForPendingStopContent();
            PendingNotifyDownloadManager.getInstance().checkForPendingNotifyDownload();
        }

        // Called from both onCreate and onResume, so the connection state is rechecked each time
        // the screen returns to the foreground.
        setupConnectionListener();
    }

    @Override
    public void setupConnectionListener() {
        // An immediate check reports offline right away, before the monitor delivers its first
        // result.
        if (!ConnectivityHelper.isNetworkAvailable()) {
            isConnected = false;
            onDisconnected();
        }

        NoNet.monitor(this)
                .callback(new NoNet.Callback() {
                    @Override
                    public void onResult(int i) {
                        Timber.d("setupConnectionListener(): " + i);
                        // A result other than 100 while marked connected is treated as a loss of
                        // connection. A result of 100 while marked disconnected re-runs
                        // authorization and then the reconnect handling. Repeated results in the
                        // same state do nothing.
                        if (isConnected && i != 100) {
                            onDisconnected();
                        }

                        if (!isConnected && i == 100) {
                            AuthorizationManager.getInstance().onConnection(BaseActivity.this);
                            onConnectionResumed();
                        }
                    }
                });
    }

    public NetworkInfo.State getState() {
        return this.state;
    }

    @Override
    public void onDisconnected() {
        isConnected = false;
        if (networkSnackbar != null)
            Timber.d("onDisconnected: " + networkSnackbar.isShown());
        // A new offline snackbar is created only when none is showing, so repeated disconnect
        // events do not stack bars.
        if (networkSnackbar == null || !networkSnackbar.isShown()) {
            networkSnackbar = Snackbar.make(rootView, R.string.all_offline_snackbar, Snackbar.LENGTH_INDEFINITE);
            networkSnackbar.getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.snackbar_network_off, null));
            networkSnackbar.show();
        }
    }

    @Override
    public void onConnectionResumed() {
        isConnected = true;
        // The "back online" bar and the pending-work checks run only if the offline bar is still
        // visible. A reconnect after that bar was dismissed only flips the flag.
        if (networkSnackbar != null && networkSnackbar.isShown()) {
            networkSnackbar.dismiss();
            connectedSnackBar = Snackbar.make(rootView, R.string.all_offline_return_snackbar, Snackbar.LENGTH_LONG);
            connectedSnackBar.getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.snackbar_network_on, null));
            connectedSnackBar.show();
            PendingStopContentManager.getInstance().checkForPendingStopContent();
            PendingNotifyDownloadManager.getInstance().checkForPendingNotifyDownload();
        }
    }

    @Override
    public void hideConnectionSnackBars() {
        if (networkSnackbar != null && networkSnackbar.isShown()) {
            networkSnackbar.dismiss();
        }
        if (connectedSnackBar != null && connectedSnackBar.isShown()) {
            connectedSnackBar.dismiss();
        }
    }

    /**
     * Shared by session start and resume: it stores the session, rebuilds the menu so the cast
     * button reflects the state, and re-registers this activity for receiver messages.
     */
    public void onApplicationConnected(CastSession castSession) {
        CastStatus.getInstance().setCastSession(castSession);
        supportInvalidateOptionsMenu();
        Timber.d("onApplicationConnected: ");

        CastStatus.getInstance().setCastMessageListener(this);

        // GTM Tracking
        GtmUtils.pushChromecastEvent(this instanceof PlayerActivity ? GTMHelper.Category.CHROMECAST_CONNECTION_PLAYER_BUTTON : GTMHelper.Category.CHROMECAST_CONNECTION_APP_BUTTON, GTMHelper.Label.SUCCESS);
    }

    public void onApplicationDisconnected() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onSessionStarting(CastSession castSession) {
        Timber.d("onSessionStarting: ");
        String msg = getResources().getString(R.string.all_cast_snackbar_connecting);
        // This indefinite "connecting" bar is kept in castSnackBar so that onSessionStarted can
        // reuse it.
        castSnackBar = Snackbar.make(rootView, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction(getResources().getString(R.string.all_ok), null);
        castSnackBar.show();
    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {
        onApplicationConnected(castSession);
        Timber.d("onSessionStarted: ");
        String msg = getResources().getString(R.string.all_cast_snackbar_connected, castSession.getCastDevice().getFriendlyName());
        // If the connecting bar is still up, its text becomes the device name and its duration
        // becomes short. Otherwise a fresh long bar is shown.
        if (castSnackBar != null && castSnackBar.isShown()) {
            castSnackBar.setText(msg);
            castSnackBar.setDuration(Snackbar.LENGTH_SHORT);
            castSnackBar.show();
        } else {
            castSnackBar = Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.all_ok), null);
            castSnackBar.show();
        }
    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int i) {
        onApplicationDisconnected();
        Timber.d("onSessionStartFailed: ");
        if (castSnackBar != null) {
            castSnackBar.dismiss();
        }

        // GTM Tracking
        GtmUtils.pushChromecastEvent(this instanceof PlayerActivity ? GTMHelper.Category.CHROMECAST_CONNECTION_PLAYER_BUTTON : GTMHelper.Category.CHROMECAST_CONNECTION_APP_BUTTON, GTMHelper.Label.ERROR);
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
        Timber.d("onSessionEnding: ");
    }

    /**
     * Disconnection is tracked with a null label, unlike the connection events, which carry
     * success or error.
     */
    @Override
    public void onSessionEnded(CastSession castSession, int i) {
        onApplicationDisconnected();
        Timber.d("onSessionEnded: ");

        // GTM Tracking
        GtmUtils.pushChromecastEvent(GTMHelper.Category.CHROMECAST_DISCONNECTION, null);
    }

    @Override
    public void onSessionResuming(CastSession castSession, String s) {
        Timber.d("onSessionResuming: ");
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean b) {
        onApplicationConnected(castSession);
        Timber.d("onSessionResumed: ");
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int i) {
        onApplicationDisconnected();
        Timber.d("onSessionResumeFailed: ");

        // GTM Tracking
        GtmUtils.pushChromecastEvent(this instanceof PlayerActivity ? GTMHelper.Category.CHROMECAST_CONNECTION_PLAYER_BUTTON : GTMHelper.Category.CHROMECAST_CONNECTION_APP_BUTTON, GTMHelper.Label.ERROR);
    }

    @Override
    public void onSessionSuspended(CastSession castSession, int i) {
        Timber.d("onSessionSuspended: ");
    }

    @Override
    public void onMessageReceived(String message) {
        Timber.d("onMessageReceived:  - " + message);
        // Messages are matched by substring, so the order of these checks decides which branch
        // wins if a message contains more than one keyword.
        if (message.contains("SELF_DISCONNECT")) {
            if (castContext != null) {
                castContext.getSessionManager().endCurrentSession(false);
            }
        } else if (message.contains("NEXT_EPISODE_SHOW")) {
            int timer;
            Content content;
            // The Gson instance registers ContentDeserializer, so the next episode is built
            // through that deserializer rather than plain field mapping.
            final Gson gson = new GsonBuilder().registerTypeAdapter(Content.class, new ContentDeserializer()).create();
            try {
                // Expects a payload like {"value":{"nextEpisode":{...},"countdownTimer":10}}. The
                // episode and the timer, 10 here, are stored in CastStatus. Any missing key throws
                // JSONException, which is only logged, and nothing is stored.
                content = gson.fromJson(new JSONObject(message).getJSONObject("value").get("nextEpisode").toString(), Content.class);
                timer = Integer.valueOf(new JSONObject(message).getJSONObject("value").get("countdownTimer").toString());
                CastStatus.getInstance().setNextContent(content, timer);
                // The extended cast screen is opened only while the app is in the foreground. The
                // next-content data is stored either way.
                if (!ActivityHelper.isAppIsInBackground(this)) {
                    Intent intent = new Intent(this, CastExtendedActivity.class);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (message.contains("NEXT_EPISODE_HIDE")) {
            CastStatus.getInstance().clearNextContent();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is compared with the enum ordinal, so the launching side must pass
        // REVIEW_NEEDED.ordinal() as its request code.
        if(resultCode == Activity.RESULT_OK && requestCode == RequestCodes.REVIEW_NEEDED.ordinal()) {
            ActivityRoutes.getInstance().launchReviewPopup(this);
        }
    }

    public boolean isUserLogged(){
        return AuthorizationManager.getInstance().getUser() != null;
    }

    /**
     * Empty hooks from LoginListener; subclasses override them to react to login changes.
     */
    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }
}
