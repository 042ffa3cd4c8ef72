/*
 * Connects a ContentCarousel to its eight views. The constructor looks up each view by id, checks
 * its type and stores it in the matching carousel field, so the title bar, spinner, frame, labels,
 * search icon, title and recycler are ready before the carousel uses them. unbind() sets every
 * field back to null and can run only once.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

public class ContentCarousel_ViewBinding implements Unbinder {
  private ContentCarousel target;

  @UiThread
  public ContentCarousel_ViewBinding(ContentCarousel target) {
    // Uses the carousel as its own view root, so every id must exist inside the inflated carousel
    // layout.
    this(target, target);
  }

  @UiThread
  public ContentCarousel_ViewBinding(ContentCarousel target, View source) {
    this.target = target;

    // Each lookup fails at once if its id is missing or the view has another type, so a layout
    // change that drops or retypes a view breaks construction.
    target.categoryCarouselTitleHolder = Utils.findRequiredViewAsType(source, R.id.category_carousel_title_holder, "field 'categoryCarouselTitleHolder'", ConstraintLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.progress, "field 'loadingView'", ProgressView.class);
    target.contentListCarrousel = Utils.findRequiredViewAsType(source, R.id.content_list_carousel, "field 'contentListCarrousel'", FrameLayout.class);
    target.categoryCarouselTextSeeMore = Utils.findRequiredViewAsType(source, R.id.category_carousel_see_more, "field 'categoryCarouselTextSeeMore'", TextView.class);
    target.categoryCarouselQuantityTotalItems = Utils.findRequiredViewAsType(source, R.id.category_carousel_quantity_contents, "field 'categoryCarouselQuantityTotalItems'", TextView.class);
    target.categoryCarouselIconBallSearch = Utils.findRequiredViewAsType(source, R.id.category_carousel_icon_ball_search, "field 'categoryCarouselIconBallSearch'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.category_carousel_title, "field 'title'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.category_carousel_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentCarousel target = this.target;
    // A second unbind throws because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryCarouselTitleHolder = null;
    target.loadingView = null;
    target.contentListCarrousel = null;
    target.categoryCarouselTextSeeMore = null;
    target.categoryCarouselQuantityTotalItems = null;
    target.categoryCarouselIconBallSearch = null;
    target.title = null;
    target.recyclerView = null;
  }
}
