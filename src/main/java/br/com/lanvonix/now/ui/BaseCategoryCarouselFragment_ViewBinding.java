/*
 * Binds the carousel fragment's views to its fields and clears them again on unbind. Every lookup
 * is optional, so a layout that lacks one of these ids leaves that field null instead of failing.
 */
package br.com.lanvonix.now.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class BaseCategoryCarouselFragment_ViewBinding implements Unbinder {
    private BaseCategoryCarouselFragment target;

    @UiThread
    public BaseCategoryCarouselFragment_ViewBinding(BaseCategoryCarouselFragment target, View source) {
        this.target = target;

        target.carouselsLayout = Utils.findOptionalViewAsType(source, R.id.carousels_layout, "field 'carouselsLayout'", LinearLayout.class);
        target.emptyLayout = Utils.findOptionalViewAsType(source, R.id.emptyview_layout_container, "field 'emptyLayout'", FrameLayout.class);
        target.emptyIcon = Utils.findOptionalViewAsType(source, R.id.emptyview_image_icon, "field 'emptyIcon'", ImageView.class);
        target.emptyMessage = Utils.findOptionalViewAsType(source, R.id.emptyview_message, "field 'emptyMessage'", TextView.class);
        target.loadingView = Utils.findOptionalViewAsType(source, R.id.fragment_home_loading_view, "field 'loadingView'", ProgressView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseCategoryCarouselFragment target = this.target;
        // A second unbind throws. The target reference is cleared before the fields, so the object
        // cannot be reused after this call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.carouselsLayout = null;
        target.emptyLayout = null;
        target.emptyIcon = null;
        target.emptyMessage = null;
        target.loadingView = null;
    }
}
