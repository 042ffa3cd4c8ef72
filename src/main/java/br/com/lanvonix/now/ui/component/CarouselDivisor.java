/*
 * Sets the spacing between carousel items. Phones give every item a right gap of one spacing unit.
 * Tablets choose by category type, and then by layout, among three rules: single row, two rows and
 * highlight. Spans are read through GridLayoutManager params, so the RecyclerView must use a
 * GridLayoutManager.
 */
package br.com.lanvonix.now.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.CategoryLayout;

public class CarouselDivisor extends RecyclerView.ItemDecoration {

    private int space;
    private Category category;
    private Context context;

    public CarouselDivisor(final Context context, final Category category) {
        this.category = category;
        // The spacing dimension is converted to pixels and truncated to an int.
        this.space = (int) context.getResources().getDimension(R.dimen.content_carousel_spacing);
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewAdapterPosition();
        // The span index tells the row apart in two-row layouts: 0 means the top row, any other
        // value the bottom row.
        int index = ((GridLayoutManager.LayoutParams) params).getSpanIndex();

        // The isTablet boolean resource decides whether the per-category rules apply at all.
        if(context.getResources().getBoolean(R.bool.isTablet)) {
            switch (category.getType()){
                case CONTINUE_WATCHING:
                case CHARACTERS:
                case TEAMS:
                    setSingleLineDivisor(outRect, position);
                    break;
                case TV_CHANNELS:
                    if(category.getLayout() == CategoryLayout.TV_SINGLE_ROW)
                        setSingleLineDivisor(outRect, position);
                    else
                        setTwoLinesDivisor(outRect, position, index);
                    break;
                case CATEGORIES:
                    setSingleLineDivisor(outRect, position);
                    break;
                default:
                    switch (category.getLayout()){
                        case MOVIES:
                            setSingleLineDivisor(outRect, position);
                            break;
                        case MOVIES_SINGLE_ROW:
                            setSingleLineDivisor(outRect, position);
                            break;
                        case TV_SINGLE_ROW:
                            setSingleLineDivisor(outRect, position);
                            break;
                        case TV:
                            setTwoLinesDivisor(outRect, position, index);
                            break;
                        default:
                            setHighlightDivisor(outRect, position, index);
                            break;
                    }
                    break;
            }
        } else {
            outRect.right = space;
        }
    }

    /**
     * Positions 0 and 1 get no left gap, and every later position gets one full space. The rows
     * split the vertical gap in half each way, so with space 16, index 0 gets bottom 8 and the
     * other row gets top 8, 16 in total between them.
     */
    private void setTwoLinesDivisor(Rect outRect, int position, int index){
        if (position > 1) {
            outRect.left = space;
        }
        if(index == 0)
            outRect.bottom = space/2;
        else
            outRect.top = space/2;
    }

    /**
     * Every item except the first gets a left gap, so gaps fall only between items.
     */
    private void setSingleLineDivisor(Rect outRect, int position){
        if (position > 0) {
            outRect.left = space;
        }
    }

    /**
     * The first item gets no offsets at all. From position 1 on, items get a left gap plus the
     * same half-space row split as the two-row rule.
     */
    private void setHighlightDivisor(Rect outRect, int position, int index){
        if(position == 0)
            return;

        if(index == 0)
            outRect.bottom = space/2;
        else
            outRect.top = space/2;

        outRect.left = space;
    }
}
