/*
 * Binds SeasonFragment's title text view and season tab strip from an inflated layout and clears
 * them on unbind. The constructor finds each view by id with findRequiredViewAsType, which fails
 * if the view is absent or of another type. unbind nulls both fields and throws on a second call,
 * because the target reference is cleared first.
 */
package br.com.lanvonix.now.ui.details.seasonFragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SeasonFragment_ViewBinding implements Unbinder {
    private SeasonFragment target;

    @UiThread
    public SeasonFragment_ViewBinding(SeasonFragment target, View source) {
        this.target = target;

        target.tvShowDetailsSeasonTitle = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_episode_list_title, "field 'tvShowDetailsSeasonTitle'", TextView.class);
        target.tvShowDetailsSeasonTabs = Utils.findRequiredViewAsType(source, R.id.fragment_tv_show_details_episode_list_tabs, "field 'tvShowDetailsSeasonTabs'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SeasonFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvShowDetailsSeasonTitle = null;
        target.tvShowDetailsSeasonTabs = null;
    }
}
