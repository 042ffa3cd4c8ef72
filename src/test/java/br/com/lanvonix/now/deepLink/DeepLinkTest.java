/*
 * Robolectric tests that follow external links into the app. A VIEW intent is resolved by the
 * package manager to the splash screen, which starts Home with the same Uri as its data. Home then
 * starts the screen for the link's form: details, player, category lists, or another app's
 * launcher component or store page. The before-method signs in with the first-launch and
 * walkthrough flags set, so every test starts from the same signed-in state. opened() empties the
 * queue of started activities, then launches Home directly with the link and returns the next
 * intent Home starts, so each check sees only what that one link opened.
 */
package br.com.lanvonix.now.deepLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.ui.category.CategoryActivity;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentActivity;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.player.PlayerActivity;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J43 and J42: external links reach Home through the launcher and open their screen or app. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void signedInPastWalkthrough() {
        // Both preferences are stored before signing in, so each test begins past the first launch
        // and the walkthrough.
        NetPreferenceManager.getInstance().setFirstLaunch();
        NetPreferenceManager.getInstance().setMultiteleiWalkthroughSeen();
        AppTest.signIn("ana@example.com", "senha123");
    }

    private static Intent view(String link) {
        // No component is set on the intent, so what receives it depends on resolution, or on the
        // activity it is handed to at launch.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** The screen Home opens for the link. */
    private static void forgetStartedScreens() {
        // Each call pops one started activity off the shadow application's queue, and the loop
        // stops at null. The body is empty because the popping is the whole effect: afterwards,
        // getNextStartedActivity reports only what happens next.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens opened by earlier links
        }
    }

    private static Intent opened(String link) {
        // Without this clearing, a screen started by an earlier link in the same test could be
        // returned instead of the one this link opens.
        forgetStartedScreens();
        HomeActivity home = AppTest.launch(HomeActivity.class, view(link));
        return AppTest.nextActivity(home);
    }

    private static void assertDetails(Intent intent, UrlType type, String id) {
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        // urlKey holds an ordinal into UrlType. If the extra is absent, the default -1 makes the
        // array index throw ArrayIndexOutOfBoundsException rather than fail the comparison.
        assertEquals(type, UrlType.values()[intent.getIntExtra("urlKey", -1)]);
        // The expected id is compared with type.getPath(), a value read from the enum constant
        // rather than from the intent. For movie/103/play it must be "103".
        assertEquals(id, type.getPath());
    }

    @Test
    public void playLinkGoesThroughLauncherAndDetailsToPlayer() {
        Intent link = view("ClaroBrasilNow://movie/103/play");
        // Resolution with flags 0 must pick the splash screen for the custom-scheme link, so the
        // link enters through the launcher.
        assertEquals(SplashScreenActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        SplashScreenActivity splash = AppTest.launch(SplashScreenActivity.class, link);
        Intent home = AppTest.nextActivity(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The splash screen must pass the link's Uri on unchanged, because Home reads the link
        // from its own intent data.
        assertEquals(link.getData(), home.getData());

        // For a play link, Home opens details with type PLAYER and id 103. Details, launched with
        // that intent, then starts the player itself.
        Intent details = AppTest.nextActivity(AppTest.launch(HomeActivity.class, home));
        assertDetails(details, UrlType.PLAYER, "103");
        Intent player = AppTest.nextActivity(AppTest.launch(DetailsActivity.class, details));
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void webLinkOfTheSiteGoesThroughLauncherToItsTitle() {
        // The BROWSABLE category is the one a browser adds. With MATCH_DEFAULT_ONLY, only filters
        // that also carry the DEFAULT category can match.
        Intent link = view(DeeplinkConstants.BASE_URL + "filme/drama/101").addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(SplashScreenActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        Intent home = AppTest.nextActivity(AppTest.launch(SplashScreenActivity.class, link));
        // The filme/<genre>/<id> path maps to MOVIE, with the last segment 101 as the id.
        assertDetails(AppTest.nextActivity(AppTest.launch(HomeActivity.class, home)), UrlType.MOVIE, "101");
    }

    @Test
    public void linkFormsOpenTheirScreens() {
        Intent livePlayer = opened("ClaroBrasilNow://live/11/play");
        // A live link ending in play goes straight to the player, while the movie play link above
        // passes through details first.
        assertEquals(PlayerActivity.class.getName(), livePlayer.getComponent().getClassName());
        assertDetails(opened("now://episode/201"), UrlType.EPISODE, "201");
        assertDetails(opened("https://www.example.com/filme/drama/101"), UrlType.MOVIE, "101");
        // A player/<id>/trailer path maps to TRAILER with the middle segment as id.
        assertDetails(opened("https://www.example.com/player/101/trailer"), UrlType.TRAILER, "101");
        assertDetails(opened("ClaroBrasilNow://live/11"), UrlType.LIVE, "11");
        // tvchannel and movieCategory links open list screens rather than details.
        assertEquals(CategoryActivity.class.getName(),
                opened("ClaroBrasilNow://tvchannel/11").getComponent().getClassName());
        assertEquals(CategoryContentActivity.class.getName(),
                opened("ClaroBrasilNow://movieCategory/movies").getComponent().getClassName());

        forgetStartedScreens();
        // An unknown link form must start nothing. The queue was just cleared, and waitUntil with
        // a condition that is already true runs between the launch and the check.
        AppTest.launch(HomeActivity.class, view("ClaroBrasilNow://unknown/1"));
        AppTest.waitUntil(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void companionAppLinksLaunchTheAppOrItsStorePage() {
        Intent store = opened("ClaroBrasilNow://clarobrnowkids");
        // Without the companion app installed, its link opens the store details page for that
        // package id.
        assertEquals("http://play.google.com/store/apps/details?id=br.com.net.nowkids", store.getDataString());

        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo netApp = new PackageInfo();
        netApp.packageName = "br.com.net.netapp";
        // These steps register an installed package with a Main activity carrying a MAIN/LAUNCHER
        // filter, so a lookup of that package's launch intent can find the component.
        shadowOf(packageManager).installPackage(netApp);
        ComponentName main = new ComponentName(netApp.packageName, netApp.packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addActivityIfNotPresent(main);
        shadowOf(packageManager).addIntentFilterForActivity(main, launcher);

        // Once the app is present, the web form of its link must start that app's launcher
        // component instead of a store page.
        assertEquals(main, opened("https://www.example.com/clarobrnetapp").getComponent());
    }
}
