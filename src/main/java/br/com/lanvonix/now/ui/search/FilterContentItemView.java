/*
 * Shows one filter as a row. A filter with a single item becomes a toggle switch, and one with
 * several items becomes a dropdown that expands into FilterContentSubItemView rows. Each sub-item
 * reports taps back through FilterContentListener, and onContentSubItemChecked applies the
 * filter's selection rules to both the sub-item view and the FilterType item at the same index.
 * The summary of checked titles is refreshed only on collapse and reset. The dropdown height is
 * animated from a height measured once at setup.
 */
package br.com.lanvonix.now.ui.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.filter.FilterManager;
import br.com.lanvonix.now.ui.filter.FilterType;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class FilterContentItemView extends LinearLayout implements FilterContentListener {

    /**
     * Upper limit in milliseconds for the expand and collapse animation, applied after the
     * duration is worked out from the holder's height.
     */
    private static final int MAX_ANIMATION_DURATION = 400;

    @BindView(R.id.search_filter_item_title)
    TextView searchFilterItemTitle;

    @BindView(R.id.search_filter_item_selected)
    TextView searchFilterItemSelected;

    @BindView(R.id.search_filter_item)
    LinearLayout searchFilterItem;

    @BindView(R.id.search_filter_item_holder)
    LinearLayout searchFilterItemHolder;

    @BindView(R.id.search_filter_item_switch)
    SwitchCompat searchFilterItemSwitch;

    @BindView(R.id.search_filter_item_dropdown_ico)
    ImageView searchFilterItemDropdownIco;

    /**
     * Whether the dropdown is open. animateHeight reads it on every frame to decide whether to
     * grow or shrink.
     */
    boolean isExpanded = false;

    /**
     * Natural pixel height of the sub-item holder, measured once in setupSubList and used as the
     * full height when animating.
     */
    int targetHeight;

    private FilterType filter;
    private List<FilterContentSubItemView> subItemListView = new ArrayList<>();

    private Context context;

    /**
     * Constructors that take attributes leave filter null, so init only inflates and binds the
     * views. All constructors skip init inside the layout editor.
     */
    public FilterContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            this.context = context;
            init();
        }
    }

    public FilterContentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            this.context = context;
            init();
        }
    }

    /**
     * Main constructor. The filter decides whether the row becomes a switch or a dropdown.
     */
    public FilterContentItemView(Context context, FilterType filter) {
        super(context);

        if (!isInEditMode()) {
            this.context = context;
            this.filter = filter;

            init();
        }
    }

    /**
     * Inflates the row into this view and binds the fields before anything else, and stops there
     * when there is no filter. A filter with exactly one item shows the switch, and any other
     * filter builds the sub-list and the summary.
     */
    private void init() {

        inflate(context, R.layout.search_filter_list_item, this);
        ButterKnife.bind(this);

        if (filter == null) {
            return;
        }

        if (filter.getFilterListItems().size() == 1) {
            searchFilterItemSwitch.setVisibility(View.VISIBLE);
            searchFilterItemTitle.setText(filter.getFilterListItems().get(0).getTitle(context));

            //Check switch
            if (filter.getFilterListItems().get(0).isChecked()) {
                searchFilterItemSwitch.setChecked(true);
            }

            // Tapping the row flips the model item and the switch together so that they stay in
            // step.
            searchFilterItem.setOnClickListener((View v) -> {
                //search filter switch checked
                filter.getFilterListItems().get(0).setChecked(!filter.getFilterListItems().get(0).isChecked());
                searchFilterItemSwitch.setChecked(!searchFilterItemSwitch.isChecked());
            });

            // The switch toggles itself; only the item state needs updating
            searchFilterItemSwitch.setOnClickListener((View v) -> {
                //search filter switch checked
                filter.getFilterListItems().get(0).setChecked(!filter.getFilterListItems().get(0).isChecked());
            });

        } else {
            searchFilterItemDropdownIco.setVisibility(View.VISIBLE);
            searchFilterItemTitle.setText(filter.getTitle(context));

            setupSubList();
            updateDescription();

            searchFilterItem.setOnClickListener((View v) -> {

                if (isExpanded)
                    collapseItem(true);
                else
                    expandItem();
            });
        }
    }

    /**
     * Adds one sub-item view per filter item, in list order, with this view as the listener and
     * the last one flagged. Because of this shared order, index i addresses the same option in
     * subItemListView and in the filter's item list.
     */
    private void setupSubList() {

        for (int i = 0; i < filter.getFilterListItems().size(); i++) {
            FilterContentSubItemView filterContentSubItemView;

            filterContentSubItemView = new FilterContentSubItemView(context, filter.getFilterListItems().get(i),
                    this, i == filter.getFilterListItems().size() - 1);

            subItemListView.add(filterContentSubItemView);
            searchFilterItemHolder.addView(filterContentSubItemView);
        }

        // Measure the holder to know the expanded height for the animation
        searchFilterItemHolder.measure(0, 0);
        // measure(0, 0) passes an unspecified spec on both axes, so this is the height the
        // children want with no size constraint.
        targetHeight = searchFilterItemHolder.getMeasuredHeight();
    }

    /**
     * Points the arrow up and grows the holder from zero height.
     */
    private void expandItem() {
        isExpanded = true;

        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_arrow_up_gray_24dp, null);
        searchFilterItemDropdownIco.setImageDrawable(icon);

        animateHeight(searchFilterItemHolder);
    }

    /**
     * Points the arrow down, then either hides the holder at once or shrinks it. It then refreshes
     * the summary so it shows the choices made while the dropdown was open.
     */
    public void collapseItem(boolean withAnimation) {
        isExpanded = false;


        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_arrow_down_gray_24dp, null);
        searchFilterItemDropdownIco.setImageDrawable(icon);

        if (!withAnimation)
            searchFilterItemHolder.setVisibility(GONE);
        else
            animateHeight(searchFilterItemHolder);

        updateDescription();
    }

    /**
     * Walks the holder's children, all of which setupSubList created as FilterContentSubItemView,
     * and joins the titles of the checked ones. For example, checked A and C give "A, C". With
     * nothing checked, the summary line is hidden.
     */
    private void updateDescription() {

        List<String> titles = new ArrayList<>();

        // Fill titles with selected subitems
        for (int i = 0; i < searchFilterItemHolder.getChildCount(); i++) {
            FilterContentSubItemView item = (FilterContentSubItemView) searchFilterItemHolder.getChildAt(i);
            if (item.getFilterSubItem().isChecked()) {
                titles.add(item.getFilterSubItem().getTitle(context));
            }
        }

        // Update selected items text
        if (titles.size() != 0) {
            searchFilterItemSelected.setVisibility(VISIBLE);
            searchFilterItemSelected.setText(TextUtils.join(", ", titles));
        } else {
            searchFilterItemSelected.setVisibility(GONE);
        }
    }

    private void animateHeight(final View target) {

        // Expanding starts from a visible holder with zero height, so the growth can be seen from
        // the top.
        if (isExpanded) {
            target.setVisibility(View.VISIBLE);
            target.getLayoutParams().height = 0;
        }

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                if (isExpanded) {



                    // Height grows as targetHeight times progress; for example, 300 px at 0.5
                    // gives 150 px. The last frame switches to WRAP_CONTENT so the holder can
                    // follow its content afterwards.
                    target.getLayoutParams().height = interpolatedTime == 1
                            ? LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);


                    target.requestLayout();
                } else {
                    // Collapsing shrinks the height by the same ratio and hides the holder on the
                    // last frame instead of setting the height to zero.
                    if (interpolatedTime == 1) {
                        target.setVisibility(View.GONE);
                    } else {


                        target.getLayoutParams().height = targetHeight - (int) (targetHeight * interpolatedTime);
                        target.requestLayout();
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is the height in dp taken as milliseconds. For example, 600 px at density
        // 2.0 gives 300 ms, while 1200 px would give 600 ms and is capped at 400.
        int duration = (int) (targetHeight / this.getResources().getDisplayMetrics().density);
        if (duration > MAX_ANIMATION_DURATION)
            duration = MAX_ANIMATION_DURATION;

        a.setDuration(duration);
        target.startAnimation(a);
    }

    /**
     * Applies the selection rules to a tapped sub-item. Views are matched to the tapped model item
     * by reference, then updated at the same index in both lists.
     */
    @Override
    public void onContentSubItemChecked(FilterType.FilterSubItem subItem) {

        // When the filter has an "all" option and that option was tapped, every other sub-item is
        // checked. The tapped item itself is not changed here.
        if (filter.hasAllOption() && subItem.isAllOption()) {
            //Aqui o TODOS terá prioridade e todas as opções serão marcadas
            for (int i = 0; i < subItemListView.size(); i++) {
                if (subItemListView.get(i).getFilterSubItem() != subItem) {
                    subItemListView.get(i).setChecked(true);
                    filter.getFilterListItems().get(i).setChecked(true);
                }
            }
        } else {
            // Single choice: the tapped item toggles and all the others are cleared. With A
            // checked, tapping B leaves only B checked, and tapping B again leaves none.
            if (filter.isSingleOption()) {

                for (int i = 0; i < subItemListView.size(); i++) {
                    if (subItemListView.get(i).getFilterSubItem() == subItem) {
                        if (subItemListView.get(i).isChecked()) {
                            subItemListView.get(i).setChecked(false);
                            filter.getFilterListItems().get(i).setChecked(false);
                        } else {
                            subItemListView.get(i).setChecked(true);
                            filter.getFilterListItems().get(i).setChecked(true);
                        }
                    } else {
                        subItemListView.get(i).setChecked(false);
                        filter.getFilterListItems().get(i).setChecked(false);
                    }
                }

            } else {
                // Multiple choice: only the tapped item flips, and the others keep their state.
                for (int i = 0; i < subItemListView.size(); i++) {
                    if (subItemListView.get(i).getFilterSubItem() == subItem) {
                        boolean check = subItemListView.get(i).isChecked();
                        subItemListView.get(i).setChecked(!check);
                        filter.getFilterListItems().get(i).setChecked(!check);
                    }
                }
            }
        }
    }

    @Override
    public void onFilterClick() {

    }

    @Override
    public void onCloseButtonClick() {

    }

    /**
     * Clears the filter's selection. A switch row clears its one item. A dropdown clears as many
     * leading sub-items as the list FilterManager returns for this filter holds. The summary is
     * then refreshed.
     */
    public void reset() {
        List<FilterType.FilterSubItem> activeSubItems = FilterManager.getInstance().getFilterList(filter);
        if (filter.getFilterListItems().size() == 1) {
            //Desativa o switch
            filter.getFilterListItems().get(0).setChecked(false);
            searchFilterItemSwitch.setChecked(false);
        } else {

            for (int i = 0; i < activeSubItems.size(); i++) {
                subItemListView.get(i).setChecked(false);
                filter.getFilterListItems().get(i).setChecked(false);
            }
        }

        updateDescription();
    }
}
