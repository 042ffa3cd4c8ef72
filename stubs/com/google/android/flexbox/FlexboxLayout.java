/* Stand-in for FlexboxLayout (com.google.android.flexbox.FlexboxLayout) as the app uses it: a row
 * of children that wraps to a new line when full, laid out like the FlowLayout stand-in. */
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;

import com.liangfeizc.flowlayout.FlowLayout;

public class FlexboxLayout extends FlowLayout {

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
