/* Stand-in for the support library's MediaRouteButton (android.support.v7.app, mediarouter-v7): the
 * button that picks a cast route. No route exists on this host, so it is a plain image button. */
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MediaRouteButton extends ImageButton {
    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
