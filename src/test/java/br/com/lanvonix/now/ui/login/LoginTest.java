package br.com.lanvonix.now.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.config.ConfigApi;
import br.com.lanvonix.now.data.cookies.CookiesManager;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.myVideos.MyVideosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

/** J3, J4, J6, J7: the login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void loggedOutWithSignInDetails() {
        AuthorizationManager.getInstance().logout();
        if (NetPreferenceManager.getInstance().getLoginProviders() == null) {
            ConfigApi.getInstance().getLoginProviders(FlavorApp.getInstance().getDeviceType()).subscribe(p -> { }, e -> { });
            AppTest.waitUntil(() -> NetPreferenceManager.getInstance().getLoginProviders() != null);
        }
    }

    @Test
    public void drawerHeaderLogsInAndShowsTheUser() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        HomeActivity home = controller.get();
        home.navigationViewHeader.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        controller.pause().stop();

        LoginActivity login = logIn(request.intent, "ana@example.com", "senha123");

        assertEquals("Ana Souza", NetPreferenceManager.getInstance().getUserPreference().getUserName());
        assertNotNull(CookiesManager.getInstance().getCookieJar().getCookieValue("JSESSIONID"));
        shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.restart().resume();
        TextView name = home.navigationViewHeader.findViewById(R.id.player_user_drawer_text);
        assertEquals(home.getString(R.string.drawer_user_name, "Ana"), name.getText().toString());
    }

    @Test
    public void gatedActionGoesOnAfterLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ClaroBrasilNow://downloads"));
        HomeActivity home = AppTest.launch(HomeActivity.class, link);
        ShadowActivity.IntentForResult request = AppTest.waitFor(() -> shadowOf(home).getNextStartedActivityForResult());
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());

        LoginActivity login = logIn(request.intent, "ana@example.com", "senha123");
        shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        assertEquals(MyVideosActivity.class.getName(), AppTest.nextActivity(home).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsItsErrorAndEmptyFieldKeepsSignInOff() {
        LoginActivity login = open(new Intent());
        type(login, "ana@example.com", "");
        assertFalse(login.findViewById(R.id.loginSignInButton).isEnabled());

        type(login, "ana@example.com", "errada");
        ShadowView.clickOn(login.findViewById(R.id.loginSignInButton));
        TextInputLayout password = login.findViewById(R.id.nativeLoginPasswordField);
        AppTest.waitUntil(() -> password.getError() != null);

        assertEquals(login.getString(R.string.login_native_invalid_username_password_text), password.getError().toString());
        assertNull(NetPreferenceManager.getInstance().getUserPreference());
        assertFalse(login.isFinishing());
    }

    static LoginActivity open(Intent intent) {
        LoginActivity login = AppTest.launch(LoginActivity.class, intent);
        AppTest.waitFor(() -> login.findViewById(R.id.editTextLogin));
        return login;
    }

    static void type(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.editTextLogin)).setText(username);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
    }

    static LoginActivity logIn(Intent intent, String username, String password) {
        LoginActivity login = open(intent);
        type(login, username, password);
        ShadowView.clickOn(login.findViewById(R.id.loginSignInButton));
        AppTest.waitUntil(login::isFinishing);
        assertTrue(AuthorizationManager.getInstance().getUser() != null);
        return login;
    }
}
