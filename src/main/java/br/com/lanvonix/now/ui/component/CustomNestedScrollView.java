/*
 * A NestedScrollView that stops intercepting a gesture once its total horizontal travel exceeds
 * its total vertical travel, which leaves sideways swipes to child views. Distances build up from
 * ACTION_DOWN over every ACTION_MOVE.
 */
package br.com.lanvonix.now.ui.component;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomNestedScrollView extends NestedScrollView {

    private float xDistance, yDistance, lastX, lastY;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the accumulated distances and the reference point.
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                computeScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute steps are summed, so back-and-forth motion still counts. For example,
                // moves of (10, 3) then (2, 8) total x 12 and y 11, and interception stops.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (xDistance > yDistance) {
                    shouldIntercept = false;
                }
        }
        // Any other action, such as ACTION_UP, takes the default interception logic.
        return shouldIntercept ? super.onInterceptTouchEvent(ev) : false;
    }
}
