/*
 * Gives every item half the carousel spacing on all four sides, so neighbours end up a full
 * spacing apart. For example, space 16 gives 8 per side and 16 between adjacent items, with 8 at
 * the outer edges.
 */
package br.com.lanvonix.now.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.lanvonix.now.R;

public class GridSpacingDivisor extends RecyclerView.ItemDecoration {

    private int space;

    public GridSpacingDivisor(final Context context) {
        this.space = (int) context.getResources().getDimension(R.dimen.content_carousel_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int margin = space / 2;

        outRect.bottom = margin;
        outRect.top = margin;
        outRect.right = margin;
        outRect.left = margin;
    }
}
