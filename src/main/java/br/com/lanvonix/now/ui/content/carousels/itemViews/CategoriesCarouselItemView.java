/*
 * Shows a content item as a text-only card with its title centred; resetView clears the text so a
 * reused card does not keep the previous title.
 */
package br.com.lanvonix.now.ui.content.carousels.itemViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;

import butterknife.BindView;

public class CategoriesCarouselItemView extends ContentCarouselItemView {

    @BindView(R.id.content_carousel_item_center_text)
    protected TextView centerText;

    public CategoriesCarouselItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindTo(Content carouselItem) {
        centerText.setText(carouselItem.getTitle());
    }

    @Override
    public void resetView() {
        centerText.setText(null);
    }
}
