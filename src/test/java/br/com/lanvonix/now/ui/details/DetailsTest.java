/*
 * Checks the details screen for a movie, a series and a live programme, together with rating, My
 * List and sharing, against the test flavor's server. content fetches a title through the content
 * API and blocks until it arrives. open launches DetailsActivity with that title as the "content"
 * extra and waits until the body container has children, so each test starts from a rendered
 * screen. text flattens a view tree into its strings, and items counts carousel entries, so
 * assertions do not depend on the exact layout. isFavorite asks the favorites API directly, so My
 * List changes are checked on the server and not only in the UI. Favorites and the server's
 * learned actions persist between calls, which is why some tests tap twice to restore the starting
 * state.
 */
package br.com.lanvonix.now.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.TestFlavorApp;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.ui.component.CustomRatingBar;
import br.com.lanvonix.now.ui.login.LoginActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** J16 details of a movie, a series and a live programme; J25 rating; J26 My List; J39 share. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Test
    public void movieShowsHeaderBodyProductAndRelated() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = open("101");

        assertEquals("O Rio Vermelho", text(details, R.id.fragment_movie_details_header_title));
        assertTrue(text(details, R.id.fragment_movie_details_header_info_linear_layout).contains("Drama"));
        assertTrue(text(details, R.id.fragment_movie_details_body_description).contains("Uma familia atravessa o rio"));
        assertTrue(text(details, R.id.fragment_movie_details_body_cast_text).contains("Clara Nunes, Paulo Reis"));
        // The tolerance is 0.5, so any shown rating from 3.7 to 4.7 passes.
        assertEquals(4.2f, ((CustomRatingBar) details.findViewById(R.id.fragment_movie_details_header_content_rating)).getRating(), 0.5f);
        // Rentable, not rented: the highlight button offers the rent at its price.
        assertTrue(text(details, R.id.fragment_movie_details_body_highlight_button).contains("7,90"));
        // Related titles and the channel's recommendations.
        android.view.ViewGroup related = details.findViewById(R.id.fragment_details_related_linear_layout);
        // Two related rows must appear, and each must hold at least one carousel item; items skips
        // hidden groups, so a row whose carousels are all hidden counts as zero.
        AppTest.waitUntil(() -> related.getChildCount() == 2 && items(related.getChildAt(0)) > 0 && items(related.getChildAt(1)) > 0);
    }

    @Test
    public void relatedOfSeriesWithoutSeasonsOrEpisodesIsEmpty() {
        // The returned user is kept because getRelated needs it.
        User user = AppTest.signIn("ana@example.com", "senha123");
        TvShow noSeasons = (TvShow) content("200");
        // The first title object loses every season; the second keeps its seasons but its first
        // season loses all episodes. Both must give an empty related list.
        noSeasons.getSeasons().clear();
        TvShow noEpisodes = (TvShow) content("200");
        noEpisodes.getSeasons().get(0).getEpisodes().clear();

        for (TvShow show : Arrays.asList(noSeasons, noEpisodes)) {
            AtomicReference<List<Content>> related = new AtomicReference<>();
            ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API)).getRelated(FlavorApp.getInstance().getDeviceType(), user, show).subscribe(related::set);
            // Collections.emptyList() equals any empty List under List.equals, so the concrete
            // list type returned does not matter.
            assertEquals(Collections.emptyList(), AppTest.waitFor(related::get));
        }
    }

    @Test
    public void shareSendsTheTitlesLink() {
        // Runs without signing in: sharing is expected to work for any visitor.
        DetailsActivity details = open("101");
        shadowOf(details).clickMenuItem(R.id.action_share);

        // The started intent is a chooser; the ACTION_SEND intent it offers sits inside its
        // EXTRA_INTENT.
        android.content.Intent chooser = AppTest.nextActivity(details);
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(android.content.Intent.EXTRA_TEXT);
        // Passing text as the message prints the actual share text on failure; the text must start
        // with the title and end with the slug and the id.
        assertTrue(text, text.startsWith("Assista O Rio Vermelho") && text.endsWith("filme/o-rio-vermelho/101"));
    }

    @Test
    public void seriesShowsEpisodesOfTheChosenSeason() {
        DetailsActivity details = open("200");

        // The series body fills in after open returns, so the tabs are looked up with waitFor
        // rather than directly.
        TabLayout tabs = AppTest.waitFor(() -> details.findViewById(R.id.fragment_tv_show_details_episode_list_tabs));
        assertEquals(2, tabs.getTabCount());
        AppTest.waitUntil(() -> text(details, R.id.fragment_tv_show_details_episode_list_holder).contains("O Comeco"));
        // Two seasons give two tabs; selecting the second must replace the list, so the first
        // season's episode must disappear.
        tabs.getTabAt(1).select();
        AppTest.waitUntil(() -> text(details, R.id.fragment_tv_show_details_episode_list_holder).contains("O Retorno"));
        assertFalse(text(details, R.id.fragment_tv_show_details_episode_list_holder).contains("O Comeco"));
    }

    @Test
    public void futureLiveProgrammeShowsScheduleAndReminder() {
        AtomicReference<LiveContent> programme = new AtomicReference<>();
        // Takes the first programme with FUTURE status from the first channel returned;
        // Optional.get throws NoSuchElementException if that schedule has none.
        EpgApi.getInstance().getSchedule(FlavorApp.getInstance().getDeviceType(), "11", 3, ContentInclude.IMAGES.toString())
                .subscribe(channels -> programme.set(channels.get(0).getSchedules().stream()
                        .filter(live -> live.getLiveContentStatus() == LiveContent.LiveContentStatus.FUTURE).findFirst().get()));
        DetailsActivity details = AppTest.launch(DetailsActivity.class, new Intent().putExtra("content", AppTest.waitFor(programme::get)));

        AppTest.waitUntil(() -> details.findViewById(R.id.fragmentLiveDetailsTitle) != null);
        assertEquals(programme.get().getTitle(), text(details, R.id.fragmentLiveDetailsTitle));
        assertFalse(text(details, R.id.fragmentLiveDetailsTime).isEmpty());
        // A future programme shows the reminder holder and hides the play holder entirely (GONE,
        // not just invisible).
        assertEquals(View.VISIBLE, details.findViewById(R.id.fragmentLiveDetailsRememberButtonHolder).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.fragmentLiveDetailsPlayButtonHolder).getVisibility());
    }

    @Test
    public void ratingIsSentLearnedStoredAndReturned() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = open("200");
        CustomRatingBar bar = AppTest.waitFor(() -> details.findViewById(R.id.fragment_tv_show_details_header_content_rating));

        // Calls the listener directly with fromUser true, as a tap on the fifth star would.
        bar.onRatingChanged(bar, 5, true);
        ShadowActivity shadow = shadowOf(details);
        AppTest.waitUntil(() -> shadow.getResultCode() == Activity.RESULT_OK);
        // Each learned action on the server is a string array; the match needs index 1 to be the
        // title id "200" and index 2 to be "15".
        AppTest.waitUntil(() -> TestFlavorApp.server.learnedActions.stream().anyMatch(a -> a[1].equals("200") && a[2].equals("15")));
        // Going back finishes the screen with the result set above, whose change types must
        // include RATING and whose content must be the same title.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertTrue(shadow.getResultIntent().getExtras().getIntegerArrayList("detailsChangeTypes").contains(DetailsChangeType.RATING));
        assertEquals("200", ((Content) shadow.getResultIntent().getParcelableExtra("content")).getId());

        // A new screen for the same title must show the stored 5, which proves the rating came
        // back from the server.
        DetailsActivity reopened = open("200");
        CustomRatingBar shown = AppTest.waitFor(() -> reopened.findViewById(R.id.fragment_tv_show_details_header_content_rating));
        AppTest.waitUntil(() -> shown.getRating() == 5f);
    }

    @Test
    public void myListButtonAddsAndRemoves() {
        AppTest.signIn("ana@example.com", "senha123");
        DetailsActivity details = open("102");
        View button = AppTest.waitFor(() -> details.findViewById(R.id.fragment_movie_details_body_custom_list_button));
        // text joins children with a trailing space, so a label rendered as "Minha\nlista "
        // compares equal only after trim.
        assertEquals("Minha\nlista", text(details, R.id.fragment_movie_details_body_custom_list_button).trim());
        View download = details.findViewById(R.id.fragment_movie_details_body_custom_download_button);
        assertEquals(details.getString(R.string.download_button_available_state), text(download).trim());
        // getCreatedFromResId confirms which drawable resource the icon was inflated from.
        assertEquals(R.drawable.ic_file_download_white_24dp, shadowOf(((android.widget.ImageView) download.findViewById(R.id.centered_icon)).getDrawable()).getCreatedFromResId());

        // The first click adds and the second removes; each change is awaited on the server
        // through isFavorite, so the title ends as it began.
        button.performClick();
        AppTest.waitUntil(() -> isFavorite("102"));
        button.performClick();
        AppTest.waitUntil(() -> !isFavorite("102"));
    }

    @Test
    public void myListLoggedOutLogsInFirstThenAdds() {
        AuthorizationManager.getInstance().logout();
        DetailsActivity details = open("200");
        View button = AppTest.waitFor(() -> details.findViewById(R.id.fragment_tv_show_details_body_single_button));

        button.performClick();
        // Tapping while logged out must start LoginActivity for a result, with the LOGIN_MY_LIST
        // ordinal as request code.
        ShadowActivity.IntentForResult login = AppTest.waitFor(() -> shadowOf(details).getNextStartedActivityForResult());
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(RequestCodes.LOGIN_MY_LIST.ordinal(), login.requestCode);

        AppTest.signIn("ana@example.com", "senha123");
        // Signing in first and then delivering RESULT_OK for that request lets the screen finish
        // the pending add.
        shadowOf(details).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        AppTest.waitUntil(() -> isFavorite("200"));
    }

    /** My List tapped on a movie and on a series, each left before the server answers: the answer still shows. */
    @Test
    public void myListAnswerThatComesAfterLeavingIsShown() {
        AppTest.signIn("ana@example.com", "senha123");
        // Each title is tapped twice, so that it ends as it began.
        for (int tap = 0; tap < 2; tap++) {
            leaveBeforeMyListAnswers("102", R.id.fragment_movie_details_body_custom_list_button);
            leaveBeforeMyListAnswers("200", R.id.fragment_tv_show_details_body_single_button);
        }
    }

    private static void leaveBeforeMyListAnswers(String id, int buttonId) {
        // The expected toast is chosen before the tap: a title already in My List gets removed, so
        // the remove message is expected.
        String expected = FlavorApp.getInstance().getString(isFavorite(id)
                ? R.string.other_details_favorite_remove : R.string.other_details_favorite_add);
        // An ActivityController is kept instead of a launched activity, so the test can drive the
        // lifecycle to destroy by hand.
        ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("content", content(id))).setup();
        View button = AppTest.waitFor(() -> details.get().findViewById(buttonId));
        // The toast count is taken before the tap, so a toast left by an earlier call cannot
        // satisfy the final wait.
        int toasts = ShadowToast.shownToastCount();
        TestScheduler network = new TestScheduler();
        // The hook routes the io scheduler to a TestScheduler, so the network work queued by the
        // click waits until triggerActions.
        RxJavaHooks.setOnIOScheduler(s -> network);
        button.performClick();
        details.pause().stop().destroy();
        // Hooks are reset before the queued work runs; work already scheduled on the TestScheduler
        // still runs when triggered.
        RxJavaHooks.reset();
        network.triggerActions();
        // A new toast must have appeared, and the latest one must be the expected message, even
        // though the screen is already destroyed.
        AppTest.waitUntil(() -> ShadowToast.shownToastCount() > toasts && expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean isFavorite(String id) {
        AtomicReference<Boolean> favorite = new AtomicReference<>();
        // A Content holding only the id is what this favorites query is given.
        Content content = new Content();
        content.setId(id);
        AVSApi.getInstance().getFavorite(FlavorApp.getInstance().getDeviceType(), content).subscribe(favorite::set);
        return AppTest.waitFor(favorite::get);
    }

    /** Items the carousels under the view hold. */
    private static int items(View view) {
        // A RecyclerView counts its adapter's items, or 0 without an adapter; any other view group
        // is summed recursively only while visible, and plain views count 0.
        if (view instanceof android.support.v7.widget.RecyclerView) {
            return ((android.support.v7.widget.RecyclerView) view).getAdapter() == null ? 0 : ((android.support.v7.widget.RecyclerView) view).getAdapter().getItemCount();
        }
        int items = 0;
        if (view instanceof android.view.ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                items += items(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return items;
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // A TextView, Buttons included, returns its text; a group returns each child's text
        // followed by a space; any other view returns an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(text(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return text.toString();
    }

    private static Content content(String id) {
        AtomicReference<Content> content = new AtomicReference<>();
        ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API)).getById(FlavorApp.getInstance().getDeviceType(),
                Arrays.asList(ContentInclude.DETAILS, ContentInclude.IMAGES), id).subscribe(content::set);
        return AppTest.waitFor(content::get);
    }

    private static DetailsActivity open(String id) {
        DetailsActivity details = AppTest.launch(DetailsActivity.class, new Intent().putExtra("content", content(id)));
        // The container check guards against a null view before casting; it passes once the body
        // fragment has added at least one child.
        AppTest.waitUntil(() -> details.findViewById(R.id.details_body_container) != null
                && ((android.view.ViewGroup) details.findViewById(R.id.details_body_container)).getChildCount() > 0);
        return details;
    }
}
