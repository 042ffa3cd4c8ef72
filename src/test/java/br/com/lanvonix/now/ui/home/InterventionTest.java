/*
 * Tests two screens the home activity can start on launch: a promo video that the server's config
 * turns on, and a partner channel page for an account on a mobile contract. The promo test sets a
 * flag in the fake server's JSON through reflection and loads settings through ConfigApi until
 * NetPreferenceManager holds them. It then drives the video activity by calling its TextureView
 * listener and advancing the main looper clock by hand. The partner test changes the default
 * contract through UserApi and signs in again until the new contract type is reported.
 */
package br.com.lanvonix.now.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TestFlavorApp;
import br.com.lanvonix.now.data.api.config.ConfigApi;
import br.com.lanvonix.now.data.api.user.UserApi;
import br.com.lanvonix.now.ui.category.CategoryActivity;
import br.com.lanvonix.now.ui.intervention.InterventionGameOfThronesActivity;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** J45: the promo video the server's settings ask for, and the partner app's page for mobile contracts. */
@RunWith(RobolectricTestRunner.class)
public class InterventionTest {

    @Test
    public void promoVideoPlaysFromTheAssetsOnceWhenTheSettingsAskForIt() {
        // The promo case runs signed out.
        AuthorizationManager.getInstance().logout();
        // This reaches the fake server's private data field and edits config.tooltip.got in place,
        // and that is what the settings endpoint returns.
        JsonObject tooltip = ReflectionHelpers.<JsonObject>getField(TestFlavorApp.server, "data")
                .getAsJsonObject("config").getAsJsonObject("tooltip");
        tooltip.addProperty("got", true);
        try {
            loadSettings();
        } finally {
            // The server flag is reset once the settings are loaded. The stored settings keep got
            // set to true, and that copy is what the home reads.
            tooltip.addProperty("got", false);
        }
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // With the flag stored, the first activity the home starts is the promo.
        Intent promo = AppTest.nextActivity(home);
        assertEquals(InterventionGameOfThronesActivity.class.getName(), promo.getComponent().getClassName());

        // The host's decoder: the asset plays for eight seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        InterventionGameOfThronesActivity video = Robolectric.buildActivity(InterventionGameOfThronesActivity.class, promo).setup().get();
        TextureView texture = video.findViewById(R.id.got_intervention_texture_view);
        SurfaceTexture surface = new SurfaceTexture(0);
        // Reporting the surface as available is what starts playback on the texture.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 16, 16);
        video.finish();
        // While the video plays, finish() does not take effect, so isFinishing stays false.
        assertFalse(video.isFinishing());

        // The main looper advances 7500 ms, which is 500 ms before the 8000 ms end that the media
        // info provider gives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        // A frame update after that point shows the main group with its close and subscribe
        // buttons.
        texture.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
        assertEquals(View.VISIBLE, video.findViewById(R.id.got_intervention_main_group).getVisibility());
        video.findViewById(R.id.got_intervention_close_button).performClick();
        assertTrue(video.isFinishing());
        // Subscribe starts the channel page. It is launched, and the test waits for its title and
        // its first carousels.
        video.findViewById(R.id.got_intervention_subscribe_button).performClick();
        CategoryActivity channel = AppTest.launch(CategoryActivity.class, AppTest.nextActivity(video));
        AppTest.waitUntil(() -> "HBO".equals(String.valueOf(channel.getSupportActionBar().getTitle()))
                && ((ViewGroup) channel.findViewById(R.id.carousels_layout)).getChildCount() > 0);

        HomeActivity again = AppTest.launch(HomeActivity.class, new Intent());
        // areCarouselsLoaded is a private field read by reflection. The next wait then lets 3.5 s
        // of wall time pass, and no promo may start in that time because it plays only once.
        AppTest.waitUntil(() -> ReflectionHelpers.<Boolean>getField(again, "areCarouselsLoaded"));
        long end = System.currentTimeMillis() + 3500;
        AppTest.waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void homeOpensThePartnerAppPageForAMobileContract() {
        AppTest.signIn("bruno@example.com", "senha456");
        // The default contract is set to a mobile number for this device. The result is ignored,
        // and the wait below confirms the change.
        UserApi.getInstance().putDefaultContractId("11987654321", FlavorApp.getInstance().getDeviceType().getValue(),
                FlavorApp.getInstance().getDeviceId_2()).subscribe(c -> { }, e -> { });
        // Each poll signs in again, so the user data is fetched fresh until the contract type
        // reports mobile.
        AppTest.waitUntil(() -> AppTest.signIn("bruno@example.com", "senha456").getContractType().isClaroMovel());

        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // For this contract the home's first started activity is the partner CategoryActivity.
        Intent partner = AppTest.nextActivity(home);
        assertEquals(CategoryActivity.class.getName(), partner.getComponent().getClassName());
        CategoryActivity page = AppTest.launch(CategoryActivity.class, partner);
        AppTest.waitUntil(() -> page.findViewById(R.id.carousels_layout) != null
                && ((ViewGroup) page.findViewById(R.id.carousels_layout)).getChildCount() > 0);
    }

    private static void loadSettings() {
        // The subscription ignores both outcomes. The wait then requires stored settings whose
        // tooltip has got set, and a failed load makes that wait time out.
        ConfigApi.getInstance().getConfigSettings(FlavorApp.getInstance().getDeviceType()).subscribe(c -> { }, e -> { });
        AppTest.waitUntil(() -> NetPreferenceManager.getInstance().getApiConfigSettings() != null
                && NetPreferenceManager.getInstance().getApiConfigSettings().getTooltip().getGot());
    }
}
