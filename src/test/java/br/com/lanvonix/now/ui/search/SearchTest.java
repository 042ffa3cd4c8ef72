package br.com.lanvonix.now.ui.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.search.adapters.SearchAutoCompleteAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: suggestions while typing, the results of the search grouped by type, the no-match message */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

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
        if (root instanceof RecyclerView) return ((RecyclerView) root).getAdapter() == null ? 0 : ((RecyclerView) root).getAdapter().getItemCount();
        int count = 0;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) count += items(((ViewGroup) root).getChildAt(i));
        return count;
    }

    private static int suggestions(SearchActivity activity) {
        try {
            java.lang.reflect.Field field = SearchActivity.class.getDeclaredField("adapter");
            field.setAccessible(true);
            SearchAutoCompleteAdapter adapter = (SearchAutoCompleteAdapter) field.get(activity);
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

        search.setQuery("cidade", false);
        AppTest.waitUntil(() -> suggestions(activity) == 1);

        search.setQuery("cidade", true);
        AppTest.waitUntil(() -> items(activity.getSupportFragmentManager().findFragmentById(R.id.activity_carousel_container).getView()) > 0);

        // No match: the no-result message in place of carousels.
        search.setQuery("xyzzy", true);
        AppTest.waitUntil(() -> {
            View result = activity.getSupportFragmentManager().findFragmentById(R.id.activity_carousel_container).getView();
            TextView message = result == null ? null : result.findViewById(R.id.fragment_network_error_message);
            return message != null && activity.getString(R.string.search_result_empty).equals(message.getText().toString());
        });
    }
}
