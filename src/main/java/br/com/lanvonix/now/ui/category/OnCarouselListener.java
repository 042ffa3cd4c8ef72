/*
 * Click callbacks for carousel items, one for each item model: content together with its
 * CarouselExtraInfo, watching entries, links and category search results, each passed with the
 * tapped view.
 */
package br.com.lanvonix.now.ui.category;

import android.view.View;

import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Link;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;

public interface OnCarouselListener {

    void onContentItemClick(View view, Content model, CarouselExtraInfo carouselExtraInfo);

    void onWatchingItemClick(View view, Watching model);

    void onLinkItemClick(View view, Link model);

    void onCategorySearchItemClick(View view, Category model);
}
