package br.com.lanvonix.now.ui.epg;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.drawer.HomeType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: the drawer's Live opens the highlights and the day's guide of every channel with its time bar. */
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
            drawer.findViewsWithText(found, HomeType.LIVE.getTitle(home), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View item = found.get(0);
        while (item.getParent() != drawer) item = (View) item.getParent();
        item.performClick();

        AppTest.waitUntil(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LiveFragment));
        AppTest.waitUntil(() -> count(root, R.id.epg_fragment_channels_recycler) == 3 && count(root, R.id.epg_fragment_time_recycler) > 0);
        assertTrue(count(root, R.id.fragment_epg_highlight_recycler) > 0);
    }
}
