/*
 * Connects the centerText field of a CategoriesCarouselItemView to its child view by id and clears
 * it again on unbind. The one-argument constructor uses the view itself as the root of the search.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CategoriesCarouselItemView_ViewBinding implements Unbinder {
    private CategoriesCarouselItemView target;

    @UiThread
    public CategoriesCarouselItemView_ViewBinding(CategoriesCarouselItemView target) {
        this(target, target);
    }

    @UiThread
    public CategoriesCarouselItemView_ViewBinding(CategoriesCarouselItemView target, View source) {
        this.target = target;

        // Fails with the quoted field name in the message if the id is missing or the view is not
        // a TextView.
        target.centerText = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_center_text, "field 'centerText'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        CategoriesCarouselItemView target = this.target;
        // Unbinding twice throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.centerText = null;
    }
}
