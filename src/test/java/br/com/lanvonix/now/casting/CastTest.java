/*
 * Robolectric tests of casting: playing a title while a cast session is connected, the
 * next-episode countdown held by CastStatus, and closing the next-episode offer when its countdown
 * ends while the expanded controller is stopped. The countdown tests swap the Rx computation
 * scheduler for a TestScheduler, so time moves only through advanceTimeBy. endSession resets the
 * Rx hooks and ends the cast session after each test, since both are process-wide. answered counts
 * play requests already replied to, so answerPlayRequests replies to each only once.
 */
package br.com.lanvonix.now.casting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.ui.cast.CastExtendedActivity;
import br.com.lanvonix.now.ui.cast.CastNextEpisodeDialog;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** J32: while a cast session is connected, play sends the title to the receiver. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * JUnit builds a new instance per test, so this count starts at zero in each test.
     */
    private int answered;

    @After
    public void endSession() {
        RxJavaHooks.reset();
        CastContext.getSharedInstance(FlavorApp.getInstance()).getSessionManager().endCurrentSession(true);
    }

    @Test
    public void playWhileCastingLoadsTheTitleOnTheReceiverAndOffersTheNextEpisode() throws Exception {
        AppTest.signIn("ana@example.com", "senha123");
        // The details screen is given a Movie carrying only its id; the wait below lasts until the
        // play button is on screen.
        DetailsActivity details = AppTest.launch(DetailsActivity.class, new Intent().putExtra("content", movie("103")));
        AppTest.waitUntil(() -> details.findViewById(R.id.fragment_movie_item_play_button) != null
                && details.findViewById(R.id.fragment_movie_item_play_button).isShown());
        CastSession session = new CastSession(new CastDevice("Sala"), "Playing");
        // The session is started before play is pressed, so the press takes the casting path.
        CastContext.getSharedInstance(details).getSessionManager().startSession(session);

        details.findViewById(R.id.fragment_movie_item_play_button).performClick();
        // The receiver, busy with another item, is asked whether this one may play and agrees.
        Intent opened = AppTest.waitFor(() -> {
            // Replying inside the poll answers each play request as soon as it is sent; the wait
            // ends when an activity is started.
            answerPlayRequests(session);
            return shadowOf(details).getNextStartedActivity();
        });
        assertEquals(CastExtendedActivity.class.getName(), opened.getComponent().getClassName());
        // Exactly one activity was started, the expanded controller, and no local player after it.
        assertNull(shadowOf(details).getNextStartedActivity());
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        assertEquals("Pequeno Dragao", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("VOD", media.getMetadata().getString("mediaType"));
        // customData is read through reflection, and its privateData must name content 103.
        Field customData = MediaInfo.class.getDeclaredField("customData");
        customData.setAccessible(true);
        assertTrue(((JSONObject) customData.get(media)).getString("privateData").contains("<contentId>103</contentId>"));

        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // A screen opened afterwards shows the title that is being cast.
        assertEquals("Pequeno Dragao", ((TextView) home.findViewById(R.id.title_view)).getText().toString());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Waits until the cast route item has been added to the toolbar menu.
        AppTest.waitFor(() -> toolbar.getMenu().findItem(R.id.media_route_menu_item));
        CastExtendedActivity expanded = AppTest.launch(CastExtendedActivity.class, opened);
        assertEquals("Pequeno Dragao", ((TextView) expanded.findViewById(R.id.cast_extended_title)).getText().toString());

        // Near the end the receiver announces the next episode; the expanded controller offers it.
        String episode = FlavorApp.getInstance().getGson().toJson(fetched("212"));
        // The message carries the fetched episode as JSON and a ten-second countdown.
        session.receiveMessage(CastStatus.CAST_NAMESPACE, "{\"type\":\"" + CastStatus.CAST_NEXT_EPISODE_SHOW
                + "\",\"value\":{\"nextEpisode\":" + episode + ",\"countdownTimer\":10}}");
        CastNextEpisodeDialog dialog = AppTest.waitFor(() ->
                (CastNextEpisodeDialog) expanded.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        AppTest.waitUntil(() -> dialog.getView() != null);
        assertTrue(((TextView) dialog.getView().findViewById(R.id.cast_next_episode_title)).getText().toString().contains("A Subida"));
        // Pressing play-next in the offer must send the next-episode play message to the receiver.
        dialog.getView().findViewById(R.id.cast_next_episode_play_next).findViewById(R.id.centered_button).performClick();
        assertTrue(session.getSentMessages().contains(CastStatus.CAST_NEXT_EPISODE_PLAY));
    }

    @Test
    public void nextEpisodeAnnouncedAgainKeepsItsOwnCountdown() {
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        CastStatus.getInstance().setNextContent(movie("211"), 10);
        Movie next = movie("212");
        // The second announcement replaces the first. After ten seconds the first countdown has
        // run out but the next content is still set; only at thirty seconds in total does the
        // second countdown clear it.
        CastStatus.getInstance().setNextContent(next, 30);

        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        assertSame(next, CastStatus.getInstance().getNextContent());
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        assertNull(CastStatus.getInstance().getNextContent());
    }

    /** A next-episode countdown that ends while the expanded controller is away closes its offer. */
    @Test
    public void nextEpisodeOfferWhoseCountdownEndsInTheBackgroundIsClosed() {
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        // A five-second countdown, and the offer dialog must be on screen before the activity goes
        // to the background.
        CastStatus.getInstance().setNextContent((Content) fetched("212"), 5);
        ActivityController<CastExtendedActivity> expanded = Robolectric.buildActivity(CastExtendedActivity.class, new Intent()).setup();
        AppTest.waitUntil(() -> {
            Fragment dialog = expanded.get().getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
            return dialog != null && dialog.getView() != null;
        });

        // Pausing, saving state and stopping puts the controller in the background, as leaving it
        // does.
        expanded.pause().saveInstanceState(new Bundle()).stop();
        // Six seconds passes the five-second countdown while the activity is stopped; the next
        // line idles the looper so the expiry is handled.
        clock.advanceTimeBy(6, TimeUnit.SECONDS);
        AppTest.waitUntil(() -> true);
        expanded.start().resume();
        // On return the offer dialog must be gone.
        assertNull(expanded.get().getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
    }

    /** Replies to each play request the app sent since the last call, as a receiver does. */
    private void answerPlayRequests(CastSession session) {
        // Counts every play request sent so far; the loop replies only to those beyond answered,
        // so repeated polls never reply twice.
        long asked = session.getSentMessages().stream().filter(CastStatus.CAST_PLAY_REQUEST::equals).count();
        for (; answered < asked; answered++) {
            session.receiveMessage(CastStatus.CAST_NAMESPACE, CastStatus.CAST_READY);
        }
    }

    /** The title as the back end sends it, with its details and images. */
    private static Object fetched(String id) {
        AtomicReference<Object> content = new AtomicReference<>();
        // Success and error both go into the same reference, so the wait ends either way and
        // returns whichever arrived.
        ContentApi.getInstance().getById(FlavorApp.getInstance().getDeviceType(),
                Arrays.asList(ContentInclude.DETAILS, ContentInclude.IMAGES), id).subscribe(content::set, content::set);
        return AppTest.waitFor(content::get);
    }

    private static Movie movie(String id) {
        // Only the id is set; the tests need nothing else of the title.
        Movie movie = new Movie();
        movie.setId(id);
        return movie;
    }
}
