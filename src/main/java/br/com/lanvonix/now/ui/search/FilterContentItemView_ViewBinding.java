/*
 * Assigns FilterContentItemView's package-private view fields from its inflated layout and clears
 * them on unbind. ButterKnife.bind finds this class by the _ViewBinding suffix on the target's
 * class name. The constructor needs the layout to be inflated first, and unbind may be called only
 * once.
 */
package br.com.lanvonix.now.ui.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FilterContentItemView_ViewBinding implements Unbinder {
    private FilterContentItemView target;

    @UiThread
    public FilterContentItemView_ViewBinding(FilterContentItemView target) {
        // Uses the target view itself as the place to search for child views.
        this(target, target);
    }

    @UiThread
    public FilterContentItemView_ViewBinding(FilterContentItemView target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not of the expected type, and
        // puts the quoted field name in the message.
        target.searchFilterItemTitle = Utils.findRequiredViewAsType(source, R.id.search_filter_item_title, "field 'searchFilterItemTitle'", TextView.class);
        target.searchFilterItemSelected = Utils.findRequiredViewAsType(source, R.id.search_filter_item_selected, "field 'searchFilterItemSelected'", TextView.class);
        target.searchFilterItem = Utils.findRequiredViewAsType(source, R.id.search_filter_item, "field 'searchFilterItem'", LinearLayout.class);
        target.searchFilterItemHolder = Utils.findRequiredViewAsType(source, R.id.search_filter_item_holder, "field 'searchFilterItemHolder'", LinearLayout.class);
        target.searchFilterItemSwitch = Utils.findRequiredViewAsType(source, R.id.search_filter_item_switch, "field 'searchFilterItemSwitch'", SwitchCompat.class);
        target.searchFilterItemDropdownIco = Utils.findRequiredViewAsType(source, R.id.search_filter_item_dropdown_ico, "field 'searchFilterItemDropdownIco'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target first makes a second unbind throw instead of running again. Each field
        // is then set to null so the views are no longer held.
        FilterContentItemView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchFilterItemTitle = null;
        target.searchFilterItemSelected = null;
        target.searchFilterItem = null;
        target.searchFilterItemHolder = null;
        target.searchFilterItemSwitch = null;
        target.searchFilterItemDropdownIco = null;
    }
}
