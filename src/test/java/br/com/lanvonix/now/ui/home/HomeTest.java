/*
 * Robolectric tests that launch the home activity, wait for its main fragment to show the
 * carousels the fake server sends, and check their titles, their item counts and which screen a
 * tapped item or drawer entry opens. The static helpers walk the view tree. carousel finds a row
 * from its title view, titles collects every carousel title in tree order, item keeps laying out
 * the window until a RecyclerView has bound the wanted position, and count reads the adapter size.
 * Nothing loads at once, so each step polls with AppTest.waitUntil. Tests that change shared
 * state, such as the network or the content filter flag, put it back in a finally block.
 */
package br.com.lanvonix.now.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.category.CategoryActivity;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentActivity;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.details.TeamDetailsActivity;
import br.com.lanvonix.now.ui.drawer.HomeType;
import br.com.lanvonix.now.ui.epg.LiveFragment;
import br.com.lanvonix.now.ui.myVideos.MyVideosActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10-J12: the home and the drawer sections show the server's carousels. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsServerCarouselsAndItemsOpenTheirPages() {
        AppTest.signIn("ana@example.com", "senha123");
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // page returns only after a row titled "Times" exists, so the fragment has rendered at
        // least that far before anything else is read.
        ViewGroup page = page(home, "Times");
        View recommended = carousel(page, "Recomendados");
        // A row can be found by its title before it is visible or filled, so both conditions are
        // awaited before its items are read.
        AppTest.waitUntil(() -> recommended.getVisibility() == View.VISIBLE && count(recommended) > 0);
        // titles walks the tree depth first, so this checks both which rows exist and their order
        // on screen, including rows inside the kids holder.
        assertEquals(Arrays.asList("Continue assistindo", "Recomendados", "Para voce", "Ao vivo agora", "Filmes", "Series",
                "Cidade Alta", "Episodios", "Canais", "Canal Um", "Categorias", "Times", "Filmes infantis", "Personagens"), titles(page));
        ViewPager banner = page.findViewById(R.id.player_live_list_viewpager);
        assertTrue(banner.getAdapter().getCount() >= 3);

        // Position 0 is the first item; item forces layout passes until the RecyclerView has
        // created its view holder.
        View movie = item(home, carousel(page, "Filmes"), 0);
        assertEquals("O Rio Vermelho", ((TextView) movie.findViewById(R.id.content_carousel_item_title)).getText().toString());
        // Each row type leads to a different screen: a movie to details, a channel to a category
        // page, a team to team details and a category to its content.
        assertOpens(home, movie, DetailsActivity.class);
        assertOpens(home, item(home, carousel(page, "Canais"), 0), CategoryActivity.class);
        assertOpens(home, item(home, carousel(page, "Times"), 0), TeamDetailsActivity.class);
        assertOpens(home, item(home, carousel(page, "Categorias"), 0), CategoryContentActivity.class);
    }

    @Test
    public void offlineHomeShowsTheCachedHome() {
        // The current network is saved so the finally block can restore it after the test forces
        // the device offline.
        ConnectivityManager manager = (ConnectivityManager) FlavorApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        try {
            // The first launch runs online and waits for the page to load, so the offline launch
            // after it has a stored home to show.
            page(AppTest.launch(HomeActivity.class, new Intent()), "Times");
            // With a null active network the app sees no connection.
            shadowOf(manager).setActiveNetworkInfo(null);
            assertTrue(titles(page(AppTest.launch(HomeActivity.class, new Intent()), "Times")).contains("Filmes"));
        } finally {
            shadowOf(manager).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void drawerEntriesOpenTheirSections() {
        AppTest.signIn("ana@example.com", "senha123");
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        page(home, "Times");
        // Each row holds a HomeType constant name followed by the carousel titles that section
        // must show, in order.
        String[][] sections = {
                {"CINEMA", "Filmes", "Em destaque", "Catalogo", "Categorias"},
                {"SERIES", "Series", "Cidade Alta", "Episodios", "Programas"},
                {"TV", "Programas", "Canais", "Episodios"},
                {"KIDS", "Para os pequenos", "Filmes infantis", "Personagens"},
                {"NOW_CLUBE", "Clube", "Times"},
                {"DOWNLOADS_AVAILABLE", "Para baixar"}};
        for (String[] section : sections) {
            HomeType type = HomeType.valueOf(section[0]);
            drawerItem(home, type).performClick();
            // subList(1, length) drops the constant name. For the TV row that leaves "Programas",
            // "Canais", "Episodios".
            List<String> expected = Arrays.asList(section).subList(1, section.length);
            // After a drawer click the main fragment is replaced, so its view can be briefly null.
            // The titles must equal the expected list exactly, with no extra rows.
            AppTest.waitUntil(() -> mainFragment(home).getView() != null && titles(mainFragment(home).getView()).equals(expected));
            assertEquals(type.getTitle(home), home.getSupportActionBar().getTitle().toString());
        }
        // LIVE replaces the main fragment with a LiveFragment instead of a carousel page, while
        // MY_VIDEOS starts a separate activity.
        drawerItem(home, HomeType.LIVE).performClick();
        AppTest.waitUntil(() -> mainFragment(home) instanceof LiveFragment);
        drawerItem(home, HomeType.MY_VIDEOS).performClick();
        assertEquals(MyVideosActivity.class.getName(), AppTest.nextActivity(home).getComponent().getClassName());
    }

    @Test
    public void packageSwitchReloadsSectionWithOnlyMyTitles() {
        AppTest.signIn("bruno@example.com", "senha456");
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        page(home, "Times");
        drawerItem(home, HomeType.CINEMA).performClick();
        AppTest.waitUntil(() -> mainFragment(home).getView() != null && titles(mainFragment(home).getView()).contains("Em destaque"));
        // Unfiltered, this account's "Filmes" row has four items. The filtered check below expects
        // one.
        assertEquals(4, count(carousel(mainFragment(home).getView(), "Filmes")));
        SwitchCompat filter = home.findViewById(R.id.drawer_user_content_switch);
        try {
            // Clicking the switch sets the filter flag on the AuthorizationManager singleton and
            // makes the section reload with the filtered list.
            filter.performClick();
            assertTrue(AuthorizationManager.getInstance().getFilterUserContent());
            AppTest.waitUntil(() -> count(carousel(mainFragment(home).getView(), "Filmes")) == 1);
            assertEquals("Pequeno Dragao", ((TextView) item(home, carousel(mainFragment(home).getView(), "Filmes"), 0)
                    .findViewById(R.id.content_carousel_item_title)).getText().toString());
            // A second click turns the filter off, and the row goes back to four items.
            filter.performClick();
            AppTest.waitUntil(() -> count(carousel(mainFragment(home).getView(), "Filmes")) == 4);
        } finally {
            // The flag lives on a singleton, so it is reset here even when an assertion above
            // fails.
            AuthorizationManager.getInstance().setFilterUserContent(false);
        }
    }

    private static Fragment mainFragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("MainFragment");
    }

    /** The home's carousels, once the one with the given title is there. */
    public static ViewGroup page(HomeActivity home, String title) {
        // The three conditions are checked in order, and each guards the next from a null fragment
        // or view.
        AppTest.waitUntil(() -> mainFragment(home) != null && mainFragment(home).getView() != null
                && carousel(mainFragment(home).getView(), title) != null);
        // The caller gets the carousels_layout container rather than the fragment's root, so
        // titles and carousel search only the rows.
        return mainFragment(home).getView().findViewById(R.id.carousels_layout);
    }

    private static View drawerItem(HomeActivity home, HomeType type) {
        RecyclerView list = home.findViewById(R.id.fragment_drawer_recycler);
        // The drawer RecyclerView creates its child views only during layout, so layout runs
        // before the children are scanned. Only entries that fit inside the measured window can be
        // found.
        layout(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.drawer_list_item_title);
            // An entry matches when its title text equals the type's title. If no child matches,
            // the AssertionError names the type.
            if (title.getText().toString().equals(type.getTitle(home))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer entry " + type);
    }

    private static void assertOpens(Activity activity, View item, Class<?> screen) {
        item.performClick();
        // The click must start an activity, and the next started intent's component is compared by
        // class name.
        assertEquals(screen.getName(), AppTest.nextActivity(activity).getComponent().getClassName());
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured at an exact 1080 by 1920 pixel size and then laid out, which
        // makes RecyclerViews create the item views that fit.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The item view at the position of the carousel's list, once laid out. */
    public static View item(Activity activity, View carousel, int position) {
        RecyclerView list = carousel.findViewById(R.id.category_carousel_recycler_view);
        // Layout runs on every poll, because the adapter's data can arrive after the last pass and
        // only a new layout binds the holder.
        AppTest.waitUntil(() -> {
            layout(activity);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int count(View carousel) {
        // A missing carousel gives -1 and an unset adapter gives 0, so a wait such as count(...)
        // == 1 keeps polling instead of throwing on null.
        if (carousel == null) {
            return -1;
        }
        RecyclerView list = carousel.findViewById(R.id.category_carousel_recycler_view);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The carousel (a row of the page or of the kids holder) whose title is given, or null. */
    public static View carousel(View root, String title) {
        // A match is a TextView with the carousel title id and exactly the given text.
        if (root.getId() == R.id.category_carousel_title && ((TextView) root).getText().toString().equals(title)) {
            View row = root;
            // From the title the search climbs to the ancestor whose parent is the page's carousel
            // list or the kids holder, so the row itself is returned rather than its title.
            while (((View) row.getParent()).getId() != R.id.carousels_layout
                    && ((View) row.getParent()).getId() != R.id.kids_carousel_holder_content) {
                row = (View) row.getParent();
            }
            return row;
        } else if (root instanceof ViewGroup) {
            // The search is depth first and the first match wins, so with duplicate titles the
            // earliest row in the tree is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = carousel(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> titles(View root) {
        List<String> out = new ArrayList<>();
        // A title view is added and not searched further. Any other group adds its children's
        // titles in child order, and a tree with no title views gives an empty list.
        if (root.getId() == R.id.category_carousel_title) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(titles(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
