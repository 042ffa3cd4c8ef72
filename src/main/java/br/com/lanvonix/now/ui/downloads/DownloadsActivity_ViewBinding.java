/*
 * Finds the downloads screen's toolbar, app bar, tab strip and view pager in a view tree, assigns
 * them to DownloadsActivity's fields, and nulls them on unbind. The one-argument constructor uses
 * the window's decor view as the root, so the content view must be set first. The toolbar id comes
 * from the imported library R class, while the other three ids are qualified with the app's R.
 * Each lookup fails when its view is missing or of another type, and unbind throws on a second
 * call.
 */
package br.com.lanvonix.now.ui.downloads;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bitmovin.player.R;

public class DownloadsActivity_ViewBinding implements Unbinder {
    private DownloadsActivity target;

    @UiThread
    public DownloadsActivity_ViewBinding(DownloadsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DownloadsActivity_ViewBinding(DownloadsActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appbar = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.appbar, "field 'appbar'", AppBarLayout.class);
        target.activityDownloadsTabs = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_downloads_tabs, "field 'activityDownloadsTabs'", TabLayout.class);
        target.activityDownloadsViewPager = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_downloads_view_pager, "field 'activityDownloadsViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.appbar = null;
        target.activityDownloadsTabs = null;
        target.activityDownloadsViewPager = null;
    }
}
