/*
 * Binds the filter fragment's views from its inflated layout and sets them back to null on unbind;
 * the list and the three buttons are required, while the panel root is looked up as optional.
 */
package br.com.lanvonix.now.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchFilterFragment_ViewBinding implements Unbinder {
  private SearchFilterFragment target;

  @UiThread
  public SearchFilterFragment_ViewBinding(SearchFilterFragment target, View source) {
    this.target = target;

    target.searchFilterList = Utils.findRequiredViewAsType(source, R.id.search_filter_list, "field 'searchFilterList'", LinearLayout.class);
    target.searchFilterClearButton = Utils.findRequiredViewAsType(source, R.id.search_filter_clear_button, "field 'searchFilterClearButton'", CenteredIconTextButton.class);
    target.searchFilterFilterButton = Utils.findRequiredViewAsType(source, R.id.search_filter_filter_button, "field 'searchFilterFilterButton'", CenteredIconTextButton.class);
    target.searchFilterCloseButton = Utils.findRequiredViewAsType(source, R.id.search_filter_close_button, "field 'searchFilterCloseButton'", ImageButton.class);
    // Optional lookup: null is stored when the layout has no such view, which matches the Nullable
    // field in the fragment.
    target.searchFilterView = Utils.findOptionalViewAsType(source, R.id.search_filter_fragment_view, "field 'searchFilterView'", PercentRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFilterFragment target = this.target;
    // Clearing target before the fields makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchFilterList = null;
    target.searchFilterClearButton = null;
    target.searchFilterFilterButton = null;
    target.searchFilterCloseButton = null;
    target.searchFilterView = null;
  }
}
