package br.com.lanvonix.now;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.data.api.config.ConfigApi;
import br.com.lanvonix.now.data.api.config.LoginForm;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.login.Credentials;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: waiting while the app's background calls reach the stand-in back end,
 * and signing in through the app's own classes.
 */
public final class AppTest {

    private AppTest() {
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for a non-null value. */
    public static <T> T waitFor(Supplier<T> value) {
        AtomicReference<T> result = new AtomicReference<>();
        waitUntil(() -> {
            result.set(value.get());
            return result.get() != null;
        });
        return result.get();
    }

    /** The next activity that the given one starts. */
    public static Intent nextActivity(Activity activity) {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Starts the activity the intent names, as Android would. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Opens a movie's details as its link does, once the given view shows. */
    public static DetailsActivity openDetails(String id, int shownViewId) {
        UrlType.MOVIE.setPath(id);
        DetailsActivity details = launch(DetailsActivity.class, new Intent().putExtra("urlKey", UrlType.MOVIE.ordinal()));
        waitUntil(() -> {
            View view = details.findViewById(shownViewId);
            return view != null && view.getVisibility() == View.VISIBLE;
        });
        return details;
    }

    /** The dialog shown last. */
    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Waits until the dialog shown last asks for a PIN. */
    public static void waitForPinDialog() {
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.pin_edit_text) != null);
    }

    /** Types the PIN into the PIN dialog shown last and waits until it answers. */
    public static void typePin(String pin) {
        AlertDialog before = latestDialog();
        ((EditText) before.findViewById(R.id.pin_edit_text)).setText(pin);
        waitUntil(() -> latestDialog() != before || !before.isShowing());
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the clickable view that holds the given text, as a user's tap on it does. */
    public static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /** Logs out, with the login providers loaded as the login screens need them. */
    public static void logOutWithLoginProviders() {
        AuthorizationManager.getInstance().logout();
        if (NetPreferenceManager.getInstance().getLoginProviders() == null) {
            ConfigApi.getInstance().getLoginProviders(FlavorApp.getInstance().getDeviceType()).subscribe(p -> { }, e -> { });
            waitUntil(() -> NetPreferenceManager.getInstance().getLoginProviders() != null);
        }
    }

    /** Signs in as LoginNativeFragment does, with the provider's login form, and stores the user. */
    public static User signIn(String username, String password) {
        Credentials credentials = new Credentials();
        credentials.setUsername(username);
        credentials.setPassword(password);
        AtomicReference<Object> result = new AtomicReference<>();
        ConfigApi.getInstance().getLoginProviders(FlavorApp.getInstance().getDeviceType())
                .flatMap(providers -> {
                    LoginForm form = providers.getLogin().get("form");
                    return AuthorizationManager.getInstance().doLogin(form.getVerb(), form.getTarget(), credentials);
                })
                .subscribe(pair -> result.set(AuthorizationManager.getInstance().saveUser(pair.getFirst())), result::set);
        Object user = waitFor(result::get);
        if (!(user instanceof User)) {
            fail("sign-in failed: " + user);
        }
        return (User) user;
    }
}
