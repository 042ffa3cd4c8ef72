/*
 * A horizontal bar: a child view over the container's background, whose width is the share of the
 * container width that progress covers between min and max. A value set while the width is still 0
 * is held in pendingProgress and applied on the next onDraw. Min, max and progress come from
 * res-auto attributes, and the colors from the CustomAttributes styleable.
 */
package br.com.lanvonix.now.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.helpers.ConverterHelper;

/**
 * Material Design Horizontal Progress Bar
 */
public class MaterialHorizontalProgressBar extends FrameLayout {

    private static final String MIN_ATTRIBUTE_MATERIAL_DESIGN = "min";
    private static final String MAX_ATTRIBUTE_MATERIAL_DESIGN = "max";
    private static final String ATTRIBUTE_PROGRESS_MATERIAL_DESIGN = "progress";
    private static final String MATERIALDESIGNXML = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROIDXML = "http://schemas.android.com/apk/res/android";

    private View progressView;
    private int max = 100;
    private int min = 0;
    private int progress = 0;
    /**
     * -1 means nothing is queued, so a progress of -1 can never be deferred.
     */
    private int pendingProgress = -1;

    public MaterialHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setAttributes(context, attrs);
        }
    }

    protected void setAttributes(Context context, AttributeSet attrs) {
        //Progress View
        progressView = new View(getContext());
        // The child starts at 1x1, and setProgress and the posted runnable give it its real size.
        LayoutParams params = new LayoutParams(1, 1);
        progressView.setLayoutParams(params);
        progressView.setBackgroundResource(R.drawable.background_progress);
        addView(progressView);

        min = attrs.getAttributeIntValue(MATERIALDESIGNXML, MIN_ATTRIBUTE_MATERIAL_DESIGN, 0);
        max = attrs.getAttributeIntValue(MATERIALDESIGNXML, MAX_ATTRIBUTE_MATERIAL_DESIGN, 100);
        progress = attrs.getAttributeIntValue(MATERIALDESIGNXML, ATTRIBUTE_PROGRESS_MATERIAL_DESIGN, min);
        // During construction the width is usually still 0, so this call mostly just queues
        // pendingProgress.
        setProgress(progress);

        TypedArray color = context.obtainStyledAttributes(attrs, R.styleable.CustomAttributes);

        // Colors are read by index from CustomAttributes, with black and white as defaults. The
        // TypedArray must be recycled after use.
        int progressColor = color.getColor(4, Color.BLACK);
        int progressBackgroundColor = color.getColor(3, Color.WHITE);
        color.recycle();

        setProgressColor(progressColor);
        setBackgroundColor(progressBackgroundColor);
        setMinimumHeight(ConverterHelper.dpToPx(2));

        // Posted so that it runs after layout, when getHeight is known, and stretches the fill to
        // the full bar height.
        post(() -> {
            LayoutParams layoutParams = (LayoutParams)progressView.getLayoutParams();
            layoutParams.height = getHeight();
            progressView.setLayoutParams(layoutParams);
        });
    }

    protected void setProgressColor(@ColorInt int color) {
        progressView.setBackgroundColor(color);
    }

    protected void setProgressBackgroundColor(@ColorInt int color){
        setBackgroundColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A value queued before the view had a width is applied here, then cleared by setProgress.
        if (pendingProgress != -1)
            setProgress(pendingProgress);
    }

    public int getMax() {
        return max;
    }

    /**
     * A new max takes effect only at the next setProgress call.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * The raw value is stored in progress, and only the width uses a clamped copy. With min 0, max
     * 100 and width 400, a value of 25 gives 100 px, and 150 is clamped to 100, giving 400 px.
     */
    public void setProgress(int value){
        if(getWidth() == 0)
            pendingProgress = value;
        else {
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
}
