/*
 * Content carousel for channels whose list height and row count depend on whether it is shown in
 * the search flow.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment;
import br.com.lanvonix.now.ui.category.OnCarouselListener;

public class ChannelCarousel extends ContentCarousel {

    public ChannelCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int position, boolean search, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context, category, onCarouselListener, position, search, carouselFlow);
    }

    @Override
    public void init() {
        // Search results get a search-specific height and a single row. Other flows get the
        // channel height and keep the inherited default span, TWO_ROW. carouselFlow must be
        // non-null here, because equals is called on it.
        if (carouselFlow.equals(BaseCategoryCarouselFragment.CarouselFlow.SEARCH)) {
            this.recyclerHeight = (int) resources.getDimension(R.dimen.channel_carousel_search_height);
            super.setSpanSize(SpanSize.ONE_ROW);
        } else {
            this.recyclerHeight = (int) resources.getDimension(R.dimen.channels_carousel_height);
        }

        super.init();
    }
}
