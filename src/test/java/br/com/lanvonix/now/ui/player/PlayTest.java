/*
 * Covers playback of on-demand titles from the details screen: bookmarks, the permission chain and
 * its refusals, trailers, the continue-watching carousel, player controls, audio focus, the
 * next-episode offer, pre-roll ads, the review prompt and pending stop requests. Most tests open
 * DetailsActivity with openDetails. They then start playback with a play button or
 * ActivityRoutes.openPlayerActivity, and build the started PlayerActivity with startPlayer, which
 * waits until it plays. Tests change shared static state: the fake server's abroad flag, RxJava's
 * computation scheduler and the joda clock. reset restores all three after every test so later
 * tests see normal values. The helpers await, layout, find and click stand in for things
 * Robolectric does not do by itself.
 */
package br.com.lanvonix.now.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetNowApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TestFlavorApp;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.content.PlaybackApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.adsPlayer.AdsPlayerFragment;
import br.com.lanvonix.now.ui.component.pin.NewPurchaseDialog;
import br.com.lanvonix.now.ui.content.carousels.WatchingCarousel;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.login.LoginActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import rx.Observable;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** J17 play, J18 trailer, J19 continue watching, J20 player controls, J35 pre-roll, J40 review. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @After
    public void reset() {
        // Undoes the TestScheduler installed by the review test, so other tests get the real
        // computation scheduler back.
        RxJavaHooks.reset();
        DateTimeUtils.setCurrentMillisSystem();
        // The fake server is a static shared by all tests, so a geo-blocking flag left on would
        // refuse every later play.
        TestFlavorApp.server.abroad = false;
    }

    @Test
    public void playStartsAtBookmarkAndLeavingStoresIt() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = openDetails("103", R.id.fragment_movie_item_play_button);

        // Positions are in milliseconds. After about 5 s of idling, at least 4000 is required to
        // allow for startup time.
        int position = watchAndLeave(details, 5);
        assertTrue("position " + position, position >= 4000);

        details.findViewById(R.id.fragment_movie_item_play_button).performClick();
        // Only whole seconds are compared, so a few hundred milliseconds of drift between the
        // stored and resumed positions still passes.
        assertEquals(position / 1000, startPlayer(details).get().getCurrentPosition() / 1000);
    }

    @Test
    public void chainSendsToPurchaseLoginOrShowsStreamError() {
        User user = AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = openDetails("101", R.id.fragment_movie_details_body_highlight_button);

        // Title 101 needs a purchase, so the chain must stop at the purchase dialog without
        // starting any activity.
        ActivityRoutes.getInstance().openPlayerActivity(details, content("101"), false, details, null);
        AppTest.waitUntil(() -> details.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NewPurchaseDialog));
        assertNull(shadowOf(details).getNextStartedActivity());

        // Two other devices of the account are watching: too many streams.
        Content movie = content("103");
        String[] streams = new String[2];
        // Each device registers and then opens a CDN session, taking up one stream. The session
        // ids are kept so the streams can be stopped afterwards.
        for (int i = 0; i < 2; i++) {
            await(AVSApi.getInstance().registerDevice(FlavorApp.getInstance().getDeviceType(), user, "tv-" + i));
            streams[i] = await(PlaybackApi.getInstance().getCDN(FlavorApp.getInstance().getDeviceType(), movie, "tv-" + i))
                    .getResponse().getScId();
        }
        ActivityRoutes.getInstance().openPlayerActivity(details, movie, false, details, null);
        // With two other streams already open, this device's request goes over the account's limit
        // and shows the exceed message.
        AppTest.waitUntil(() -> details.getString(R.string.all_permission_error_fruition_exceed).equals(dialogMessage()));
        // The streams are stopped before the geo check, so that refusal is not hidden by the
        // stream limit.
        for (int i = 0; i < 2; i++) {
            await(PlaybackApi.getInstance().stopContent(FlavorApp.getInstance().getDeviceType(),
                    new PendingStopContent(movie, user, 0, 0, 0, streams[i]), "tv-" + i));
        }

        TestFlavorApp.server.abroad = true;
        ActivityRoutes.getInstance().openPlayerActivity(details, movie, false, details, null);
        // Geo blocking is shown as a toast, and again no player starts.
        AppTest.waitUntil(() -> details.getString(R.string.all_permission_error_geo_blocking).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(details).getNextStartedActivity());

        AuthorizationManager.getInstance().logout();
        ActivityRoutes.getInstance().openPlayerActivity(details, movie, false, details, null);
        // Once signed out, the chain goes to login before any other check.
        assertEquals(LoginActivity.class.getName(), AppTest.nextActivity(details).getComponent().getClassName());
    }

    @Test
    public void trailerPlaysWithoutPermissionChain() {
        // Signed out on purpose: the trailer must still play, which shows it skips the permission
        // chain.
        AuthorizationManager.getInstance().logout();
        DetailsActivity details = openDetails("101", R.id.fragment_movie_details_body_custom_trailer_button);

        details.findViewById(R.id.fragment_movie_details_body_custom_trailer_button).performClick();
        Intent intent = AppTest.nextActivity(details);
        assertTrue(intent.getBooleanExtra(PlayerActivity.IS_TRAILER_KEY, false));
        // Built directly rather than through startPlayer, which also asserts the stream URL.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        AppTest.waitUntil(player::isPlaying);
    }

    @Test
    public void watchingCarouselResumesTitle() {
        AppTest.signIn("ana@example.com", "senha123");
        int position = watchAndLeave(openDetails("103", R.id.fragment_movie_item_play_button), 3);

        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // The carousel has no fixed id in the home layout here, so it is found by type through a
        // walk of the view tree.
        WatchingCarousel carousel = AppTest.waitFor(() -> find(home.getWindow().getDecorView(), WatchingCarousel.class));
        RecyclerView list = carousel.findViewById(R.id.category_carousel_recycler_view);
        // Forced layout makes the RecyclerView create its rows, which is needed before
        // getChildAt(0) returns a view.
        AppTest.waitUntil(() -> layout(list).getChildCount() > 0);
        click(list.getChildAt(0));

        Intent intent = AppTest.nextActivity(home);
        assertEquals("103", ((Content) intent.getParcelableExtra(PlayerActivity.CONTENT_KEY)).getId());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        AppTest.waitUntil(player::isPlaying);
        // Resuming from the carousel must land on the bookmark stored by watchAndLeave, compared
        // in whole seconds.
        assertEquals(position / 1000, player.getCurrentPosition() / 1000);
    }

    @Test
    public void controlsPauseSeekAudioAndEpisodes() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = openDetails("103", R.id.fragment_movie_item_play_button);
        // The details activity only serves as the launcher here; episode 211 is what plays.
        ActivityRoutes.getInstance().openPlayerActivity(details, content("211"), false, details, null);
        PlayerActivity player = startPlayer(details).get();

        click(player.findViewById(R.id.player_overlay_play_pause));
        assertFalse(player.isPlaying());
        click(player.findViewById(R.id.player_overlay_play_pause));
        assertTrue(player.isPlaying());

        SeekBar bar = player.findViewById(R.id.player_overlay_progress);
        PlayerOverlay overlay = player.findViewById(R.id.playerOverlay);
        // No touch events are sent, so a drag is simulated by calling the overlay's listener
        // around setProgress. The expected 1350 s follows from this episode's length and the bar's
        // scale.
        overlay.onStartTrackingTouch(bar);
        bar.setProgress(500);
        overlay.onStopTrackingTouch(bar);
        assertEquals(1350, player.getCurrentPosition() / 1000);

        click(player.findViewById(R.id.player_overlay_settings_audio_subtitle));
        RecyclerView audio = AppTest.waitFor(() -> player.findViewById(R.id.mediaAudioRecyclerView));
        assertEquals(2, layout(audio).getChildCount());
        assertEquals("English", ((TextView) audio.getChildAt(1).findViewById(R.id.electronicSubtitleTextView)).getText().toString());
        // Picks the second track, English. Reopening the panel must then show its check mark.
        click(audio.getChildAt(1).findViewById(R.id.electronicSubtitleClickableArea));
        player.onAudioAndSubtitleConfigClose();
        click(player.findViewById(R.id.player_overlay_settings_audio_subtitle));
        // The list is found through the panel fragment's own view, so it is the reopened panel's
        // list. The lambda returns null until that view exists.
        RecyclerView again = AppTest.waitFor(() -> {
            Fragment panel = player.getSupportFragmentManager().findFragmentById(R.id.player_audio_and_subtitle_selector_holder);
            return panel.getView() == null ? null : (RecyclerView) panel.getView().findViewById(R.id.mediaAudioRecyclerView);
        });
        assertEquals(View.VISIBLE, layout(again).getChildAt(1).findViewById(R.id.electronicSubtitleCheckView).getVisibility());
        player.onAudioAndSubtitleConfigClose();

        click(player.findViewById(R.id.player_overlay_episode_selector));
        RecyclerView episodes = AppTest.waitFor(() -> {
            RecyclerView r = player.findViewById(R.id.player_episode_selector_recycler_view);
            // The wait holds until both episodes are laid out, so the second row can be clicked.
            return r != null && layout(r).getChildCount() == 2 ? r : null;
        });
        click(episodes.getChildAt(1).findViewById(R.id.player_episode_selector_item_clickable_area));
        AppTest.waitUntil(() -> player.isPlaying() && titleShown(player, "A Subida"));
    }

    /** A call pauses the title and its end resumes it; left during a call, the player gives the sound back. */
    @Test
    public void callPausesTheTitleAndLeavingDuringItGivesTheSoundBack() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = openDetails("103", R.id.fragment_movie_item_play_button);
        details.findViewById(R.id.fragment_movie_item_play_button).performClick();
        ActivityController<PlayerActivity> controller = startPlayer(details);
        ShadowAudioManager audio = shadowOf((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE));
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;

        // The listener is driven directly with focus changes, standing in for an incoming call.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(controller.get().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(controller.get().isPlaying());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss must not abandon focus, or the player could not get it back when the
        // call ends.
        assertNotSame(focus, audio.getLastAbandonedAudioFocusListener());
        controller.get().onBackPressed();
        // The full lifecycle is run so the player's teardown, which is expected to abandon focus
        // with the same listener, actually happens.
        controller.pause().stop().destroy();
        assertSame(focus, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void nextEpisodeOfferedAtEnd() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = openDetails("103", R.id.fragment_movie_item_play_button);
        ActivityRoutes.getInstance().openPlayerActivity(details, content("211"), false, details, null);
        PlayerActivity player = startPlayer(details).get();

        PlayerOverlay overlay = player.findViewById(R.id.playerOverlay);
        // Jumping to 3 s before the end lets the ending be reached with little idling.
        player.seekTo(player.getDuration() - 3000);
        AppTest.waitUntil(overlay::isHidden);
        // 13 s of main-looper time covers the last 3 s of content plus the time before the
        // next-episode button appears. The player must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertFalse(player.isFinishing());
        View next = AppTest.waitFor(() -> {
            View v = player.findViewById(R.id.play_next_content_button);
            return v != null && v.isShown() ? v : null;
        });
        click(next);
        AppTest.waitUntil(() -> player.isPlaying() && titleShown(player, "A Subida"));
    }

    @Test
    public void prerollRunsFirstThenContentPlays() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = openDetails("102", R.id.fragment_movie_item_play_button);
        ActivityRoutes.getInstance().openPlayerActivity(details, content("102"), false, details, null, true);
        // The controller is built without setup, so the callback below is registered before any
        // fragment is created.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, AppTest.nextActivity(details));
        PlayerActivity player = controller.get();
        AtomicBoolean adRan = new AtomicBoolean();
        player.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // compareAndSet from false latches the flag once an ad fragment's view is created
                // while the content is not yet playing. Later false results cannot clear it.
                adRan.compareAndSet(false, f instanceof AdsPlayerFragment && !player.isPlaying());
            }
        }, false);
        controller.setup();

        AppTest.waitUntil(player::isPlaying);
        assertTrue(adRan.get());
    }

    @Test
    public void reviewPromptAfterPlaybackStoresChoice() {
        AppTest.signIn("ana@example.com", "senha123");
        TestScheduler clock = new TestScheduler();
        // Rx timers on the computation scheduler now move only with advanceTimeBy, so the loop
        // controls them exactly.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        DetailsActivity details = openDetails("103", R.id.fragment_movie_item_play_button);
        details.findViewById(R.id.fragment_movie_item_play_button).performClick();
        ActivityController<PlayerActivity> controller = startPlayer(details);

        // The title (4800 s) plays on for the 75 % of it that the prompt asks for.
        for (int minute = 0; minute < 60; minute++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
        }
        controller.get().onBackPressed();
        Intent started = shadowOf(details).peekNextStartedActivityForResult().intent;
        // Robolectric does not return activity results by itself, so the player's result code is
        // delivered to details by hand. This is what triggers the prompt.
        shadowOf(details).receiveResult(started, shadowOf(controller.get()).getResultCode(), null);
        Dialog prompt = AppTest.waitFor(ShadowDialog::getLatestDialog);
        assertEquals(details.getString(R.string.review_dialog_message), dialogMessage());

        ((android.support.v7.app.AlertDialog) prompt).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Choosing the negative button must store a review status of false.
        assertFalse(AppTest.waitFor(NetPreferenceManager.getInstance()::getReviewInfo).getReviewStatus());
    }

    @Test
    public void pendingStopsKeptForAnHourAndSentOneRemovedForItsAccount() {
        // Starts from an empty saved list, so only the stops added below are counted.
        NetPreferenceManager.getInstance().savePreference(NetPreferenceManager.PENDING_STOP_CONTENT, new ArrayList<>());
        Content movie = content("103");
        AppTest.signIn("bruno@example.com", "senha456");
        // The clock is moved two hours back, so this stop is saved with an old time. The clock is
        // restored right after.
        DateTimeUtils.setCurrentMillisOffset(-TimeUnit.HOURS.toMillis(2));
        reopenPendingStops().addPendingStopContent(content("101"), "bruno-101");
        DateTimeUtils.setCurrentMillisSystem();
        PendingStopContentManager.getInstance().addPendingStopContent(movie, "bruno-103");
        AppTest.signIn("ana@example.com", "senha123");
        PendingStopContentManager.getInstance().addPendingStopContent(movie, "ana-103");

        // The app starts again and reads its saved stops: the one from two hours ago is dropped.
        PendingStopContentManager stops = reopenPendingStops();
        assertEquals(Arrays.asList("bruno-103", "ana-103"), scIds(stops));
        // Only the signed-in account's stop is sent and removed. The other account's stop stays
        // for its own session.
        stops.checkForPendingStopContent();
        AppTest.waitUntil(() -> stops.getPendingStopContent().size() == 1);
        assertEquals(Arrays.asList("bruno-103"), scIds(stops));
    }

    private static PendingStopContentManager reopenPendingStops() {
        // Clearing the static instance makes the next getInstance build a new manager, as a
        // restart of the app would.
        ReflectionHelpers.setStaticField(PendingStopContentManager.class, "instance", null);
        return PendingStopContentManager.getInstance();
    }

    private static List<String> scIds(PendingStopContentManager stops) {
        return stops.getPendingStopContent().stream().map(PendingStopContent::getScId).collect(Collectors.toList());
    }

    /** Clicks as a user does, after the previous click's debounce has passed. */
    private static void click(View view) {
        AppTest.waitUntil(() -> true);
        view.performClick();
    }

    /**
     * The position is read before leaving, and the lifecycle is then run to destroy so the player
     * stores its bookmark. The final wait lets that saving work run.
     */
    private static int watchAndLeave(DetailsActivity details, int seconds) {
        details.findViewById(R.id.fragment_movie_item_play_button).performClick();
        ActivityController<PlayerActivity> controller = startPlayer(details);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        int position = controller.get().getCurrentPosition();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        AppTest.waitUntil(() -> true);
        return position;
    }

    private static ActivityController<PlayerActivity> startPlayer(Activity from) {
        // Takes the intent the details activity started last, so a play action must have been
        // triggered just before.
        Intent intent = AppTest.nextActivity(from);
        // Only real content streams pass. Trailers and other URLs are rejected here.
        assertTrue(intent.getStringExtra(PlayerActivity.CONTENT_URL).contains("/stream/"));
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        AppTest.waitUntil(player.get()::isPlaying);
        return player;
    }

    private static DetailsActivity openDetails(String id, int shownViewId) {
        // Only the id is set; the details screen loads the rest itself.
        Movie movie = new Movie();
        movie.setId(id);
        DetailsActivity details = AppTest.launch(DetailsActivity.class, new Intent().putExtra("content", movie));
        // The chosen view being shown means the details have loaded far enough for that action.
        AppTest.waitUntil(() -> details.findViewById(shownViewId) != null && details.findViewById(shownViewId).isShown());
        return details;
    }

    private static Content content(String id) {
        return await(ContentApi.getInstance().getById(FlavorApp.getInstance().getDeviceType(),
                Arrays.asList(ContentInclude.DETAILS, ContentInclude.IMAGES), id));
    }

    private static <T> T await(Observable<T> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        // Values and errors go into the same reference, so waitFor returns on either. An error is
        // then rethrown as a test failure.
        call.subscribe(result::set, result::set);
        Object value = AppTest.waitFor(result::get);
        if (value instanceof Throwable) {
            throw new AssertionError(value);
        }
        // The cast is unchecked; the value comes from an Observable<T>, so it has the caller's
        // type.
        return (T) value;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        // Returns null when there is no dialog, no message view, or the dialog is no longer
        // showing, so polls keep waiting instead of failing.
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    private static boolean titleShown(PlayerActivity player, String title) {
        TextView subtitle = player.findViewById(R.id.player_overlay_subtitle);
        // Uses contains, since the subtitle line may hold more than the episode title.
        return subtitle.getText().toString().contains(title);
    }

    private static <T extends RecyclerView> T layout(T list) {
        // Robolectric gives views no size of their own, so the list is measured and laid out at an
        // exact 1080x1920. This creates its rows and returns the same list for chaining.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Searches depth first in tree order and returns the first view of the type, the root
     * included, or null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
