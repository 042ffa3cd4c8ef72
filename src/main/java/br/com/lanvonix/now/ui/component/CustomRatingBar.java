/*
 * A rating bar with two modes: an untinted average rating, or the user's own rating tinted red. A
 * touch on the bar changes the rating in the superclass, which calls onRatingChanged with fromUser
 * set. That goes through setUserRating to the OnUserRatingChangeListener with a whole-star value.
 * setAverageRating switches the bar back to showing the average.
 */
package br.com.lanvonix.now.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RatingBar;

public class CustomRatingBar extends AppCompatRatingBar implements RatingBar.OnRatingBarChangeListener {

    /**
     * True while the bar shows the user's rating rather than averageRating.
     */
    private boolean isUserRating = false;
    private boolean isDragging = false;

    private float averageRating = 0f;

    /**
     * initialProgress and touchDownX are captured on ACTION_DOWN so that ACTION_UP can tell a
     * plain tap from a drag or a change.
     */
    private int initialProgress;
    private int scaledTouchSlop;
    private float touchDownX;

    private OnUserRatingChangeListener onUserRatingChangeListener;

    public CustomRatingBar(Context context) {
        super(context);
        init(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // A step of 1 keeps ratings on whole stars, matching the int passed to the listener.
        setStepSize(1f);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        scaledTouchSlop = configuration.getScaledTouchSlop();

        setOnRatingBarChangeListener(this);
    }

    /**
     * Switching to average mode calls setRating(averageRating) at once, which replaces any user
     * rating on screen.
     */
    public void setAverageRating(final float rating) {
        averageRating = rating;
        setIsUserRating(false);
    }

    /**
     * Ratings of 0 or less are ignored. The listener fires on each call with a positive rating,
     * even when the value is unchanged.
     */
    public void setUserRating(final int rating) {
        if(rating > 0) {
            setIsUserRating(true);
            this.setRating(rating);
            if (onUserRatingChangeListener != null) {
                onUserRatingChangeListener.onUserRatingChanged(rating);
            }
        }
    }

    /**
     * Passing true also makes the bar interactive through setIsIndicator(false). Passing false
     * removes the tint and shows averageRating but does not change the indicator state.
     */
    public void setIsUserRating(final boolean isUserRating){
        this.isUserRating = isUserRating;

        if (isUserRating) {
            this.setIsIndicator(false);
            this.tintDrawable();
        } else {
            this.removeTint();
            this.setRating(averageRating);
        }
    }

    private void removeTint(){
        // The progress drawable must be a LayerDrawable with at least three layers. Only layers 1
        // and 2 are tinted or cleared here.
        LayerDrawable stars = (LayerDrawable) getProgressDrawable();
        stars.getDrawable(1).setColorFilter(null);
        stars.getDrawable(2).setColorFilter(null);
        setProgressDrawable(stars);
    }

    private void tintDrawable() {
        LayerDrawable stars = (LayerDrawable) getProgressDrawable();
        stars.getDrawable(1).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        setProgressDrawable(stars);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (fromUser) {
            // A drag to zero stars becomes 1, so the user can never rate 0. For example, 0.0 gives
            // 1 and 3.0 gives 3.
            setUserRating((int) (rating < 1 ? 1 : rating));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass updates the rating first. Returning true consumes every event, including
        // those on an indicator bar.
        super.onTouchEvent(event);

        if (!isIndicator()) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    initialProgress = getProgress();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement past the system touch slop counts as a drag and tints the bar as
                    // user mode while the finger moves.
                    if(Math.abs(event.getX() - touchDownX) > scaledTouchSlop) {
                        isDragging = true;
                        this.setIsUserRating(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap that left progress unchanged while the average was shown switches to
                    // user mode. It then reports the displayed rating truncated to an int, e.g.
                    // 4.0 reports 4.
                    if (initialProgress == getProgress() && !isDragging) {
                        if (!isUserRating) {
                            setIsUserRating(true);
                            setUserRating((int)getRating());
                        }
                    }
                    // Reset on each ACTION_UP so that the next gesture starts as a tap.
                    isDragging = false;
                    break;
            }
        }
        return true;
    }

    public OnUserRatingChangeListener getOnUserRatingChangeListener() {
        return onUserRatingChangeListener;
    }

    public void setOnUserRatingChangeListener(final OnUserRatingChangeListener onUserRatingChangeListener) {
        this.onUserRatingChangeListener = onUserRatingChangeListener;
    }

    public interface OnUserRatingChangeListener {
        void onUserRatingChanged(final int userRating);
    }
}
