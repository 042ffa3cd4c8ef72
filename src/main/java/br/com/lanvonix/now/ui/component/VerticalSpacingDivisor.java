/*
 * Spaces RecyclerView items vertically: neighbours each give half the gap, and the outer edges of
 * the first and last items get the full gap.
 */
package br.com.lanvonix.now.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.lanvonix.now.R;

public class VerticalSpacingDivisor extends RecyclerView.ItemDecoration {
    private int space;

    public VerticalSpacingDivisor(Context context) {
        this.space = (int) context.getResources().getDimension(R.dimen.content_carousel_spacing);
    }

    public VerticalSpacingDivisor(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example with space 16: first item gets top 16 and bottom 8, middle items 8 and 8, last
        // item 8 and 16. A single item counts as first, and an odd space such as 15 halves to 7.
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        if (itemPosition == 0) {
            outRect.top = space;
            outRect.bottom = space / 2;
        } else if (itemPosition == parent.getAdapter().getItemCount() - 1) {
            outRect.top = space / 2;
            outRect.bottom = space;
        } else {
            outRect.top = outRect.bottom = space / 2;
        }
    }
}
