/*
 * One selectable option inside a dropdown filter row, showing the option title, a check icon when
 * selected, and a divider. Taps are only forwarded to the listener, which decides the new state
 * and calls setChecked back, so the view never changes its own state on a tap.
 */
package br.com.lanvonix.now.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.filter.FilterType;

import butterknife.BindView;
import butterknife.ButterKnife;

public class FilterContentSubItemView extends LinearLayout {

    @BindView(R.id.search_filter_sub_item_check)
    ImageView searchFilterSubItemCheck;

    @BindView(R.id.search_filter_sub_item)
    LinearLayout searchFilterSubItem;

    @BindView(R.id.search_filter_sub_item_title)
    TextView searchFilterSubItemTitle;

    @BindView(R.id.search_filter_sub_item_divisor)
    View searchFilterSubItemDivisor;

    /**
     * Mirrors the check icon's visibility. It is not written back to the FilterSubItem.
     */
    boolean checked;

    private Context context;

    private FilterType.FilterSubItem filterSubItem;
    private FilterContentListener filterContentListener;
    private boolean isLast;

    public FilterContentSubItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            init();
        }
    }

    public FilterContentSubItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            init();
        }
    }

    public FilterContentSubItemView(Context context, FilterType.FilterSubItem filterSubItem, FilterContentListener filterContentListener, boolean isLast){
        super(context);

        if (!isInEditMode()) {
            this.context = context;
            this.filterSubItem = filterSubItem;
            this.filterContentListener = filterContentListener;
            this.isLast = isLast;

            init();
        }
    }

    /**
     * Reads context, isLast and filterSubItem, so it relies on the four-argument constructor
     * having set them first. A model item that is already checked starts with the icon shown.
     */
    private void init(){
        View rootView = inflate(context, R.layout.search_filter_sub_item, this);
        ButterKnife.bind(this, rootView);

        if(isLast){
            //Convert dp to pixels
            //Left margin - large
            int leftMargin = (int) getResources().getDimension(R.dimen.spacing_large);
            setMargins(searchFilterSubItemDivisor, leftMargin);
        }

        // The listener receives the model item, not this view, and matches it by reference.
        searchFilterSubItem.setOnClickListener((View v) ->{
            filterContentListener.onContentSubItemChecked(filterSubItem);
        });

        searchFilterSubItemTitle.setText(filterSubItem.getTitle(context));

        if(filterSubItem.isChecked())
            setChecked(true);
    }

    /**
     * Sets only the start margin, and only when the view's layout params support margins; other
     * params are left alone. requestLayout makes the new margin take effect.
     */
    private void setMargins (View view, int leftMargin) {
        if (view.getLayoutParams() instanceof ViewGroup. MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            p.setMarginStart(leftMargin);
            view.requestLayout();
        }
    }

    public FilterType.FilterSubItem getFilterSubItem() {
        return filterSubItem;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Updates the field and the icon together. The caller must set the FilterSubItem's own checked
     * flag separately, as FilterContentItemView does.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;

        if(checked)
            searchFilterSubItemCheck.setVisibility(View.VISIBLE);
        else
            searchFilterSubItemCheck.setVisibility(View.GONE);
    }
}
