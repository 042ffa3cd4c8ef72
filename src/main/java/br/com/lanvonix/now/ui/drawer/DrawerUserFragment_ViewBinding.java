/*
 * Looks up the user menu's ten views by ID and stores them in the fragment's fields; unbind clears
 * the same ten fields and releases the target. Every lookup is required: a missing ID or a view of
 * another class throws, naming the field in the message. The field list here must match both the
 * fragment's annotated fields and the layout's IDs.
 */
package br.com.lanvonix.now.ui.drawer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DrawerUserFragment_ViewBinding implements Unbinder {
  private DrawerUserFragment target;

  @UiThread
  public DrawerUserFragment_ViewBinding(DrawerUserFragment target, View source) {
    // The only state; it lets unbind reach the fragment and is cleared once.
    this.target = target;

    target.configButton = Utils.findRequiredViewAsType(source, R.id.drawer_config_button, "field 'configButton'", FrameLayout.class);
    target.tduButton = Utils.findRequiredViewAsType(source, R.id.drawer_tdu_button, "field 'tduButton'", FrameLayout.class);
    target.privacyPolicyButton = Utils.findRequiredViewAsType(source, R.id.drawer_privacy_policy_button, "field 'privacyPolicyButton'", FrameLayout.class);
    target.drawerLogoutButton = Utils.findRequiredViewAsType(source, R.id.drawer_logout_button, "field 'drawerLogoutButton'", FrameLayout.class);
    target.drawerVersionText = Utils.findRequiredViewAsType(source, R.id.drawer_version_text, "field 'drawerVersionText'", TextView.class);
    target.drawerConfigAppButton = Utils.findRequiredViewAsType(source, R.id.drawer_config_app_button, "field 'drawerConfigAppButton'", FrameLayout.class);
    target.drawerConfigActivateSmart = Utils.findRequiredViewAsType(source, R.id.drawer_config_activate_smart, "field 'drawerConfigActivateSmart'", FrameLayout.class);
    target.drawerConfigActivateSmartText = Utils.findRequiredViewAsType(source, R.id.drawer_config_activate_smart_text, "field 'drawerConfigActivateSmartText'", TextView.class);
    target.drawerNotificationButton = Utils.findRequiredViewAsType(source, R.id.drawer_notification_button, "field 'drawerNotificationButton'", FrameLayout.class);
    target.drawerNotificationText = Utils.findRequiredViewAsType(source, R.id.drawer_notification_text, "field 'drawerNotificationText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerUserFragment target = this.target;
    // Calling unbind twice throws, so it must run only once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the fragment no longer refers to the old views.
    target.configButton = null;
    target.tduButton = null;
    target.privacyPolicyButton = null;
    target.drawerLogoutButton = null;
    target.drawerVersionText = null;
    target.drawerConfigAppButton = null;
    target.drawerConfigActivateSmart = null;
    target.drawerConfigActivateSmartText = null;
    target.drawerNotificationButton = null;
    target.drawerNotificationText = null;
  }
}
