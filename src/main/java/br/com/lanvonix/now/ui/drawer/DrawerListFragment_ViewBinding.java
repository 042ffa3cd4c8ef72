/*
 * Copies the five views of the fragment's layout into its annotated fields by ID, and unbind
 * clears them. Each lookup throws if the ID is missing or the view has another type, using the
 * quoted field name in the message.
 */
package br.com.lanvonix.now.ui.drawer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DrawerListFragment_ViewBinding implements Unbinder {
  private DrawerListFragment target;

  /**
   * Runs on the UI thread with the fragment's root view as the source to search.
   */
  @UiThread
  public DrawerListFragment_ViewBinding(DrawerListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_drawer_recycler, "field 'recyclerView'", RecyclerView.class);
    target.userButton = Utils.findRequiredViewAsType(source, R.id.fragment_drawer_user_buttons, "field 'userButton'", LinearLayout.class);
    target.filterUserContentSwitch = Utils.findRequiredViewAsType(source, R.id.drawer_user_content_switch, "field 'filterUserContentSwitch'", SwitchCompat.class);
    target.versionText = Utils.findRequiredViewAsType(source, R.id.drawer_list_version_text, "field 'versionText'", TextView.class);
    target.subscriptionLink = Utils.findRequiredViewAsType(source, R.id.drawer_subscription_link, "field 'subscriptionLink'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawerListFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to the old view tree.
    target.recyclerView = null;
    target.userButton = null;
    target.filterUserContentSwitch = null;
    target.versionText = null;
    target.subscriptionLink = null;
  }
}
