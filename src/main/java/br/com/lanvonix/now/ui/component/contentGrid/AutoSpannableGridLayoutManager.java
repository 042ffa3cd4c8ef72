/*
 * Extends GridLayoutManager so that the span count is worked out at layout time: the space across
 * the scroll direction divided by a column width, with a minimum of one. The column width comes in
 * through the constructors and falls back to 48dp when it is zero or negative. LIVE grids ignore
 * the width and always get two spans. The count is set in the first onLayoutChildren and then
 * kept, because only the constructors change the column width and raise columnWidthChanged.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

public class AutoSpannableGridLayoutManager extends GridLayoutManager {
    /**
     * Starts true so that the first layout pass computes the span count.
     */
    private boolean columnWidthChanged = true;
    private int columnWidth;
    private int N_COLUMN_SEARCH_LIVE = 2;

    ContentGridLayoutType contentGridLayoutType;

    public AutoSpannableGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(checkedColumnWidth(context, columnWidth));
    }

    public AutoSpannableGridLayoutManager(Context context, int columnWidth, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
        setColumnWidth(checkedColumnWidth(context, columnWidth));
    }

    public AutoSpannableGridLayoutManager(Context context, int columnWidth, ContentGridLayoutType contentGridLayoutType) {
        super(context, 1);
        this.contentGridLayoutType = contentGridLayoutType;
        setColumnWidth(checkedColumnWidth(context, columnWidth));
    }

    private int checkedColumnWidth(Context context, int columnWidth) {
        if (columnWidth <= 0) {
            /* Set default columnWidth value (48dp here). */
            columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        }
        return columnWidth;
    }

    private void setColumnWidth(int newColumnWidth) {
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (columnWidthChanged && columnWidth > 0) {
            int totalSpace;
            if (getOrientation() == VERTICAL) {
                // Vertical grids divide the width and horizontal grids the height, both net of
                // padding. For example, 1080 px wide with 24 px padding on each side and a column
                // width of 300 gives 1032 / 300 = 3 spans.
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // Integer division drops leftover space, and Math.max keeps at least one span when a
            // column is wider than the space.
            int spanCount = Math.max(1, totalSpace / columnWidth);

            if (contentGridLayoutType == ContentGridLayoutType.LIVE){
                setSpanCount(N_COLUMN_SEARCH_LIVE);
            }else setSpanCount(spanCount);
            columnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }
}
