/*
 * Checks the live guide, reached from the home drawer's Live entry and from a directly launched
 * LiveActivity, then narrows its channel list with the channel-type filter and sorts it with the
 * order option. count reads a RecyclerView's item count by id and returns 0 while the list or its
 * adapter is missing, so waitUntil can poll before layout. openOptions opens the options screen
 * and waits for the channel-type row. The filter choices are held on FilterType items, so the
 * order option set directly in the last test is unchecked again at its end.
 */
package br.com.lanvonix.now.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.epg.guide.channel.ChannelAdapter;
import br.com.lanvonix.now.ui.filter.FilterType;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.live.LiveActivity;
import br.com.lanvonix.now.ui.drawer.HomeType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: the drawer's Live and a live link open the highlights and the day's guide with its time bar; the channel-type filter and the order narrow and sort it. */
@RunWith(RobolectricTestRunner.class)
public class LiveGuideTest {

    private static int count(View root, int id) {
        RecyclerView list = root.findViewById(id);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void drawerLiveShowsHighlightsAndGuide() {
        AppTest.signIn("ana@example.com", "senha123");
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        View root = home.getWindow().getDecorView();
        View drawer = root.findViewById(R.id.fragment_drawer_recycler);
        ArrayList<View> found = new ArrayList<>();
        AppTest.waitUntil(() -> {
            // Each poll appends to the same list, so duplicates may build up; only whether the
            // list is empty matters.
            drawer.findViewsWithText(found, HomeType.LIVE.getTitle(home), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View item = found.get(0);
        while (item.getParent() != drawer) item = (View) item.getParent();
        item.performClick();

        AppTest.waitUntil(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LiveFragment));
        // The guide is ready when four channels and at least one time-bar slot are listed.
        AppTest.waitUntil(() -> count(root, R.id.epg_fragment_channels_recycler) == 4 && count(root, R.id.epg_fragment_time_recycler) > 0);
        assertTrue(count(root, R.id.fragment_epg_highlight_recycler) > 0);
    }

    private static String firstChannel(View root) {
        // Reads the adapter's list field directly and returns the name of the first channel shown.
        return ((ChannelAdapter) ((RecyclerView) root.findViewById(R.id.epg_fragment_channels_recycler)).getAdapter()).list.get(0).getName();
    }

    /** Opens the options over the live screen and waits for the channel-type row. */
    private static View openOptions(LiveActivity live) {
        shadowOf(live).clickMenuItem(R.id.action_live);
        return AppTest.waitFor(() -> {
            // The options fragment sits in android.R.id.content; returning null until its
            // channel-type row exists keeps waitFor polling.
            View options = live.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
            ArrayList<View> found = new ArrayList<>();
            if (options != null) options.findViewsWithText(found, FilterType.LIVE_CHANNEL_TYPE.getTitle(live), View.FIND_VIEWS_WITH_TEXT);
            return found.isEmpty() ? null : options;
        });
    }

    @Test
    public void liveLinkShowsGuideAndChannelTypeFilterNarrowsIt() {
        AppTest.signIn("ana@example.com", "senha123");
        LiveActivity live = AppTest.launch(LiveActivity.class, new Intent());
        View root = live.getWindow().getDecorView();
        AppTest.waitUntil(() -> count(root, R.id.epg_fragment_channels_recycler) == 4 && count(root, R.id.fragment_epg_highlight_recycler) > 0);
        // Waits until the channel-type filter holds four choices, so the options built next
        // contain every type.
        AppTest.waitUntil(() -> FilterType.LIVE_CHANNEL_TYPE.getFilterListItems().size() == 4);

        View options = openOptions(live);
        AppTest.click(options, FilterType.LIVE_CHANNEL_TYPE.getTitle(live));
        // Choosing only "Infantis" and applying must leave a single channel, the kids channel.
        AppTest.click(options, "Infantis");
        options.findViewById(R.id.search_filter_filter_button).findViewById(R.id.centered_button).performClick();
        AppTest.waitUntil(() -> count(root, R.id.epg_fragment_channels_recycler) == 1 && "Canal Kids".equals(firstChannel(root)));

        // "All" checks every type.
        options = openOptions(live);
        AppTest.click(options, FilterType.LIVE_CHANNEL_TYPE.getTitle(live));
        AppTest.click(options, live.getString(R.string.all_filter_select_all_option_filter_text));
        options.findViewById(R.id.search_filter_filter_button).findViewById(R.id.centered_button).performClick();
        AppTest.waitUntil(() -> count(root, R.id.epg_fragment_channels_recycler) == 4);

        // The order option (Z to A) sorts the channels by name.
        FilterType.LIVE_ORDER.getFilterListItems().get(1).setChecked(true);
        openOptions(live).findViewById(R.id.search_filter_filter_button).findViewById(R.id.centered_button).performClick();
        AppTest.waitUntil(() -> "HBO".equals(firstChannel(root)));
        FilterType.LIVE_ORDER.getFilterListItems().get(1).setChecked(false);
    }
}
