/*
 * Wires the six view fields of DownloadsFragmentCurrent to views in an inflated layout and clears
 * them again. The constructor looks up each view by its resource id with ButterKnife's
 * findRequiredViewAsType, which throws if a view is missing or has the wrong type. unbind()
 * reverses this by nulling every field, and it can only run once per binding.
 */
package br.com.lanvonix.now.ui.downloads;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DownloadsFragmentCurrent_ViewBinding implements Unbinder {
  private DownloadsFragmentCurrent target;

  @UiThread
  public DownloadsFragmentCurrent_ViewBinding(DownloadsFragmentCurrent target, View source) {
    this.target = target;

    // The quoted field name only shows up in ButterKnife's error message when this id cannot be
    // found or cast.
    target.fragmentCurrentDownloadsRecycler = Utils.findRequiredViewAsType(source, R.id.fragmentcurrent_downloads_recycler, "field 'fragmentCurrentDownloadsRecycler'", RecyclerView.class);
    target.emptyList = Utils.findRequiredViewAsType(source, R.id.download_current_page_without_content, "field 'emptyList'", FrameLayout.class);
    target.emptyListIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'emptyListIcon'", ImageView.class);
    target.emptyListOops = Utils.findRequiredViewAsType(source, R.id.oops, "field 'emptyListOops'", TextView.class);
    target.emptyListText = Utils.findRequiredViewAsType(source, R.id.text, "field 'emptyListText'", TextView.class);
    target.emptySpace = Utils.findRequiredViewAsType(source, R.id.space, "field 'emptySpace'", Space.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadsFragmentCurrent target = this.target;
    // The binding's own reference is cleared before the fields, so a second unbind() call reaches
    // this check and throws instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentCurrentDownloadsRecycler = null;
    target.emptyList = null;
    target.emptyListIcon = null;
    target.emptyListOops = null;
    target.emptyListText = null;
    target.emptySpace = null;
  }
}
