/*
 * Connects LiveOptionsFragment's four annotated view fields to its inflated layout, and clears
 * them again. The constructor fills them and keeps the fragment; unbind nulls them and drops the
 * fragment, so a second unbind throws IllegalStateException.
 */
package br.com.lanvonix.now.ui.epg.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LiveOptionsFragment_ViewBinding implements Unbinder {
    private LiveOptionsFragment target;

    @UiThread
    public LiveOptionsFragment_ViewBinding(LiveOptionsFragment target, View source) {
        this.target = target;

        // Each required lookup throws if the id is not in the layout or the view has another type;
        // the quoted field name appears in that error.
        target.fragmentEpgScheduleTablayout = Utils.findRequiredViewAsType(source, R.id.fragment_epg_schedule_tablayout, "field 'fragmentEpgScheduleTablayout'", TabLayout.class);
        target.fragmentEpgSchedulePager = Utils.findRequiredViewAsType(source, R.id.fragment_epg_schedule_pager, "field 'fragmentEpgSchedulePager'", ViewPager.class);
        target.searchFilterCloseButton = Utils.findRequiredViewAsType(source, R.id.search_filter_close_button, "field 'searchFilterCloseButton'", ImageButton.class);
        // This lookup is optional: it leaves filterFragmentView null when the layout has no view
        // with this id, which matches the field's @Nullable.
        target.filterFragmentView = Utils.findOptionalViewAsType(source, R.id.filter_fragment_view, "field 'filterFragmentView'", PercentRelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveOptionsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fragmentEpgScheduleTablayout = null;
        target.fragmentEpgSchedulePager = null;
        target.searchFilterCloseButton = null;
        target.filterFragmentView = null;
    }
}
