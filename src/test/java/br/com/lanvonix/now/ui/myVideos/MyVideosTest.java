/*
 * Adds a title to the user's list through AVSApi, opens My Videos from the home drawer, and checks
 * the tab the intent asks for, the tabs and the first tab's grid. find runs a depth-first search
 * for the first view of a given type, optionally with exact text. It locates the drawer label, and
 * the test then climbs from it to the nearest ancestor that has a click listener.
 */
package br.com.lanvonix.now.ui.myVideos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.ui.home.HomeActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27: My Videos from the drawer, its server tabs and its device tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A null text matches any view of the type. Otherwise the view must also be a TextView
        // whose text equals the given text. The view is checked before its children.
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void drawerOpensMyVideosWithMyListFromTheServer() {
        AppTest.signIn("ana@example.com", "senha123");
        Movie movie = new Movie();
        movie.setId("101");
        movie.setType("movie");
        movie.setIsFavorite(true);
        AtomicBoolean added = new AtomicBoolean();
        AVSApi.getInstance().setFavorite(FlavorApp.getInstance().getDeviceType(), movie).subscribe(r -> added.set(true));
        // The favourite must be saved on the server before the home loads, otherwise the list
        // would come back without it.
        AppTest.waitUntil(added::get);

        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        View entry = AppTest.waitFor(() -> find(home.getWindow().getDecorView(), TextView.class, home.getString(R.string.home_drawer_my_videos)));
        // The label itself has no click listener, so the entry's clickable ancestor is found by
        // climbing parents.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();

        Intent next = AppTest.nextActivity(home);
        // An entry opened from the drawer asks for the MINHA_LISTA tab.
        assertEquals(MyVideosTab.MINHA_LISTA, next.getSerializableExtra(MyVideosActivity.TAB_ID));
        MyVideosActivity videos = AppTest.launch(MyVideosActivity.class, next);
        TabLayout tabs = videos.findViewById(R.id.fragment_my_videos_schedule_tablayout);
        // There are five tabs, and the expired tab is last, at index 4.
        assertEquals(5, tabs.getTabCount());
        assertEquals(videos.getString(R.string.my_videos_expired), tabs.getTabAt(4).getText().toString());
        // The first tab's grid shows Ana's list: the title just added, then the grid's footer.
        RecyclerView grid = videos.findViewById(R.id.content_grid_recycler);
        AppTest.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
    }
}
