/*
 * ButterKnife binding for WatchingCarousel. The constructor finds the progress bar, title and
 * recycler by id in source and assigns them to the target's fields, throwing if any view is
 * missing or of the wrong type. unbind nulls those fields and the stored target, so a second
 * unbind throws IllegalStateException.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class WatchingCarousel_ViewBinding implements Unbinder {
    private WatchingCarousel target;

    @UiThread
    public WatchingCarousel_ViewBinding(WatchingCarousel target) {
        // The single-argument form uses the carousel itself as the view to search.
        this(target, target);
    }

    @UiThread
    public WatchingCarousel_ViewBinding(WatchingCarousel target, View source) {
        this.target = target;

        target.loadingView = Utils.findRequiredViewAsType(source, R.id.category_carousel_progressbar, "field 'loadingView'", ProgressView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.category_carousel_title, "field 'title'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.category_carousel_recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WatchingCarousel target = this.target;
        // Clearing target is the marker that unbinding already happened.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loadingView = null;
        target.title = null;
        target.recyclerView = null;
    }
}
