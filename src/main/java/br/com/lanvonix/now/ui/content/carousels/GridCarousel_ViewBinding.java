/*
 * Connects a GridCarousel to its single recycler view. The constructor finds the view by id,
 * checks its type and stores it. unbind() sets the field back to null.
 */
package br.com.lanvonix.now.ui.content.carousels;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class GridCarousel_ViewBinding implements Unbinder {
  private GridCarousel target;

  @UiThread
  public GridCarousel_ViewBinding(GridCarousel target) {
    this(target, target);
  }

  @UiThread
  public GridCarousel_ViewBinding(GridCarousel target, View source) {
    this.target = target;

    // Fails at once if the recycler id is missing from the carousel's layout or has another type.
    target.contentGridCarouselRecycler = Utils.findRequiredViewAsType(source, R.id.content_grid_carousel_recycler, "field 'contentGridCarouselRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridCarousel target = this.target;
    // A second unbind throws because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentGridCarouselRecycler = null;
  }
}
