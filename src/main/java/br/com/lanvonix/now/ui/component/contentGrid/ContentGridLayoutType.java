package br.com.lanvonix.now.ui.component.contentGrid;

import android.support.annotation.DimenRes;
import android.support.annotation.LayoutRes;

import br.com.lanvonix.now.R;

/**
 * <p>
 * Enum used to control the layout type of the grid view for each category.
 * Each category layout should be assigned to a layout type accordingly.
 * </p>
 */
public enum ContentGridLayoutType {
    /**
     * ContentGridFragment persists these by ordinal, so the constant order must stay fixed.
     */
    TV,
    MOVIE,
    CHANNEL,
    LIVE;

    @DimenRes
    public int getItemMinWidthResource() {
        // TV and LIVE both fall through to the TV minimum width.
        switch (this) {
            case MOVIE:
                return R.dimen.content_grid_movie_item_min_width;
            case CHANNEL:
                return R.dimen.content_grid_channel_item_min_width;
        }
        return R.dimen.content_grid_tv_item_min_width;
    }

    @LayoutRes
    public int getLayoutResource() {
        // CHANNEL uses the content_grid_channel layout; TV falls through to the default item
        // layout.
        switch (this) {
            case MOVIE:
                return R.layout.content_grid_movie_item;
            case CHANNEL:
                return R.layout.content_grid_channel;
            case LIVE:
                return R.layout.content_grid_live_item;
        }
        return R.layout.content_grid_tv_item;
    }
}
