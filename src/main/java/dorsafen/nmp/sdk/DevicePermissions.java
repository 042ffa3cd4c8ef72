package dorsafen.nmp.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DevicePermissions {
    private final static String TAG = "DevicePermissions";

    private final static int VERSION_CODE_M = 23;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static List<File> getPackageLocations(Context context) {
        List<File> locations = new ArrayList<File>();

        if (context.getExternalCacheDirs() != null)
           Collections.addAll(locations, context.getExternalCacheDirs());

        if (context.getExternalFilesDirs(null) != null)
            Collections.addAll(locations, context.getExternalFilesDirs(null));

        if (context.getObbDirs() != null)
            Collections.addAll(locations, context.getObbDirs());

        return locations;
    }

    public static boolean isReadPermissionGranted(Context context, String path) {
        //Runtime storage permissions only exist from M on
        if (android.os.Build.VERSION.SDK_INT < VERSION_CODE_M)
            return true;

        //We're only concerned about file permissions
        if (!path.startsWith("file://"))
            return true;

        return isPermissionGranted(context, path, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean isWritePermissionGranted(Context context, String path) {
        if (android.os.Build.VERSION.SDK_INT < VERSION_CODE_M)
            return true;

        // Writes skip the scheme check, so the path is compared against the plain absolute
        // locations.
        return isPermissionGranted(context, path, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isPermissionGranted(Context context, String path, String permission) {
        for (File location : getPackageLocations(context)) {
            if (location != null) {
                String locationPath = location.getAbsolutePath();

                if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
                    locationPath = "file://" + locationPath;

                if (path.startsWith(locationPath)) {
                    NMPLog.d(TAG, "Storage path is within application package location");
                    return true;
                }
            }
        }

        // Falls back to the real permission check for this process's pid and uid when the path
        // lies in no package location.
        if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            NMPLog.d(TAG, "Storage path access is granted");
            return true;
        }

        NMPLog.e(TAG, "PERMISSION ERROR: ERROR_NO_STORAGE_ACCESS");
        // A false result means the path is outside every package location and the permission is
        // not held.
        return false;
    }
}
