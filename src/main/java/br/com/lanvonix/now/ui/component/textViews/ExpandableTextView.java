/*
 * Shows text cut to a few lines with a label that lets the user expand and collapse it. The line
 * cap and text color come from styled attributes, falling back to 5 lines on tablets and 3 on
 * phones. After the first global layout, the view checks once whether the text was ellipsized. If
 * it was, the whole view becomes clickable, the label is shown and a height animator is prepared
 * for collapsing. Otherwise the background is cleared. Text set after that first layout does not
 * re-run the check.
 */
package br.com.lanvonix.now.ui.component.textViews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.details.DetailsHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.transitionseverywhere.TransitionManager;

public class ExpandableTextView extends FrameLayout {

    private static final String VALUE_HEIGHT = "height";
    private static final int MAX_LINE_TABLET = 5;
    private static final int MAX_LINE_SMARTPHONE = 3;
    private static final int MAX_TOTAL_LINES = 50;

    private int maxLines;
    private int textColor;
    private boolean isCollapsed = true;
    private boolean hasMoreLines;
    private View view;
    private String showMoreText;
    private String showLessText;
    @BindView(R.id.expandable_text) TextView expandableText;
    @BindView(R.id.expandable_label) TextView expandableLabel;
    ObjectAnimator animation;

    public ExpandableTextView(Context context) {
        super(context);
        defineAttrs(null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defineAttrs(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defineAttrs(attrs);
    }

    private void defineAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        Resources resources = getResources();
        // Index 0 of the styleable array is read as the color (default white) and index 1 as the
        // line cap (default 5 on tablets, 3 on phones).
        textColor = typedArray.getColor(0, ResourcesCompat.getColor(resources, R.color.white, null));
        maxLines = typedArray.getInt(1, resources.getBoolean(R.bool.isTablet) ? MAX_LINE_TABLET : MAX_LINE_SMARTPHONE);
        // Recycling must come after both reads, because the typed array cannot be used once
        // recycled.
        typedArray.recycle();

        // init applies maxLines and textColor to the inner text view, so it has to run after both
        // are read.
        init();
    }

    private void init() {
        view = inflate(getContext(), R.layout.expandable_text_view, this);
        // Binding fills expandableText and expandableLabel, and every later line in init
        // dereferences them.
        ButterKnife.bind(this, view);

        showMoreText = getResources().getString(R.string.other_details_show_more_text);
        showLessText = getResources().getString(R.string.other_details_show_less_text);

        expandableText.setMaxLines(maxLines);
        expandableText.setTextColor(textColor);
        expandableText.setEllipsize(TextUtils.TruncateAt.END);

        // Ellipsis can only be detected once the text has been laid out. The listener removes
        // itself after its first call, so the click setup and the animator are created once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (DetailsHelper.isEllipsized(expandableText)) {
                    setOnClickListener(view -> expandText());
                    hasMoreLines = true;
                    expandableLabel.setVisibility(VISIBLE);

                    // With a single value, the animator runs from the current height to the
                    // collapsed height measured here, over 300 ms, when expandText collapses the
                    // view.
                    animation = ObjectAnimator.ofInt(expandableText, VALUE_HEIGHT, expandableText.getMeasuredHeight());
                    animation.setDuration(300);
                    animation.setInterpolator(new DecelerateInterpolator());
                } else {
                    // When the text fits, no click listener is set and hasMoreLines stays false,
                    // so expandText does nothing.
                    setBackground(null);
                }

                ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * The first call expands the text and the next call collapses it. Calls before the layout
     * check finds truncation are ignored.
     */
    public void expandText() {
        if (hasMoreLines) {
            if (isCollapsed) {
                expandableLabel.setText(showLessText);
                TransitionManager.beginDelayedTransition((ViewGroup) expandableLabel.getParent());
                // The expanded state still caps the text at 50 lines, so longer text stays cut.
                expandableText.setMaxLines(MAX_TOTAL_LINES);
            } else {
                expandableLabel.setText(showMoreText);
                // Collapsing animates the height back and then restores the original line cap.
                animation.start();
                expandableText.setMaxLines(maxLines);
            }

            isCollapsed = !isCollapsed;
        }
    }

    /**
     * Only replaces the inner text. The truncation check and the click wiring are not redone.
     */
    public void setText(String text) {
        expandableText.setText(text);
    }
}
