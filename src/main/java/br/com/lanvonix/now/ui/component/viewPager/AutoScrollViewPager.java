/*
 * A ViewPager that moves to the next page on a main-thread timer, wrapping from the last page to
 * the first, and pauses while the user drags. At construction it uses reflection to swap the
 * pager's internal scroller for a ScrollerCustomDuration scaled by scrollSpeed, then starts the
 * timer at once. A move event stops the timer and a release or cancel restarts it. The interval is
 * read only when the timer starts.
 */
package br.com.lanvonix.now.ui.component.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class AutoScrollViewPager extends ViewPager {

    private static final String CONST_KEY_MSCROLLER = "mScroller";
    private static final String CONST_KEY_INTERPOLATOR = "sInterpolator";
    /**
     * The interval is in milliseconds. A value set through setInterval takes effect at the next
     * startAutoScroll.
     */
    private int interval = 3000; // 3 sec
    private static final int DEFAULT_INTERVAL = 3000; //3 sec
    private static final int DEFAULT_SPEED = 3;
    private boolean isPlaying;
    private Subscription timerSubscription;
    private ScrollerCustomDuration scrollerCustomDuration;
    /**
     * This is the duration factor handed to the custom scroller during setup.
     */
    private double scrollSpeed = 3;

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setupViewPagerSpeed();
        startAutoScroll();
    }

    private void setupViewPagerSpeed() {
        try {
            // Both private fields of the support ViewPager are looked up here. If either lookup
            // fails, the error is logged and the default scroller stays in place.
            Field mScroller = ViewPager.class.getDeclaredField(CONST_KEY_MSCROLLER);
            mScroller.setAccessible(true);
            Field sInterpolator = ViewPager.class.getDeclaredField(CONST_KEY_INTERPOLATOR);
            sInterpolator.setAccessible(true);

            // replace the pager's scroller with one whose duration can be scaled
            scrollerCustomDuration = new ScrollerCustomDuration(getContext(),(Interpolator) sInterpolator.get(null));

            mScroller.set(this, scrollerCustomDuration);
            setScrollSpeed(scrollSpeed);
        } catch (Exception e) {
            Timber.e(e,"init: %s", e.getMessage());
        }
    }

    private void setScrollSpeed(double speed) {
        scrollSpeed = speed;
        scrollerCustomDuration.setScrollDurationFactor(speed);
    }

    public void startAutoScroll() {
        isPlaying = true;
        // The first tick fires one interval after the start, then one fires every interval. Ticks
        // arrive on the main thread, so they can change the current page directly.
        timerSubscription = Observable.interval(getInterval(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> skipPage());
    }

    private void skipPage() {
        // An adapter must be set before the first tick. With 4 pages, item 2 advances to 3, and at
        // item 3 the check 3+1<4 fails, so the pager returns to 0.
        if (getCurrentItem() + 1 < getAdapter().getCount()) {
            setCurrentItem(getCurrentItem() + 1, true);
        } else {
            setCurrentItem(0, true);
        }
    }

    public void stopAutoScroll() {
        isPlaying = false;
        // The check means that stopping twice, or before any start, does nothing further.
        if (timerSubscription!=null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    public void setInterval(final int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return this.interval;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // isPlaying keeps repeated move events from stopping the timer again, and keeps a release
        // from starting a second timer while one is already playing.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && isPlaying) {
            stopAutoScroll();
        }else if((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && !isPlaying){
            startAutoScroll();
        }
        // Every event is still passed to ViewPager, so manual paging works as usual.
        return super.onTouchEvent(ev);
    }
}
