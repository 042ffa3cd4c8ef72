/*
 * A plain content carousel sized for teams: before the base init it takes the recycler height from
 * the team_carousel_height dimension and uses a single-row span.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.content.Context;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.ui.BaseCategoryCarouselFragment;
import br.com.lanvonix.now.ui.category.OnCarouselListener;

public class TeamCarousel extends ContentCarousel {


    public TeamCarousel(Context context, Category category, OnCarouselListener onCarouselListener, int parentPosition, boolean shouldOpenLandscape, BaseCategoryCarouselFragment.CarouselFlow carouselFlow) {
        super(context, category, onCarouselListener, parentPosition, shouldOpenLandscape, carouselFlow);
    }

    @Override
    public void init() {
        // Both values are set before super.init(), so the base setup runs with them.
        recyclerHeight = (int) resources.getDimension(R.dimen.team_carousel_height);
        super.setSpanSize(SpanSize.ONE_ROW);
        super.init();
    }
}
