/*
 * Static helpers that read the window and activity system services from a given Context, or
 * position data from a Toolbar: screen width, a non-cancelable progress dialog, the screen y
 * coordinate just below a toolbar, and whether this app's package is currently in the foreground.
 * The methods keep no state and can be called in any order.
 */
package br.com.lanvonix.now.helpers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import br.com.lanvonix.now.R;

import java.util.List;

public class ActivityHelper {

    /**
     * @param context Application context
     * @return return the screen width in pixels
     */
    public static int getScreenWidth(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // getMetrics fills the passed DisplayMetrics in place, so widthPixels is only meaningful
        // after this call.
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * @param context Application context
     * @return progress dialog with style setted
     */
    @NonNull
    public static AlertDialog progressDialog(@NonNull Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.ProgressDialog);
        alertDialog.setView(R.layout.progress_dialog);
        // Back presses and outside touches cannot dismiss the dialog, so the caller must dismiss
        // the returned instance itself.
        alertDialog.setCancelable(false);
        return alertDialog.create();
    }

    /**
     * @param toolbar instance of toolbar
     * @return position of toolbar
     */
    public static int getToolbarPosition(@NonNull Toolbar toolbar) {
        int[] toolbarLocation = new int[2];
        toolbar.getLocationOnScreen(toolbarLocation);
        // Index 1 holds the toolbar's top y on screen; adding the measured height gives its bottom
        // edge, e.g. top 24 and height 56 give 80. Before layout the measured height is 0.
        return toolbarLocation[1] + toolbar.getMeasuredHeight();
    }

    /**
     * @param context Application context
     * @return if app is in back ground
     */
    public static boolean isAppIsInBackground(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo;
        // Starts true, so the result stays true unless a matching package is found.
        boolean isInBackground = true;

        // Above API 20, every foreground process whose package list contains this package counts;
        // older versions check only the top activity of the most recent task.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> loRunningProcess = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo processInfo : loRunningProcess) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String lsInnerActiveProcess : processInfo.pkgList) {
                        if (lsInnerActiveProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Asks for at most one task; get(0) requires the returned list to be non-empty.
            taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

}
