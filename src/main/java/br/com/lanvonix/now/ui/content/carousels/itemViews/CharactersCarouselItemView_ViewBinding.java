/*
 * Connects a CharactersCarouselItemView's banner image and centre text to their child views by id,
 * and clears both fields on unbind. The one-argument constructor uses the target view as the root
 * of the search.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CharactersCarouselItemView_ViewBinding implements Unbinder {
    private CharactersCarouselItemView target;

    @UiThread
    public CharactersCarouselItemView_ViewBinding(CharactersCarouselItemView target) {
        this(target, target);
    }

    @UiThread
    public CharactersCarouselItemView_ViewBinding(CharactersCarouselItemView target, View source) {
        this.target = target;

        // Fails with the quoted field name when the id is missing or the view has the wrong type.
        target.bannerImage = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_banner_image, "field 'bannerImage'", ImageView.class);
        target.centerText = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_center_text, "field 'centerText'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        CharactersCarouselItemView target = this.target;
        // A second unbind throws because target was set to null the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bannerImage = null;
        target.centerText = null;
    }
}
