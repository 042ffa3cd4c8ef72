/*
 * Binds DrawerFlavorActivity's annotated fields to views found under a source view and connects
 * the logout button to target.logout(); unbind reverses both. The one-argument constructor uses
 * the window's decor view as the source, so it needs the content view to be set already. Each
 * required lookup throws if the view is missing or has another type, and the error names the
 * field.
 */
package br.com.lanvonix.now.ui.drawer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dinuscxj.progressbar.CircleProgressBar;

public class DrawerFlavorActivity_ViewBinding implements Unbinder {
  private DrawerFlavorActivity target;

  /**
   * Kept so that unbind can detach the logout listener.
   */
  private View view2131362139;

  @UiThread
  public DrawerFlavorActivity_ViewBinding(DrawerFlavorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DrawerFlavorActivity_ViewBinding(final DrawerFlavorActivity target, View source) {
    this.target = target;

    View view;
    target.drawerUserDownloadProgressBar = Utils.findRequiredViewAsType(source, R.id.drawer_user_download_progress_bar, "field 'drawerUserDownloadProgressBar'", CircleProgressBar.class);
    target.drawerUserDownloadStatus = Utils.findRequiredViewAsType(source, R.id.drawer_user_download_status, "field 'drawerUserDownloadStatus'", TextView.class);
    target.drawerUserDownloadTitle = Utils.findRequiredViewAsType(source, R.id.drawer_user_download_title, "field 'drawerUserDownloadTitle'", TextView.class);
    target.drawerUserDownload = Utils.findRequiredViewAsType(source, R.id.drawer_user_download, "field 'drawerUserDownload'", LinearLayout.class);
    target.drawerUserDownloadStatusArea = Utils.findRequiredViewAsType(source, R.id.drawer_user_download_status_area, "field 'drawerUserDownloadStatusArea'", LinearLayout.class);
    target.drawerUserDownloadProgressIcon = Utils.findRequiredViewAsType(source, R.id.drawer_user_download_progress_icon, "field 'drawerUserDownloadProgressIcon'", ImageView.class);
    target.drawerUserDownloadProgressArea = Utils.findRequiredViewAsType(source, R.id.drawer_user_download_progress_area, "field 'drawerUserDownloadProgressArea'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.drawer_logout_button, "method 'logout'");
    view2131362139 = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so the confirmation
    // dialog isn't opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerFlavorActivity target = this.target;
    // Clearing target first means a second unbind throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerUserDownloadProgressBar = null;
    target.drawerUserDownloadStatus = null;
    target.drawerUserDownloadTitle = null;
    target.drawerUserDownload = null;
    target.drawerUserDownloadStatusArea = null;
    target.drawerUserDownloadProgressIcon = null;
    target.drawerUserDownloadProgressArea = null;

    // Detaching the listener stops the button from calling into the activity once unbound.
    view2131362139.setOnClickListener(null);
    view2131362139 = null;
  }
}
