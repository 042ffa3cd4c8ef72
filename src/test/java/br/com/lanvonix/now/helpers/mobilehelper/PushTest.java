/*
 * Robolectric tests of push messages received while the app's process reports background
 * importance. A push intent is broadcast the way the platform delivers one. The service this
 * starts is checked to resolve to PushListenerService, then run by hand. The notification it posts
 * is inspected for its text and for the intent a tap sends. Each test resets and re-creates the
 * mobile client singleton against its own application. The last test signs in through the login
 * screen and checks the attributes set on the client's Pinpoint endpoint.
 */
package br.com.lanvonix.now.helpers.mobilehelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.config.ConfigApi;
import br.com.lanvonix.now.helpers.mobilehelper.mobile.AWSMobileClient;
import br.com.lanvonix.now.ui.login.LoginActivity;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;

import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/** J44: pushes reaching the app in the background are shown as notifications that open the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void appInBackground() {
        // A single running process with the app's package name and IMPORTANCE_BACKGROUND, so
        // queries to the activity manager see the app as not in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Each test has a new application: the client is made for it, as in a new process.
        ReflectionHelpers.setStaticField(AWSMobileClient.class, "instance", null);
        AWSMobileClient.initializeMobileClientIfNecessary(app);
    }

    private Notification push(Intent intent) {
        // The cloud-messaging receive action plus a sender extra make the intent look like a
        // delivered push to the app's receivers.
        intent.setAction("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456");
        // Delivered as Android delivers a push: a broadcast to the app's receivers, which start the service.
        app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        // Robolectric does not run a started service by itself. The test checks that the started
        // intent resolves to PushListenerService, then creates that service and runs
        // onStartCommand with start id 1.
        Intent started = AppTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(PushListenerService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        Robolectric.buildService(PushListenerService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTest.waitUntil(() -> shadowOf(manager).size() > 0);
        // Waits for at least one notification and returns the one added last.
        return shadowOf(manager).getAllNotifications().get(shadowOf(manager).size() - 1);
    }

    @Test
    public void plainPushOpensTheLauncher() {
        Notification notification = push(new Intent().putExtra("default", "Novo episódio disponível"));
        // A plain push's default extra becomes the content text, and tapping it opens the splash
        // screen.
        assertEquals("Novo episódio disponível", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void campaignPushOpensTheLauncherWithItsLink() {
        // Campaign extras carry campaign and activity ids, a title, a body and a deep link. The
        // body becomes the content text.
        Notification notification = push(new Intent()
                .putExtra("pinpoint.campaign.campaign_id", "c1")
                .putExtra("pinpoint.campaign.campaign_activity_id", "a1")
                .putExtra("pinpoint.notification.title", "Estreia")
                .putExtra("pinpoint.notification.body", "Assista agora")
                .putExtra("pinpoint.deeplink", "ClaroBrasilNow://movie/103"));
        assertEquals("Assista agora", shadowOf(notification).getContentText().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap intent is run through the listener service with start id 2. It must start an
        // activity whose data is the deep link and which resolves to the splash screen.
        Robolectric.buildService(PushListenerService.class, tap).create().startCommand(0, 2);
        Intent open = AppTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("ClaroBrasilNow://movie/103", open.getDataString());
        assertEquals(SplashScreenActivity.class.getName(),
                open.resolveActivity(app.getPackageManager()).getClassName());
    }

    @Test
    public void loginUpdatesThePinpointEndpoint() {
        // Login providers are fetched once when none are stored yet, and the test waits until they
        // are saved before opening the login screen.
        if (NetPreferenceManager.getInstance().getLoginProviders() == null) {
            ConfigApi.getInstance().getLoginProviders(FlavorApp.getInstance().getDeviceType()).subscribe(p -> { }, e -> { });
            AppTest.waitUntil(() -> NetPreferenceManager.getInstance().getLoginProviders() != null);
        }
        LoginActivity login = AppTest.launch(LoginActivity.class, new Intent());
        // The login field is looked up by polling. The password is set directly and the button is
        // clicked with ShadowView.clickOn.
        AppTest.<EditText>waitFor(() -> login.findViewById(R.id.editTextLogin)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("senha123");
        ShadowView.clickOn(login.findViewById(R.id.loginSignInButton));

        EndpointProfile endpoint = AWSMobileClient.defaultMobileClient().getPinpointManager()
                .getTargetingClient().currentEndpoint();
        // The wait polls the endpoint object obtained above until LoginStatus appears, then checks
        // status, first name, contract type and user id on it.
        AppTest.waitUntil(() -> endpoint.getAttribute("LoginStatus") != null);
        assertEquals(Collections.singletonList("logged"), endpoint.getAttribute("LoginStatus"));
        assertEquals(Collections.singletonList("Ana"), endpoint.getAttribute("FirstName"));
        assertEquals(Collections.singletonList("NET"), endpoint.getAttribute("ContractType"));
        assertEquals("net0001", endpoint.getUser().getUserId());
    }
}
