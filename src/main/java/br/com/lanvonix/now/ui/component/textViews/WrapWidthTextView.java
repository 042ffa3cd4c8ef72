/*
 * Keeps the line breaks chosen by the normal TextView measure pass but reports a narrower width. A
 * wrapped multi-line text therefore no longer claims the full width it was offered. The measured
 * height from the normal pass is kept unchanged.
 */
package br.com.lanvonix.now.ui.component.textViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose measured width is the width of its widest line plus the compound paddings.
 */

public class WrapWidthTextView extends TextView {
        public WrapWidthTextView(Context context) {
            super(context);
        }

        public WrapWidthTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public WrapWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WrapWidthTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // The normal pass must run first, because it builds the layout whose lines are scanned
            // below.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Layout layout = getLayout();
            int lines = layout.getLineCount();
            float maxw = 0;

            for (int i = 0; i < lines; i++){
                // getLineMax gives a line's drawn width. For example, lines of 80.2 and 120.4 px
                // give 120.4, which is rounded up to 121, and paddings of 8 and 8 make 137.
                float lineMax = layout.getLineMax(i);
                if (lineMax > maxw)
                    maxw = lineMax;
            }

            int measuredHeight = getMeasuredHeight();

            // Reusing the measured height keeps the line count from the normal pass, since the
            // text was already wrapped at the wider width.
            setMeasuredDimension((int)Math.ceil(maxw) + getCompoundPaddingLeft() + getCompoundPaddingRight(), measuredHeight);

        }
}
