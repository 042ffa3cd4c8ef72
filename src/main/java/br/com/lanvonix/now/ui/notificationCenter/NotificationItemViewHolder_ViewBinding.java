/*
 * Connects NotificationItemViewHolder's view fields to the views inside one inflated row and
 * clears them again. The constructor looks up each id under the row view the caller passes and
 * assigns the cast result. A missing view, or one of another type, fails there. unbind nulls every
 * field and forgets the target.
 */
package br.com.lanvonix.now.ui.notificationCenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NotificationItemViewHolder_ViewBinding implements Unbinder {
  private NotificationItemViewHolder target;

  @UiThread
  public NotificationItemViewHolder_ViewBinding(NotificationItemViewHolder target, View source) {
    this.target = target;

    target.notificationCenterItemviewClose = Utils.findRequiredViewAsType(source, R.id.notification_center_itemview_close, "field 'notificationCenterItemviewClose'", ImageButton.class);
    target.notificationCenterItemviewTitle = Utils.findRequiredViewAsType(source, R.id.notification_center_itemview_title, "field 'notificationCenterItemviewTitle'", TextView.class);
    target.notificationCenterItemviewSubtitle = Utils.findRequiredViewAsType(source, R.id.notification_center_itemview_subtitle, "field 'notificationCenterItemviewSubtitle'", TextView.class);
    target.notificationCenterItemviewTime = Utils.findRequiredViewAsType(source, R.id.notification_center_itemview_time, "field 'notificationCenterItemviewTime'", TextView.class);
    target.notificationCenterItemviewImage = Utils.findRequiredViewAsType(source, R.id.notification_center_itemview_image, "field 'notificationCenterItemviewImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationItemViewHolder target = this.target;
    // The target is set to null right after this check, so a second unbind throws rather than
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notificationCenterItemviewClose = null;
    target.notificationCenterItemviewTitle = null;
    target.notificationCenterItemviewSubtitle = null;
    target.notificationCenterItemviewTime = null;
    target.notificationCenterItemviewImage = null;
  }
}
