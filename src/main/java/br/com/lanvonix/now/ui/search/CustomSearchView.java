/*
 * A SearchView whose text field accepts at most 60 characters and whose keyboard search key also
 * works when the query is empty. The constructor installs both behaviours on the inner text field
 * found by R.id.search_src_text.
 */
package br.com.lanvonix.now.ui.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lanvonix.now.R;

public class CustomSearchView extends SearchView {

    private static final int DEFAULT_CHARACTER_LIMIT = 60;

    public CustomSearchView(@NonNull Context context) {
        super(context);

        setCharacterLimit(DEFAULT_CHARACTER_LIMIT);
        OverrideSearchButtonPress();
    }

    private void setCharacterLimit(int characterLimit) {
        EditText etSearch = (EditText) this.findViewById(R.id.search_src_text);
        etSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(characterLimit)});
    }

    private void OverrideSearchButtonPress() {
        EditText etSearch = (EditText) this.findViewById(R.id.search_src_text);
        etSearch.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // When the query is empty, the search key submits "*" and then clears the text without
            // submitting, so the field stays blank. A non-empty query is submitted again as it is.
            // Returning false lets the default editor handling run as well.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if(getQuery()==null || TextUtils.isEmpty(getQuery())) {
                    setQuery("*", true);
                    setQuery("", false);
                } else {
                    setQuery(getQuery(), true);
                }
            }
            return false;
        });
    }
}
