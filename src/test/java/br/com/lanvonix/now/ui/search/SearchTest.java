/*
 * Drives SearchActivity under Robolectric for a signed-in user and reads the outcome straight from
 * the view tree, a private adapter and fragment arguments rather than from what is drawn.
 * searchView and items walk the decor view recursively, suggestions reads the activity's adapter
 * by reflection, and filtered runs one pass of the filter panel and collects the titles it yields.
 * The tests pass lambdas that return null or false until the screen is ready to AppTest's wait
 * helpers. They also rely on the catalogue holding the titles, channels and options named in the
 * asserts.
 */
package br.com.lanvonix.now.ui.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.SearchResult;
import br.com.lanvonix.now.ui.home.HomeTest;
import br.com.lanvonix.now.ui.search.adapters.SearchAutoCompleteAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: suggestions while typing, the results of the search grouped by type, the no-match message, the filters narrowing the results */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Depth-first search for the first CustomSearchView in the tree. It returns null while none is
     * attached, which makes it usable as a readiness probe for AppTest.waitFor.
     */
    private static CustomSearchView searchView(View root) {
        if (root instanceof CustomSearchView) return (CustomSearchView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CustomSearchView found = searchView(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The contents shown in the result carousels. */
    private static int items(View root) {
        // A RecyclerView counts its adapter's items and is not descended into, and one with no
        // adapter yet counts 0. Any other group sums its children, so all carousels on the page
        // add up, and a plain leaf view gives 0.
        if (root instanceof RecyclerView) return ((RecyclerView) root).getAdapter() == null ? 0 : ((RecyclerView) root).getAdapter().getItemCount();
        int count = 0;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) count += items(((ViewGroup) root).getChildAt(i));
        return count;
    }

    private static int suggestions(SearchActivity activity) {
        try {
            // Reading the private field "adapter" by reflection ties this test to that field name;
            // renaming it makes every call throw IllegalStateException.
            java.lang.reflect.Field field = SearchActivity.class.getDeclaredField("adapter");
            field.setAccessible(true);
            SearchAutoCompleteAdapter adapter = (SearchAutoCompleteAdapter) field.get(activity);
            // Counts nothing until the adapter holds a currentQuery, so a list left over from
            // before typing is not taken for a suggestion.
            return adapter.currentQuery == null ? 0 : adapter.autoCompleteList.size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void typingSuggestsAndSubmitShowsResultsByType() {
        AppTest.signIn("ana@example.com", "senha123");
        SearchActivity activity = AppTest.launch(SearchActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        CustomSearchView search = AppTest.waitFor(() -> searchView(root));

        // Passing false only types the text, so only the suggestion path runs; exactly one
        // catalogue suggestion is expected to match "cidade".
        search.setQuery("cidade", false);
        AppTest.waitUntil(() -> suggestions(activity) == 1);

        // Passing true submits the search. The wait holds until the result fragment's carousels
        // hold items, and then one group title must read "Series".
        search.setQuery("cidade", true);
        AppTest.waitUntil(() -> items(activity.getSupportFragmentManager().findFragmentById(R.id.activity_carousel_container).getView()) > 0);
        assertTrue(HomeTest.titles(activity.getSupportFragmentManager().findFragmentById(R.id.activity_carousel_container).getView()).contains("Series"));

        // No match: the no-result message in place of carousels.
        search.setQuery("xyzzy", true);
        // The result fragment is replaced as the answer arrives, so its view can be null in
        // between; the check keeps polling until the no-result message shows the
        // search_result_empty text.
        AppTest.waitUntil(() -> {
            View result = activity.getSupportFragmentManager().findFragmentById(R.id.activity_carousel_container).getView();
            TextView message = result == null ? null : result.findViewById(R.id.fragment_network_error_message);
            return message != null && activity.getString(R.string.search_result_empty).equals(message.getText().toString());
        });
    }

    /** Opens the filter panel, clears it, clicks the given texts, filters and returns the titles found. */
    private static Set<String> filtered(SearchActivity activity, String... clicks) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        // The panel counts as ready only once a view carrying the channels filter label exists,
        // meaning its filter list has been filled, not merely inflated.
        View panel = AppTest.waitFor(() -> {
            View view = activity.getSupportFragmentManager().findFragmentById(R.id.filter_fragment_container).getView();
            ArrayList<View> found = new ArrayList<>();
            view.findViewsWithText(found, activity.getString(R.string.other_search_filter_type_channels), View.FIND_VIEWS_WITH_TEXT);
            return found.isEmpty() ? null : view;
        });
        // Clearing first makes each call start with nothing selected, so the filter passes in
        // filtersNarrowTheResults don't add up. Both buttons are included layouts whose clickable
        // child is centered_button.
        panel.findViewById(R.id.search_filter_clear_button).findViewById(R.id.centered_button).performClick();
        for (String text : clicks) AppTest.click(panel, text);
        // Kept so that the wait below ignores the result fragment already on screen and accepts
        // only the one this filter pass produces.
        Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.activity_carousel_container);
        panel.findViewById(R.id.search_filter_filter_button).findViewById(R.id.centered_button).performClick();
        return AppTest.waitFor(() -> {
            Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.activity_carousel_container);
            // Keeps waiting until a new result fragment exists whose inner container holds a
            // SearchResultCarouselFragment, and not the no-result view.
            Fragment shown = result == null || result == before ? null : result.getChildFragmentManager().findFragmentById(R.id.search_result_container);
            if (!(shown instanceof SearchResultCarouselFragment)) return null;
            Set<String> titles = new HashSet<>();
            // Titles are read from the fragment's "ResultSearchObject" argument, so items not yet
            // scrolled into view still count; groups with null results are skipped.
            for (SearchResult group : shown.getArguments().<SearchResult>getParcelableArrayList("ResultSearchObject"))
                if (group.getResults() != null) for (Content content : group.getResults()) titles.add(content.getTitle());
            return titles;
        });
    }

    @Test
    public void filtersNarrowTheResults() {
        AppTest.signIn("ana@example.com", "senha123");
        SearchActivity activity = AppTest.launch(SearchActivity.class, new Intent());

        // The first text opens a filter category and the second picks an option in it. Calls that
        // pass one text toggle a single entry.
        Set<String> rated = filtered(activity, activity.getString(R.string.other_search_filter_type_age_rating), "14 anos");
        assertTrue(rated.contains("Cidade Alta") && !rated.contains("Noite Clara"));

        Set<String> channel = filtered(activity, activity.getString(R.string.other_search_filter_type_channels), "Canal Kids");
        assertTrue(channel.contains("Pequeno Dragao") && !channel.contains("Noite Clara") && !channel.contains("Cidade Alta"));

        Set<String> mine = filtered(activity, activity.getString(R.string.other_search_filter_type_contents_subitem_my_package));
        assertTrue(mine.contains("Noite Clara") && !mine.contains("O Rio Vermelho"));

        Set<String> recent = filtered(activity, activity.getString(R.string.other_search_filter_type_news), "7 dias");
        assertTrue(recent.contains("Jogo Final"));
        assertFalse(recent.contains("O Rio Vermelho") || recent.contains("Noite Clara"));

        Set<String> shown = filtered(activity, activity.getString(R.string.other_search_filter_type_last_days_subitem_last_days));
        assertTrue(shown.contains("Cidade Alta") && shown.contains("Pequeno Dragao") && !shown.contains("Noite Clara"));

        // Cleared, the filters give every title back.
        assertTrue(filtered(activity).containsAll(java.util.Arrays.asList("O Rio Vermelho", "Noite Clara", "Pequeno Dragao", "Jogo Final", "Cidade Alta")));
    }
}
