/*
 * One drawer row: a title taken from a HomeType and an indicator shown only while the row is
 * highlighted.
 */
package br.com.lanvonix.now.ui.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class DrawerListItemView extends RelativeLayout {

    @BindView(R.id.drawer_list_item_title)
    TextView title;

    @BindView(R.id.drawer_list_item_indicator)
    FrameLayout indicator;

    /**
     * Mirrors the indicator's visibility and starts as false.
     */
    private Boolean highlighted = false;
    protected Context context;

    public DrawerListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up only after XML inflation finishes, so title and indicator are
        // null before this point.
        super.onFinishInflate();

        ButterKnife.bind(this);
    }

    public void bindTo(HomeType homeType) {
        // Uses the HomeType's title override when one is set, else its string resource.
        title.setText(homeType.getTitle(getContext()));
    }

    public Boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(Boolean highlighted) {
        if (highlighted) {
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(GONE);
        }
        this.highlighted = highlighted;
    }
}
