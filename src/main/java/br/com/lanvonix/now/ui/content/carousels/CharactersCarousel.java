/*
 * Content carousel for characters that fixes the list to one row with a characters-specific height
 * before the shared setup runs.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment;
import br.com.lanvonix.now.ui.category.OnCarouselListener;

public class CharactersCarousel extends ContentCarousel {

    public CharactersCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int position, boolean search, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context, category, onCarouselListener, position, search, carouselFlow);
    }

    @Override
    public void init() {
        // Both values must be set before super.init(), which reads recyclerHeight for the list
        // height and spanSize for the tablet grid.
        this.recyclerHeight = (int) resources.getDimension(R.dimen.characters_carousel_height);
        super.setSpanSize(SpanSize.ONE_ROW);
        super.init();
    }
}
