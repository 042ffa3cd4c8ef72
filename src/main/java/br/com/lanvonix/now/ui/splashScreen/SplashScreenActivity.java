/*
 * Starts AppStatusService, then runs three configuration calls at once, each with its errors
 * swallowed, and waits for all of them before asking the server for a version decision. The
 * decision flows to onAppVersionDecision, then to checkSession, and from there either straight to
 * route or through the auto-login callbacks onLoginSuccess and onLoginResponseError. Every path
 * except accepting the update dialog ends in route, which opens the next screen and finishes this
 * activity.
 */
package br.com.lanvonix.now.ui.splashScreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import br.com.lanvonix.now.AppStatusService;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.BuildConfig;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.data.api.config.ConfigApi;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.user.FirstLoginInfo;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.AvsConstants;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.login.listeners.LoginResponseListener;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import kotlin.Pair;
import rx.Observable;
import timber.log.Timber;

/**
 * Launcher. Loads the server settings, sign-in details and streaming quality into
 * NetPreferenceManager, checks the app version, renews the stored user's session, then routes to
 * the walkthrough on first launch or to Home, forwarding the incoming intent (deep links and
 * notification extras). A failed call keeps what is stored, so the app still opens offline.
 */
public class SplashScreenActivity extends FlavorActivity implements LoginResponseListener {

    /**
     * Decision strings from the version check, compared ignoring case.
     */
    private static final String DECISION_WARNING = "warning";
    private static final String DECISION_DENY = "deny";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        startService(new Intent(this, AppStatusService.class));

        DeviceType deviceType = FlavorApp.getInstance().getDeviceType();
        ConfigApi configApi = ConfigApi.getInstance();
        // merge runs the three calls together, and toList completes only after all of them finish.
        // The list itself is not used; it only holds back the version check.
        Observable.merge(ignoreError(configApi.getConfigSettings(deviceType)),
                ignoreError(configApi.getLoginProviders(deviceType)),
                ignoreError(configApi.getMaxBitrateQuality(deviceType)))
                .toList()
                .flatMap(stored -> AVSApi.getInstance().checkAppVersion(deviceType, BuildConfig.VERSION_NAME)
                        .map(response -> response.getResult().getDecision())
                        .onErrorReturn(throwable -> null))
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(bindToLifecycle())
                .subscribe(this::onAppVersionDecision, throwable -> checkSession());
    }

    private static <T> Observable<T> ignoreError(Observable<T> observable) {
        // Logs the error and completes empty, so one failed call neither fails the merge nor stops
        // the others.
        return observable.onErrorResumeNext(throwable -> {
            Timber.e(throwable, "Start-up call failed: %s", throwable.getMessage());
            return Observable.empty();
        });
    }

    /**
     * "deny" blocks the app until it is updated; "warning" offers the update and lets the user go
     * on; any other decision goes on.
     */
    private void onAppVersionDecision(String decision) {
        // For example, "DENY" shows the dialog with no way on, "Warning" adds the later button,
        // and null goes straight to checkSession.
        boolean deny = DECISION_DENY.equalsIgnoreCase(decision);
        if (!deny && !DECISION_WARNING.equalsIgnoreCase(decision)) {
            checkSession();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.splash_update_title)
                .setMessage(deny ? R.string.splash_update_required_message : R.string.splash_update_available_message)
                .setCancelable(false)
                .setPositiveButton(R.string.splash_update_button, (dialog, which) -> {
                    ActivityRoutes.getInstance().openPlayStore(this, getPackageName());
                    // Finishing after the update is opened means returning does not show this
                    // screen again.
                    finish();
                });
        if (!deny) {
            builder.setNegativeButton(R.string.splash_update_later_button, (dialog, which) -> checkSession());
        }
        builder.show();
    }

    /**
     * A stored user keeps a session the server still knows; otherwise auto-login renews it.
     */
    private void checkSession() {
        AuthorizationManager authorizationManager = AuthorizationManager.getInstance();
        User user = authorizationManager.getUser();
        // Without a stored user there is no session to check, so routing happens without a network
        // call.
        if (user == null) {
            route();
            return;
        }
        AVSApi.getInstance().checkSession(FlavorApp.getInstance().getDeviceType())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(bindToLifecycle())
                .subscribe(response -> {
                    // The session counts as valid only with a success result code and a "Y" flag.
                    // Otherwise auto-login runs with this activity as its listener, and its
                    // outcome comes back through onLoginSuccess or onLoginResponseError.
                    if (AvsConstants.AVS_RESULT_SUCCESS.equals(response.getResultCode())
                            && "Y".equals(response.getResult().getSessionFlag())) {
                        route();
                    } else {
                        authorizationManager.doAutoLogin(this, this);
                    }
                }, throwable -> {
                    // A failed session check routes on with the stored user kept.
                    Timber.e(throwable, "Session check failed");
                    route();
                });
    }

    @Override
    public void onLoginSuccess(Pair<User, FirstLoginInfo> userFirstLoginInfoPair) {
        route();
    }

    @Override
    public void onLoginResponseError(Throwable throwable) {
        Timber.e(throwable, "Session renewal failed");
        // Offline, the stored user stays; a session the server no longer knows logs out.
        if (ConnectivityHelper.isNetworkAvailable()) {
            AuthorizationManager.getInstance().logout();
        }
        route();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First-login setup opened by the auto-login returns here.
        if (requestCode == RequestCodes.LOGIN.ordinal()) {
            route();
        }
    }

    private void route() {
        NetPreferenceManager preferenceManager = NetPreferenceManager.getInstance();
        // The first-launch walkthrough is checked before the other walkthrough flag. Each target
        // gets the original intent, so deep-link and notification extras pass on.
        if (preferenceManager.isFirstLaunch()) {
            ActivityRoutes.getInstance().openWalkThrough(this, getIntent());
        } else if (!preferenceManager.isMultileiWalkthroughSeen()) {
            ActivityRoutes.getInstance().openWalkThroughMultitelei(this, getIntent());
        } else {
            ActivityRoutes.getInstance().openHomeActivity(this, getIntent());
        }
        // Finishing removes the splash screen from the back stack.
        finish();
    }
}
