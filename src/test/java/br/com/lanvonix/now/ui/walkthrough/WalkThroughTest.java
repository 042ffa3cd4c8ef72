/*
 * Checks how the splash screen routes on two first-run flags, and that finishing a walkthrough
 * sends the user to Home and stops it from being routed to again. Each test writes the shared
 * NetPreferenceManager directly before routing. Clearing "FirstLaunch" is expected to lead to the
 * basic walkthrough, and clearing only "MultiteleiWalkthroughSeen" to the multi-screen one. Each
 * test then routes from the splash a second time to check that Home now comes first.
 */
package br.com.lanvonix.now.ui.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;
import br.com.lanvonix.now.ui.walkthrough.basic.WalkThroughActivity;
import br.com.lanvonix.now.ui.walkthrough.multitelei.WalkthoughMultiteleiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2: the walkthroughs show their pages, go on to Home and are not shown again. */
@RunWith(RobolectricTestRunner.class)
public class WalkThroughTest {

    /**
     * This is the same singleton the app's screens read, so the writes made here are what the
     * splash screen sees.
     */
    private final NetPreferenceManager preferences = NetPreferenceManager.getInstance();

    /**
     * Launches the splash screen and returns the intent it started, without starting that
     * activity.
     */
    private Intent routeFromSplash() {
        SplashScreenActivity splash = AppTest.launch(SplashScreenActivity.class, new Intent());
        return AppTest.nextActivity(splash);
    }

    @Test
    public void basicWalkthroughPagesThroughToHomeOnce() {
        preferences.removePreference("FirstLaunch");
        Intent next = routeFromSplash();
        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());
        WalkThroughActivity walkThrough = AppTest.launch(WalkThroughActivity.class, next);

        ViewPager pager = walkThrough.findViewById(R.id.walkthrough_pager);
        Button nextButton = walkThrough.findViewById(R.id.walkthrough_next_button);
        int pages = walkThrough.getResources().getStringArray(R.array.walkthrough_basic_pages).length;
        assertEquals(pages, pager.getAdapter().getCount());
        // Starting at 1, each click must advance exactly one page. For example, 4 pages give
        // clicks landing on pages 1, 2 and 3, which leaves the pager on the last page.
        for (int page = 1; page < pages; page++) {
            nextButton.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the next button's label becomes walkthrough_start, and the click after
        // it leaves for Home.
        assertEquals(walkThrough.getString(R.string.walkthrough_start), nextButton.getText().toString());
        nextButton.performClick();

        assertEquals(HomeActivity.class.getName(), AppTest.nextActivity(walkThrough).getComponent().getClassName());
        assertFalse(preferences.isFirstLaunch());
        // Finishing the basic walkthrough also marks the multi-screen one as seen, which is why
        // the second route goes straight to Home.
        assertTrue(preferences.isMultileiWalkthroughSeen());
        assertEquals(HomeActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void multiScreenWalkthroughSkippedToHomeOnce() {
        preferences.setFirstLaunch();
        preferences.removePreference("MultiteleiWalkthroughSeen");
        Intent next = routeFromSplash();
        assertEquals(WalkthoughMultiteleiActivity.class.getName(), next.getComponent().getClassName());
        WalkthoughMultiteleiActivity walkThrough = AppTest.launch(WalkthoughMultiteleiActivity.class, next);
        ViewPager pager = walkThrough.findViewById(R.id.walkthrough_pager);
        assertEquals(walkThrough.getResources().getStringArray(R.array.walkthrough_multitelei_pages).length,
                pager.getAdapter().getCount());

        // Skip ends the walkthrough at once, without paging through it, and must still record it
        // as seen.
        walkThrough.findViewById(R.id.walkthrough_skip_button).performClick();

        assertEquals(HomeActivity.class.getName(), AppTest.nextActivity(walkThrough).getComponent().getClassName());
        assertTrue(preferences.isMultileiWalkthroughSeen());
        assertEquals(HomeActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }
}
