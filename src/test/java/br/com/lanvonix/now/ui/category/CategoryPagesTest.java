/*
 * Opens the pages reached from the home screen's carousels and checks what they show. open
 * launches Home and waits for its "Times" page. It then clicks either a carousel's first item or
 * its title, checks which activity the click asked for and starts that activity from the recorded
 * intent. page waits for a carousel with a given title and returns the carousels layout.
 * gridTitles waits for at least three grid rows and reads their titles, leaving out the trailing
 * loading row. endReached reads the grid fragment's private flag by reflection, so a test can wait
 * for the end of paging.
 */
package br.com.lanvonix.now.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static br.com.lanvonix.now.ui.home.HomeTest.carousel;
import static br.com.lanvonix.now.ui.home.HomeTest.item;
import static br.com.lanvonix.now.ui.home.HomeTest.layout;
import static br.com.lanvonix.now.ui.home.HomeTest.titles;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentActivity;
import br.com.lanvonix.now.ui.component.contentGrid.BaseContentGridFragment;
import br.com.lanvonix.now.ui.content.banner.BannerCarousel;
import br.com.lanvonix.now.ui.details.TeamDetailsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J13-J15: channel, link, team and grid pages opened from the home's carousels. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPagesTest {

    @Test
    public void channelItemOpensChannelPageWithLiveSchedule() {
        // The channel page is reached from the first item of the "Canais" carousel.
        CategoryActivity channel = open(CategoryActivity.class, "Canais", true);
        // Waiting for the "Filmes" row makes sure the page has loaded before the title and the
        // rows are checked.
        ViewGroup page = page(channel, "Filmes");
        assertEquals("Canal Um", channel.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Recomendados", "Filmes", "Series"), titles(page));
        // The banner must be the first child of the carousels layout, ahead of the titled rows.
        assertTrue(page.getChildAt(0) instanceof BannerCarousel);
        ViewPager banner = page.findViewById(R.id.player_live_list_viewpager);
        // Exactly one live schedule entry is expected in the banner.
        assertEquals(1, banner.getAdapter().getCount());
        // A row linked to a channel opens the same page from its title.
        CategoryActivity linked = open(CategoryActivity.class, "Canal Um", false);
        page(linked, "Filmes");
        assertEquals("Canal Um", linked.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void channelNamedWithPlusOpensItsPage() {
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // The third item (index 2) of the "Canais" row is the channel whose name carries a plus
        // sign, as the action bar title then shows.
        item(home, carousel(page(home, "Times"), "Canais"), 2).performClick();
        CategoryActivity channel = AppTest.launch(CategoryActivity.class, AppTest.nextActivity(home));
        page(channel, "Filmes");
        assertEquals("Esporte+", channel.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void pageAndCategoryLinksOpenTheirPages() {
        CategoryActivity cinema = open(CategoryActivity.class, "Filmes", false);
        // Waiting for the "Categorias" row before listing the titles makes sure all four rows are
        // present.
        assertEquals(Arrays.asList("Filmes", "Em destaque", "Catalogo", "Categorias"), titles(page(cinema, "Categorias")));
        // Inside the page a further link opens over it; the club's category link opens its grid.
        click(cinema, carousel(page(cinema, "Categorias"), "Filmes").findViewById(R.id.category_carousel_title_holder));
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        page(home, "Times");
        // Calls the drawer handler directly to switch Home to the club section, so no clicked view
        // is passed.
        home.onDrawerItemClick(null, br.com.lanvonix.now.ui.drawer.HomeType.NOW_CLUBE);
        View club = AppTest.waitFor(() -> carousel(page(home, "Times"), "Clube"));
        club.findViewById(R.id.category_carousel_title_holder).performClick();
        Intent grid = AppTest.nextActivity(home);
        // The grid's intent carries the category id under "ContentId".
        assertEquals("601", grid.getStringExtra("ContentId"));
        assertEquals(Arrays.asList("O Rio Vermelho", "Cidade Alta", "Noite Clara"), gridTitles(AppTest.launch(CategoryContentActivity.class, grid)));
    }

    @Test
    public void seeAllShowsTheCategoryGridAndAsksForTheNextPage() {
        CategoryContentActivity grid = open(CategoryContentActivity.class, "Categorias", true);
        assertEquals(Arrays.asList("O Rio Vermelho", "Cidade Alta", "Noite Clara"), gridTitles(grid));
        RecyclerView list = grid.findViewById(R.id.content_grid_recycler);
        // Scrolling makes the grid ask for the next page.
        list.scrollBy(0, 50);
        // The page after the last one comes back empty: the grid marks its end and keeps its items.
        AppTest.waitUntil(() -> endReached(grid.getSupportFragmentManager().getFragments().get(0)));
        // Three titles plus one loading footer row: the empty next page neither adds items nor
        // removes any.
        assertEquals(3 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void seeAllGridKeepsItsTitlesWhenTheScreenIsRecreated() {
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        item(home, carousel(page(home, "Times"), "Categorias"), 0).performClick();
        // Built with ActivityController so that it can be recreated below.
        ActivityController<CategoryContentActivity> grid = Robolectric.buildActivity(CategoryContentActivity.class, AppTest.nextActivity(home)).setup();
        List<String> shown = Arrays.asList("O Rio Vermelho", "Cidade Alta", "Noite Clara");
        assertEquals(shown, gridTitles(grid.get()));

        // Turning the device rebuilds the screen from its saved state.
        grid.recreate();
        // After recreate, grid.get() returns the new activity, which must show the same three
        // titles.
        assertEquals(shown, gridTitles(grid.get()));
    }

    @Test
    public void teamItemOpensTeamPage() {
        TeamDetailsActivity team = open(TeamDetailsActivity.class, "Times", true);
        assertEquals("Time Azul", team.getSupportActionBar().getTitle().toString());
        // The carousel named after the team is searched only within the team content view.
        View movies = AppTest.waitFor(() -> carousel(team.findViewById(R.id.activity_details_team_content), "Time Azul"));
        assertEquals("Jogo Final", ((TextView) item(team, movies, 0).findViewById(R.id.content_carousel_item_title)).getText().toString());
    }

    /** Clicks the first item (or the title) of the home's carousel and starts the screen it opens. */
    private static <T extends Activity> T open(Class<T> screen, String carousel, boolean firstItem) {
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // Rows exist only once Home's "Times" page has appeared, so the page is waited on before
        // the carousel is looked up.
        View row = carousel(page(home, "Times"), carousel);
        if (firstItem) {
            item(home, row, 0).performClick();
        } else {
            row.findViewById(R.id.category_carousel_title_holder).performClick();
        }
        Intent intent = AppTest.nextActivity(home);
        // Fails early on the wrong screen instead of launching an activity the test does not
        // expect.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return AppTest.launch(screen, intent);
    }

    private static boolean endReached(Object grid) {
        try {
            // The flag is private to BaseContentGridFragment, so it is read by reflection from the
            // fragment the caller passes, which is the activity's first fragment.
            java.lang.reflect.Field field = BaseContentGridFragment.class.getDeclaredField("endReached");
            field.setAccessible(true);
            return field.getBoolean(grid);
        } catch (ReflectiveOperationException e) {
            // A missing field or a refused access stops the test with the cause attached.
            throw new IllegalStateException(e);
        }
    }

    private static void click(AppCompatActivity activity, View view) {
        view.performClick();
        // Waits for exactly one back stack entry, so it expects the activity to have none before
        // the click.
        AppTest.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
    }

    private static ViewGroup page(Activity activity, String title) {
        // Gives null until a row with the title exists anywhere in the window, and then gives the
        // activity's carousels layout.
        return AppTest.waitFor(() -> {
            View row = carousel(activity.getWindow().getDecorView(), title);
            return row == null ? null : (ViewGroup) activity.findViewById(R.id.carousels_layout);
        });
    }

    private static List<String> gridTitles(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.content_grid_recycler);
        AppTest.waitUntil(() -> {
            // Each check lays the activity out again before counting rows, because the adapter and
            // its rows can arrive after the first pass.
            layout(activity);
            return list.getAdapter() != null && list.getChildCount() >= 3;
        });
        List<String> out = new ArrayList<>();
        // The last row is the grid's loading footer.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            // Each position read needs a bound view holder, which holds only for rows that have
            // been laid out.
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.content_carousel_item_title)).getText().toString());
        }
        return out;
    }
}
