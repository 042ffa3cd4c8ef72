/*
 * Connects the four child views of a ChannelCarouselItemView (banner, placeholder, live flag and
 * channel id text) to its fields by resource id, and sets them to null on unbind. The one-argument
 * constructor searches the item view's own hierarchy.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChannelCarouselItemView_ViewBinding implements Unbinder {
    private ChannelCarouselItemView target;

    @UiThread
    public ChannelCarouselItemView_ViewBinding(ChannelCarouselItemView target) {
        this(target, target);
    }

    @UiThread
    public ChannelCarouselItemView_ViewBinding(ChannelCarouselItemView target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field name if the id is absent or the view has another
        // type, so the item layout must contain all four views.
        target.bannerImage = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_banner_image, "field 'bannerImage'", ImageView.class);
        target.placeholder = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_placeholder_image, "field 'placeholder'", ImageView.class);
        target.liveFlag = Utils.findRequiredViewAsType(source, R.id.content_carousel_item_live_flag, "field 'liveFlag'", FrameLayout.class);
        target.channelIdField = Utils.findRequiredViewAsType(source, R.id.content_carousel_channel_id, "field 'channelIdField'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ChannelCarouselItemView target = this.target;
        // A second unbind throws, because the first call sets target to null before clearing the
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bannerImage = null;
        target.placeholder = null;
        target.liveFlag = null;
        target.channelIdField = null;
    }
}
