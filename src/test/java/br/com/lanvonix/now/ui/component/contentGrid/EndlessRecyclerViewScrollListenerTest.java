/*
 * Drives EndlessRecyclerViewScrollListener directly on a RecyclerView that has a linear layout
 * manager. The bare adapter takes its item count from a one-element array, so the test can change
 * the count between scroll calls. onLoadMore only records the page number it is asked for. The
 * sequence checks three things: a page is asked for once and not again while it is pending, more
 * items end the wait without asking again, and after the count drops to zero and grows back, page
 * 1 is asked for again.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J14: the grid asks for the next page as the list nears its end, once per page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EndlessRecyclerViewScrollListenerTest {

    @Test
    public void loadsNextPageOnceUntilItemsArrive() {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        view.setLayoutManager(manager);
        // A one-element array lets the anonymous adapter read a count that the test changes later.
        int[] count = {5};
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
                // Bare views are enough, since only the item count matters to the listener.
                return new RecyclerView.ViewHolder(new android.view.View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return count[0];
            }
        });
        List<Integer> pages = new ArrayList<>();
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };
        listener.onScrolled(view, 0, 10);
        // A second scroll with the count still at 5 must not ask again, because page 1 is still
        // waiting for its items.
        listener.onScrolled(view, 0, 10);
        assertEquals(List.of(1), pages);
        // Growing to 25 items satisfies the pending load; with more items below, the next scroll
        // asks for nothing.
        count[0] = 25;
        listener.onScrolled(view, 0, 10);
        assertEquals(List.of(1), pages);
        // An empty list before the next scroll, after which 5 items make the listener ask for page
        // 1 once more.
        count[0] = 0;
        listener.onScrolled(view, 0, 10);
        count[0] = 5;
        listener.onScrolled(view, 0, 10);
        assertEquals(List.of(1, 1), pages);
    }
}
