/*
 * Assigns FilterContentSubItemView's package-private view fields from its inflated layout and
 * clears them on unbind. ButterKnife.bind locates this class by the _ViewBinding suffix on the
 * target's class name.
 */
package br.com.lanvonix.now.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FilterContentSubItemView_ViewBinding implements Unbinder {
    private FilterContentSubItemView target;

    @UiThread
    public FilterContentSubItemView_ViewBinding(FilterContentSubItemView target) {
        // The target view is also the source that is searched for child views.
        this(target, target);
    }

    @UiThread
    public FilterContentSubItemView_ViewBinding(FilterContentSubItemView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing. The first three also throw if the view is not
        // of the declared type, while the divider is taken as a plain View.
        target.searchFilterSubItemCheck = Utils.findRequiredViewAsType(source, R.id.search_filter_sub_item_check, "field 'searchFilterSubItemCheck'", ImageView.class);
        target.searchFilterSubItem = Utils.findRequiredViewAsType(source, R.id.search_filter_sub_item, "field 'searchFilterSubItem'", LinearLayout.class);
        target.searchFilterSubItemTitle = Utils.findRequiredViewAsType(source, R.id.search_filter_sub_item_title, "field 'searchFilterSubItemTitle'", TextView.class);
        target.searchFilterSubItemDivisor = Utils.findRequiredView(source, R.id.search_filter_sub_item_divisor, "field 'searchFilterSubItemDivisor'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FilterContentSubItemView target = this.target;
        // Setting target to null first makes any later unbind throw before the fields are cleared
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchFilterSubItemCheck = null;
        target.searchFilterSubItem = null;
        target.searchFilterSubItemTitle = null;
        target.searchFilterSubItemDivisor = null;
    }
}
