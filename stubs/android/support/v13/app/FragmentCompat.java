/* Stand-in for the support library's FragmentCompat (android.support.v13.app, support-v13): the
 * callback interface for permission request results. */
package android.support.v13.app;

public class FragmentCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
