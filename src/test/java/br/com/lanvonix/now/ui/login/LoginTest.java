/*
 * Robolectric tests of the login flow. They cover sign-in from the drawer header and from a deep
 * link that needs login, field checks and the wrong-password error, the provider web links,
 * fingerprint sign-in and its removal in settings, and the first-login contract and PIN setup.
 * Each test starts signed out through the @Before method. open waits for the username field, type
 * fills both fields, and logIn clicks sign in and waits for the activity to finish. When the home
 * asked for the login by result, the test hands the login's result to it with receiveResult.
 */
package br.com.lanvonix.now.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TestFlavorApp;
import br.com.lanvonix.now.data.cookies.CookiesManager;
import br.com.lanvonix.now.data.api.user.FirstLoginInfo;
import br.com.lanvonix.now.data.api.user.UserApi;
import br.com.lanvonix.now.ui.appSettings.AppSettingsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.myVideos.MyVideosActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadow.api.Shadow;

/** J3, J4, J6, J7: the login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void loggedOutWithSignInDetails() {
        AppTest.logOutWithLoginProviders();
    }

    @Test
    public void drawerHeaderLogsInAndShowsTheUser() {
        // The controller is kept so the home can be paused and stopped while the login screen is
        // in front, then restarted and resumed with its result.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        HomeActivity home = controller.get();
        // The header's first child starts the login for a result, and the request is captured to
        // answer later.
        home.navigationViewHeader.getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        controller.pause().stop();

        LoginActivity login = logIn(request.intent, "ana@example.com", "senha123");

        assertEquals("Ana Souza", NetPreferenceManager.getInstance().getUserPreference().getUserName());
        assertNotNull(CookiesManager.getInstance().getCookieJar().getCookieValue("JSESSIONID"));
        // The login's result code and intent go to the home, the way the system would deliver
        // them.
        shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.restart().resume();
        TextView name = home.navigationViewHeader.findViewById(R.id.player_user_drawer_text);
        // The header shows the first name through the drawer_user_name format string.
        assertEquals(home.getString(R.string.drawer_user_name, "Ana"), name.getText().toString());
    }

    @Test
    public void gatedActionGoesOnAfterLogin() {
        // The downloads deep link needs a signed-in user, so the home first asks for a login and
        // continues to My Videos once the result arrives.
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
        // With an empty password the sign-in button stays disabled.
        assertFalse(login.findViewById(R.id.loginSignInButton).isEnabled());

        type(login, "ana@example.com", "errada");
        ShadowView.clickOn(login.findViewById(R.id.loginSignInButton));
        TextInputLayout password = login.findViewById(R.id.nativeLoginPasswordField);
        // The error appears only after the server answers, so the test waits for it.
        AppTest.waitUntil(() -> password.getError() != null);

        assertEquals(login.getString(R.string.login_native_invalid_username_password_text), password.getError().toString());
        // A failed login stores no user preference and leaves the screen open.
        assertNull(NetPreferenceManager.getInstance().getUserPreference());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpAndPasswordLinksOpenTheProvidersPages() {
        LoginActivity login = open(new Intent());
        String base = TestFlavorApp.server.getBaseUrl();
        assertEquals(base + "web/sign-up", providerLink(login, R.id.signUpLink));
        // Back returns from the provider screen to the first login screen, so the second link
        // starts from the same place.
        login.onBackPressed();
        assertEquals(base + "web/forgot-password", providerLink(login, R.id.forgotPasswordLink));
    }

    private static String providerLink(LoginActivity login, int link) {
        // Each link leads to a provider screen, and its sub item button opens the browser. The
        // opened URL is returned.
        AppTest.<View>waitFor(() -> login.findViewById(link)).performClick();
        AppTest.<View>waitFor(() -> login.findViewById(R.id.login_provider_sub_item_button_holder)).performClick();
        Intent browser = AppTest.nextActivity(login);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    @Test
    public void fingerprintRegisteredAfterPasswordLoginLogsInNextTimeAndSettingsSwitchClearsIt() {
        // The sensor is faked with hardware present and one fingerprint enrolled.
        ShadowFingerprintManager sensor = Shadow.extract(FlavorApp.getInstance().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        LoginActivity login = open(new Intent());
        type(login, "ana@example.com", "senha123");
        ShadowView.clickOn(login.findViewById(R.id.loginSignInButton));
        AppTest.waitUntil(() -> AuthorizationManager.getInstance().getUser() != null);
        // After the password login, a successful scan stores the credentials, and the stored
        // string must not contain the plain password.
        sensor.authenticationSucceeds();
        String stored = NetPreferenceManager.getInstance().getUserEncryptedCredentials();
        assertNotNull(stored);
        assertFalse(stored.contains("senha123"));
        AppTest.waitUntil(login::isFinishing);

        AuthorizationManager.getInstance().logout();
        // A restart: the process starts without the keys the fingerprint library held in memory.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(com.mtramin.rxfingerprint.RxFingerprint.class, "KEYS")).clear();
        LoginActivity next = open(new Intent());
        // With stored credentials and no session, a scan alone signs in the same account.
        sensor.authenticationSucceeds();
        AppTest.waitUntil(next::isFinishing);
        assertEquals("100001", AuthorizationManager.getInstance().getUser().getCrmAccountId());

        AppSettingsActivity settings = AppTest.launch(AppSettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_login_fingerprint_option).findViewById(R.id.settingsCustomSwitchComponent).performClick();
        // Turning the option off asks for confirmation. The positive answer clears the stored
        // credentials but keeps the user signed in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(() -> NetPreferenceManager.getInstance().getUserEncryptedCredentials() == null);
        assertNull(NetPreferenceManager.getInstance().getUserEncryptedCredentials());
        assertNotNull(AuthorizationManager.getInstance().getUser());
    }

    @Test
    public void firstLoginSetupCancelLogsOutThenContractPinAndWelcomeLeadHome() {
        LoginActivity cancelled = signInToContractChoice();
        // Back during the first-login setup asks for confirmation, and the negative button signs
        // the user out.
        cancelled.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTest.waitUntil(() -> AuthorizationManager.getInstance().getUser() == null);

        LoginActivity login = signInToContractChoice();
        // Choosing the first contract and pressing next leads to PIN creation. PIN and
        // confirmation must match, here "5678", before next shows the welcome screen.
        login.findViewById(R.id.contract_item_radio_button).performClick();
        login.findViewById(R.id.contract_next_button).findViewById(R.id.loginSignInButton).performClick();
        EditText pin = AppTest.waitFor(() -> login.findViewById(R.id.create_pin_edit_text_layout_password));
        pin.setText("5678");
        ((EditText) login.findViewById(R.id.create_pin_edit_text_layout_confirm_password)).setText("5678");
        login.findViewById(R.id.create_pin_next_button).findViewById(R.id.loginSignInButton).performClick();
        AppTest.waitFor(() -> login.findViewById(R.id.linearLayoutWelcome));

        assertEquals(HomeActivity.class.getName(), AppTest.nextActivity(login).getComponent().getClassName());
        // The default service id is the one from the chosen contract.
        assertEquals("net0002", AuthorizationManager.getInstance().getUser().getDefaultServiceId());
        AtomicReference<FirstLoginInfo> info = new AtomicReference<>();
        UserApi.getInstance().getFirstLoginInfo().subscribe(info::set, e -> { });
        // After setup the server no longer asks this user to choose a contract or change the PIN.
        assertFalse(AppTest.waitFor(info::get).getHasToSelectDefaultContract() || info.get().getHasToChangePin());
    }

    @Test
    public void contractScreenRebuiltKeepsTwoRowsAndTheLastCanBeChosen() {
        LoginActivity login = signInToContractChoice();
        // The fragment's view is made again, as a detach and attach do.
        Fragment contracts = login.getSupportFragmentManager().findFragmentByTag(LoginActivity.LOGIN_CONTRACT_SELECTION_FRAGMENT);
        // Detach and then attach, each committed at once, destroy and recreate the fragment's view
        // while the fragment itself is kept.
        login.getSupportFragmentManager().beginTransaction().detach(contracts).commitNow();
        login.getSupportFragmentManager().beginTransaction().attach(contracts).commitNow();

        RecyclerView list = AppTest.waitFor(() -> login.findViewById(R.id.contract_recycler_view_list));
        assertEquals(2, list.getAdapter().getItemCount());
        // The adapter count can be right before layout has created the rows, so the test waits for
        // two child views.
        AppTest.waitUntil(() -> list.getChildCount() == 2);
        RadioButton last = list.getChildAt(1).findViewById(R.id.contract_item_radio_button);
        assertEquals("Claro Movel Pos", last.getText().toString());
        last.performClick();
        // Choice is single: checking the second row leaves the first unchecked.
        AppTest.waitUntil(() -> ((RadioButton) list.getChildAt(1).findViewById(R.id.contract_item_radio_button)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.contract_item_radio_button)).isChecked());
        // Next is not pressed: the back end would then no longer ask this user to choose a contract.
    }

    /** Signs in as Bruno, whose first login asks for a contract, and waits for the contract list. */
    private static LoginActivity signInToContractChoice() {
        LoginActivity login = open(new Intent());
        type(login, "bruno@example.com", "senha456");
        ShadowView.clickOn(login.findViewById(R.id.loginSignInButton));
        // The wait ends when the first contract row's radio button exists.
        AppTest.waitFor(() -> login.findViewById(R.id.contract_item_radio_button));
        return login;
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
        return login;
    }
}
