/*
 * A two-part horizontal bar. A primary child view is sized to progress, and a secondary child
 * added after it in the LinearLayout is sized to secondaryProgress, so in the default horizontal
 * orientation the secondary part starts where the primary ends. The secondary amount is clamped so
 * both parts together never exceed max. Values set before the view has a width are queued and
 * applied on onDraw.
 */
package br.com.lanvonix.now.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.helpers.ConverterHelper;

/**
 * Material Design Horizontal Progress Bar
 */
public class MaterialHorizontalProgressBarWithSecondaryProgress extends LinearLayout {

    private static final String MIN_ATTRIBUTE_MATERIAL_DESIGN = "min";
    private static final String MAX_ATTRIBUTE_MATERIAL_DESIGN = "max";
    private static final String ATTRIBUTE_PROGRESS_MATERIAL_DESIGN = "progress";
    /**
     * The "secondaryProgress" attribute is read as an integer amount, not as a color.
     */
    private static final String ATTRIBUTE_SECONDARY_PROGRESS_COLOR_MATERIAL_DESIGN = "secondaryProgress";
    private static final String MATERIALDESIGNXML = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROIDXML = "http://schemas.android.com/apk/res/android";

    private View progressView, secondaryProgressView;
    private int max = 100;
    private int min = 0;
    private int progress = 0;
    private int secondaryProgress = 0;
    private int secondaryProgressColor;
    /**
     * -1 means nothing is queued for that part.
     */
    private int pendingProgress = -1, pendingSecondaryProgress = -1;

    public MaterialHorizontalProgressBarWithSecondaryProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setAttributes(context, attrs);
        }
    }

    protected void setAttributes(Context context, AttributeSet attrs) {
        //Progress View
        progressView = new View(getContext());
        LayoutParams params = new LayoutParams(1, 1);
        progressView.setLayoutParams(params);
        progressView.setBackgroundResource(R.drawable.background_progress);

        LayoutParams secondaryParams = new LayoutParams(1, 1);
        secondaryProgressView = new View(getContext());
        secondaryProgressView.setLayoutParams(secondaryParams);
        secondaryProgressView.setBackgroundResource(R.drawable.background_progress);

        // Adding the primary view first places the secondary fill directly after it.
        addView(progressView);
        addView(secondaryProgressView);

        min = attrs.getAttributeIntValue(MATERIALDESIGNXML, MIN_ATTRIBUTE_MATERIAL_DESIGN, 0);
        max = attrs.getAttributeIntValue(MATERIALDESIGNXML, MAX_ATTRIBUTE_MATERIAL_DESIGN, 100);
        progress = attrs.getAttributeIntValue(MATERIALDESIGNXML, ATTRIBUTE_PROGRESS_MATERIAL_DESIGN, min);
        secondaryProgress = attrs.getAttributeIntValue(MATERIALDESIGNXML, ATTRIBUTE_SECONDARY_PROGRESS_COLOR_MATERIAL_DESIGN, min);

        TypedArray color = context.obtainStyledAttributes(attrs, R.styleable.CustomAttributes);

        int progressColor = color.getColor(4, Color.BLACK);
        int progressBackgroundColor = color.getColor(3, Color.WHITE);
        // The secondary color defaults to gray and is also kept in a field.
        secondaryProgressColor = color.getColor(6, Color.GRAY);
        color.recycle();

        setProgressColor(progressColor);
        setBackgroundColor(progressBackgroundColor);
        setSecondaryProgressColor(secondaryProgressColor);
        setMinimumHeight(ConverterHelper.dpToPx(2));

        // Runs after layout so that both fills take the measured bar height.
        post(() -> {
            LayoutParams layoutParams = (LayoutParams)progressView.getLayoutParams();
            layoutParams.height = getHeight();
            progressView.setLayoutParams(layoutParams);

            LayoutParams secondaryLayoutParams = (LayoutParams)secondaryProgressView.getLayoutParams();
            secondaryLayoutParams.height = getHeight();
            secondaryProgressView.setLayoutParams(secondaryLayoutParams);
        });
        // These calls come after the attributes are read. With a width of 0 at this point they
        // only queue the values.
        setProgress(progress);
        setSecondaryProgress(secondaryProgress);
    }

    protected void setProgressColor(@ColorInt int color) {
        progressView.setBackgroundColor(color);
    }

    protected void setSecondaryProgressColor(@ColorInt int color) {
        secondaryProgressView.setBackgroundColor(color);
    }

    protected void setProgressBackgroundColor(@ColorInt int color){
        setBackgroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The primary part is applied before the secondary, because the secondary clamp reads the
        // current progress.
        if (pendingProgress != -1)
            setProgress(pendingProgress);

        if (pendingSecondaryProgress != -1)
            setSecondaryProgress(pendingSecondaryProgress);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int value){
        if(getWidth() == 0)
            pendingProgress = value;
        else {
            // The raw value is stored, and only the width is clamped. For example, min 0, max 100,
            // width 400 and value 25 give 100 px.
            progress = value;
            if(value > max)
                value = max;
            else if (value < min)
                value = min;

            //Fraction of the width to fill
            double proportion = (double)(value - min) / (max - min);

            int progressWidth = (int)(getWidth() * proportion);

            LayoutParams layoutParams = (LayoutParams)progressView.getLayoutParams();
            layoutParams.width = progressWidth;
            layoutParams.height = getHeight();
            progressView.setLayoutParams(layoutParams);
            pendingProgress = -1;
        }
    }

    public void setSecondaryProgress(int value){
        if(getWidth() == 0)
            pendingSecondaryProgress = value;
        else {
            secondaryProgress = value;
            // The clamp uses the stored, unclamped progress. With max 100 and progress 70, a
            // secondary of 50 drops to 30. When progress is at or above max, the secondary becomes
            // 0.
            if(secondaryProgress + progress > max)
                secondaryProgress = Math.max(max - progress, 0);

            //Fraction of the width to fill
            double proportion = (double)secondaryProgress / (max - min);

            int progressWidth = (int)(getWidth() * proportion);

            LayoutParams layoutParams = (LayoutParams)secondaryProgressView.getLayoutParams();
            layoutParams.width = progressWidth;
            layoutParams.height = getHeight();
            secondaryProgressView.setLayoutParams(layoutParams);
            pendingSecondaryProgress = -1;
        }
    }

}
