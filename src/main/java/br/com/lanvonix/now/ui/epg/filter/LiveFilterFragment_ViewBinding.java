/*
 * Connects LiveFilterFragment's three annotated view fields to views in its inflated layout, and
 * clears them later. The constructor fills the fields and keeps the fragment; unbind nulls them
 * and drops the fragment.
 */
package br.com.lanvonix.now.ui.epg.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LiveFilterFragment_ViewBinding implements Unbinder {
    private LiveFilterFragment target;

    @UiThread
    public LiveFilterFragment_ViewBinding(LiveFilterFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is not in the layout or the view has another type; the
        // quoted field name goes into that error message.
        target.searchFilterList = Utils.findRequiredViewAsType(source, R.id.search_filter_list, "field 'searchFilterList'", LinearLayout.class);
        target.searchFilterClearButton = Utils.findRequiredViewAsType(source, R.id.search_filter_clear_button, "field 'searchFilterClearButton'", CenteredIconTextButton.class);
        target.searchFilterFilterButton = Utils.findRequiredViewAsType(source, R.id.search_filter_filter_button, "field 'searchFilterFilterButton'", CenteredIconTextButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveFilterFragment target = this.target;
        // A second unbind finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchFilterList = null;
        target.searchFilterClearButton = null;
        target.searchFilterFilterButton = null;
    }
}
