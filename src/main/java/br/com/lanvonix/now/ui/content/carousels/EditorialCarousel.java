/*
 * Content carousel for editorial categories that picks the list height and row count from the
 * category's layout before the shared setup runs.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment;
import br.com.lanvonix.now.ui.category.OnCarouselListener;

public class EditorialCarousel extends ContentCarousel {

    public EditorialCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int position, boolean search, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context, category, onCarouselListener, position, search, carouselFlow);
    }

    @Override
    public void init() {
        // MOVIES and MOVIES_SINGLE_ROW share the editorial movies height, and TV_SINGLE_ROW reuses
        // the categories height; all three use one row. Every other layout gets the TV highlight
        // height and two rows. On tablets, base setup then spans the first item across both rows
        // for any of those layouts except TV.
        switch (category.getLayout()) {
            case MOVIES:
                this.recyclerHeight = (int) resources.getDimension(R.dimen.editorial_movies_carousel_height);
                super.setSpanSize(SpanSize.ONE_ROW);
                break;
            case TV_SINGLE_ROW:
                this.recyclerHeight = (int) resources.getDimension(R.dimen.categories_carousel_height);
                super.setSpanSize(SpanSize.ONE_ROW);
                break;
            case MOVIES_SINGLE_ROW:
                this.recyclerHeight = (int) resources.getDimension(R.dimen.editorial_movies_carousel_height);
                super.setSpanSize(SpanSize.ONE_ROW);
                break;
            default:
                this.recyclerHeight = (int) resources.getDimension(R.dimen.editorial_tv_highlight_carousel_height);
                super.setSpanSize(SpanSize.TWO_ROW);
                break;
        }
        super.init();
    }
}
