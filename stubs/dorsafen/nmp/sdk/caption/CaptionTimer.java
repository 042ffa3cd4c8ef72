/* Stand-in for the player SDK's CaptionTimer (dorsafen.nmp.sdk.caption): runs a task on the main
 * thread once a caption's duration has passed; pausing keeps the time left. */
package dorsafen.nmp.sdk.caption;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CaptionTimer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTask;
    private long mRemaining = -1;
    private long mStartedAt = -1;

    public CaptionTimer(Runnable task) {
        mTask = new Runnable() {
            public void run() {
                mRemaining = -1;
                mStartedAt = -1;
                task.run();
            }
        };
    }

    public void setDuration(long durationMs, boolean startNow) {
        cancel();
        mRemaining = durationMs;
        if (startNow) {
            start();
        }
    }

    public void start() {
        if (mRemaining < 0 || mStartedAt >= 0) {
            return;
        }
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTask, mRemaining);
    }

    public void pause() {
        if (mStartedAt < 0) {
            return;
        }
        mHandler.removeCallbacks(mTask);
        mRemaining = Math.max(0, mRemaining - (SystemClock.uptimeMillis() - mStartedAt));
        mStartedAt = -1;
    }

    public void cancel() {
        mHandler.removeCallbacks(mTask);
        mRemaining = -1;
        mStartedAt = -1;
    }
}
