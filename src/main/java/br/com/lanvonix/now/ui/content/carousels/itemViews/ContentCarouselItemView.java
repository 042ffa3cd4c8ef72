/*
 * Base card for the content carousels: ContentCarouselAdapter inflates one subclass per category,
 * and its holders use the recycled flag to decide whether to call resetView before bindTo.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;

import br.com.lanvonix.now.data.api.model.Content;

import butterknife.ButterKnife;

public abstract class ContentCarouselItemView extends PercentRelativeLayout {

    protected Context context;
    /**
     * False until the adapter's first bind sets it; tells the holder whether resetView is needed.
     */
    protected boolean recycled = false;

    public ContentCarouselItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after the children are inflated, the earliest point at which the @BindView lookups
        // in subclasses can find their views.
        ButterKnife.bind(this);
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public abstract void bindTo(Content carouselItem);

    public abstract void resetView();
}
