/*
 * Callbacks from a content grid: one reports an item tap along with its carousel info, and one
 * asks for more items from the current page.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import android.view.View;

import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;

public interface OnContentGridListener {

    void onContentGridItemClick(View v, Content content, CarouselExtraInfo carouselExtraInfo);
    void loadMore(int currentPage);
}
